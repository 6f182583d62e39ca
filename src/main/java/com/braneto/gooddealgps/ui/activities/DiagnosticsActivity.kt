/*
 * Fills a read-only diagnostics screen once, in onCreate, from DriverSettingsStore values and raw
 * sharedPreferences keys; nothing refreshes while it stays open.
 */
package com.braneto.gooddealgps.ui.activities

import android.os.Bundle
import app.driver.DriverSettingsStore
import androidx.appcompat.app.AppCompatActivity
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.ActivityDiagnosticsBinding
import java.util.Locale

class DiagnosticsActivity : AppCompatActivity() {
    lateinit var prefs: DriverSettingsStore
    lateinit var binding: ActivityDiagnosticsBinding

    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiagnosticsBinding.inflate(layoutInflater)

        setContentView(binding.root)


        prefs = DriverSettingsStore(this)
        // The bar title depends only on isDriverEldCompliant, not on the vehicle ELD type shown
        // further down.
        val title = if(prefs.isDriverEldCompliant) getString(R.string.eld_diagnostics) else getString(R.string.aobrd_diagnostics)
        supportActionBar?.title = title

        // Empty names, for driver and co-driver alike, show the none label instead of a blank
        // field.
        if(prefs.driverName.isEmpty())
            binding.driverLogText.text = getString(R.string.label_none)
        else
            binding.driverLogText.text = prefs.driverName

        if(prefs.coDriverName.isEmpty())
            binding.coDriverLogText.text = getString(R.string.label_none)
        else
            binding.coDriverLogText.text = prefs.coDriverName

        binding.odometerText.text = prefs.currentOdometer.toString()

        // A missing eld_connected key reads as false and shows no.
        if(prefs.sharedPreferences.getBoolean("eld_connected", false))
            binding.eldConnectedText.text = getString(R.string.label_yes)
        else
            binding.eldConnectedText.text = getString(R.string.label_no)

        if(prefs.currentLocation.isEmpty())
            binding.locationText.text = getString(R.string.label_unknown)
        else
            binding.locationText.text = prefs.currentLocation

        // getString may return null, so isNullOrEmpty treats a missing key and an empty VIN the
        // same way.
        val vin = prefs.sharedPreferences.getString("current_vehicle_vin", "")
        if(vin.isNullOrEmpty())
            binding.vinText.text = getString(R.string.label_none)
        else
            binding.vinText.text = vin



        // A missing key defaults to 1, which falls to the last branch: 0 shows the ELD label, 2
        // shows AOBRD, and any other value, say 1 or 5, shows the not-ELD label.
        val eldType = prefs.sharedPreferences.getInt("vehicle_eld_type", 1)
        val eldTypeLabel = if (eldType == 0) getString(R.string.eld)
        else if (eldType == 2) getString(R.string.aobrd)
        else getString(R.string.not_eld)
        binding.eldTypeText.text = eldTypeLabel.uppercase(Locale.getDefault())
    }
}
