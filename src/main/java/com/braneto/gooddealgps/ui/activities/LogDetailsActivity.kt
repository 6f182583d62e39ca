/*
 * Shows the details of one log, chosen by an id from the launching intent, in a three-tab pager
 * for log entry, documents and signature. onCreate reads the intent extras and puts a plain
 * TextView label on each tab. onResume reloads the log from Realm every time the screen comes back
 * and flags tabs that need attention. The options menu opens an info dialog and, when the driver
 * settings allow it, a send screen for this one log.
 */
package com.braneto.gooddealgps.ui.activities

import androidx.core.content.ContextCompat as ColorUtils
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import app.binding.TabPagerBinding
import com.braneto.gooddealgps.R
import app.dialogs.AccountChangesDialogFragment
import app.dialogs.LogDetailDialogFragment
import app.driver.DriverSettingsStore
import app.event2.AccountChangedEvent
import app.event2.LongTimeEvent
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DetailsPagerAdapter
import com.google.android.material.tabs.TabLayout
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event.LogBase

class LogDetailsActivity : BaseTrackingActivity() {
    private lateinit var binding: TabPagerBinding
    private var firstTab: TabLayout.Tab? = null
    private var secondTab: TabLayout.Tab? = null
    private var thirdTab: TabLayout.Tab? = null
    /**
     * These are public fields, set once from intent extras in onCreate; they fall back to 0 or
     * false when an extra is missing.
     */
    @JvmField var logId: Long = 0
    @JvmField var todayLog = false
    @JvmField var reCertify = false
    private lateinit var prefs: DriverSettingsStore
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = DriverSettingsStore(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0)
        todayLog = intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)
        reCertify = intent.getBooleanExtra("com.braneto.gooddeal.gps.RE_CERTIFY", false)
        supportActionBar?.subtitle = intent.getStringExtra("com.braneto.gooddeal.gps.DATE")
        // The pager needs its adapter before setupWithViewPager, because the tabs are built from
        // the adapter's pages.
        val adapter = DetailsPagerAdapter(this, supportFragmentManager, 1)
        binding.viewPager.adapter = adapter
        // This keeps up to four pages on each side alive, so all three tabs stay created while the
        // user swipes.
        binding.viewPager.offscreenPageLimit = 4
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        val tabTextView1 = TextView(this)
        tabTextView1.text = getString(R.string.log_entry2)
        tabTextView1.isAllCaps = true
        tabTextView1.gravity = Gravity.CENTER
        tabTextView1.setTextColor(ColorUtils.getColor(this, R.color.md_grey_300))
        val tabTextView2 = TextView(this)
        tabTextView2.text = getString(R.string.documents)
        tabTextView2.isAllCaps = true
        tabTextView2.gravity = Gravity.CENTER
        tabTextView2.setTextColor(ColorUtils.getColor(this, R.color.md_grey_300))
        val tabTextView3 = TextView(this)
        tabTextView3.text = getString(R.string.signature)
        tabTextView3.isAllCaps = true
        tabTextView3.gravity = Gravity.CENTER
        tabTextView3.setTextColor(ColorUtils.getColor(this, R.color.md_grey_300))
        // The tabs exist only after setupWithViewPager. getTabAt returns null for a page the
        // adapter lacks, and the safe calls then skip that label.
        firstTab = binding.tabLayout.getTabAt(0)
        firstTab?.customView = tabTextView1
        secondTab = binding.tabLayout.getTabAt(1)
        secondTab?.customView = tabTextView2
        thirdTab = binding.tabLayout.getTabAt(2)
        thirdTab?.customView = tabTextView3
    }

    /**
     * MainActivity is started here in place of the default back handling. super is not called and
     * finish is not called.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.log_details_send, menu)
        val it = menu.findItem(R.id.action_send)
        // Hide the send action when sending logs is not allowed for the current perspective
        var canSendLogs = false
        // Example: with a co-driver token and email set and the co-driver perspective active, the
        // co-driver permission applies. Every other case uses the driver permission.
        if (prefs.getCoDriverToken().isNotEmpty()) {
            if (prefs.getCoDriverEmail().isNotEmpty()) {
                canSendLogs = if (!prefs.isDriverViewPerspective) {
                    prefs.isCoDriverSendLogsAllowed()
                } else {
                    prefs.isDriverSendLogsAllowed()
                }
            } else {
                canSendLogs = prefs.isDriverSendLogsAllowed()
            }
        } else {
            canSendLogs = prefs.isDriverSendLogsAllowed()
        }
        // A null item, meaning the menu lacks action_send, is left alone.
        if (!canSendLogs && it != null) {
            it.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        try {
            val realm = Realm.getDefaultInstance()
            // A fresh query runs on each resume, so the icons follow changes made in the tabs or
            // dialogs before the user returns.
            val log = realm?.where(LogBase::class.java)?.equalTo("idLog", logId)?.findFirst()
            if (log != null) {
                // Mark the tabs whose log data still needs attention
                val firstTextView = firstTab?.customView as? TextView
                val secondTextView = secondTab?.customView as? TextView
                val thirdTextView = thirdTab?.customView as? TextView
                // The HOS tab is flagged when at least one violation exists. Clearing the drawable
                // removes an icon set on an earlier resume.
                if (log.hosViolationListOrNew != null && log.hosViolationListOrNew!!.size > 0) {
                    firstTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_white_24dp, 0)
                } else {
                    firstTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // Only a non-null empty document list is flagged; a null list shows no icon.
                if (log.shippingDocuments != null && log.shippingDocuments.isEmpty()) {
                    secondTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_white_24dp, 0)
                } else {
                    secondTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // Example: signature "" shows the icon. A non-empty signature shows it only when
                // reCertify is true. A null signature with reCertify false clears it.
                if (log.signature != null && log.signature.isEmpty()) {
                    thirdTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_white_24dp, 0)
                } else {
                    if (!reCertify) {
                        thirdTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    } else {
                        thirdTextView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error_outline_white_24dp, 0)
                    }
                }
            }
            // Closing here releases the Realm instance opened at the start of this resume.
            realm?.close()
        } catch (e: Exception) {
        }
    }

    /**
     * Being sticky, the event is still delivered if it was posted before this subscriber was
     * active.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // Both checks can pass, which stacks two dialogs under the same tag. The boolean extra is
        // true for the driver and false for the co-driver.
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val dialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            dialog.arguments = bundle
            dialog.show(this.supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val dialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            dialog.arguments = bundle
            dialog.show(this.supportFragmentManager, "Changed account")
        }
        // Removing the sticky event stops it from being delivered again to later subscribers and
        // from reopening the dialogs.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        when (item.itemId) {
            R.id.action_info -> showLogDetailDialog(logId, todayLog)
            R.id.action_send -> {
                val intent = Intent(this@LogDetailsActivity, SendLogsActivity::class.java)
                // LongTimeEvent is posted only when a vehicle is set, with 0 meaning none, and
                // always before SendLogsActivity starts.
                if (prefs.currentVehicleId != 0L) {
                    EventBus.getDefault().post(LongTimeEvent(prefs.currentVehicleId))
                }
                // The send screen takes an array of ids; here it holds only this log.
                intent.putExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS", longArrayOf(logId))
                startActivity(intent)
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * The parameters shadow the fields of the same name, and the menu handler passes those fields
     * in.
     */
    private fun showLogDetailDialog(idLog: Long, todayLog: Boolean) {
        val dialog = LogDetailDialogFragment()
        val bundle = Bundle()
        bundle.putLong("com.braneto.gooddeal.gps.LOG_ID", idLog)
        bundle.putBoolean("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
        dialog.arguments = bundle
        val fragmentManager = this.supportFragmentManager
        dialog.show(fragmentManager, "dialog")
    }
}
