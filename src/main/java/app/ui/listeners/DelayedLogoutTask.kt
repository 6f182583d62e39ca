package app.ui.listeners

import app.event2.FlagEvent
import org.greenrobot.eventbus.EventBus

/**
 * Posted with a delay once a logout is prepared; run() asks for the server logout of the driver
 * (flag false) or of the co-driver only (flag true). The answer comes back as ErrorWithFlagEvent.
 * kind only tells the call sites apart (0 and 1 InspectionLogs, 2 MainActivity); all do the same.
 */
class DelayedLogoutTask(@JvmField val kind: Int, @JvmField val flag: Boolean) : Runnable {

    override fun run() {
        EventBus.getDefault().post(FlagEvent(flag))
    }
}
