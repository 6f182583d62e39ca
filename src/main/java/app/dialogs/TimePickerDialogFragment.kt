/*
 * Shows a 12-hour time picker that delivers the chosen time to a listener resolved in onAttach,
 * either the activity or the target fragment. The starting hour and minute come from a timestamp
 * and time zone in the arguments, or from the current time when there are no arguments.
 */
package app.dialogs

import android.app.Dialog
import android.os.Bundle
import android.app.TimePickerDialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import app.dialogs2.TimeZoneUtils
import java.util.Calendar
import java.util.TimeZone

class TimePickerDialogFragment : DialogFragment() {

    var listener: TimePickerDialog.OnTimeSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()

        if (arguments != null) {
            // The zone is set after the instant, so the hour and minute read below are those of
            // this instant in the given zone, not in the device zone.
            calendar.timeInMillis = requireArguments().getLong("com.braneto.gooddeal.gps.TIME")

            calendar.timeZone = TimeZone.getTimeZone(
                TimeZoneUtils.toJavaTimeZone(requireArguments().getString(
                    "com.braneto.gooddeal.gps.TIME_ZONE"))
            )
        }

        // The final false selects the 12-hour view.
        return TimePickerDialog(
            activity,
            listener,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            false
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A true FROM_ACTIVITY flag picks the activity as listener, while no arguments or a
            // false flag picks the target fragment. The chosen one must implement
            // OnTimeSetListener, or attaching fails with the message below.
            listener = if (arguments != null && requireArguments().getBoolean("com.braneto.gooddeal.gps.FROM_ACTIVITY")) {
                activity as TimePickerDialog.OnTimeSetListener
            } else {
                targetFragment as TimePickerDialog.OnTimeSetListener
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("TimePickerDialogFragment must implement TimePickerDialog.OnTimeSetListener")
        }
    }
}
