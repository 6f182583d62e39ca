/*
 * Turns a confirmed logout dialog into a blocking progress dialog and starts logout: the tapped
 * dialog is cancelled, a non-cancelable progress view is stored in activity.dialog, and
 * sendLogoutConditions and MainActivity.delayedDismiss both receive the enabled flag. Mode 0 and
 * every other mode run identical steps.
 */
package app.ui.listeners

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.MainActivity

class MainActivityConfirmListener(
    val activity: MainActivity,
    val enabled: Boolean,
    val mode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int)
    {
        when (mode)
        {
            0 -> {
                dialogInterface!!.cancel()

                val builder = AlertDialog.Builder(activity).apply {
                    setView(View.inflate(activity, R.layout.progress_layout, null))
                    setCancelable(false)
                }

                // The dialog is kept in activity.dialog rather than a local, so it stays reachable
                // after this method returns.
                activity.dialog = builder.create()
                activity.dialog!!.show()
                activity.sendLogoutConditions(enabled)
                MainActivity.delayedDismiss(enabled)
            }
            else -> {
                dialogInterface!!.cancel()

                val builder = AlertDialog.Builder(activity).apply {
                    setView(View.inflate(activity, R.layout.progress_layout, null))
                    setCancelable(false)
                }

                activity.dialog = builder.create()
                activity.dialog!!.show()
                activity.sendLogoutConditions(enabled)
                MainActivity.delayedDismiss(enabled)
            }
        }
    }
}
