package app.ui.listeners

import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity

/**
 * Runs the matching [DrivingUiUpdater] on the UI thread and reschedules
 * itself on the activity's timer handler while that handler exists.
 */
class DrivingTimerTask(
    val activity: StartStopDrivingActivity,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // One-minute ticker.
            0 -> {
                activity.runOnUiThread(DrivingUiUpdater(activity, 0))
                // Reposting stops once timerHandler is null, as set when the seven-day limit is
                // hit.
                activity.timerHandler?.postDelayed(this, 60 * 1000L)
            }

            // One-second countdown.
            else -> {
                activity.runOnUiThread(DrivingUiUpdater(activity, 1))
                activity.timerHandler?.postDelayed(this, 1000L)
            }
        }
    }
}
