/*
 * Applies one timer tick to a StartStopDrivingActivity. Kind 0 is the per-minute update and any
 * other kind is the per-second countdown, each posted to the UI thread by DrivingTimerTask. The
 * minute tick counts the activity's remaining-time fields down, counts elapsed minutes up, shows
 * the first exceeded limit and may stop the timer. The second tick counts progress down and
 * formats it. All state lives on the activity, which this class reads and writes directly.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity

class DrivingUiUpdater(
    val activity: StartStopDrivingActivity,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Per-minute update: offline notice, remaining times and limit warnings.
            0 -> {
                if (!activity.needsRefresh) {
                    if (!com.bumptech.glide.d_2.L(activity)) {
                        // A new offline notice is created only when none is showing, so repeated
                        // ticks do not stack them; once online, a visible notice is dismissed.
                        if (activity.offlineSnackbar == null || !activity.offlineSnackbar!!.isShown) {
                            activity.offlineSnackbar = com.bumptech.glide.d_2.v0(
                                activity,
                                activity.binding.layoutMain as LinearLayout,
                                activity.getString(2131886873))
                        }
                    } else if (activity.offlineSnackbar != null && activity.offlineSnackbar!!.isShown) {
                        activity.offlineSnackbar!!.dismiss()
                    }

                    // Any other status sends the user to DispatchActivity, once on every minute
                    // tick for as long as the status stays that way.
                    if (activity.currentStatus == 13 || activity.currentStatus == 32) {
                        // Each countdown stops at zero rather than going negative, while
                        // elapsedMinutes has no cap.
                        if (activity.onDutyRemaining != 0) activity.onDutyRemaining--
                        if (activity.drivingRemaining != 0) activity.drivingRemaining--
                        if (activity.remainingMinutes != 0) activity.remainingMinutes--
                        activity.elapsedMinutes++
                        activity.updateElapsedTime()
                        // cycleRemaining counts down only in status 13, not in status 32.
                        if (activity.currentStatus == 13 &&
                            activity.cycleRemaining != 0 && activity.currentStatus == 13) {
                            activity.cycleRemaining--
                        }
                        activity.updateRemainingTimes()
                        activity.checkLimits()

                        if (activity.driveTimeExceeded || activity.onDutyExceeded ||
                            activity.cycleExceeded || activity.sevenDayExceeded) {
                            activity.binding.totalText.visibility = View.VISIBLE
                            // Only one message is shown, picked in this order: seven-day, cycle,
                            // on-duty, then drive time.
                            if (activity.sevenDayExceeded) {
                                activity.binding.totalText.text = activity.getString(2131886289)
                                activity.timerHandler?.let { h -> activity.timerRunnable?.let { h.removeCallbacks(it) } }
                                // Nulling timerHandler also stops DrivingTimerTask, whose
                                // postDelayed goes through activity.timerHandler?, so no further
                                // ticks are posted.
                                activity.timerHandler = null
                                activity.timerRunnable = null
                            } else if (activity.cycleExceeded) {
                                activity.binding.totalText.text = activity.getString(2131887000)
                            } else if (activity.onDutyExceeded) {
                                activity.binding.totalText.text = activity.getString(2131886377)
                            } else if (activity.driveTimeExceeded) {
                                activity.binding.totalText.text = activity.getString(2131886169)
                            }
                            activity.binding.priceText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131100440))
                            activity.binding.titleText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, 2131100440))
                        }
                    } else {
                        activity.startActivity(Intent(activity, DispatchActivity::class.java))
                    }
                } else {
                    // A set needsRefresh makes this minute tick do nothing but clear the flag, so
                    // the next tick runs the full update.
                    activity.needsRefresh = false
                }
            }

            // Per-second countdown.
            else -> {
                // progress is decremented before it is formatted, so 10 becomes 9 and shows as
                // 00:00:09. The tick after progress reaches 0 calls finishCountdown instead of
                // decrementing.
                if (activity.progress == 0f) {
                    activity.finishCountdown(activity.currentStatus)
                } else {
                    activity.progress--
                    if (activity.progress > 9) {
                        activity.binding.priceText.text = "00:00:" + activity.progress.toInt()
                    } else {
                        activity.binding.priceText.text = "00:00:0" + activity.progress.toInt()
                    }
                }
            }
        }
    }
}
