/*
 * A screen with five views, each given its own DocumentClickListener with an index from 0 to 4.
 * The home action finishes the activity. A sticky AccountChangedEvent handler reads the driver and
 * co-driver change strings from the "default_app_prefs" preferences. It shows an
 * AccountChangesDialogFragment for each one that is non-empty, then removes the event.
 */
package com.braneto.gooddealgps.ui.activities

import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DocumentClickListener
import app.dialogs.AccountChangesDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import app.binding.StatsRowBinding
import app.event2.AccountChangedEvent

class GDGDocumentsActivity : BaseTrackingActivity() {
    private lateinit var binding: StatsRowBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = StatsRowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The index, 0 through 4, is the only thing that tells the listener which view was tapped.
        binding.maxView.setOnClickListener(DocumentClickListener(this, INITIAL_INDEX))
        binding.valueView.setOnClickListener(DocumentClickListener(this, 1))
        binding.labelView.setOnClickListener(DocumentClickListener(this, 2))
        binding.minView.setOnClickListener(DocumentClickListener(this, 3))
        binding.unitView.setOnClickListener(DocumentClickListener(this, 4))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId){
            android.R.id.home -> {
                // Finishing returns to whatever activity is below this one in the back stack.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Subscribe(sticky = true)
    fun onEvent(mEvent: AccountChangedEvent) {
        val preferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)

        // A missing or null preference counts as empty, so no dialog is shown for it.
        if ((preferences.getString("driver_account_changes_made_by_fleet", "") ?: "").isNotEmpty()) {
            val accountChangesDialogFragment = AccountChangesDialogFragment()

            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            accountChangesDialogFragment.arguments = args

            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }
        if ((preferences.getString("co_driver_account_changes_made_by_fleet", "") ?: "").isNotEmpty()) {
            val accountChangesDialogFragment = AccountChangesDialogFragment()

            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            accountChangesDialogFragment.arguments = args

            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(mEvent)
    }

    companion object {
        private const val INITIAL_INDEX = 0
    }
}
