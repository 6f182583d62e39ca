/*
 * Shows one maintenance item passed as an intent extra: its title, its message and its date
 * formatted as "MMM dd" in the driver's saved log time zone. Without the extra, the views keep
 * their inflated content.
 */
package com.braneto.gooddealgps.ui.activities

import app.binding.CardHeaderBinding
import app.dialogs2.TimeZoneUtils
import model.MaintenanceItem
import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.os.Bundle
import android.widget.TextView

class MaintenanceMessageDetailsActivity : AppCompatActivity() {
    private lateinit var binding: CardHeaderBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CardHeaderBinding.inflate(layoutInflater, null, false)
       setContentView(binding.root)

        val preferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

        val item = intent.getParcelableExtra<MaintenanceItem>(
            "com.braneto.gooddeal.gps.EXTRA_MAINTENANCE_MESSAGE_ITEM"
        )
        if (item != null) {
            (binding.dividerView as TextView).text = item.title
            (binding.iconView as TextView).text = item.message

            val dstStartDates = TimeZoneUtils.dstStartDates
            // "Central Standard Time" is used both when the key is missing and when the stored
            // value is null.
            val timeZone = preferences.getString("driver_log_time_zone", "Central Standard Time") ?: "Central Standard Time"
            val date = TimeZoneUtils.formatDate(item.date, "MMM dd", timeZone)
            binding.captionView.text = date
        }
    }
}
