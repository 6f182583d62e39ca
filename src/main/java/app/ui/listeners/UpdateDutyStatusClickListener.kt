/*
 * Maps a fixed action number to one of UpdateCurrentDutyStatusActivity's status UI methods: 0
 * sleeper, 1 off duty, 2 on duty, and any other value driving.
 */
package app.ui.listeners

import android.view.View
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity

class UpdateDutyStatusClickListener(private val activity: UpdateCurrentDutyStatusActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> activity.applySleeperStatusUi()
            1 -> activity.applyOffDutyStatusUi()
            2 -> activity.applyOnDutyStatusUi()
            else -> activity.applyDrivingStatusUi()
        }
    }
}
