/*
 * Opens ReassignDrivingActivity when clicked. It passes the adapter's log id plus the event's id,
 * its start and end times, the last-event flag and a duration string as intent extras.
 */
package app.solretix

import android.content.Intent
import android.view.View

import com.braneto.gooddealgps.ui.activities.ReassignDrivingActivity

import model.LogDetailsItemInSeconds

import kotlin.jvm.internal.Ref

class ReassignClickListener(val owner: LogDetailsAdapter, val item: LogDetailsItemInSeconds, val editingLastEvent: Boolean, val duration: Ref.ObjectRef<String?>) : View.OnClickListener {
    override fun onClick(view: View?) {
        with(owner) {
            this@with.context.startActivity(Intent(this@with.context, ReassignDrivingActivity::class.java).apply {
                putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                putExtra("com.braneto.gooddeal.gps.EVENT_ID", item.eventId)
                putExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", editingLastEvent)
                putExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", item.startTime)
                putExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", item.endTime)
                // The duration is read from the shared Ref only at click time. The activity
                // therefore gets whatever value was last stored in it, which may be null.
                putExtra("com.braneto.gooddeal.gps.EXTRA_DURATION_STRING", duration.element)
            })
        }
    }
}
