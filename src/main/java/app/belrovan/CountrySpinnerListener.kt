/*
 * Reacts to selections on spinners of CreateAccountGeneralFragment, with mode choosing the
 * behaviour. Mode 0 records the chosen state or province. Any other mode records the country, then
 * swaps the state spinner's list and preselects a default index in it.
 */
package app.belrovan

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

class CountrySpinnerListener(val owner: CreateAccountGeneralFragment, val mode: Int) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                owner.selectedStateIndex = position

                // selectedCountry 1 reads the USA list and any other value reads the Canada list,
                // so position is only meaningful against the adapter the country branch installed.
                val state = if (owner.selectedCountry == 1) owner.itemsUsaStates[position] else owner.itemsCanadaStates[position]
                owner.licenseState = state
            }

            else -> {
                owner.driverLicenseCountry = owner.itemsCountries[position]

                // Position 0 of itemsCountries picks the USA set (index 50 preselected) and every
                // other position picks Canada (index 13). selectedCountry is written before the
                // adapter swap so a later state pick reads the matching array.
                if (position == 0) {
                    owner.selectedCountry = 1

                    val spinnerStates: Spinner = owner.binding!!.accountGeneralState
                    spinnerStates.adapter = owner.adapterUSA
                    spinnerStates.setSelection(50, false)
                } else {
                    owner.selectedCountry = 2

                    val spinnerStates: Spinner = owner.binding!!.accountGeneralState
                    spinnerStates.adapter = owner.adapterCanada
                    spinnerStates.setSelection(13, false)
                }
            }
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }
}
