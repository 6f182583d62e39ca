package app.belrovan

class HosTickScheduler internal constructor(private val owner: HosRecapFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Runs the minute tick on the UI thread and schedules itself again.
                owner.appCompatActivity.runOnUiThread(HosTickTask(owner, 0))
                // Each run reposts itself; with a null mainHandler the repost is skipped and the
                // minute chain stops.
                owner.mainHandler?.postDelayed(this, 60_000L)
            }
            else -> {
                // Runs the second tick on the UI thread and schedules itself again.
                owner.appCompatActivity.runOnUiThread(HosTickTask(owner, 1))
                // Same chain for the second tick, one post per 1000 ms.
                owner.secondHandler?.postDelayed(this, 1000L)
            }
        }
    }
}
