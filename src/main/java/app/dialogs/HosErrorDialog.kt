package app.dialogs

import alert.AlertDialogBuilder
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.braneto.gooddealgps.R

class HosErrorDialog : DialogFragment() {
    /**
     * When n is null, the views keep the layout's default texts.
     */
    override fun c0(): Dialog {
        val dialogView = View.inflate(f(), R.layout.dialog_hos_error, null)
        val messageView = dialogView.findViewById<TextView>(R.id.hosErrorMessageTextView)
        val startTimeView =
            dialogView.findViewById<TextView>(R.id.errorStartTimeTextView)
        val endTimeView =
            dialogView.findViewById<TextView>(R.id.errorEndTimeTextView)
        val violationTypeView =
            dialogView.findViewById<TextView>(R.id.errorViolationTypeTextView)
        if (n != null) {
            messageView!!.text = P().getString("com.braneto.gooddeal.gps.EXTRA_HOS_ERROR_MESSAGE")
            startTimeView.text =
                P().getString("com.braneto.gooddeal.gps.EXTRA_START_TIME")
            // The end time is filled in but its view stays hidden.
            endTimeView.visibility =
                View.GONE
            endTimeView.text =
                P().getString("com.braneto.gooddeal.gps.EXTRA_END_TIME")
            val violationType =
                P().getInt("com.braneto.gooddeal.gps.EXTRA_HOS_VIOLATION_TYPE")
            // Violation types 1–4 map to shift, break, drive and cycle. Any other value leaves the
            // layout's default text.
            if (violationType == 1) {
                violationTypeView.text = n(R.string.log_shift_violation)
            } else if (violationType == 2) {
                violationTypeView!!.text = n(R.string.log_break_violation)
            } else if (violationType == 3) {
                violationTypeView!!.text =
                    n(R.string.log_drive_violation)
            } else if (violationType == 4) {
                violationTypeView!!.text =
                    n(R.string.log_cycle_violation)
            }
        }
        val builder = AlertDialogBuilder(f() as AppCompatActivity)
        val params = builder.params
        // Set the custom layout as the view of the dialog.
        params.view = dialogView
        // The custom view must be set on params before create(), since the dialog is built from
        // them.
        val dialog: Dialog = builder.create()
        dialog.setCancelable(true)
        return dialog
    }
}
