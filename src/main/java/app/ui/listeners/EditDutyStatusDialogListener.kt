/*
 * Handles dialog button presses for EditDutyStatusActivity by action number. Action 0 switches the
 * screen into insert mode, and every other action saves the log.
 */
package app.ui.listeners

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditDutyStatusActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EditDutyStatusDialogListener(private val activity: EditDutyStatusActivity, private val action: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (action) {
            // Action 0 marks the status as inserted and tries to revert the edits. Any exception
            // from the revert is dropped, so the unlocking, the hidden edit button, the enabled
            // time buttons and the new title still follow.
            0 -> {
                activity.insertedDutyStatus = true
                try {
                    activity.revertEdits()
                } catch (e: Exception) {
                }
                activity.fieldsLocked = false
                (activity.binding.fabEdit as FloatingActionButton).visibility = View.GONE
                activity.binding.endTimeButton.isEnabled = true
                // In setCompoundDrawablesWithIntrinsicBounds, a 0 means no drawable at that side,
                // so only the right side gets the drop-down arrow.
                activity.binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_drop_down_black_24dp, 0)
                activity.binding.startTimeButton.isEnabled = true
                activity.binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_drop_down_black_24dp, 0)
                activity.supportActionBar?.setTitle(activity.getString(R.string.new_dialog_title))
            }
            else -> try {
                // Any other action saves with true; an exception from the save is shown to the user.
                activity.saveLog(true)
            } catch (e: Exception) {
                // localizedMessage may be null, and toString() is shown in that case.
                Toast.makeText(activity, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }
}
