package app.ui.listeners

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.MainActivity
import io.realm.Realm
import notifications.NotificationChannelHelper
import permissions.PermissionHelper

/**
 * One instance serves several callback interfaces. In h, mode 0 handles the notification
 * permission result and any other mode handles location.
 */
class MainActivityCallback(
    val activity: MainActivity,
    val mode: Int
) : androidx.activity.result.b,
    io.realm.Realm.Transaction,
    H2.f_2 {

    override fun execute(realm: Realm) {
        activity.realmDB.deleteAll()
    }

    override fun h(result: Any?) {
        when (mode)
        {
            0 -> {
                // The result is cast to Boolean; a non-Boolean result throws ClassCastException.
                val isGranted = result as Boolean

                if (isGranted)
                {
                    // Notification channels exist only from API 26 (O), so on older versions a
                    // grant needs no further setup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        val name = activity.getString(R.string.gdg_channel_name)
                        val description = activity.getString(R.string.gdg_channel_description)
                        NotificationChannelHelper.prepare()
                        val channel = NotificationChannelHelper.createChannel(name).apply {
                            this.description = description
                        }

                        NotificationChannelHelper.configure(channel)
                        NotificationChannelHelper.configureLights(channel)
                        NotificationChannelHelper.configureBadge(channel)

                        // The pattern alternates off and on durations in milliseconds, starting
                        // with a delay: wait 100, vibrate 200, wait 300, and so on.
                        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

                        // If the system service is not a NotificationManager, no channel is
                        // registered and nothing is reported.
                        notificationManager?.createNotificationChannel(channel)
                    }
                }
                else
                {
                    val builder = AlertDialogBuilder(activity).apply {
                        setIcon(R.drawable.ic_permission)
                        setTitle(activity.getString(R.string.permission_required))
                        setMessage(activity.getString(R.string.notifications))

                        setNegativeButton(R.string.common_ok, DialogCancelListener(9))
                    }

                    builder.create().apply {
                        // The denial dialog cannot be dismissed by back or an outside tap; only
                        // the OK button closes it.
                        setCancelable(false)
                        show()
                    }
                }
            }
            else -> {
                val isGranted = result as Boolean

                if (isGranted)
                {
                    activity.startGpsServiceIfNeeded()
                }
                else
                {
                    // The rationale check runs only on API 23 (M) and up. Older versions always
                    // show the denied message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        if (PermissionHelper.isRationaleRequired(activity))
                        {
                            activity.showLocationPermissionNeeded()
                        }
                        else
                        {
                            activity.showLocationPermissionDenied()
                        }
                    }
                    else
                    {
                        activity.showLocationPermissionDenied()
                    }
                }
            }
        }
    }
}
