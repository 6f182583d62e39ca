/*
 * Fills a read-only carrier details screen from the private "default_app_prefs" shared
 * preferences, all within onCreate. Each stored field is copied into its view from CarrierBinding,
 * and views whose values are empty are hidden with GONE. A two-letter state code is replaced with
 * its full name from a pair of string arrays. A local flag records whether any address part was
 * shown, so a prompt can fill the street view when none was, and the toolbar home button just
 * finishes the activity.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.binding.CarrierBinding
import com.braneto.gooddealgps.R
import androidx.appcompat.app.AppCompatActivity

class CarrierActivity : AppCompatActivity() {

    lateinit var binding: CarrierBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CarrierBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Preferences are read inside apply, so this refers to the SharedPreferences while
        // this@CarrierActivity reaches the activity's resources and strings; a missing USDOT
        // number shows "0" because of the getInt default.
        getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).apply {
            // Set USDOT
            binding.dotNumber.text = this.getInt(
                "carrier_us_dot_number",
                0
            ).toString()

            // Set carrier name
            binding.name.text =
                this.getString("carrier_name", "") ?: ""

            // Set city
            var addressAvailable = false
            val city = this.getString("carrier_city", "")
            if (city == null || city.isEmpty()) {
                binding.city.visibility = View.GONE
            } else {
                binding.city.text = city
                addressAvailable = true
            }

            // Set street
            val street =
                this.getString("carrier_street", "")
            if (street == null || street.isEmpty()) {
                binding.street.visibility = View.GONE
            } else {
                binding.street.text = street
                addressAvailable = true
            }

            // Set state and zip code
            var state: String =
                this.getString("carrier_state", "") ?: ""
            // Only a two-letter value is treated as a code: it is matched against
            // usa_country_codes and replaced by the entry at the same index of usa_states, so a
            // code at index 5 shows the name at index 5. The two arrays must stay aligned, and the
            // codes array must be at least as long as the states array. A code with no match is
            // shown as stored.
            if (state.length == 2) {
                val stateItems = this@CarrierActivity.resources.getStringArray(R.array.usa_states)
                val stateCodes =
                    this@CarrierActivity.resources.getStringArray(R.array.usa_country_codes)
                for (i in stateItems.indices) {
                    if (state == stateCodes[i]) {
                        state = stateItems[i]
                        break
                    }
                }
            }
            val zipCode = this.getString("carrier_zip_code", "")
            // The first two branches cover a missing zip code, without and with a state. By the
            // third branch the zip is present, so it runs when both values exist and shows the zip
            // through the string_comma format; the last branch shows the zip alone.
            if ((zipCode == null || zipCode.isEmpty()) && state.isEmpty()) {
                binding.zipCode.visibility = View.GONE
                binding.state.visibility = View.GONE
            } else if ((zipCode == null || zipCode.isEmpty()) && !state.isEmpty()) {
                addressAvailable = true
                binding.zipCode.visibility = View.GONE
                binding.state.text = state
            } else if ((zipCode == null || zipCode.isEmpty()) || !state.isEmpty()) {
                addressAvailable = true
                binding.state.text = state
                val zip = String.format(
                    this@CarrierActivity.getString(R.string.string_comma),
                    this.getString("carrier_zip_code", "")
                )
                binding.zipCode.text = zip
            } else {
                binding.state.visibility = View.GONE
                addressAvailable = true
                binding.zipCode.text = zipCode
            }
            // When no city, street, state or zip was shown, the street view is made visible again
            // and reused to hold a prompt.
            if (!addressAvailable) {
                binding.street.visibility = View.VISIBLE
                val text = this@CarrierActivity.getString(R.string.street_text_prompt)
                binding.street.text = text
            }

            // Set time zone
            val timeZone = this.getString(
                "driver_log_time_zone",
                "Central Standard Time"
            )
            // The view is hidden only when an empty string was stored; a missing key shows the
            // default "Central Standard Time".
            if ((timeZone ?: "Central Standard Time").isEmpty()) {
                binding.timeZone.visibility = View.GONE
            } else {
                val timezone: String = this.getString(
                    "driver_log_time_zone",
                    "Central Standard Time"
                ) ?: "Central Standard Time"
                binding.timeZone.text = timezone
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
