/*
 * Runs one timer update of a HosRecapDialog on the UI thread. Kind 0 is the per-minute tick and
 * delegates to tickTimers. Other kinds are the per-second tick: they count down the break, drive
 * and cycle seconds and refresh or hide the matching rows in viewHolder. Both kinds read and write
 * the owner's isFirstLoad flag, and the per-second tick also clears the owner's breakWarningShown
 * and violationPending flags when it hides rows.
 */
package app.dialogs

import android.util.Log
import android.view.View
import app.dialogs2.TimeZoneUtils

class TimerTick(
    val owner: HosRecapDialog,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // isFirstLoad is shared by both kinds. Whichever tick runs first only clears it,
                // so the other kind already acts on its own first run.
                if (owner.isFirstLoad.not()) {
                    owner.tickTimers()
                } else {
                    owner.isFirstLoad = false
                }
            }

            else -> {
                if (owner.isFirstLoad.not()) {
                    // Timers only count down for these duty status codes
                    if (owner.currentStatusCode == 11 ||
                        owner.currentStatusCode == 12 ||
                        owner.currentStatusCode == 31
                    ) {
                        // Each counter follows the same rule: a positive value is decremented, and
                        // at exactly 0 tickTimers runs once and the counter moves to -1. Negative
                        // values are then left alone. For example, 2 becomes 1, then 0, then
                        // tickTimers runs and the counter becomes -1, after which it stays there.
                        if (owner.breakTimerSeconds > 0) {
                            owner.breakTimerSeconds--
                        } else if (owner.breakTimerSeconds == 0L) {
                            owner.tickTimers()
                            owner.breakTimerSeconds--
                        }

                        if (owner.driveLimitSeconds > 0) {
                            owner.driveLimitSeconds--
                        } else if (owner.driveLimitSeconds == 0L) {
                            owner.tickTimers()
                            owner.driveLimitSeconds--
                        }

                        if (owner.cycleLimitSeconds > 0) {
                            owner.cycleLimitSeconds--
                        } else if (owner.cycleLimitSeconds == 0L) {
                            owner.tickTimers()
                            owner.cycleLimitSeconds--
                        }

                        // allowedBreakHours is turned into minutes for the comparison. For
                        // example, with 8 allowed hours the break row updates only while
                        // timeTillBreak is not 480 and breakTimerMinutes is above 0.
                        if (owner.breakTimerMinutes > 0 && owner.timeTillBreak != (owner.allowedBreakHours * 60)) {
                            val breakTimerMinutes =
                                TimeZoneUtils.formatMinutes(owner.breakTimerMinutes)
                            val breakTimerSeconds = TimeZoneUtils.formatSeconds(
                                owner.breakTimerSeconds
                            )

                            Log.d(
                                "HosRecapDialog",
                                "timeTillBreak: " + owner.timeTillBreak
                            )

                            Log.d(
                                "HosRecapDialog",
                                "timeTillBreakInSeconds: 0"
                            )
                            Log.d(
                                "HosRecapDialog",
                                "allowedBreakHours: " + (owner.allowedBreakHours * 60)
                            )
                            Log.d(
                                "HosRecapDialog",
                                "allowedBreakSeconds: 0"
                            )

                            Log.d(
                                "HosRecapDialog",
                                "timeTillBreakTimerToReset: " + owner.breakTimerMinutes
                            )
                            Log.d(
                                "HosRecapDialog",
                                "timeTillBreakTimerToResetInSeconds: " + owner.breakTimerSeconds
                            )

                            Log.d(
                                "HosRecapDialog",
                                "braek timer: $breakTimerMinutes"
                            )
                            Log.d(
                                "HosRecapDialog",
                                "braek timer in seconds: $breakTimerSeconds"
                            )

                            // The row shows the seconds counter formatted by
                            // TimeZoneUtils.formatSeconds. Every viewHolder!! access throws if the
                            // view holder is null.
                            owner.viewHolder!!.breakTimerText.text =
                                breakTimerSeconds
                        } else {
                            // Hiding the break row also clears breakWarningShown.
                            owner.viewHolder!!.breakTimerLayout.visibility =
                                View.GONE
                            owner.viewHolder!!.breakTimerDivider.visibility =
                                View.GONE

                            owner.breakWarningShown = false
                        }

                        // When the drive limit is used up but the drive warning is shown, neither
                        // branch runs, so the row stays visible with its last text.
                        if (owner.driveLimitMinutes > 0) {
                            val text = TimeZoneUtils.formatSeconds(
                                owner.driveLimitSeconds
                            )

                            owner.viewHolder!!.driveTimerText.text =
                                text
                        } else if (owner.driveWarningShown.not()) {
                            owner.viewHolder!!.driveTimerLayout.visibility =
                                View.GONE
                            owner.viewHolder!!.driveTimerDivider.visibility =
                                View.GONE
                        }

                        // Cycle limit, in minutes, at which the exemption hides the cycle timer
                        val cycleOffset = when (owner.cycleType) {
                            1 -> 1_441
                            2 -> 2_041
                            3 -> 2_161
                            4 ->   4_321
                            else -> 2_041
                        }

                        // The row is hidden only when the minutes are not positive, or when the
                        // exemption applies and the minutes equal the offset. For example, with
                        // cycleType 2, the exemption set and cycleLimitMinutes 2041, the row is
                        // hidden; the same values without the exemption keep it shown.
                        if ((owner.cycleLimitMinutes > 0) &&
                            (!owner.hasSpecialDrivingExemption ||
                                    (owner.cycleLimitMinutes != cycleOffset))
                        ) {
                            val time =
                                TimeZoneUtils.formatSeconds(owner.cycleLimitSeconds)

                            owner.viewHolder!!.cycleTimerText.text =
                                time
                        } else {
                            owner.viewHolder!!.cycleTimerLayout.visibility =
                                View.GONE
                            owner.viewHolder!!.cycleTimerDivider.visibility =
                                View.GONE

                            // Hiding the cycle row also clears violationPending.
                            owner.violationPending = false
                        }
                    }
                } else {
                    owner.isFirstLoad = false
                }
            }
        }
    }
}
