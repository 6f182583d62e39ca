/*
 * Shows a screen of static tips and lets the action bar's up arrow close it.
 */
package com.braneto.gooddealgps.ui.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.braneto.gooddealgps.R

/**
 * Static tips on malfunctions and data diagnostic events, opened from MalfunctionsActivity's tips
 * menu item.
 */
class SystemIssueInfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_issue_info)
        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.system_issue_tips_title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Finishing pops this activity so the screen that opened it shows again, and
                // returning true marks the item handled.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
