/*
 * Builds a read-only summary of one day's duty hours inside an alert dialog. Each caption in the
 * hours_summary layout gets a colon and a preformatted hours string from the arguments appended to
 * it. Flags decide whether the restart and exception lines are filled or hidden. The date becomes
 * the dialog message, and the OK button is wired to a DialogCancelListener.
 */
package app.dialogs

import com.braneto.gooddealgps.R
import app.ui.listeners.DialogCancelListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

class HoursSummaryDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(activity, R.layout.hours_summary, null)

        val onDutyWithSbTxtCaption = view.findViewById<TextView>(R.id.txt_on_duty_sb_caption)
        val onDutyTxtCaption = view.findViewById<TextView>(R.id.txt_on_duty_caption)
        val drivingTxtCaption = view.findViewById<TextView>(R.id.txt_driving_caption)
        val offDutyWithSbTxtCaption = view.findViewById<TextView>(R.id.txt_off_duty_sb_caption)
        val offDutyTxtCaption = view.findViewById<TextView>(R.id.txt_off_duty_caption)
        val sbTxtCaption = view.findViewById<TextView>(R.id.txt_sb_caption)
        val restartTxtCaption = view.findViewById<TextView>(R.id.txt_restart_caption)
        val exceptionTxtCaption = view.findViewById<TextView>(R.id.txt_exception_caption)

        // Stays empty when there are no arguments, so the message then ends right after the colon.
        var res: String? = ""

        // Without arguments every caption keeps its layout text, and the restart and exception
        // lines stay visible.
        if (arguments != null) {
            // append keeps the caption text from the layout and adds the value after it. Each of
            // these strings must be present, since !! throws when the key is absent.
            onDutyWithSbTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_TOTAL_ON_DUTY_HOURS")!!)
            onDutyTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_ON_DUTY_HOURS")!!)
            drivingTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_DRV_HOURS")!!)
            offDutyWithSbTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_TOTAL_OFF_DUTY_HOURS")!!)
            offDutyTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_OFF_DUTY_HOURS")!!)
            sbTxtCaption.append(getString(R.string.colon) + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_SB_HOURS")!!)

            // The restart line replaces the layout text entirely. It is built as the hours int,
            // the colon string, the restart label, " at " and the time string. For example, 34
            // hours yields text starting with "34" followed by the colon string.
            if (requireArguments().getBoolean("com.braneto.gooddeal.gps.EXTRA_HAS_RESTART"))
                restartTxtCaption.text = "${requireArguments().getInt("com.braneto.gooddeal.gps.EXTRA_RESTART_HOURS").toString()}${getString(R.string.colon)}" +
                        getString(R.string.restart) + " at " + requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_RESTART_TIME")
            else
                restartTxtCaption.visibility = View.GONE

            res = requireArguments().getString("com.braneto.gooddeal.gps.EXTRA_DATE")

            // Codes 1 to 3 each pick a caption and 0 hides the line; any other value leaves the
            // layout's own text shown.
            when(requireArguments().getInt("com.braneto.gooddeal.gps.EXTRA_TYPE_OF_EXCEPTION")) {
                1 -> exceptionTxtCaption.text = getString(R.string.adverse_driving_conditions_exception)
                2 -> exceptionTxtCaption.text = getString(R.string.weather_condition_exception)
                3 -> exceptionTxtCaption.text = getString(R.string.personal_conveyance)
                0 -> exceptionTxtCaption.visibility = View.GONE
            }
        }

        // The cast throws if the host is not an AppCompatActivity.
        val activity = this.activity as AppCompatActivity
        val alertDialogBuilder = AlertDialogBuilder(activity).apply {
            setView(view)
            setMessage(getString(R.string.hours_summary) + getString(R.string.colon) + res)
            setPositiveButton(getString(R.string.ok), DialogCancelListener(4))
        }
        return alertDialogBuilder.create()
    }
}
