/*
 * Shows a screen for editing the driver's or co-driver's account and license details, filled from
 * DriverSettingsStore and saved through EventBus. onCreate chooses whose data to show, fills the
 * text fields and points the state spinner at the USA or Canada list. The save menu item validates
 * the fields, shows a progress dialog and posts an EditAccountBody. The EditAccountEvent handler
 * dismisses that dialog and, on success, writes the edited values to shared preferences and closes
 * the screen. countryPosition, statePosition and licenseState carry the license region between
 * onCreate, findStateIndex and the save check, and a sticky AccountChangedEvent opens a dialog for
 * account changes recorded as made by the fleet.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import app.dialogs.AccountChangesDialogFragment
import app.driver.DriverSettingsStore
import app.solretix.StateArrayAdapter
import app.event2.AccountChangedEvent
import app.event2.EditAccountEvent
import app.ui.listeners.AccountSpinnerListener
import app.ui.listeners.BaseTrackingActivity
import app.registration.net.RealmHelper

import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.AccountBinding
import com.braneto.gooddealgps.network.retrofit.request.body.EditAccountBody
import com.bumptech.glide.d_2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.Locale

class AccountActivity : BaseTrackingActivity()
{
    lateinit var binding: AccountBinding
    /**
     * Nullable, but onCreate sets it before any other method here reads it, and every read uses
     * !!.
     */
    var accountPreferences: DriverSettingsStore? = null
    /**
     * Loaded once from resources for the adapters; findStateIndex reads the same resource arrays
     * again rather than these fields.
     */
    lateinit var itemsUsaStates: Array<String>
    lateinit var itemsCanadaStates: Array<String>
    lateinit var itemsCountries: Array<String>
    lateinit var adapterUSA: StateArrayAdapter
    lateinit var adapterCanada: StateArrayAdapter
    /**
     * Created only when a save passes validation; onEvent(EditAccountEvent) reads it to dismiss
     * the dialog.
     */
    lateinit var progressDialog: AlertDialog

    // 50 (USA) and 13 (Canada) count as no state selected
    var statePosition = 50
    // 1 = USA, 2 = Canada
    var countryPosition = 1
    var isEnabled = true
    /**
     * Holds the stored state string when one exists; the save check refuses a USA license while it
     * is null or empty.
     */
    var licenseState: String? = null
    /**
     * Not assigned in this class; it goes unchanged into EditAccountBody, so it may be null there.
     */
    var licenseCountry: String? = null

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        binding = AccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        accountPreferences = DriverSettingsStore(this)
        itemsUsaStates = resources.getStringArray(R.array.usa_states)
        itemsCanadaStates = resources.getStringArray(R.array.canada_states)
        // Slot order is countryPosition minus one: index 0 is USA and index 1 is Canada.
        itemsCountries = arrayOf("", "")

        itemsCountries[0] = getString(R.string.usa)
        itemsCountries[1] = getString(R.string.canada)

        // The third argument matches the countryPosition code of the same list: 1 for the USA and
        // 2 for Canada.
        adapterUSA = StateArrayAdapter(this, itemsUsaStates, 1)
        adapterCanada = StateArrayAdapter(this, itemsCanadaStates, 2)

        val adapterCountries =
            ArrayAdapter(this, R.layout.account_country_list_item, R.id.text1, itemsCountries)

        adapterCountries.setDropDownViewResource(R.layout.account_country_list_item)
        binding.countrySpinner.adapter = adapterCountries

        // Co-driver data is shown only when the co-driver token and user id are both non-empty and
        // the driver perspective is off. In every other case the driver's own stored values are
        // shown.
        if (accountPreferences!!.getCoDriverToken().isNotEmpty()
            && accountPreferences!!.getCoDriverUserId().isNotEmpty()
            && !accountPreferences!!.isDriverViewPerspective()
        )
        {
            binding.firstName.setText(accountPreferences!!.getCoDriverName())
            binding.lastName.setText(accountPreferences!!.getCoDriverLastName())
            binding.driverId.setText(accountPreferences!!.getCoDriverId())
            binding.phone.setText(accountPreferences!!.getCoDriverMobilePhone())
            binding.email.setText(accountPreferences!!.getCoDriverEmail())
            binding.licenseNumber.setText(accountPreferences!!.getCoDriverLicenseNumber())

            // Only a configuration equal to "E" gets the exempt label; any other value, including
            // empty, gets the normal driver label.
            if (accountPreferences!!.getCoDriverExemptDriverConfiguration() == "E")
            {
                binding.licenseType.text = getString(R.string.ldrmn_license_exempt_driver)
            }
            else
            {
                binding.licenseType.text = getString(R.string.ldrmn_license_driver)
            }

            // The stored country is compared upper-cased, so "usa" still counts as USA. Any other
            // non-empty value, for example "CAN", takes the Canada branch, and an empty country
            // falls to the USA branch.
            val country = accountPreferences!!.getCoDriverLicenseCountry().uppercase(Locale.ROOT)

            when
            {
                country != "USA" && accountPreferences!!.getCoDriverLicenseCountry().isNotEmpty() ->
                {
                    // countryPosition must be set before findStateIndex runs, because that method
                    // picks the Canadian or US arrays from it.
                    countryPosition = 2
                    binding.stateSpinner.adapter = adapterCanada

                    if (accountPreferences!!.getCoDriverLicenseState().isNotEmpty())
                    {
                        // A stored state that matches nothing gives index 0, so the first list
                        // entry is selected.
                        binding.stateSpinner.setSelection(findStateIndex(accountPreferences!!.getCoDriverLicenseState()))
                        licenseState = accountPreferences!!.getCoDriverLicenseState()
                    }
                    else
                    {
                        // With no stored state, the placeholder position is selected without
                        // animation.
                        binding.stateSpinner.setSelection(13, false)
                    }
                }

                else ->
                {
                    countryPosition = 1
                    binding.stateSpinner.adapter = adapterUSA

                    if (accountPreferences!!.getCoDriverLicenseState().isNotEmpty())
                    {
                        binding.stateSpinner.setSelection(findStateIndex(accountPreferences!!.getCoDriverLicenseState()))
                        licenseState = accountPreferences!!.getCoDriverLicenseState()
                    }
                    else
                    {
                        binding.stateSpinner.setSelection(50, false)
                    }
                }
            }
        }
        else
        {
            binding.firstName.setText(accountPreferences!!.getDriverName())
            binding.lastName.setText(accountPreferences!!.getDriverLastName())
            binding.driverId.setText(accountPreferences!!.getDriverId())
            binding.phone.setText(accountPreferences!!.getDriverMobilePhone())
            binding.email.setText(accountPreferences!!.getDriverEmail())
            binding.licenseNumber.setText(accountPreferences!!.getDriverLicenseNumber())

            if (accountPreferences!!.getDriverExemptDriverConfiguration() == "E")
            {
                binding.licenseType.text = getString(R.string.ldrmn_license_exempt_driver)
            }
            else
            {
                binding.licenseType.text = getString(R.string.ldrmn_license_driver)
            }

            // Same rules as the co-driver branch above, applied to the driver's own stored values.
            val country = accountPreferences!!.getDriverLicenseCountry().uppercase(Locale.ROOT)

            when
            {
                country != "USA" && accountPreferences!!.getDriverLicenseCountry().isNotEmpty() ->
                {
                    countryPosition = 2
                    binding.stateSpinner.adapter = adapterCanada

                    if (accountPreferences!!.getDriverLicenseState().isNotEmpty())
                    {
                        binding.stateSpinner.setSelection(findStateIndex(accountPreferences!!.getDriverLicenseState()))
                        licenseState = accountPreferences!!.getDriverLicenseState()
                    }
                    else
                    {
                        binding.stateSpinner.setSelection(13, false)
                    }
                }

                else ->
                {
                    countryPosition = 1

                    binding.stateSpinner.adapter = adapterUSA

                    if (accountPreferences!!.getDriverLicenseState().isNotEmpty())
                    {
                        binding.stateSpinner.setSelection(findStateIndex(accountPreferences!!.getDriverLicenseState()))
                        licenseState = accountPreferences!!.getDriverLicenseState()
                    }
                    else
                    {
                        binding.stateSpinner.setSelection(50, false)
                    }
                }
            }
        }

        // Formats the phone field as the user types, using US number grouping.
        val phoneTextWatcher = PhoneNumberFormattingTextWatcher("US")
        binding.phone.addTextChangedListener(phoneTextWatcher)

        // The listeners are attached only after the adapters and initial selections are in place.
        binding.stateSpinner.onItemSelectedListener = AccountSpinnerListener(this, 0)
        binding.countrySpinner.onItemSelectedListener = AccountSpinnerListener(this, 1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.edit_account, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            android.R.id.home ->
            {
                finish()
                return true
            }

            R.id.save ->
            {
                // Old errors are cleared first, so only the field that fails this pass shows one.
                binding.firstName.error = null
                binding.lastName.error = null
                binding.phone.error = null

                // Validation and sending happen only when d_2.L returns true; otherwise a network
                // error message is passed to d_2.z0.
                if (d_2.L(this))
                {
                    // Checks run in field order. The first failure sets an error, focuses that
                    // field and returns, so at most one field is flagged per tap.
                    if (RealmHelper.textLength(binding.firstName) == 0)
                    {
                        binding.firstName.error = getString(R.string.error_msg_enter_value)
                        binding.firstName.requestFocus()
                        return true
                    }

                    // Names need at least two characters, so a one-letter first name such as "A"
                    // stops the save here.
                    if (RealmHelper.textLength(binding.firstName) < 2)
                    {
                        binding.firstName.error = getString(R.string.error_msg_name)
                        binding.firstName.requestFocus()
                        return true
                    }

                    if (RealmHelper.textLength(binding.lastName) == 0)
                    {
                        binding.lastName.error = getString(R.string.error_msg_enter_value)
                        binding.lastName.requestFocus()
                        return true
                    }

                    if (RealmHelper.textLength(binding.lastName) < 2)
                    {
                        binding.lastName.error = getString(R.string.error_msg_lastname)
                        binding.lastName.requestFocus()
                        return true
                    }

                    // The phone field is only checked for being non-empty; its format is not
                    // validated.
                    if (RealmHelper.textLength(binding.phone) == 0)
                    {
                        binding.phone.error = getString(R.string.error_msg_enter_value)
                        binding.phone.requestFocus()
                        return true
                    }

                    // This local copy of the mutable property lets the null and isEmpty checks
                    // below smart-cast it.
                    val licenseState = licenseState

                    // A USA license needs a real state. For example, countryPosition 1 with
                    // licenseState "" shows the message even when statePosition is not 50.
                    if (countryPosition == 1 && (statePosition == 50 || licenseState == null || licenseState.isEmpty()))
                    {
                        d_2.u0(this, binding.layoutMain, getString((R.string.select_driver_license_state)))
                        return true
                    }

                    // For Canada, only the placeholder position 13 is checked, not licenseState.
                    if (countryPosition == 2 && statePosition == 13)
                    {
                        d_2.u0(this, binding.layoutMain, getString((R.string.select_driver_license_state)))
                        return true
                    }

                    // Because the dialog is not cancelable, it stays up until
                    // onEvent(EditAccountEvent) dismisses it.
                    val progressDialogBuilder = AlertDialog.Builder(this)
                    val viewDialog = View.inflate(this, R.layout.progress_dialog, null)

                    progressDialogBuilder.setView(viewDialog)
                    progressDialogBuilder.setCancelable(false)
                    progressDialog = progressDialogBuilder.create()
                    progressDialog.show()

                    val firstName = binding.firstName.text.toString()
                    val lastName = binding.lastName.text.toString()
                    val phone = binding.phone.text.toString()
                    val licenseNumber = binding.licenseNumber.text.toString()

                    // Chooses whose token and user id go into the request. Unlike the test in
                    // onCreate, this one does not check the co-driver user id.
                    val editAccountBody = when
                    {
                        accountPreferences!!.getCoDriverToken().isNotEmpty() && !accountPreferences!!.isDriverViewPerspective() ->
                        {
                            EditAccountBody(
                                accountPreferences!!.getCoDriverToken(),
                                accountPreferences!!.getCoDriverUserId(),
                                firstName,
                                lastName,
                                phone,
                                licenseNumber,
                                licenseState!!,
                                licenseCountry
                            )
                        }
                        else ->
                        {
                            EditAccountBody(
                                accountPreferences!!.getDriverToken(),
                                accountPreferences!!.getDriverUserId(),
                                firstName,
                                lastName,
                                phone,
                                licenseNumber,
                                licenseState!!,
                                licenseCountry
                            )
                        }
                    }

                    // The request leaves this activity as a posted event, and its outcome comes
                    // back as an EditAccountEvent.
                    EventBus.getDefault().post(editAccountBody)
                }
                else
                {
                    d_2.z0(this, getString(R.string.error_network_not_available))
                }

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns the position of state in the current country's list. A match is either the entry in
     * usa_states or canada_states, or the entry at the same index in the matching country_codes
     * array. For example, a value equal to item 4 of either array gives 4. It returns 0 when
     * nothing matches, and it needs the codes array to be at least as long as the states array.
     */
    fun findStateIndex(state: String): Int
    {
        val usaShortStates = when
        {
            countryPosition == 1 -> resources.getStringArray(R.array.usa_states)
            else -> resources.getStringArray(R.array.canada_states)
        }

        val usaAllStates = when
        {
            countryPosition == 1 -> resources.getStringArray(R.array.usa_country_codes)
            else -> resources.getStringArray(R.array.canada_country_codes)
        }

        for (i in usaShortStates.indices)
        {
            if (state == usaShortStates[i] || state == usaAllStates[i])
                return i
        }

        return 0
    }

    /**
     * Handles the result of a save. It dismisses the progress dialog first, then runs only the
     * first branch whose condition matches.
     */
    @Subscribe
    fun onEvent(event: EditAccountEvent)
    {
        if (progressDialog.isShowing)
            progressDialog.dismiss()

        when
        {
            // On success, the edited values are copied from event.editAccountBody into the app
            // preferences, then the screen closes. They go under co_driver_ keys when the same
            // three-part co-driver test as onCreate holds, and under driver_ keys otherwise.
            event.result != null && event.result!!.isSuccess ->
            {
                when
                {
                    accountPreferences!!.getCoDriverToken().isNotEmpty()
                            && accountPreferences!!.getCoDriverUserId().isNotEmpty()
                            && !accountPreferences!!.isDriverViewPerspective() ->
                    {
                        val preferences = getSharedPreferences(  "default_app_prefs", Context.MODE_PRIVATE)
                        val editor = preferences.edit()

                        editor.putString("co_driver_name", event.editAccountBody!!.name)
                        editor.putString("co_driver_last_name", event.editAccountBody!!.lastName)
                        editor.putString("co_driver_mobile_phone", event.editAccountBody!!.mobilePhone)
                        editor.putString("co_driver_license_number", event.editAccountBody!!.licenseNumber)
                        editor.putString("co_driver_license_state", event.editAccountBody!!.licenseState)
                        editor.putString("co_driver_license_country", event.editAccountBody!!.licenseCountry)

                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so finish does not wait for the write.
                        editor.apply()
                    }
                    else ->
                    {
                        val preferences = getSharedPreferences(   "default_app_prefs", Context.MODE_PRIVATE)
                        val editor = preferences.edit()

                        editor.putString("driver_name", event.editAccountBody!!.name)
                        editor.putString("driver_last_name", event.editAccountBody!!.lastName)
                        editor.putString("driver_mobile_phone", event.editAccountBody!!.mobilePhone)
                        editor.putString("driver_license_number", event.editAccountBody!!.licenseNumber)
                        editor.putString("driver_license_state", event.editAccountBody!!.licenseState)
                        editor.putString("driver_license_country", event.editAccountBody!!.licenseCountry)

                        editor.apply()
                    }
                }

                finish()
            }

            // A 401 or 404 counts here only when error is 1. For example, statusCode 401 with
            // error 2 skips both branches and ends in the server error toast unless error is -1.
            // Both branches pass the activity to d_2.N after showing the message.
            event.result != null && event.result!!.statusCode == 401 && event.result!!.error == 1 ->
            {
                d_2.z0(this, getString(R.string.error_user_unauthorized))
                d_2.N(this)
            }

            event.result != null && event.result!!.statusCode == 404 && event.result!!.error == 1 ->
            {
                d_2.z0(this, getString(R.string.error_user_id_not_found))
                d_2.N(this)
            }

            event.result != null && event.result!!.error == -1 ->
            {
                val toast = Toast.makeText(this, (getString(R.string.error_fail_to_save_data)), Toast.LENGTH_LONG)

                // From API 30, text toasts ignore setGravity, so centering is applied only below
                // that level.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)

                toast.show()
            }

            else ->
            {
                // A null result matches none of the branches above and ends here, as does any
                // other unmatched status.
                val toast = Toast.makeText(this, (getString(R.string.error_server_error)), Toast.LENGTH_LONG)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)

                toast.show()
            }
        }
    }

    /**
     * Because the subscription is sticky, an AccountChangedEvent posted before this subscriber
     * registered is still delivered.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent)
    {
        // Driver and co-driver change records are checked separately, so both can open a dialog.
        // The boolean extra tells the two apart: true for the driver, false for the co-driver.
        if (accountPreferences!!.getDriverAccountChangesMadeByFleet().isNotEmpty())
        {
            val changesDialog =  AccountChangesDialogFragment()
            val bundle = Bundle()

            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            changesDialog.arguments = bundle
            changesDialog.show(supportFragmentManager, "Changed account")
        }

        if (accountPreferences!!.getCoDriverAccountChangesMadeByFleet().isNotEmpty())
        {
            val changesDialog =  AccountChangesDialogFragment()
            val bundle = Bundle()

            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            changesDialog.arguments = bundle
            changesDialog.show(supportFragmentManager, "Changed account")
        }

        // Removing the sticky event stops it from being delivered again at the next registration,
        // such as after the activity is recreated.
        EventBus.getDefault().removeStickyEvent(event)
    }
}
