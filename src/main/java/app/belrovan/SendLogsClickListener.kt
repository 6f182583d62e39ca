/*
 * Handles the send actions of DashboardFragment. It copies the idLog of each entry in the
 * fragment's results into a LongArray and starts SendLogsActivity for action 0, or
 * SendEldOutputFileActivity for any other action, with that array as an extra. If results is null,
 * nothing happens.
 */
package app.belrovan

import org.greenrobot.eventbus.EventBus

import android.content.Intent
import android.view.View
import app.event.LogBase
import app.event2.LongTimeEvent
import com.braneto.gooddealgps.ui.activities.SendEldOutputFileActivity
import com.braneto.gooddealgps.ui.activities.SendLogsActivity

class SendLogsClickListener(private val fragment: DashboardFragment, private val action: Int)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                fragment.results?.apply {
                    val intent = Intent(fragment.appCompatActivity, SendLogsActivity::class.java)

                    // The array has one slot per result, so the indices line up. A null entry
                    // leaves 0 in its slot, and a non-null entry that is not a LogBase makes the
                    // cast throw.
                    val logsIds = LongArray(size)
                    for (i in indices) {
                        if (this[i] != null) {
                            logsIds[i] = (this[i] as LogBase).idLog
                        }
                    }

                    intent.putExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS", logsIds)
                    fragment.startActivity(intent)
                }
            }
            else -> {
                fragment.results?.apply {
                    val intent = Intent(fragment.appCompatActivity, SendEldOutputFileActivity::class.java)

                    val logsIds = LongArray(size)
                    for (i in indices) {
                        if (this[i] != null) {
                            logsIds[i] = (this[i] as LogBase).idLog
                        }
                    }

                    // Before the activity starts, the current vehicle id is posted on the default
                    // EventBus, but only when that id is non-zero.
                    fragment.prefs.apply {
                        if (currentVehicleId != 0L) {
                            EventBus.getDefault().post(LongTimeEvent(currentVehicleId))
                        }
                    }

                    intent.putExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS", logsIds)
                    fragment.startActivity(intent)
                }
            }
        }
    }
}
