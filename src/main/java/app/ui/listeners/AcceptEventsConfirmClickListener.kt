/*
 * Handles the OK button of the accept-events dialog. When the typed reason is 4 to 60 characters,
 * it posts an AcceptUnAssignEventsBody on the default EventBus, swaps in a non-cancelable progress
 * dialog stored on the activity, and closes the accept dialog. Otherwise it leaves the dialog open
 * and marks the field with an error.
 */
package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.UnAssignEventModel
import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody
import com.braneto.gooddealgps.ui.activities.UnidentifiedLogsActivity

class AcceptEventsConfirmClickListener(
    private val dialogBinding: EditText,
    private val activity: UnidentifiedLogsActivity,
    private val acceptDialog: androidx.appcompat.app.AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val editTextStore = dialogBinding
        val preview = editTextStore.text.toString()
        // The range is inclusive, so a 3-character reason is refused and a 60-character one is
        // accepted.
        if (preview.length in 4..60) {
            val acceptEventModels: ArrayList<UnAssignEventModel> = activity.pendingUnAssigns
            for (model in acceptEventModels) {
            }
            // The body carries the activity's token, userId, the typed reason and its
            // pendingUnAssigns list.
            val body = AcceptUnAssignEventsBody(
                activity.token,
                activity.userId,
                preview,
                acceptEventModels
            )
            EventBus.getDefault().post(body)
            val builder =
                AlertDialog.Builder(activity)
            builder.setView(View.inflate(activity, R.layout.alert_progress, null))
            builder.setCancelable(false)
            val progressDialog = builder.create()
            // The progress dialog is kept in activity.alertDialog, replacing whatever dialog
            // reference the activity held there.
            activity.alertDialog = progressDialog
            progressDialog.show()
            acceptDialog.dismiss()
        } else {
            editTextStore.error = activity.getString(R.string.err_reason_required)
            editTextStore.requestFocus()
        }
    }

}
