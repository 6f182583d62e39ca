/*
 * Reacts to checkbox changes on the duty-status update screen, with mode picking the box it
 * serves. Depending on the mode it writes waitingTimeExceptionEnabled, drivingCondition or
 * dutyStatusChanged on the activity. Some modes also clear offDutyCheckBox or tick
 * waitingTimeCheckBox before refreshing the on-duty or sleeper UI.
 */
package app.ui.listeners

import android.widget.CompoundButton
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity

class DutyStatusCheckedChangeListener(
    private val activity: UpdateCurrentDutyStatusActivity,
    private val mode: Int
) : CompoundButton.OnCheckedChangeListener {


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        when (mode) {
            0 -> {
                activity.waitingTimeExceptionEnabled = isChecked
                // Checking this box also ticks waitingTimeCheckBox. Unchecking leaves that box
                // alone but still refreshes the on-duty UI.
                if (isChecked) {
                    activity.binding.waitingTimeCheckBox.isChecked = true
                }
                activity.applyOnDutyStatusUi()
            }
            1 -> {
                if (isChecked) {
                    activity.drivingCondition = 1
                    // If offDutyCheckBox carries a listener of its own, it fires here with
                    // drivingCondition already set to 1.
                    if (activity.binding.offDutyCheckBox.isChecked) {
                        activity.binding.offDutyCheckBox.isChecked = false
                    }
                    activity.applyOnDutyStatusUi()
                }
            }
            2 -> {
                if (isChecked) {
                    activity.drivingCondition = 2
                    if (activity.binding.offDutyCheckBox.isChecked) {
                        activity.binding.offDutyCheckBox.isChecked = false
                    }
                    activity.applySleeperStatusUi()
                }
            }
            3 -> {

                // Modes 1 to 3 act only on a check, so unchecking one of those boxes leaves
                // drivingCondition unchanged.
                if (isChecked) {
                    activity.drivingCondition = 0
                }
            }
            else -> {
                activity.dutyStatusChanged = isChecked
                // Any non-zero drivingCondition, 1 or 2, ticks waitingTimeCheckBox whether this
                // box was checked or unchecked.
                if (activity.drivingCondition != 0) {
                    activity.binding.waitingTimeCheckBox.isChecked = true
                }
            }
        }

    }

}
