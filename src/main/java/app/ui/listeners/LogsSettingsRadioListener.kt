/*
 * Maps a RadioGroup selection onto LogsSettingsActivity settings, with mode naming the group: 0
 * for log increment, 1 for cargo type, any other for restart. Cargo and restart choices also set
 * isChecked on a matching radio button in the activity's binding, and only cargo changes call
 * refreshLogViews.
 */
package app.ui.listeners

import android.widget.RadioGroup
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.LogsSettingsActivity

class LogsSettingsRadioListener(
    val activity: LogsSettingsActivity,
    val mode: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int)
    {
        when (mode)
        {
            0 -> {
                // Any id other than rbLogOneMin, including -1 when the group is cleared, yields 15
                // rather than 1.
                activity.logIncrement = if (checkedId != R.id.rbLogOneMin) 15 else 1
            }
            1 -> {
                // Option 3 maps to radioShort and cargoType 3, option 2 to radioDaily and 2,
                // option 1 to radioLong and 1; an unmatched id changes nothing.
                when (checkedId)
                {
                    (R.id.cargoOptionRadio3) -> {
                        activity.binding.radioShort.isChecked = true
                        activity.cargoType = 3
                        activity.refreshLogViews()
                    }
                    (R.id.cargoOptionRadio2) -> {
                        activity.binding.radioDaily.isChecked = true
                        activity.cargoType = 2
                        activity.refreshLogViews()
                    }
                    (R.id.cargoOptionRadio1) -> {
                        activity.binding.radioLong.isChecked = true
                        activity.cargoType = 1
                        activity.refreshLogViews()
                    }
                }
            }
            else -> {
                // Option 1 pairs radio34h with restart 1 and option 2 pairs radio24h with restart
                // 2; other ids leave restart unchanged.
                when (checkedId)
                {
                    (R.id.restartOptionRadio1) -> {
                        activity.binding.radio34h.isChecked = true
                        activity.restart = 1
                    }
                    (R.id.restartOptionRadio2) -> {
                        activity.binding.radio24h.isChecked = true
                        activity.restart = 2
                    }
                }
            }
        }
    }
}
