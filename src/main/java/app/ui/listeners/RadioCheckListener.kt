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
                // Ids not listed leave notificationType unchanged.
                when (checkedId) {
                    R.id.rbDxxx -> activity.notificationType = 2
                    R.id.rbWarning -> activity.notificationType = 5
                    R.id.rbAlert -> activity.notificationType = 3
                    R.id.rbViolation -> activity.notificationType = 4
                    R.id.rbAll -> activity.notificationType = 1
                }
            }
            else -> {
                val fragment = target as NewOrEditDVIRGeneralFragment
                when (checkedId) {
                    R.id.rbYes -> fragment.yesNoSelection = 1
                    R.id.rbNo -> fragment.yesNoSelection = 0
                }
                // Copies the selection to the activity, which is where MultiTask reads
                // yesNoSelection when saving a DVIR. It also runs for unmatched ids.
                fragment.listener?.let {
                    (it as NewOrEditDVIRActivity).yesNoSelection = fragment.yesNoSelection
                }
            }
        }
    }
}
