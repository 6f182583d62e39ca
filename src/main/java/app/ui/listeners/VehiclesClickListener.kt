/*
 * Builds click listeners for VehiclesActivity whose behaviour is fixed by the action passed at
 * construction. The clicked view itself is never read.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DiagnosticsActivity
import com.braneto.gooddealgps.ui.activities.VehiclesActivity

/**
 * Action 0 opens DiagnosticsActivity; any other value asks before releasing the vehicle, with
 * the positive button handled by DialogClickHandler action 7 and the negative one cancelling.
 */
class VehiclesClickListener(private val activity: VehiclesActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.startActivity(
                Intent(
                    activity,
                    DiagnosticsActivity::class.java
                )
            )
            else -> {
                // The release prompt uses the incompatible body type title and message strings.
                // setCancelable is not called here, so the dialog keeps AlertDialog's default and
                // back or an outside tap can also close it.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.incompatible_body_type_dialog_title))
                builder.setMessage(activity.getString(R.string.incompatible_body_type_dialog_msg))
                builder.setPositiveButton(
                    R.string.release_vehicle_dialog_positive_option,
                    DialogClickHandler(7, activity)
                )
                builder.setNegativeButton(
                    R.string.set_vehicle_dialog_negative_option,
                    DialogCancelListener(25)
                )
                // The dialog is created and shown in one step, and no reference to it is kept by
                // this listener.
                builder.create().show()
            }
        }
    }
}
