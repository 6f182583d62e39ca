/*
 * Shows the fleet's account-change message for the driver or co-driver in an alert dialog, reading
 * names and messages from DriverSettingsStore. onCreateDialog inflates the layout, checks that the
 * caption and icon views exist, and wraps them in a CardHeaderBinding. It fills them according to
 * the arguments. The OK button gets a DialogClickListener in mode 0 with a flag saying whose
 * message was shown, so that pressing it empties that stored message.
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
import app.binding.CardHeaderBinding
import app.driver.DriverSettingsStore
import com.braneto.gooddealgps.R
import kotlin.jvm.internal.Ref

class AccountChangesDialogFragment : DialogFragment() {
    /**
     * Assigned in onCreateDialog and set back to null in onDestroyView.
     */
    private var binding: CardHeaderBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity as AppCompatActivity
        val prefs = DriverSettingsStore(context)
        val view = LayoutInflater.from(context).inflate(R.layout.account_changes_dialog, null, false)
        val captionView = view.findViewById<TextView>(R.id.captionView)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.captionView))
        val iconView = view.findViewById<TextView>(R.id.iconView)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iconView))

        binding = CardHeaderBinding(view as LinearLayout, captionView, iconView)

        // Stays true when there are no arguments, so OK then clears the driver's message. With
        // arguments but no flag, the bundle default of false picks the co-driver.
        var changesForDriver = true

        if (arguments != null) {
            val bundle = requireArguments()
            changesForDriver = bundle.getBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            if (changesForDriver){
                // In the driver branch the name heading is set only when the co-driver id and
                // token are both non-empty; otherwise that view is left unchanged.
                if (prefs.coDriverUserId.isNotEmpty() && prefs.coDriverToken.isNotEmpty()){
                    val captionTxt = String.format(getString(R.string.account_changes_s_s), prefs.driverName, prefs.driverLastName)
                    (binding!!.iconView as TextView).text = captionTxt
                }
                captionView.text = prefs.driverAccountChangesMadeByFleet
            } else {
                val captionTxt = String.format(getString(R.string.account_changes_s_s), prefs.coDriverName, prefs.coDriverLastName)
                (binding!!.iconView as TextView).text = captionTxt
                captionView.text = prefs.coDriverAccountChangesMadeByFleet
            }
        } else {
            captionView.text = prefs.driverAccountChangesMadeByFleet
        }

        val dialogBuilder = AlertDialog.Builder(context).apply {
            setView(binding!!.dividerView)
            // The flag is boxed in a Ref.BooleanRef, which is Serializable as the payload
            // parameter requires; mode 0 reads it back to choose which message to empty.
            setPositiveButton(getString(R.string.word_ok), DialogClickListener(Ref.BooleanRef().apply { this.element = changesForDriver }, prefs, 0))

        }

        return dialogBuilder.create()
    }
}
