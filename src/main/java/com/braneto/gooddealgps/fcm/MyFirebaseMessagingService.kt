/*
 * Handles Firebase push messages by reading the string "type" key from the data payload and acting
 * on it. Type 2 wipes local logs and preferences, or resets only co-driver prefs, then broadcasts
 * a forced logout and restarts DispatchActivity. Types 3 to 6 become alarm broadcasts. Types 7, 8,
 * 9, 12 and 13 may write status values into DriverSettingsStore, request logs and open
 * SyncDataActivity. Types 10, 11 and 14 forward a code or user id. Every broadcast is limited to
 * this package and to receivers holding the notification permission.
 */
package com.braneto.gooddealgps.fcm

import org.greenrobot.eventbus.EventBus
import android.content.Context
import android.content.Intent
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.transactions.ClearLogsTransaction
import app.driver.DriverSettingsStore
import app.event2.StringValueEvent
import io.realm.Realm
import app.logs.EventLogUtils

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // One store is created for each message and is shared by every branch below; most branches
        // read it, and some write status flags into it.
        val driverSettingsStore = DriverSettingsStore(this)

        val data = remoteMessage.data
        // An empty payload, a missing "type" key or an unlisted type value makes the message a
        // no-op.
        if (!data.isEmpty()) {
            if (data.containsKey(("type"))) {
                // Types arrive as strings, so the comparison is against "2", not the integer 2.
                if (data.getOrDefault("type", null) == "2") {
                    val userId = data.getOrDefault("userId", null)
                    val defaultPrefs = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                    val currentUserId = defaultPrefs.getString("co_driver_user_id", "")

                    // A full wipe happens when userId is absent or empty, or differs from the
                    // stored co_driver_user_id. For example, userId "A" against a stored "" wipes
                    // everything, while a matching id only resets co-driver prefs.
                    if (userId == null || (userId.isEmpty() || userId != currentUserId) ) {
                        // Realm failures are swallowed so that the preference reset, the logout
                        // broadcast and the activity restart still run.
                        try {
                            val realm = Realm.getDefaultInstance()
                            try {
                                // The transaction runs on the default Realm, and the finally block
                                // closes that instance even if the transaction throws.
                                realm.executeTransaction(ClearLogsTransaction())
                            } finally {
                                realm.close()
                            }
                        } catch (ignored: Exception) {/* is ok */
                        }
                        // Two keys survive the clear: their values are read first and put back
                        // afterwards. Editor.clear() is applied before the puts on apply(),
                        // regardless of call order.
                        val preferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                        val editor = preferences.edit()
                        val appStart = preferences.getBoolean("show_new_app_features", true)
                        val firebaseToken = preferences.getString("firebase_registration_id", "")
                        editor.clear()
                        editor.putBoolean("show_new_app_features", appStart)
                        editor.putString("firebase_registration_id", firebaseToken)
                        editor.apply()
                    } else {
                        EventLogUtils.resetCoDriverPrefs(this)
                    }
                    // Whichever path ran above, a forced logout is broadcast only to receivers in
                    // this package that hold the notification permission.
                    val forceLogout = Intent("com.braneto.gooddeal.gps.ACTION_FORCE_LOGOUT")
                    forceLogout.setPackage(applicationContext.packageName)
                    sendBroadcast(
                        forceLogout,
                        "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER"
                    )
                    // NEW_TASK is required to start an activity from a service. CLEAR_TASK drops
                    // the existing task, so DispatchActivity becomes its only activity.
                    val dispatchActivity = Intent(this, DispatchActivity::class.java)
                    dispatchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    dispatchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(dispatchActivity)
                } else if (data.getOrDefault("type", null) == "3") {
                    // Types 3 to 6 pass their own number as the alarm extra, e.g. type "4" sends
                    // 4.
                    sendAlarmBroadcast(3)
                } else if (data.getOrDefault("type", null) == "4") {
                    sendAlarmBroadcast(4)
                } else if (data.getOrDefault("type", null) == "5") {
                    sendAlarmBroadcast(5)
                } else if (data.getOrDefault("type", null) == "6") {
                    sendAlarmBroadcast(6)
                } else if (data.getOrDefault("type", null) == "7") {
                    // Type 7 does nothing when driverEventType is 13, 31 or 32, or when no vehicle
                    // is set (currentVehicleId 0).
                    if (driverSettingsStore.driverEventType != 13 &&
                        driverSettingsStore.driverEventType != 31 &&
                        driverSettingsStore.driverEventType != 32
                    ) {
                        if (driverSettingsStore.currentVehicleId != 0L) {
                            // The argument order is value first, then key: this writes 1 under
                            // "status".
                            driverSettingsStore.putInt(
                                1,
                                "status"
                            )
                            driverSettingsStore.putBoolean("auto_start_driving", true)
                            startSyncDataActivity(driverSettingsStore)
                        }
                    }
                } else if (data.getOrDefault("type", null) == "8") {
                    // Type 8 needs a vehicle. It writes status 2 and auto_stop_driving, then
                    // requests logs with the first flag true, but only for event types 13, 31 or
                    // 32. Example: type 13 with a co-driver token but an empty coDriverUserId
                    // requests logs twice and opens no activity.
                    if (driverSettingsStore.currentVehicleId != 0L) {
                        driverSettingsStore.putInt(
                            2,
                            "status"
                        )
                        driverSettingsStore.putBoolean(
                            "auto_stop_driving",
                            true
                        )
                        val eventType = driverSettingsStore.driverEventType
                        if (eventType == 32 || eventType == 31 || eventType == 13) {
                            EventLogUtils.requestLogs(this, true, eventType, false)
                            // The second request, with its last flag true, and the
                            // SyncDataActivity launch below both need a non-empty coDriverToken.
                            if (driverSettingsStore.coDriverToken.isNotEmpty()) {
                                EventLogUtils.requestLogs(this, true, eventType, true)
                                if (driverSettingsStore.coDriverUserId.isNotEmpty() && !driverSettingsStore.isDriverViewPerspective) {
                                    val syncDataActivity =
                                        Intent(this, SyncDataActivity::class.java)
                                    syncDataActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(syncDataActivity)
                                } else if (eventType == 32 || eventType == 31) {
                                    val syncDataActivity =
                                        Intent(this, SyncDataActivity::class.java)
                                    syncDataActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(syncDataActivity)
                                }
                            }
                        }
                    }
                } else if (data.getOrDefault("type", null) == "9") {
                    // Type 9 runs with no vehicle or event-type check. It writes status 4 and sets
                    // the assign flag to false before syncing.
                    driverSettingsStore.putInt(
                        4,
                        "status"
                    )
                    driverSettingsStore.putBoolean(
                        "assign_unidentified_events_from_fleet_existing_checked",
                        false
                    )
                    startSyncDataActivity(driverSettingsStore)
                } else if (data.getOrDefault("type", null) == "10") {
                    // The code may be null and is forwarded as is in the string extra.
                    val code = data.getOrDefault("code", null)
                    val intent = Intent("com.braneto.gooddeal.gps.ACTION_DATA_DIAGNOSTIC")
                    intent.setPackage(applicationContext.packageName)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_CODE",code)
                    // As an ordered broadcast, it reaches receivers one at a time in priority
                    // order, and any of them can abort it.
                    sendOrderedBroadcast(intent, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER")
                } else if (data.getOrDefault("type", null) == "11") {
                    val code = data.getOrDefault("code", null)
                    val intent = Intent("com.braneto.gooddeal.gps.ACTION_MALFUNCTION")
                    intent.setPackage(applicationContext.packageName)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_CODE",code)
                    sendOrderedBroadcast(intent, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER")
                } else if (data.getOrDefault("type", null) == "12") {
                    // Types 12 and 13 behave identically: logs are requested and SyncDataActivity
                    // opens, with no store writes.
                    startSyncDataActivity(driverSettingsStore)
                } else if (data.getOrDefault("type", null) == "13") {
                    startSyncDataActivity(driverSettingsStore)
                } else if (data.getOrDefault("type", null) == "14") {
                    // Type 14 needs a userId. The id is posted on the default EventBus before the
                    // account-changed broadcast goes out.
                    if (data.getOrDefault("userId", null) != null) {
                        EventBus.getDefault().post(StringValueEvent(data.getOrDefault("userId", null)))
                        val accountChangedIntent = Intent("com.braneto.gooddeal.gps.ACTION_ACCOUNT_CHANGED")
                        accountChangedIntent.setPackage(applicationContext.packageName)
                        sendOrderedBroadcast(accountChangedIntent, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER")
                    }
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        // The new token is synced twice, once with the last flag false and once with it true, the
        // same flag pattern requestLogs uses for the co-driver.
        EventLogUtils.syncRegistrationToken(token, this, false)
        EventLogUtils.syncRegistrationToken(token, this, true)
    }

    /**
     * Wraps the alarm number in an ordered broadcast restricted to this package and to the
     * notification permission.
     */
    private fun sendAlarmBroadcast(alarmStatus: Int) {
        val alarmBroadcast = Intent("com.braneto.gooddeal.gps.ACTION_ALARM")
        alarmBroadcast.setPackage(applicationContext.packageName)
        alarmBroadcast.putExtra("com.braneto.gooddeal.gps.EXTRA_ALARM", alarmStatus)
        sendOrderedBroadcast(alarmBroadcast, "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER")
    }

    /**
     * Requests logs with the first flag false, using driverEventType, and again with
     * coDriverEventType when a co-driver token exists. It then opens SyncDataActivity in a new
     * task, which a service context requires.
     */
    private fun startSyncDataActivity(driverSettingsStore: DriverSettingsStore) {
        val eventType = driverSettingsStore.driverEventType
        EventLogUtils.requestLogs(this, false, eventType, false)
        if (driverSettingsStore.coDriverToken.isNotEmpty()) {
            EventLogUtils.requestLogs(this, false, driverSettingsStore.coDriverEventType, true)
        }

        val syncDataActivity = Intent(this, SyncDataActivity::class.java)
        syncDataActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(syncDataActivity)
    }

}
