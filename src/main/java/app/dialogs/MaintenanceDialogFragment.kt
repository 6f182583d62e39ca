/*
 * Builds a one-button alert dialog that shows a maintenance message, taken from the fragment
 * arguments when there are any and from a string resource otherwise. The inflated layout and its
 * text view are kept in a BindingHolder, which lives only until the view is destroyed.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.databinding.BindingHolder
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2

class MaintenanceDialogFragment : DialogFragment() {

    var binding: BindingHolder? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the holder so the inflated views are not kept after the view is gone.
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity as AppCompatActivity
        val rootView = LayoutInflater.from(activity).inflate(R.layout.f_dialog_maintenance, null, false)
        val idTextDialogMaintenance = d_2.s(rootView, R.id.text_dialog_maintenance) as TextView?

        if (idTextDialogMaintenance == null) {
            val resourceName = rootView.resources.getResourceName(R.id.text_dialog_maintenance)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        binding = BindingHolder(rootView as LinearLayout, 14, idTextDialogMaintenance)

        // If arguments exist but hold no message under this key, getString returns null and the
        // text view is left empty. The default text is used only when no arguments were set at
        // all.
        val messageText: String? = if (arguments != null) {
            requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_MAINTENANCE_MESSAGE")
        } else {
            getString(R.string.maintenance_default_text)
        }

        (binding!!.childView as TextView).text = messageText

        val builder = AlertDialog.Builder(activity)
        builder.setView(binding!!.rootLayout as LinearLayout)

        // The empty handler leaves the dialog's standard dismiss as the only effect of a tap.
        builder.setPositiveButton(getString(R.string.ok)) { _, _ -> }
        return builder.create()
    }
}
