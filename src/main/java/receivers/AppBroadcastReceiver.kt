package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event2.AccountChangedEvent
import app.event2.IntValueEvent
import com.braneto.gooddealgps.ui.activities.MainActivity
import org.greenrobot.eventbus.EventBus

/**
 * Registered by MainActivity while it is in the foreground, at a higher priority than the
 * manifest's NotificationReceiver: alarms and account changes are handled in the app and aborted,
 * so no notification is shown for them.
 */
class AppBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            // HOS alarms 3 to 6 become MainActivity's alarm dialogs.
            "com.braneto.gooddeal.gps.ACTION_ALARM" ->
                EventBus.getDefault().post(IntValueEvent(intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_ALARM", 0)))
            // New diagnostics or malfunctions: the screen reloads them and updates its menu; the
            // broadcast goes on to NotificationReceiver, which shows the code's notification.
            "com.braneto.gooddeal.gps.ACTION_DATA_DIAGNOSTIC", "com.braneto.gooddeal.gps.ACTION_MALFUNCTION" -> {
                (context as? MainActivity)?.onDataChanged(0)
                return
            }
            // The fleet changed the account: MainActivity shows what changed.
            "com.braneto.gooddeal.gps.ACTION_ACCOUNT_CHANGED" ->
                EventBus.getDefault().postSticky(AccountChangedEvent())
            else -> return
        }
        if (isOrderedBroadcast) abortBroadcast()
    }
}
