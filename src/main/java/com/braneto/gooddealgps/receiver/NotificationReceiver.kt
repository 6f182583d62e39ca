/*
 * Turns broadcasts carrying app-specific actions into high-priority notifications that open
 * DispatchActivity or MainActivity. onReceive stores the delivering Context in the context field
 * and picks a title and text from the action and its extras, reading shared preferences for the
 * alarm case. It then hands them to showNotification together with a target Intent and a
 * notification id. showNotification reads that same field, so it can only post after onReceive has
 * set it. Each action kind posts under its own id, so a new broadcast of the same kind replaces
 * the earlier notification instead of stacking beside it.
 */
package com.braneto.gooddealgps.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.braneto.gooddealgps.ui.activities.MainActivity

/**
 * Keeps no state between broadcasts except the last Context it was handed, and does all of its
 * work synchronously inside onReceive.
 */
class NotificationReceiver : BroadcastReceiver() {

    /**
     * Overwritten at the start of every onReceive; showNotification returns without doing anything
     * while it is still null.
     */
    var context: Context? = null

    override fun onReceive(context: Context, intent: Intent?) {
        this.context = context
        // Broadcasts without an Intent or an action are ignored. Actions match by exact string
        // equality, because compareTo returns 0 only for identical strings.
        if (intent != null && intent.action != null) {
            if (intent.action!!.compareTo("com.braneto.gooddeal.gps.ACTION_FORCE_LOGOUT") == 0) {
                val newIntent = Intent(context, DispatchActivity::class.java)
                // SINGLE_TOP makes an already-visible DispatchActivity receive the intent rather
                // than having a second copy stacked on top of it.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context?.let {
                    val title: String = it.getString(R.string.logout_from_eld)
                    val text: String = it.getString(R.string.login_from_other_device)
                    // Id 1 is used only by this branch.
                    showNotification(title, text, newIntent, 1)
                }
            } else if (intent.action!!.compareTo("com.braneto.gooddeal.gps.ACTION_ALARM") == 0) {
                // The alarm, diagnostic and malfunction branches require extras; a broadcast of
                // one of these actions without any throws a NullPointerException here.
                val alarmExtras: Bundle = intent.extras!!

                // The cycle rule, cargo type and exception flags below come from this private
                // file; missing keys fall back to the defaults given in each getInt or getBoolean
                // call.
                val settingsPreference: SharedPreferences = context!!.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

                val newIntent = Intent(context, DispatchActivity::class.java)
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // The alarm value selects one of four messages (3 to 6); a missing extra reads as
                // 0, and 0 or any other value posts nothing. All four messages share id 3, so a
                // later alarm replaces the earlier one.
                if (alarmExtras.getInt("com.braneto.gooddeal.gps.EXTRA_ALARM", 0) == 3) {   //HOS Driving
                    showNotification(
                            context.getString(R.string.violationType1),
                            "Driving violation will occur soon. Please, take a break! ",
                            newIntent,
                            3
                    )
                } else if (alarmExtras.getInt("com.braneto.gooddeal.gps.EXTRA_ALARM", 0) == 4) {   //HOS Window
                    // Rule 1 and cargo type 1 are used when nothing has been stored.
                    val cycleRule: Int = settingsPreference.getInt("driver_log_cycle_rule", 1)
                    val isSpecialDriving: Int = settingsPreference.getInt("driver_log_cargo_type", 1)
                    var hours: Int
                    // Every branch subtracts 3 from its base. For example, rule 1 with cargo type
                    // 2 gives 14 - 3 - 1 = 10, and rule 10 with cargo type 2 gives 15 - 3 - 2 =
                    // 10. Only rules 1, 2 and 10 look at the cargo type.
                    when (cycleRule) {
                        1, 2 -> {
                            hours = 14 - 3
                            hours = if (isSpecialDriving == 2) {
                                hours - 1
                            } else {
                                hours
                            }
                        }
                        3, 4 -> {
                            hours = 16 - 3
                        }
                        5, 6 -> {
                            hours = 18 - 3
                        }
                        9 -> {
                            hours = 18 - 3
                        }
                        8 -> {
                            hours = 18 - 3
                        }
                        10 -> {
                            hours = 15 - 3
                            hours = if (isSpecialDriving == 2) {
                                hours - 2
                            } else {
                                hours
                            }
                        }
                        7 -> {
                            hours = 15 - 3
                        }
                        else -> {
                            hours = 14 - 3
                        }
                    }
                    // The number is joined directly to the b_hours and violationType2 strings with
                    // no separator, so any spacing has to come from the resources.
                    showNotification(
                            "$hours" + context.getString(R.string.b_hours) + context.getString(R.string.violationType2),
                            "Driving violation will occur soon. Please, take a break! ",
                            newIntent,
                            3
                    )
                } else if (alarmExtras.getInt("com.braneto.gooddeal.gps.EXTRA_ALARM", 0) == 5) {   //HOS Shift
                    var hours = 0
                    val cycleRule: Int = settingsPreference.getInt("driver_log_cycle_rule", 1)
                    val isSpecialDriving: Int = settingsPreference.getInt("driver_log_cargo_type", 1)
                    // Uses the same preference keys as the window case but different bases and no
                    // subtraction. Rule 1 with cargo type 2 yields 15, and rule 10 with cargo type
                    // 2 also yields 15 (16 - 1).
                    when (cycleRule) {
                        1, 2 -> {
                            hours = 14
                            hours = if (isSpecialDriving == 2) {
                                hours + 1
                            } else {
                                hours
                            }
                        }
                        3, 4 -> {
                            hours = 14
                        }
                        5, 6 -> {
                            hours = 18
                        }
                        9 -> {
                            hours = 30
                        }
                        8 -> {
                            hours = 20
                        }
                        10 -> {
                            hours = 16
                            hours = if (isSpecialDriving == 2) {
                                hours - 1
                            } else {
                                hours
                            }
                        }
                        7 -> {
                            hours = 15
                        }
                        else -> {
                            hours = 14
                        }
                    }
                    // The short-haul flag takes precedence over the school flag: with both set,
                    // only 2 is added. So rule 1 with cargo type 1 becomes 16.
                    if (settingsPreference.getBoolean("driver_log_use_short_haul_exception", false)) {
                        hours += 2
                    } else if (settingsPreference.getBoolean("driver_log_school_exception_enabled", false)) {
                        hours++
                    }
                    showNotification(
                            "$hours" + context.getString(R.string.b_hours) + context.getString(R.string.violationType3),
                            "Your shift will end soon! ",
                            newIntent,
                            3
                    )
                } else if (alarmExtras.getInt("com.braneto.gooddeal.gps.EXTRA_ALARM", 0) == 6) { //HOS Cycle
                    // Here the cycle rule alone decides the value and the cargo type is ignored.
                    // With no stored rule, the default of 1 gives 60; case 0 is reached only when
                    // 0 was stored explicitly.
                    val cycleRule: Int = settingsPreference.getInt("driver_log_cycle_rule", 1)
                    var minutes: Int
                    when (cycleRule) {
                        0 -> {
                            minutes = 70
                        }
                        1 -> {
                            minutes = 60
                        }
                        2 -> {
                            minutes = 70
                        }
                        3 -> {
                            minutes = 70
                        }
                        4 -> {
                            minutes = 120
                        }
                        5 -> {
                            minutes = 80
                        }
                        6 -> {
                            minutes = 120
                        }
                        7 -> {
                            minutes = 70
                        }
                        8 -> {
                            minutes = 70
                        }
                        9 -> {
                            minutes = 80
                        }
                        10 -> {
                            minutes = 80
                        }
                        else -> {
                            minutes = 70
                        }
                    }
                    showNotification(
                            "$minutes" + context.getString(R.string.b_hours) + context.getString(R.string.violationType4),
                            "Cycle rule violation will occur soon. Please change your duty status in OFF or SB!",
                            newIntent,
                            3
                    )
                }
            } else if (intent.action!!.compareTo("com.braneto.gooddeal.gps.ACTION_DATA_DIAGNOSTIC") == 0) {
                val messageExtras: Bundle = intent.extras!!
                val newIntent = Intent(context, DispatchActivity::class.java)
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // getString returns null when the extra is absent or not a String, and in that
                // case no notification is posted.
                val code: String? = messageExtras.getString("com.braneto.gooddeal.gps.EXTRA_CODE")
                if (code != null && this.context != null) {
                    var title = ""
                    var text = ""
                    // Codes "1" to "5" map to localized resource pairs and "6" uses fixed English
                    // text. Any other code leaves both strings empty but still posts under id 4.
                    when (code) {
                        "1" -> {
                            title = this.context!!.getString(R.string.data_diagnostic_title1)
                            text = this.context!!.getString(R.string.data_diagnostic_message1)
                        }
                        "2" -> {
                            title = this.context!!.getString(R.string.data_diagnostic_title2)
                            text = this.context!!.getString(R.string.data_diagnostic_message2)
                        }
                        "3" -> {
                            title = this.context!!.getString(R.string.data_diagnostic_title3)
                            text = this.context!!.getString(R.string.data_diagnostic_message3)
                        }
                        "4" -> {
                            title = this.context!!.getString(R.string.data_diagnostic_title4)
                            text = this.context!!.getString(R.string.data_diagnostic_message4)
                        }
                        "5" -> {
                            title = this.context!!.getString(R.string.data_diagnostic_title5)
                            text = this.context!!.getString(R.string.data_diagnostic_message5)
                        }
                        "6" -> {
                            title = "New Diagnostic"
                            text = "New message diagnostic"
                        }
                    }
                    showNotification(title, text, newIntent, 4)
                }
            } else if (intent.action!!.compareTo("com.braneto.gooddeal.gps.ACTION_MALFUNCTION") == 0) {
                val messageExtras: Bundle = intent.extras!!
                val newIntent = Intent(context, DispatchActivity::class.java)
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val code: String? = messageExtras.getString("com.braneto.gooddeal.gps.EXTRA_CODE")
                if (code != null && this.context != null) {
                    var title = ""
                    var text = ""
                    // Each listed letter picks its own malfunction title and message pair, with
                    // "V" using the pair numbered 8. An unlisted code still posts under id 5, with
                    // an empty title and text.
                    if (code == "P") {
                        title = this.context!!.getString(R.string.malfunction_title1)
                        text = this.context!!.getString(R.string.malfunction_message1)
                    } else if (code == "E") {
                        title = this.context!!.getString(R.string.malfunction_title2)
                        text = this.context!!.getString(R.string.malfunction_message2)
                    } else if (code == "T") {
                        title = this.context!!.getString(R.string.malfunction_title3)
                        text = this.context!!.getString(R.string.malfunction_message3)
                    } else if (code == "L") {
                        title = this.context!!.getString(R.string.malfunction_title4)
                        text = this.context!!.getString(R.string.malfunction_message4)
                    } else if (code == "R") {
                        title = this.context!!.getString(R.string.malfunction_title5)
                        text = this.context!!.getString(R.string.malfunction_message5)
                    } else if (code == "S") {
                        title = this.context!!.getString(R.string.malfunction_title6)
                        text = this.context!!.getString(R.string.malfunction_message6)
                    } else if (code == "V") {
                        title = this.context!!.getString(R.string.malfunction_title8)
                        text = this.context!!.getString(R.string.malfunction_message8)
                    }
                    showNotification(title, text, newIntent, 5)
                }
            } else if (intent.action!!.compareTo("com.braneto.gooddeal.gps.ACTION_ACCOUNT_CHANGED") == 0) {
                // This is the only action that opens MainActivity; all the others open
                // DispatchActivity.
                val newIntent = Intent(context, MainActivity::class.java)
                newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val title: String = context.getString(R.string.account_changes)
                val text: String = context.getString(R.string.account_changes_message)
                showNotification(title, text, newIntent, 6)
            }
        }
    }

    /**
     * Posts one notification on the shared channel, and the id decides which existing notification
     * it replaces. It must run after onReceive has set context.
     */
    fun showNotification(title: String, text: String, intent: Intent?, notificationId: Int) {
        if (context != null) {
            // The as? cast yields null if the service is unavailable; every later use goes through
            // ?., so nothing is posted in that case.
            val mNotificationManager: NotificationManager? = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            val pendingIntent: PendingIntent?
            pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 2 is fixed for every call, and PendingIntent matching ignores
                // extras and flags. As a result, all DispatchActivity notifications share one
                // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place. FLAG_IMMUTABLE
                // exists only from API 23, hence the version check.
                PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            val sound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // PRIORITY_HIGH governs how the notification is shown before API 26; from API 26 on,
            // the channel's importance governs it instead.
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context!!, "com.braneto.gooddeal.gps.Channel")
                .setSmallIcon(R.mipmap.ic_notification).setContentTitle(title).setContentText(text).setAutoCancel(true).setSound(sound)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("com.braneto.gooddeal.gps.Channel")

            // Runs on every call. Creating a channel whose id already exists leaves its
            // importance, vibration and lights as they were, so these settings take effect only on
            // the first creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name: CharSequence? = context?.getString(R.string.ui_channel_notification_name)
                val description: String? = context?.getString(R.string.ui_channel_notification_description)
                // Same channel settings as MainActivityCallback's.
                val mChannel = NotificationChannel("com.braneto.gooddeal.gps.Channel", name, NotificationManager.IMPORTANCE_HIGH)
                mChannel.description = description
                mChannel.enableVibration(true)
                mChannel.enableLights(true)
                mChannel.setShowBadge(true)
                // Durations are in milliseconds and alternate between off and on, starting with a
                // 100 ms wait before the first vibration.
                mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                mNotificationManager?.createNotificationChannel(mChannel)
            }

            // Building the notification does not need the channel; only notify requires it to
            // exist, which is why the channel is created before the notify call.
            val notification: Notification = builder.build()

            // Because auto-cancel is set, the notification is removed when the user taps it.
            mNotificationManager?.notify(notificationId, notification)
        }
    }

}
