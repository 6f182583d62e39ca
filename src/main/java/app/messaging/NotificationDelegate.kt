package app.messaging

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log
import com.bumptech.glide.c_2
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Library role (Firebase messaging's proxy-notification setup, which firebase-messaging 22.0.0
 * lacks): makes Google Play services the notification delegate of this app, or drops it when
 * enable is false and it is the delegate. Needs API 29 (setNotificationDelegate); the caller
 * checks the level. The task completes in every case.
 */
class NotificationDelegate(
    private val context: Context,
    private val enable: Boolean,
    private val completion: TaskCompletionSource<Void>
) : Runnable {

    override fun run() {
        try {
            if (Binder.getCallingUid() != context.applicationInfo.uid) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.packageName)
                return
            }
            c_2.i0(context).edit().putBoolean("proxy_notification_initialized", true).apply()
            val manager = context.getSystemService(NotificationManager::class.java)
            if (enable) {
                manager.setNotificationDelegate("com.google.android.gms")
            } else if ("com.google.android.gms" == manager.notificationDelegate) {
                manager.setNotificationDelegate(null)
            }
        } finally {
            completion.trySetResult(null)
        }
    }
}
