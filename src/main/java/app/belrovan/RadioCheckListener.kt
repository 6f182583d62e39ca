/*
 * Turns radio-group checks in CreateAccountLogSettingsFragment into numeric or boolean settings on
 * that fragment, with mode selecting which group is handled. Modes 0 to 3 only write a field. Mode
 * 4 and the fallback branch also force the matching toggle button on, and mode 4 then asks the
 * fragment to refresh the form's visibility. In modes 1, 4 and the fallback an unlisted id leaves
 * the field untouched, while in modes 0, 2 and 3 any other id takes the alternative value.
 */
package app.belrovan

import android.widget.RadioGroup
import com.braneto.gooddealgps.R

class RadioCheckListener(val owner: CreateAccountLogSettingsFragment, val mode: Int) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        when (mode) {
            0 -> {
                // Miles stores 1; any other id, including -1 for a cleared group, stores 2.
                owner.odometerUnits = if (checkedId == R.id.radio_odometer_units_miles) 1 else 2
            }

            1 -> {
                // The stored codes do not follow button order: no alerts is 2, noon only 5, twice
                // 3, three times 4 and four times 1.
                when (checkedId) {
                    R.id.radio_hos_alert_no_alerts -> {
                        owner.typeHosAlert = 2
                    }

                    R.id.radio_hos_alert_noon_only -> {
                        owner.typeHosAlert = 5
                    }

                    R.id.radio_hos_alert_twice_per_shift -> {
                        owner.typeHosAlert = 3
                    }

                    R.id.radio_hos_alert_three_times_per_shift -> {
                        owner.typeHosAlert = 4
                    }

                    R.id.radio_hos_alert_four_times_per_shift -> {
                        owner.typeHosAlert = 1
                    }
                }
            }

            2 -> {
                // For example radio_tenth_precision stores 1, while any other id stores 15.
                owner.logIncrement = if (checkedId == R.id.radio_tenth_precision) 1 else 15
            }

            3 -> {
                owner.eldCompliant = checkedId == R.id.radio_eld_compatible_yes
            }

            4 -> {
                when (checkedId) {
                    R.id.radio_cargo_type_oversized -> {
                        // Checking the paired button keeps it in step with the radio choice, and
                        // cargoType is set before updateFormVisibility runs.
                        owner.binding!!.cargoType3Button.isChecked = true
                        owner.cargoType = 3
                        owner.updateFormVisibility()
                    }

                    R.id.radio_cargo_type_tanker -> {
                        owner.binding!!.cargoType2Button.isChecked = true
                        owner.cargoType = 2
                        owner.updateFormVisibility()
                    }

                    R.id.radio_cargo_type_general -> {
                        owner.binding!!.cargoType1Button.isChecked = true
                        owner.cargoType = 1
                        owner.updateFormVisibility()
                    }
                }
            }

            else -> {
                // Reached for mode 5 and every other unlisted mode; 24 hours maps to restart 2 and
                // 34 hours to restart 1.
                if (checkedId == R.id.radio_24_hours) {
                    owner.binding!!.restart2Button.isChecked = true
                    owner.restart = 2
                } else if (checkedId == R.id.radio_34_hours) {
                    owner.binding!!.restart1Button.isChecked = true
                    owner.restart = 1
                }
            }
        }
    }
}
