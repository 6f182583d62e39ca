/*
 * Shows a short connection time-out toast for SyncDataActivity; ActivityCountDownTimer queues it
 * with runOnUiThread from onFinish, and both modes show the same message.
 */
package app.ui.listeners

import android.os.Build
import android.view.Gravity
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.SyncDataActivity

class TimeoutToastRunnable(@JvmField val activity: SyncDataActivity, @JvmField val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                val toast = Toast.makeText(activity, activity.getString(R.string.error_connection_time_out), Toast.LENGTH_SHORT)
                // From API 30 setGravity has no effect on text toasts, so centring is only
                // requested on older versions.
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            }
            else -> {
                val toast = Toast.makeText(activity, activity.getString(R.string.error_connection_time_out), Toast.LENGTH_SHORT)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            }
        }
    }
}
