/*
 * Builds an alert dialog around the edit_duty_status layout with a single OK button.
 * onCreateDialog inflates the layout and throws a NullPointerException naming any of the three
 * required views that is missing. It keeps the root and its info text box in an
 * EditDutyStatusBinding and hands the root to the dialog. The binding is released in
 * onDestroyView.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import app.binding.EditDutyStatusBinding
import app.ui.listeners.DialogCancelListener
import com.braneto.gooddealgps.R

class AppUpdateDialogFragment : DialogFragment() {
    private var binding: EditDutyStatusBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val fragmentActivity = activity as AppCompatActivity

        val view = LayoutInflater.from(fragmentActivity).inflate(R.layout.edit_duty_status, null, false)
        // The topInfo and infoTextView lookups only check that the views are present; neither view
        // is kept.
        if (view.findViewById<Button>(R.id.topInfo) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.topInfo))
        }
        val infoTextBox = view.findViewById<TextView>(R.id.infoTextBox)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.infoTextBox))
        if (view.findViewById<TextView>(R.id.infoTextView) == null) {
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.infoTextView))
        }
        binding = EditDutyStatusBinding(view as ConstraintLayout, infoTextBox)
        // Makes long text in the info box scroll inside its own bounds.
        infoTextBox.movementMethod = ScrollingMovementMethod()

        val context = activity as AppCompatActivity

        val dialogBuilder = AlertDialog.Builder(context)

        dialogBuilder.apply {
            setView(binding!!.root)
            setPositiveButton(getString(R.string.word_ok), DialogCancelListener(29))
        }
        return dialogBuilder.create()
    }
}
