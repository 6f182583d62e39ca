/*
 * Shows a system date picker seeded from an epoch-millisecond time in the arguments, or from the
 * current date when there are no arguments. The chosen date goes to a listener resolved in
 * onAttach, either the host activity or the target fragment. onAttach runs before onCreateDialog
 * in the fragment lifecycle, so the listener is set by the time the dialog is built.
 */
package app.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class DatePickerDialogFragment : DialogFragment() {

    /**
     * Assigned only in onAttach; because it is lateinit, reading it before then throws.
     */
    lateinit private var listener: DatePickerDialog.OnDateSetListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val calendar = Calendar.getInstance()

        var hasDatesInFuture = false

        // Without arguments the calendar keeps the current time and no upper bound is applied.
        if (arguments != null) {
            calendar.timeInMillis = requireArguments().getLong("com.braneto.gooddeal.gps.TIME")
            hasDatesInFuture = requireArguments().getBoolean("com.braneto.gooddeal.gps.DATES_IN_FUTURE")
        }
        val year = calendar.get(Calendar.YEAR)
        // Calendar months are zero-based, which is the form DatePickerDialog takes, so March comes
        // out as 2 and is passed through unchanged.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(activity as AppCompatActivity, listener, year, month, day)
        // When the flag is set, the picker cannot move past the current moment.
        if (hasDatesInFuture)
            dialog.datePicker.maxDate = System.currentTimeMillis()

        return dialog
    }

    @Throws(ClassCastException::class)
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The FROM_ACTIVITY flag selects the host activity as the listener; otherwise the
            // target fragment set by the caller is used.
            listener = if (arguments != null && requireArguments().getBoolean("com.braneto.gooddeal.gps.FROM_ACTIVITY"))
                            activity as DatePickerDialog.OnDateSetListener
                        else
                            targetFragment as DatePickerDialog.OnDateSetListener
        } catch (e: ClassCastException) {
            // A failed cast is rethrown with a message naming the interface the host must
            // implement.
            throw ClassCastException(
                    "DatePickerDialogFragment must implement  DatePickerDialog.OnDateSetListener")
        }

    }

}
