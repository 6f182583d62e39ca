/*
 * Shows one fuel cost entry and lets the user edit or delete it. onCreate reads the id and the
 * unsent flag from the launching intent and opens a Realm instance, which onDestroy closes.
 * onResume fills the views from the stored Realm record, or from the result of d_2.D when the
 * entry is flagged unsent or has no local record. Deletion starts from a confirmation dialog, and
 * the outcome arrives as a DeleteFuelCostFinishedEvent. Most outcomes end in runRealmTransaction,
 * which removes the local record and returns to MainActivity.
 */
package com.braneto.gooddealgps.ui.activities

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import app.dialogs.AccountChangesDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import app.eld.util.EldUtils
import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2
import io.realm.Realm
import app.binding.ActivityFuelCostDetailBinding
import app.event.StoredItem
import app.event2.AccountChangedEvent
import app.event2.DeleteFuelCostFinishedEvent

class FuelCostDetailActivity : BaseTrackingActivity() {
    private lateinit var binding: ActivityFuelCostDetailBinding
    private lateinit var realmDB: Realm
    /**
     * True when the launching intent marks the entry as unsent; onResume then skips the Realm
     * record, and the edit action passes the flag on.
     */
    private var fuelUnsent: Boolean = false
    /**
     * Defaults to 0 when the extra is absent; it is the idFuelCost key for the lookup, the
     * deletion and the edit screen.
     */
    var fuelCostId: Long = 0
    lateinit var prefs: DriverSettingsStore
    /**
     * Dismissed when a delete result arrives, but only if it has been set and is showing.
     */
    var alertDialog: AlertDialog? = null

    companion object {
        /**
         * Fallback for the unsent-index extra when the intent does not carry one.
         */
        private const val INITIAL_INDEX = 0
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFuelCostDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        fuelCostId = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID", 0)
        fuelUnsent = intent.getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT", false)

        try {
            realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            // Realm is not configured yet: set it up and try again
            EldUtils.initRealm(this)
            realmDB = Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.fuel_cost_details, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate; the queries in onResume need it open until this
        // point.
        realmDB.close()
    }

    /**
     * Four outcomes follow. Success, or status 404 with error 2, removes the local record and
     * leaves. Status 401 or 404 with error 1 shows a message, calls d_2.N, keeps the record and
     * stays on screen. Anything else, including a null result, first calls d_2.d with the id and
     * clears the fuel cost sync flag, then deletes locally.
     */
    @Subscribe
    fun onEvent(mEvent: DeleteFuelCostFinishedEvent) {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        val result = mEvent.result
        if (result != null && result.isSuccess) {
            runRealmTransaction()
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            val message = getString(R.string.error_user_unauthorized)
            d_2.z0(this, message)
            d_2.N(this)
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            val message = getString(R.string.error_user_id_not_found)
            d_2.z0(this, message)
            d_2.N(this)
        } else if (result != null && result.statusCode == 404 && result.error == 2) {
            runRealmTransaction()
        } else {
            d_2.d(this, fuelCostId)
            prefs.setFuelCostsSync(false)

            runRealmTransaction()
        }
    }

    /**
     * Every StoredItem whose idFuelCost matches is deleted, so duplicates go too; with the default
     * id 0, this removes the records keyed 0.
     */
    fun runRealmTransaction() {
        try {
            // Remove the local record of this fuel cost
            realmDB.executeTransaction { realm ->
                realm.where(StoredItem::class.java).equalTo("idFuelCost", fuelCostId).findAll().deleteAllFromRealm()
            }
        } catch (realmEx: Exception) {
            // Ignored: the user is taken back to the list either way
        } finally {
            // Runs in finally, so the user leaves this screen even if the transaction throws.
            returnToFuelCosts()
        }
    }

    private fun returnToFuelCosts() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_FRAGMENT", 4)
        // SINGLE_TOP reuses a MainActivity already on top instead of creating another one, and
        // finish then drops this screen from the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                returnToFuelCosts()
                true
            }
            R.id.action_edit -> {
                // The id, the unsent flag and the index are forwarded unchanged; onResume redraws
                // the entry when the user comes back.
                val intent = Intent(this, AddOrEditFuelCostsActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EDIT", true)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID", fuelCostId)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT", fuelUnsent)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX",
                    this.intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX", INITIAL_INDEX))
                startActivity(intent)
                true
            }
            R.id.action_delete -> {
                AlertDialogBuilder(this).run {
                    setTitle(R.string.label_message_delete)
                    setMessage(R.string.label_question_delete_fuel)
                    // The delete button is handled entirely by DialogClickHandler; this activity
                    // only reacts to the DeleteFuelCostFinishedEvent.
                    setPositiveButton(R.string.label_delete, DialogClickHandler(1, this@FuelCostDetailActivity))
                    setNegativeButton(R.string.label_cancel, DialogCancelListener(5))
                    setIcon(R.drawable.ic_alert)
                    show()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes saved on the edit screen appear here.
        val fuelCosts: StoredItem? = realmDB.where(StoredItem::class.java)
            .equalTo("idFuelCost", this.fuelCostId).findFirst()

        // If d_2.D returns null, the views keep their earlier text; the return keeps the record
        // path from running with a null record.
        if (fuelUnsent || fuelCosts == null) {
            val unsentFuel = d_2.D(this,
                intent.getIntExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX", INITIAL_INDEX))

            unsentFuel?.let {
                binding.dateView.text = TimeZoneUtils.formatDate(it.dateTime, getString(R.string.date_format), "")
                binding.priceView.text = String.format(getString(R.string.dollar), it.price)
                binding.quantityView.text = String.format(getString(R.string.gallons), it.quantity)
                binding.stateView.text = it.state
                binding.refNumberView.text = it.refNumber
                binding.odometerView.text = it.odometer.toString()
                // Null or empty notes show the no-note label instead.
                if (it.notes?.length ?: 0 > 0) {
                    binding.notesView.text = it.notes
                } else {
                    binding.notesView.text = getString(R.string.label_no_note)
                }
            }
            return
        }

        // The record's fields map to the views this way: sortOrder gives the date, weight the
        // price, rating the quantity, description the state, label the reference number and
        // duration the odometer.
        val date = TimeZoneUtils.formatDate(fuelCosts.sortOrder,
            getString(R.string.date_format), "")
        binding.dateView.text = date
        binding.priceView.text = String.format(getString(R.string.dollar), fuelCosts.weight)
        binding.quantityView.text = String.format(getString(R.string.gallons), fuelCosts.rating)
        binding.stateView.text = fuelCosts.description?:""
        binding.refNumberView.text = fuelCosts.label?:""
        binding.odometerView.text = fuelCosts.duration.toString()
        if ((fuelCosts.notes?:"") != null && (fuelCosts.notes?:"").isNotEmpty()) {
            binding.notesView.text = fuelCosts.notes?:""
        } else {
            binding.notesView.text = getString(R.string.label_no_note)
        }
    }

    /**
     * Because the event is sticky, it is also delivered when the subscriber registers. Both
     * dialogs can appear if the driver and co-driver change lists are both non-empty, and the
     * boolean argument tells each fragment which list it covers. The sticky event is then removed
     * so it is not delivered again.
     */
    @Subscribe(sticky = true)
    fun onEvent(mEvent: AccountChangedEvent) {
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val accountChangesDialogFragment = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            accountChangesDialogFragment.arguments = args
            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val accountChangesDialogFragment = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            accountChangesDialogFragment.arguments = args
            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }
        EventBus.getDefault().removeStickyEvent(mEvent)
    }
}
