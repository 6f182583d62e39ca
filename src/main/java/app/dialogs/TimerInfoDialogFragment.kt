/*
 * Explains the driver's timers in an alert dialog by filling format strings with limits derived
 * from the driver_log_ preferences for cycle rule, cargo type, rest break and exceptions. All text
 * is built once in onCreateDialog on a freshly inflated LogDetailsBinding. The binding is also
 * kept in a field, which onDestroyView clears.
 */
package app.dialogs

import com.braneto.gooddealgps.R
import app.ui.listeners.DialogCancelListener
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import bindings.LogDetailsBinding
import com.bumptech.glide.c_2

class TimerInfoDialogFragment : DialogFragment() {

    /**
     * Holds the inflated binding; set to null in onDestroyView so the views are released with the
     * destroyed view.
     */
    private var binding: LogDetailsBinding? = null

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activity = this.activity as AppCompatActivity

        val settings = activity.getSharedPreferences("default_app_prefs", 0)
        val bindingT = LogDetailsBinding.inflate(LayoutInflater.from(activity))
        binding = bindingT

        // A rest break setting of 2, which is also the default when the setting is unset, hides
        // the rest break line.
        if(settings.getInt("driver_log_rest_break", 2) == 2){
            bindingT.txtRestBreakInfo.visibility = View.GONE
        }else {
            // the value shown depends on cycle rule, cargo type and rest break setting
            bindingT.txtRestBreakInfo.text = String.format(
                getString(R.string.break_timer_info),
                if (settings.getInt(
                        "driver_log_cycle_rule",
                        1
                    ) in intArrayOf(1, 2, 8, 9)
                ) {
                    // For cycle rules 1, 2, 8 and 9 the value is 0 when the cargo type is 2 and 8
                    // otherwise. For example, rule 1 with cargo type 1 shows 8.
                    if (settings.getInt(
                            "driver_log_cargo_type",
                            1
                        ) == 2
                        || settings.getInt(
                            "driver_log_rest_break",
                            2
                        ) == 2
                    ) {
                        0
                    } else {
                        8
                    }
                } else if (settings.getInt(
                        "driver_log_cycle_rule",
                        1
                    ) in intArrayOf(3, 4, 5, 6, 10, 7)
                ) {
                    // Rules 3 to 7 and 10 show 0, and any rule outside both lists falls through to
                    // 8.
                    0
                } else {
                    8
                }
            )
        }
        // Cycle rule and cargo type default to 1 when not stored, here and in the calls below.
        bindingT.txtDrivingHoursInfo.text = String.format(getString(R.string.driving_timer_info),
            c_2.R(
                settings.getInt(
                    "driver_log_cycle_rule",
                    1
                ), settings.getInt(
                    "driver_log_cargo_type",
                    1
                )
            )
        )
        bindingT.textView9.text = String.format(
            getString(R.string.shift_timer_info),
            c_2.T(
                settings.getInt(
                    "driver_log_cycle_rule",
                    1
                ), settings.getInt(
                    "driver_log_cargo_type",
                    1
                )
            )
        )
        // The short-haul note takes precedence when both exception flags are on; the school note
        // is appended only when short haul is off.
        if (settings.getBoolean("driver_log_short_haul_exception_enabled", false)) {
            bindingT.textView9.append(getString(R.string.shorthaul_info))
        } else if (settings.getBoolean("driver_log_school_exception_enabled", false)
        ) {
            bindingT.textView9.append(getString(R.string.schoolexception_info))
        }

        // This limit is derived from the cycle rule alone, without the cargo type.
        bindingT.minLimit.text = String.format(
            getString(R.string.cycle_timer_info),
            c_2.P(
                settings.getInt(
                    "driver_log_cycle_rule",
                    1
                )
            )
        )

        val builder = AlertDialogBuilder(activity)
        builder.setView(bindingT.root) // the ScrollView that holds txtInfoLayout; the layout alone already has that parent
        builder.setMessage(resources.getString(R.string.info))

        builder.setPositiveButton(getString(R.string.ok),DialogCancelListener(3))
        return builder.create()
    }
}
