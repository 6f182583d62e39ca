/*
 * Carries out the button actions of MainActivity's dialogs, with mode choosing the action. Some
 * branches request permissions or open system settings, others show a non-cancelable progress
 * dialog stored in activity.dialog and then rebuild logs from Realm or post a request object on
 * the default EventBus. Mode 1 rebuilds logs for the flipped driver view perspective and restarts
 * MainActivity, 5 reruns the logout check, 6 requests a driver switch, and any other mode resets
 * the special driving category.
 */
package app.ui.listeners

import android.Manifest
import io.realm.Sort
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import org.greenrobot.eventbus.EventBus
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SwitchDriversBody
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.event2.SetDrivingConditionsEvent
import app.logs.EventLogUtils
import app.event.LogBase

class MainActivityDialogClickListener(
    val activity: MainActivity,
    val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int)
    {
        when (mode)
        {
            0 -> {
                dialogInterface!!.cancel()
                // The launcher reports the grant or refusal to the callback it was registered
                // with.
                activity.notificationPermissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            1 -> {
                val prefs = activity.prefs
                val isViewPerspective = prefs.driverViewPerspective
                // The perspective preference is flipped first and restored if the rebuild below
                // throws.
                prefs.putBoolean("driver_view_perspective", !isViewPerspective)

                try
                {
                    val builder = AlertDialog.Builder(activity).apply {
                        setView(View.inflate(activity, R.layout.progress_layout, null))
                        setCancelable(false)
                    }

                    activity.dialog = builder.create()
                    activity.dialog!!.show()

                    val realm = activity.realmDB

                    c_2.e(activity, realm)

                    val userId = activity.userId
                    // Only logs whose userId equals activity.userId load, sorted by date oldest
                    // first, so logs[logs.size - 1] below is the newest.
                    val query = realm.where(LogBase::class.java).apply {
                        equalTo("userId", userId)
                    }

                    val logs = query.findAll().sort("date", Sort.ASCENDING)

                    // With no logs the rebuild is skipped, yet the progress dialog still closes
                    // and MainActivity still restarts.
                    if (logs.size > 0)
                    {
                        c_2.d(activity, realm, logs)
                        EventLogUtils.buildLogEvents(activity, realm, logs)

                        val currentVehicleId = prefs.currentVehicleId

                        // Recent events are collected only while currentVehicleId is non-zero and
                        // driverEldCompliant or currentVehicleAllowedMalfunction is set;
                        // clearStaleEvents further requires wrongPhoneTime to be false.
                        if (currentVehicleId != 0L)
                        {
                            if (prefs.driverEldCompliant || prefs.currentVehicleAllowedMalfunction)
                            {
                                val events = EventLogUtils.findRecentEventsList(activity, realm)

                                EventLogUtils.collectEventModels(realm, activity, logs[logs.size - 1], events)

                                if (!prefs.wrongPhoneTime)
                                {
                                    EventLogUtils.clearStaleEvents(activity, realm)
                                }
                            }
                        }
                    }
                }
                catch (exception: Exception)
                {
                    // failures restore the preference and are reported; the progress dialog is closed below
                    prefs.putBoolean("driver_view_perspective", isViewPerspective)
                    // A null localizedMessage falls back to toString so d_2.z0 always gets text;
                    // the return prevents the restart but not the finally block.
                    d_2.z0(activity, exception.localizedMessage ?: exception.toString())
                    return
                }
                finally
                {
                    // The ?. call tolerates an activity.dialog that is null, as when an exception
                    // is thrown before it is assigned.
                    activity.dialog?.cancel()
                }

                // MainActivity is restarted only when the rebuild did not throw.
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
            2 -> {
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            3 -> {
                activity.locationPermissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            4 -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package-scheme URI aims the settings screen at this app's own details page.
                val uri = Uri.fromParts("package", activity.packageName, null)

                intent.data = uri
                activity.startActivity(intent)
            }
            5 -> {
                activity.checkLogoutConditions(true)
                dialogInterface!!.cancel()
            }
            6 -> {
                // When d_2.L returns false, no progress dialog appears and nothing is posted; the
                // network-unavailable string goes to d_2.z0 instead.
                if (d_2.L(activity))
                {
                    val builder = AlertDialog.Builder(activity).apply {
                        setView(View.inflate(activity, R.layout.progress_layout, null))
                        setCancelable(false)
                    }

                    activity.dialog = builder.create()
                    activity.dialog!!.show()

                    // The body carries driverToken, driverUserId and coDriverUserId from prefs;
                    // nothing in this method closes the progress dialog.
                    EventBus.getDefault().post(
                        SwitchDriversBody(
                            activity.prefs.driverToken,
                            activity.prefs.driverUserId,
                            activity.prefs.coDriverUserId
                        )
                    )
                }
                else
                {
                    d_2.z0(activity, activity.getString(R.string.error_network_not_available))
                }
            }
            else -> {
                // The category is reset in prefs before the request is posted, and the body sends
                // 0 alongside activity.token and activity.userId.
                activity.prefs.driverSpecialDrivingCategory = 0x0000

                val builder = AlertDialog.Builder(activity).apply {
                    setView(View.inflate(activity, R.layout.progress_layout, null))
                    setCancelable(false)
                }

                activity.dialog = builder.create()
                activity.dialog!!.show()

                EventBus.getDefault().post(
                    SetDrivingConditionsEvent(
                        SetDrivingConditionsBody(
                            activity.token,
                            activity.userId,
                            0,
                            ""
                        ),
                        0
                    )
                )

                // Unlike mode 0, the tapped dialog is cancelled only after the progress dialog is
                // shown and the event is posted.
                dialogInterface!!.cancel()
            }
        }
    }
}
