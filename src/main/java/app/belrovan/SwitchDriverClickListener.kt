/*
 * Acts on a dialog button press for DriverInfoFragment, with mode choosing the action. Mode 0,
 * when d_2.L(act) is true, shows a non-cancelable progress dialog, keeps it on the fragment and
 * posts a SwitchDriversBody on the default EventBus. Otherwise it hands the network-unavailable
 * string to d_2.z0. Any other mode flips the stored driver_view_perspective and rebuilds, from
 * Realm, the log events of whichever user is now in view. It posts those events as a
 * ChangeEventsEvent and then starts MainActivity with a team-driver extra.
 */
package app.belrovan

import org.greenrobot.eventbus.EventBus

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SwitchDriversBody
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore
import app.event2.ChangeEventsEvent
import app.event.LogBase

class SwitchDriverClickListener(val fragment: DriverInfoFragment, val mode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (mode) {
            0 -> {
                val act = fragment.appCompatActivity
                if (d_2.L(act)) {
                    val builder = AlertDialog.Builder(act)
                    builder.setView(View.inflate(act, R.layout.dialog_progress, null))
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    // Kept on the fragment so onDestroyView can cancel it; nothing in this branch
                    // dismisses it.
                    fragment.dialog = dialog
                    dialog.show()

                    // Arguments are the driver token, the driver user id and the co-driver user
                    // id, in that order.
                    EventBus.getDefault().post(SwitchDriversBody(
                            fragment.prefs.getDriverToken(),
                            fragment.prefs.getDriverUserId(),
                            fragment.prefs.getCoDriverUserId()
                    ))
                } else {
                    d_2.z0(act, fragment.getString(R.string.error_network_not_available))
                }
            }
            else -> {
                val act = fragment.appCompatActivity
                val realm = d_2.R(act)
                val prefs = fragment.prefs
                // The flip happens before the try block, so the perspective stays switched even if
                // later steps throw.
                prefs.putBoolean("driver_view_perspective", !prefs.isDriverViewPerspective())

                var dialog: Dialog? = null
                try {
                    val builder = AlertDialog.Builder(act)
                    builder.setView(View.inflate(act, R.layout.dialog_progress, null))
                    builder.setCancelable(false)
                    // This dialog is local and cancelled in finally, so it covers only the
                    // synchronous work below.
                    dialog = builder.create()
                    dialog.show()

                    c_2.e(act, realm)

                    val userId: String
                    // Evaluated after the flip: if the perspective was true it is now false, so
                    // with a non-empty co-driver token and id the co-driver's logs are used;
                    // otherwise the driver's.
                    if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                        userId = prefs.getCoDriverUserId()
                    } else {
                        userId = prefs.getDriverUserId()
                    }

                    // The query is sorted by date ascending, so the last element used further down
                    // is the latest log.
                    val driverLogs = realm.where(LogBase::class.java)
                            .equalTo("userId", userId)
                            .findAll()
                            .sort("date")
                    if (driverLogs.size > 0) {
                        c_2.d(act, realm, driverLogs)

                        val eventsList = ArrayList(EventLogUtils.buildLogEvents(act, realm, driverLogs))

                        // Extra events are appended only with a non-zero current vehicle id and
                        // either ELD compliance or an allowed malfunction; the latest log and the
                        // recent events feed collectEventModels.
                        if (prefs.getCurrentVehicleId() != 0L && (prefs.isDriverEldCompliant() || prefs.isCurrentVehicleAllowedMalfunction())) {
                            val recentEvents = EventLogUtils.findRecentEventsList(act, realm)
                            val events = EventLogUtils.collectEventModels(realm, act, driverLogs[driverLogs.size - 1], recentEvents)
                            eventsList.addAll(events)
                        }

                        if (eventsList.size > 0) {
                            if (d_2.L(act)) {
                                val settingsStore = DriverSettingsStore(act)
                                val body: ChangeEventsBody
                                // Same selection rule as for userId, read from a fresh
                                // DriverSettingsStore, so the events go out under the credentials
                                // of the user whose logs were built.
                                if (settingsStore.getCoDriverToken().isNotEmpty() && settingsStore.getCoDriverUserId().isNotEmpty() && !settingsStore.isDriverViewPerspective())  {
                                    body = ChangeEventsBody(settingsStore.getCoDriverToken(), settingsStore.getCoDriverUserId(), d_2.L(act), eventsList)
                                } else {
                                    body = ChangeEventsBody(settingsStore.getDriverToken(), settingsStore.getDriverUserId(), d_2.L(act), eventsList)
                                }
                                EventBus.getDefault().post(ChangeEventsEvent(false, body))
                            }
                        }
                    }
                } catch (e: Exception) {
                    // failures are ignored; the realm and dialog are released below
                } finally {
                    realm.close()
                    dialog?.cancel()
                }

                // Runs whether or not the try block succeeded, passing 1 under the team-driver
                // fragment extra key.
                val intent = Intent(act, MainActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_TEAM_DRIVER_FRAGMENT", 1)
                fragment.startActivity(intent)
            }
        }
    }
}
