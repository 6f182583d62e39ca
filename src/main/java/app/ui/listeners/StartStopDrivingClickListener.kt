package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity
import d.g_2
import app.dialogs.HosRecapDialog
import app.event2.LongTimeEvent
import app.event2.ReloadEvent
import H.j_2
import app.registration.net.RealmHelper
import app.event.Event
import app.event.LogBase

/**
 * Click handler chosen by kind: 0 shows the HOS recap, 1 asks about adding a fuel cost, 2 posts
 * vehicle info and then opens the duty-status screen, and any other value opens dispatch.
 */
class StartStopDrivingClickListener(
    private val activity: StartStopDrivingActivity,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
            HosRecapDialog().d0(activity.supportFragmentManager, "StartStopDriving")
        }
            1 -> {
            val builder = j_2(activity)
            val params = builder.i as g_2
            params.e = activity.getString(R.string.fuel_cost_title)
            params.g = activity.getString(R.string.add_fuel_cost_message)
            builder.h(R.string.yes, PopupActionListener(5, activity))
            builder.d(R.string.no, CancelablePopupActionListener(22))
            val dialog: Dialog = builder.a()
            // Not cancelable, so the dialog closes only through its yes or no button, not through
            // back or an outside tap.
            dialog.setCancelable(false)
            dialog.show()
        }
            2 -> {
            // A vehicle id of 0 is treated as unset. The id then comes from an eventType 13 event
            // of the first log in the cycle, tried only when that log passes k.e().
            if (activity.prefs.currentVehicleId != 0L)
                EventBus.getDefault().post(LongTimeEvent(activity.prefs.currentVehicleId))
            else if (!activity.allLogsInCycle.isNullOrEmpty() && activity.allLogsInCycle!!.get(
                    0
                ) != null && activity.allLogsInCycle!!.k.e()
            ) {
                val realm = activity.realmDB
                val realmQuery =
                    realm.where(
                        Event::class.java
                    )
                realmQuery.d(
                    "idLog",
                    (RealmHelper.getItem(activity.allLogsInCycle, 0) as LogBase).idLog
                )
                realmQuery.c("eventType", 13)
                // the query results are sorted on "startTime" before the event is taken
                val event = realmQuery.f().h(2, "startTime").l.m() as Event?
                if (event != null && io.realm.Q_2.e(event))
                    EventBus.getDefault().post(LongTimeEvent(event.idVehicle))
            }

            val newIntent = Intent(activity, UpdateCurrentDutyStatusActivity::class.java)
            // The duty-status screen opens in both cases. After a reload request it gets the
            // edit-last-on-duty flag; otherwise a ReloadEvent is posted instead.
            if(activity.reloadRequested)
                newIntent.putExtra("com.braneto.gooddeal.gps.EDIT_LAST_ON_DUTY_EVENT", true)
            else
                EventBus.getDefault().post(ReloadEvent())
            activity.startActivity(newIntent)
        }
            else -> {
            val isOnline = com.bumptech.glide.d_2.L(activity)
            // When offline, an error message is shown and dispatch is not opened.
            if (isOnline)
                activity.startActivity(Intent(activity, DispatchActivity::class.java))
            else {
                com.bumptech.glide.d_2.z0(activity, activity.getString(R.string.error_network_not_available))
            }
        }
        }
    }
}
