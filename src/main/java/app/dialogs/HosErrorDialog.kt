/*
 * Builds an alert dialog for an hours-of-service error from a custom layout and fills its text
 * views from the fragment arguments. The message, start time and end time are copied as strings.
 * An integer violation type picks one of four localized labels. The dialog is created in
 * onCreateDialog, so the fragment manager shows it whenever the fragment is shown.
 */
package app.dialogs

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.braneto.gooddealgps.R

class HosErrorDialog : DialogFragment() {
    /**
     * When arguments is null, the views keep the layout's default texts.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated with no parent view, so it is attached only through the builder's
        // setView below.
        val dialogView = View.inflate(activity, R.layout.dialog_hos_error, null)
        val messageView = dialogView.findViewById<TextView>(R.id.hosErrorMessageTextView)
        val startTimeView =
            dialogView.findViewById<TextView>(R.id.errorStartTimeTextView)
        val endTimeView =
            dialogView.findViewById<TextView>(R.id.errorEndTimeTextView)
        val violationTypeView =
            dialogView.findViewById<TextView>(R.id.errorViolationTypeTextView)
        if (arguments != null) {
            // requireArguments() returns the same bundle that was just checked for null. A missing
            // key yields null, and the view then shows empty text.
            messageView!!.text = requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_HOS_ERROR_MESSAGE")
            startTimeView.text =
                requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_START_TIME")
            // Whenever arguments exist, the end time view is hidden, even though its text is still
            // filled on the next line.
            endTimeView.visibility =
                View.GONE
            endTimeView.text =
                requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_END_TIME")
            // getInt returns 0 for a missing key. Any value outside 1 to 4 leaves the violation
            // view with its layout text; for example, 2 selects the break violation label.
            val violationType =
                requireArguments().getInt("com.braneto.gooddeal.gps.EXTRA_HOS_VIOLATION_TYPE")
            if (violationType == 1) {
                violationTypeView.text = getString(R.string.log_shift_violation)
            } else if (violationType == 2) {
                violationTypeView!!.text = getString(R.string.log_break_violation)
            } else if (violationType == 3) {
                violationTypeView!!.text =
                    getString(R.string.log_drive_violation)
            } else if (violationType == 4) {
                violationTypeView!!.text =
                    getString(R.string.log_cycle_violation)
            }
        }
        // The host activity must be an AppCompatActivity, or this cast throws.
        val builder = AlertDialogBuilder(activity as AppCompatActivity)
        // Set the custom layout as the view of the dialog.
        builder.setView(dialogView)
        // The custom view must be set on the builder before create(), since the dialog is built
        // from it.
        val dialog: Dialog = builder.create()
        dialog.setCancelable(true)
        return dialog
    }
}
