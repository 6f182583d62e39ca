/*
 * Routes taps on the duty status editing screen to EditDutyStatusActivity. Each instance is fixed
 * to one action number when it is built, and onClick branches on that number rather than on the
 * view. Three actions and the default call the activity's mode selectors. Action 3 opens a
 * confirmation whose positive button goes to EditDutyStatusDialogListener action 0. Actions 4 and
 * 5 either show a red top snackbar while the activity's fields are locked, or pass the start or
 * end time and the activity's time zone to d_2.y0.
 */
package app.ui.listeners

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditDutyStatusActivity
import com.bumptech.glide.d_2

/**
 * Actions 0 to 2 select driving (13), sleeper berth (12) and off duty (11), 3 asks before inserting
 * a new status, 4 and 5 edit the start and end time, and any other value selects on duty (14).
 */
class EditDutyStatusClickListener(private val activity: EditDutyStatusActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            // Action 0 selects sleeper, 1 off duty and 2 on duty. Any value that is not 0 to 5
            // reaches the else branch and selects driving.
            0 -> activity.selectSleeperMode()
            1 -> activity.selectOffDutyMode()
            2 -> activity.selectOnDutyMode()
            3 -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.new_dialog_title))
                builder.setMessage(activity.getString(R.string.new_dialog_message))
                builder.setPositiveButton(
                    R.string.set_vehicle_dialog_positive_option,
                    EditDutyStatusDialogListener(activity, 0)
                )
                builder.setNegativeButton(
                    R.string.set_vehicle_dialog_negative_option,
                    DialogCancelListener(2)
                )
                val dialog = builder.create()
                // The dialog is not cancelable, so back and outside taps do nothing. Only its two
                // buttons close it, and the negative one cancels through DialogCancelListener(2).
                dialog.setCancelable(false)
                dialog.show()
            }
            4 -> {
                // While fieldsLocked is true, the start time cannot be edited; the user gets the
                // same red snackbar that action 5 shows.
                if (activity.fieldsLocked) {
                    TSnackbar.make(
                        activity.binding.layoutMain,
                        activity.getString(R.string.insert_duty_status_message1),
                        0
                    )
                        .apply {
                            // This cast throws ClassCastException unless the snackbar view carries
                            // CoordinatorLayout layout params.
                            val params = this.view.layoutParams as CoordinatorLayout.LayoutParams
                            // TOP or FILL_HORIZONTAL pins the bar to the top edge across the full
                            // width.
                            params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            this.view.layoutParams = params
                            this.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.appRed))
                            val textView =
                                this.view.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                        }
                        .show()
                } else {
                    d_2.y0(activity.selectedStartTime, activity.timeZone, activity)
                    // Start time changes mark the record dirty; the end time branch sets
                    // editingEnd instead.
                    activity.isDirty = true
                }
            }
            5 -> {
                // This is the same locked check and snackbar as action 4. Only the unlocked path
                // differs: it passes endTime and sets editingEnd.
                if (activity.fieldsLocked) {
                    TSnackbar.make(
                        activity.binding.layoutMain,
                        activity.getString(R.string.insert_duty_status_message1),
                        0
                    )
                        .apply {
                            val params = this.view.layoutParams as CoordinatorLayout.LayoutParams
                            params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            this.view.layoutParams = params
                            this.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.appRed))
                            val textView =
                                this.view.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                        }
                        .show()
                } else {
                    d_2.y0(activity.endTime, activity.timeZone, activity)
                    activity.editingEnd = true
                }
            }
            else -> activity.selectDrivingMode()
        }
    }
}
