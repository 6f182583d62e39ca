/*
 * Handles clicks on the start/stop driving screen, with an integer kind fixed at construction
 * choosing the action. Kind 0 shows the HOS recap dialog, and kind 1 asks through a non-cancelable
 * dialog whether to add a fuel cost. Kind 2 posts a LongTimeEvent carrying a vehicle id when one
 * is found, then opens the duty-status update screen. Any other kind opens DispatchActivity or
 * shows a network error. Vehicle ids and reload requests reach other components only as events
 * posted on the default EventBus.
 */
package app.ui.listeners

import org.greenrobot.eventbus.EventBus
import io.realm.Sort

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity
import app.dialogs.HosRecapDialog
import app.event2.LongTimeEvent
import app.event2.ReloadEvent
import androidx.appcompat.app.AlertDialog
import app.registration.net.RealmHelper
import app.event.Event
import app.event.LogBase

class StartStopDrivingClickListener(
    private val activity: StartStopDrivingActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
            HosRecapDialog().show(activity.supportFragmentManager, "StartStopDriving")
        }
            1 -> {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.fuel_cost_title))
            builder.setMessage(activity.getString(R.string.add_fuel_cost_message))
            builder.setPositiveButton(R.string.yes, DialogClickHandler(5, activity))
            builder.setNegativeButton(R.string.no, DialogCancelListener(22))
            val dialog: Dialog = builder.create()
            // Back and outside touches cannot close the dialog, so it ends only through yes,
            // handled by DialogClickHandler kind 5, or no, handled by DialogCancelListener kind
            // 22.
            dialog.setCancelable(false)
            dialog.show()
        }
            2 -> {
            // A vehicle id of 0 is treated as unset. The id then comes from an eventType 13 event
            // of the first log in the cycle, tried only when the cycle's results are loaded.
            if (activity.prefs.currentVehicleId != 0L)
                EventBus.getDefault().post(LongTimeEvent(activity.prefs.currentVehicleId))
            else if (!activity.allLogsInCycle.isNullOrEmpty() && activity.allLogsInCycle!!.get(
                    0
                ) != null && activity.allLogsInCycle!!.isLoaded
            ) {
                val realm = activity.realmDB
                val realmQuery =
                    realm.where(
                        Event::class.java
                    )
                // The query matches eventType 13 events of the cycle's first log; with several
                // matches, the DESCENDING sort makes the one with the largest startTime win.
                realmQuery.equalTo(
                    "idLog",
                    (RealmHelper.elementAt(activity.allLogsInCycle, 0) as LogBase).idLog
                )
                realmQuery.equalTo("eventType", 13)
                // the query results are sorted on "startTime" before the event is taken
                val event = realmQuery.findAll().sort("startTime", Sort.DESCENDING).first(null) as Event?
                if (event != null && io.realm.RealmObject.isValid(event))
                    EventBus.getDefault().post(LongTimeEvent(event.idVehicle))
            }

            // The duty-status screen opens whether or not a vehicle id was found and posted.
            val newIntent = Intent(activity, UpdateCurrentDutyStatusActivity::class.java)
            // When reloadRequested is set, the new screen gets the EDIT_LAST_ON_DUTY_EVENT extra
            // and no ReloadEvent is posted; otherwise a ReloadEvent goes out before the screen
            // starts.
            if(activity.reloadRequested)
                newIntent.putExtra("com.braneto.gooddeal.gps.EDIT_LAST_ON_DUTY_EVENT", true)
            else
                EventBus.getDefault().post(ReloadEvent())
            activity.startActivity(newIntent)
        }
            else -> {
            // When d_2.L returns true for the activity, DispatchActivity opens; otherwise d_2.z0
            // gets the network-unavailable message and no screen starts.
            val isOnline = com.bumptech.glide.d_2.L(activity)
            if (isOnline)
                activity.startActivity(Intent(activity, DispatchActivity::class.java))
            else {
                com.bumptech.glide.d_2.z0(activity, activity.getString(R.string.error_network_not_available))
            }
        }
        }
    }
}
