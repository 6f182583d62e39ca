/*
 * Shows the settings of one stored log in an alert dialog titled with the log's date. The log is
 * looked up in the default Realm by the LOG_ID argument. Its cycle rule, cargo type and restart
 * fields decide the title text and which detail lines are visible. Shared preferences decide
 * whether the dialog offers an edit button, which hands control to a DialogClickHandler given this
 * fragment, or only a close button.
 */
package app.dialogs

import com.braneto.gooddealgps.R
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.event.LogBase
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import com.bumptech.glide.c_2
import io.realm.Realm

class LogDetailDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(requireContext(), R.layout.log_detail, null)

        // Missing arguments fall back to id 0, which the query then looks up like any other id.
        val logId = if (arguments != null) requireArguments().getLong("com.braneto.gooddeal.gps.LOG_ID") else 0L
        // This placeholder remains the date when no log matches, so the title still has text after
        // the colon.
        var date = getString(R.string.this_log)

        val realm = Realm.getDefaultInstance()
        // findFirst returns null when nothing matches. In that case every text view keeps its
        // layout text and all lines stay visible.
        val logBase = realm.where(LogBase::class.java).equalTo("idLog", logId).findFirst()
        realm.close()

        val logTitleTV = view.findViewById<TextView>(R.id.txtTitleLog)
        val logRestartTV = view.findViewById<TextView>(R.id.txtLogRestart)
        val logRestBreakTV = view.findViewById<TextView>(R.id.txtLogRestBreak)
        val logShortHaulTV = view.findViewById<TextView>(R.id.txtShortHaul)

        if (logBase != null) {
            c_2.w0(logBase.cycleRule, logBase.cargoType, logBase.restart, logTitleTV, requireContext())
            // restart types 1 to 4 each have their own caption, any other value hides it
            when (logBase.restart) {
                1 -> logRestartTV.text = getString(R.string.log_restart_34sb_no_drv)
                2 -> logRestartTV.text = getString(R.string.log_restart_34sb_no_sb)
                3 -> logRestartTV.text = getString(R.string.log_restart_34_no_drv)
                4 -> logRestartTV.text = getString(R.string.log_restart_34_no_od)
                else -> {logRestartTV.visibility = View.GONE}
            }
            // cycle rules 3 to 6 show neither the rest break nor the short-haul line
            if (logBase.cycleRule != 3 && logBase.cycleRule != 4
                    && logBase.cycleRule != 5 && logBase.cycleRule != 6) {
                // Only the value 1 counts as taking a rest break; every other value shows the
                // no-break text.
                if (logBase.restBreak == 1) {
                    logRestBreakTV.text = getString(R.string.restbreak)
                } else {
                    logRestBreakTV.text = getString(R.string.no_restbreak)
                }
                if (logBase.isShortHaulExceptionEnabled) {
                    logShortHaulTV.text = getString(R.string.log_short_haul_exception_enabled)
                } else {
                    logShortHaulTV.text = getString(R.string.log_short_haul_exception_disabled)
                }
            } else {
                logRestBreakTV.visibility = View.GONE
                logShortHaulTV.visibility = View.GONE
            }


            date = logBase.dateString
        }

        val dialogBuilder = AlertDialog.Builder(requireContext())
                .setView(view)
                .setTitle(getString(R.string.date).plus(getString(R.string.colon)).plus(date))


        val settings = requireContext().getSharedPreferences("default_app_prefs", 0)
        val coDriverToken = settings.getString("co_driver_token", "") ?: ""

        val coDriverAndroidId = settings.getString("co_driver_user_id", "") ?: ""
        val isSwitchedToMainDriver = settings.getBoolean("driver_view_perspective", true)
        val driverEditAllowed = settings.getBoolean("driver_change_settings_allowed", true)
        val coDriverEditAllowed = settings.getBoolean("co_driver_change_settings_allowed", true)

        // The user counts as the co-driver only when both co-driver values are stored and the view
        // is not switched to the main driver. For example, with a token and an id saved but
        // driver_view_perspective left at true, the driver's permission applies.
        val isLoggedInAsCoDriver = coDriverToken.isNotEmpty() && coDriverAndroidId.isNotEmpty() && !isSwitchedToMainDriver

        // Both permissions default to true, so edits are allowed unless a stored preference turns
        // them off.
        val isEditAllowed = if (isLoggedInAsCoDriver) coDriverEditAllowed else driverEditAllowed

        // Editing is offered only for a log flagged as today's and only when the active user's
        // permission allows it; otherwise a single close button is shown.
        if (requireArguments().getBoolean("com.braneto.gooddeal.gps.TODAY_LOG") && isEditAllowed) {
            dialogBuilder.setPositiveButton(getString(R.string.edit), DialogClickHandler(8, this))
                    .setNeutralButton(getString(R.string.cancel), DialogCancelListener(0))
        } else {
            dialogBuilder.setPositiveButton(getString(R.string.close), DialogCancelListener(1))
        }

        val dialog = dialogBuilder.create()

        return dialog
    }

}
