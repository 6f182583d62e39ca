/*
 * Shows the fixed text of the text_info_dialog layout in an alert dialog with a single OK button.
 */
package app.dialogs

import com.braneto.gooddealgps.R
import app.ui.listeners.DialogCancelListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

class TextInfoDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.text_info_dialog, null)
        // A scrolling movement method lets the TextView scroll its own content when the text is
        // taller than the view.
        view.findViewById<TextView>(R.id.txt_info).movementMethod = ScrollingMovementMethod()
        // The cast throws if the host is not an AppCompatActivity.
        val alertDialogBuilder = AlertDialogBuilder(activity as AppCompatActivity).apply {
            setView(view)
            setPositiveButton(getString(R.string.ok), DialogCancelListener(2))
        }
        return alertDialogBuilder.create()
    }

}
