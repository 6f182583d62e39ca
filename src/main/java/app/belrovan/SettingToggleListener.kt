/*
 * Copies a switch's checked state into one of the fragment's settings, chosen by the type given at
 * construction.
 */
package app.belrovan

import android.widget.CompoundButton

class SettingToggleListener(val fragment: CreateAccountLogSettingsFragment, val type: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        // Types 0 to 4 each set one named field. Any other value, such as 5 or -1, falls through
        // to schoolException.
        when (type) {
            1 -> fragment.yardMoveEnabled = isChecked
            2 -> fragment.yardMoveEnabledAlt = isChecked
            // restBreak is an Int rather than a flag: checked stores 1 and unchecked stores 2.
            3 -> fragment.restBreak = if (isChecked) 1 else 2
            4 -> fragment.shortHaulException = isChecked
            0 -> fragment.waitingTimeException = isChecked
            else -> fragment.schoolException = isChecked
        }
    }


}
