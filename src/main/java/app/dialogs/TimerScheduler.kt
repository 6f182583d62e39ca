/*
 * A self-reposting Runnable: kind 0 posts TimerTick 0 to the UI thread every minute via
 * mainHandler, and other kinds post TimerTick 1 every second via gaugeHandler.
 */
package app.dialogs

class TimerScheduler(
    val owner: HosRecapDialog,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                owner.appCompatActivity.runOnUiThread(TimerTick(owner, 0))
                // The safe call stops rescheduling once the owner's handler is null.
                owner.mainHandler?.postDelayed(this, 60 * 1000)
            }

            else -> {
                owner.appCompatActivity.runOnUiThread(TimerTick(owner, 1))
                owner.gaugeHandler?.postDelayed(this, 1000)
            }
        }
    }
}
