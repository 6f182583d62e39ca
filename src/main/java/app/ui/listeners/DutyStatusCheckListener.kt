/*
 * Keeps the waiting-time checkbox (mode 0) and the duty radio buttons (modes 1 and 2) in step on
 * the duty-status screen. It records the choice on the activity and calls its on-duty or driving
 * selection. Any other mode restores the selection of the previously chosen radio.
 */
package app.ui.listeners

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.braneto.gooddealgps.ui.activities.EditDutyStatusActivity

class DutyStatusCheckListener(private val activity: EditDutyStatusActivity, private val mode: Int) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                activity.useWaitingTime = isChecked
                if (isChecked) {
                    (activity.binding.regularRadio as RadioButton).isChecked = true
                }

                activity.selectOnDutyMode()
            }
            1 -> if (isChecked) {
                activity.selectedRadio = 1
                // Turning a radio on clears the waiting-time checkbox, so the two choices are not
                // left on together. The guard skips the write when the box is already off.
                if ((activity.binding.cbWaitingTime as CheckBox).isChecked) {
                    (activity.binding.cbWaitingTime as CheckBox).isChecked = false
                }

                activity.selectOnDutyMode()
            }
            2 -> if (isChecked) {
                activity.selectedRadio = 2
                if ((activity.binding.cbWaitingTime as CheckBox).isChecked) {
                    (activity.binding.cbWaitingTime as CheckBox).isChecked = false
                }

                activity.selectDrivingMode()
            }
            else -> if (isChecked) {
                // The previous radio number is reset to 0 and its mode is reapplied. For example,
                // 2 becomes 0 and selectDrivingMode runs, while a stored 0 does nothing.
                val dutyStatus = activity.selectedRadio
                when (dutyStatus) {
                    1 -> {
                        activity.selectedRadio = 0
                        activity.selectOnDutyMode()
                    }
                    2 -> {
                        activity.selectedRadio = 0
                        activity.selectDrivingMode()
                    }
                }
            }
        }
    }
}
