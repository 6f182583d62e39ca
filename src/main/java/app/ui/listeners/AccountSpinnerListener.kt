/*
 * Writes the account screen's spinner choices into AccountActivity fields. A country choice sets
 * countryPosition, swaps the state spinner's adapter and preselects an entry; the state branch
 * then reads countryPosition to pick which list a position indexes.
 */
package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.braneto.gooddealgps.ui.activities.AccountActivity

// selector 0 handles the state spinner, any other value the country spinner
class AccountSpinnerListener(
    private val activity: AccountActivity,
    private val selector: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (selector) {
            0 -> {
                activity.statePosition = position
                // countryPosition 1 selects the USA list; any other value indexes the Canada list
                // at the same position.
                activity.licenseState =
                    if (activity.countryPosition == 1) activity.itemsUsaStates[position]
                    else activity.itemsCanadaStates[position]
            }

            else -> {

                activity.licenseCountry = activity.itemsCountries[position]

                // While isEnabled is set, a country pick only records the name and clears the
                // flag, leaving the state adapter and its selection untouched.
                if (activity.isEnabled) {
                    activity.isEnabled = false
                } else {
                    if (position == 0) {
                        // Set before the adapter swap so that later state selections index the
                        // matching list.
                        activity.countryPosition = 1
                        (activity.binding.stateSpinner as Spinner).adapter = activity.adapterUSA
                        (activity.binding.stateSpinner as Spinner).setSelection(50, false)
                    } else {
                        activity.countryPosition = 2
                        (activity.binding.stateSpinner as Spinner).adapter = activity.adapterCanada
                        (activity.binding.stateSpinner as Spinner).setSelection(13, false)
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    private fun onSpinnerIdle(parent: AdapterView<*>?) {
    }

    private fun onSpinnerReset(parent: AdapterView<*>?) {
    }
}
