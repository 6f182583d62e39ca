package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.os.Handler
import android.os.Looper
import app.driver.DriverSettingsStore

/**
 * Base activity that, while in the foreground, requests data for the
 * selected vehicle every five minutes through [ScheduledRunnable].
 */
abstract class BaseTrackingActivity : androidx.appcompat.app.AppCompatActivity() {
    var handler: Handler? = null

    var dataTimer: ScheduledRunnable? = null

    // Kept apart from the prefs field that each subclass declares for itself.
    lateinit var trackingPrefs: DriverSettingsStore

    /**
     * Removing the callbacks ends the five-minute loop while the activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        val timer = dataTimer
        if (timer != null) {
            handler?.removeCallbacks(timer)
        }
    }

    override fun onResume() {
        super.onResume()
        // Register with the event bus only if not registered yet.
        val eventBus = org.greenrobot.eventbus.EventBus.getDefault()
        // Registration is checked under the bus monitor so repeated resumes do not register twice.
        val alreadyRegistered = synchronized(eventBus) { eventBus.isRegistered(this) }
        if (!alreadyRegistered) {
            EventBus.getDefault().register(this)
        }
        trackingPrefs = DriverSettingsStore(this)
        // A new handler and timer are created on each resume, and post runs the first request
        // immediately instead of after five minutes.
        handler = Handler(Looper.getMainLooper())
        dataTimer = ScheduledRunnable(0, this)
        handler?.post(dataTimer!!)
    }
}
