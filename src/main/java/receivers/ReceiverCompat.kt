package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Registers MainActivity's receivers from API 34 on, where a receiver registered at run time must
 * say whether other apps may reach it. The app's broadcasts come from the app itself, so the
 * receivers are not exported; the sender permission is kept as on older versions.
 */
object ReceiverCompat {
    @JvmStatic
    fun register(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter?) {
        context.registerReceiver(
            receiver,
            filter,
            "com.braneto.gooddeal.gps.permission.NOTIFICATION_RECEIVER",
            null,
            Context.RECEIVER_NOT_EXPORTED
        )
    }
}
