package app.ui.listeners

import android.widget.RadioGroup
import app.belrovan.NewOrEditDVIRGeneralFragment
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.braneto.gooddealgps.ui.activities.NotificationsActivity

/**
 * Mode 0 expects a NotificationsActivity target. Any other mode expects a
 * NewOrEditDVIRGeneralFragment.
 */
class RadioCheckListener(val mode:Int, val target: Any )
    : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (mode) {
            0 -> {
                val activity  = target as NotificationsActivity
                // Ids not listed leave selectedOption unchanged.
                when (checkedId) {
                    R.id.rbDxxx -> activity.selectedOption = 2
                    R.id.rbWarning -> activity.selectedOption = 5
                    R.id.rbAlert -> activity.selectedOption = 3
                    R.id.rbViolation -> activity.selectedOption = 4
                    R.id.rbAll -> activity.selectedOption = 1
                }
            }
            else -> {
                val fragment = target as NewOrEditDVIRGeneralFragment
                when (checkedId) {
                    R.id.rbYes -> fragment.tripType = 1
                    R.id.rbNo -> fragment.tripType = 0
                }
                // Copies the trip type to the activity, which is where MultiTask reads formType
                // when saving a DVIR. It also runs for unmatched ids.
                fragment.activity?.let {
                    (it as NewOrEditDVIRActivity).formType = fragment.tripType
                }
            }
        }
    }
}
