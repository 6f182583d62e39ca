/*
 * Carries out one timer tick for a HosRecapFragment, reading and writing its fields directly;
 * HosTickScheduler posts it on the UI thread every minute with kind 0 and every second with any
 * other kind. The shared skipNextTick flag makes the next tick of either kind do nothing but clear
 * the flag. A kind-0 tick calls onTimerTick. The other kind does its work only while dutyStatus is
 * 11, 12 or 31: it counts down three second-based timers, then shows each timer's text or hides
 * its row and divider.
 */
package app.belrovan

import app.dialogs2.TimeZoneUtils
import app.debug.DebugLog

class HosTickTask internal constructor(private val owner: HosRecapFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Minute tick: refresh the fragment unless this tick is to be skipped.
                if (!owner.skipNextTick) {
                    // onTimerTick also runs from the second tick when a countdown hits zero, so a
                    // refresh can come from either kind.
                    owner.onTimerTick()
                } else {
                    owner.skipNextTick = false
                }
            }
            else -> {
                // Second tick: count down the three timers and refresh their views.
                if (!owner.skipNextTick) {
                    // With any other dutyStatus the second tick changes nothing, so the countdowns
                    // stay where they are.
                    if (owner.dutyStatus == 11 || owner.dutyStatus == 12 || owner.dutyStatus == 31) {
                        // A countdown that reaches zero triggers one refresh and then goes negative.
                        if (owner.timeTillBreakTimerToResetInSeconds > 0) {
                            // Example: from 2 the ticks give 1, then 0, then onTimerTick with -1;
                            // after that neither branch matches.
                            owner.timeTillBreakTimerToResetInSeconds--
                        } else if (owner.timeTillBreakTimerToResetInSeconds == 0L) {
                            owner.onTimerTick()
                            owner.timeTillBreakTimerToResetInSeconds -= 1
                        }
                        if (owner.cycleTimeLeftInSeconds > 0) {
                            owner.cycleTimeLeftInSeconds--
                        } else if (owner.cycleTimeLeftInSeconds == 0L) {
                            owner.onTimerTick()
                            owner.cycleTimeLeftInSeconds -= 1
                        }
                        if (owner.restartTimeLeftInSeconds > 0) {
                            owner.restartTimeLeftInSeconds--
                        } else if (owner.restartTimeLeftInSeconds == 0L) {
                            owner.onTimerTick()
                            owner.restartTimeLeftInSeconds -= 1
                        }
                        // Visibility is decided from the minute-based fields while the text comes
                        // from the seconds countdown. Once the break row is hidden, showBreakTimer
                        // is set false, and this method never makes the row visible again.
                        if (owner.timeTillBreakTimerToReset > 0 && owner.timeTillBreak != owner.allowedBreakHours * 60) {
                            val breakMinutes = TimeZoneUtils.formatMinutes(owner.timeTillBreakTimerToReset)
                            val breakSeconds = TimeZoneUtils.formatSeconds(owner.timeTillBreakTimerToResetInSeconds)
                            DebugLog.logValue(owner.timeTillBreak, "timeTillBreak: ", "HOSFragment")
                            android.util.Log.d("HOSFragment", "timeTillBreakInSeconds: " + owner.timeTillBreakInSeconds)
                            DebugLog.logValue(owner.allowedBreakHours * 60, "allowedBreakHours: ", "HOSFragment")
                            android.util.Log.d("HOSFragment", "allowedBreakSeconds: " + owner.allowedBreakSeconds)
                            DebugLog.logValue(owner.timeTillBreakTimerToReset, "timeTillBreakTimerToReset: ", "HOSFragment")
                            android.util.Log.d("HOSFragment", "timeTillBreakTimerToResetInSeconds: " + owner.timeTillBreakTimerToResetInSeconds)
                            android.util.Log.d("HOSFragment", "braek timer: $breakMinutes")
                            android.util.Log.d("HOSFragment", "braek timer in seconds: $breakSeconds")
                            breakMinutes == "00:31"
                            owner.binding!!.breakTimerText.text = breakSeconds
                        } else {
                            owner.binding!!.breakTimerRow.visibility = android.view.View.GONE
                            owner.binding!!.breakTimerDivider.visibility = android.view.View.GONE
                            owner.showBreakTimer = false
                        }
                        // A non-positive cycleTimeLeft hides the row only when showCycleTimer is
                        // false; otherwise the last shown text stays.
                        if (owner.cycleTimeLeft > 0) {
                            owner.binding!!.cycleTimerText.text =
                                TimeZoneUtils.formatSeconds(owner.cycleTimeLeftInSeconds)
                        } else if (!owner.showCycleTimer) {
                            owner.binding!!.cycleTimerRow.visibility = android.view.View.GONE
                            owner.binding!!.cycleTimerDivider.visibility = android.view.View.GONE
                        }
                        // The restart timer is hidden while it still holds the full length for its type.
                        val restartAtFullLength = owner.restartMode && when (owner.restartType) {
                            // Types outside 1 to 4 are compared with the same value as type 2;
                            // with restartMode false the check is false and only restartTimeLeft
                            // decides.
                            1 -> owner.restartTimeLeft == 1441
                            2 -> owner.restartTimeLeft == 2041
                            3 -> owner.restartTimeLeft == 2161
                            4 -> owner.restartTimeLeft == 4321
                            else -> owner.restartTimeLeft == 2041
                        }
                        // As with the break timer, the restart row is hidden and its show flag
                        // cleared, and nothing here makes it visible again.
                        if (owner.restartTimeLeft > 0 && !restartAtFullLength) {
                            owner.binding!!.restartTimerText.text =
                                TimeZoneUtils.formatSeconds(owner.restartTimeLeftInSeconds)
                        } else {
                            owner.binding!!.restartTimerRow.visibility = android.view.View.GONE
                            owner.binding!!.restartTimerDivider.visibility = android.view.View.GONE
                            owner.showRestartTimer = false
                        }
                    }
                } else {
                    owner.skipNextTick = false
                }
            }
        }
    }
}
