/*
 * Writes a checked state into the LogsSettingsActivity field picked by mode: 1 to 3 set the
 * short-haul, school and waiting-time exception flags, and any other mode sets the adverse-driving
 * flag.
 */
package app.ui.listeners

import android.widget.CompoundButton
import com.braneto.gooddealgps.ui.activities.LogsSettingsActivity

class LogsSettingsCheckListener(
    val activity: LogsSettingsActivity,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        view: CompoundButton?,
        b: Boolean
    ) {
        when (mode)
        {
            0 -> {
                // Mode 0 stores an integer code rather than the boolean: checked gives 1,
                // unchecked gives 2.
                activity.restBreak = if (b) 1 else 2
            }
            1 -> {
                activity.shortHaulExceptionEnabled = b
            }
            2 -> {
                activity.schoolExceptionEnabled = b
            }
            3 -> {
                activity.waitingTimeExceptionEnabled = b
            }
            else -> {
                activity.adverseDrivingExceptionEnabled = b
            }
        }
    }
}
