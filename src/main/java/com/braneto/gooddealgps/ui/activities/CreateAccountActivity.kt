/*
 * Collects the answers of a multi-step account creation flow in public fields and starts the flow
 * by putting a CreateAccountGeneralFragment into the content container. Each step hands its values
 * over through one callback: onGeneralInfoFilled for the personal data and setEldDefaults for the
 * log settings. Both callbacks only copy their arguments into fields. Most fields are written to
 * the saved-state Bundle in onSaveInstanceState and read back in onCreate, so they survive
 * recreation of the activity. setHttpRequestResults then turns whatever the fields hold at that
 * moment into createAccountBody, so it has to run after the steps have filled them.
 */
package com.braneto.gooddealgps.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.belrovan.AccountCarrierInfoInterface
import app.belrovan.CreateAccountGeneralFragment.AccountGeneralInfoInterface
import app.belrovan.AccountLogSettingsInterface
import app.belrovan.CreateAccountGeneralFragment
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.CreateAccountBody

/**
 * This activity hosts the account creation flow.
 * <p>
 * The entry point will be [CreateAccountGeneralFragment].
 */
class CreateAccountActivity : AppCompatActivity(),
    AccountGeneralInfoInterface,
    AccountCarrierInfoInterface,
    AccountLogSettingsInterface {

    /**
     * Personal data from the general step. These fields are null until onGeneralInfoFilled runs or
     * a saved Bundle restores them, and setHttpRequestResults turns a null into an empty string.
     */
    public var firstName: String? = null
    public var lastName: String? = null
    public var driverId: String? = null
    public var mobilePhone: String? = null
    public var email: String? = null
    public var licenseNumber: String? = null
    public var licenseState: String? = null
    /**
     * Holds the country argument of onGeneralInfoFilled and may be null. It goes into the body as
     * is, with no empty-string fallback.
     */
    public var pendingValue: String? = null

    /**
     * Set only by onGeneralInfoFilled or by restoring from the saved Bundle.
     */
    public var password: String? = null

    /**
     * Neither callback here assigns dotNumber, so it keeps 0 unless restored from the Bundle.
     * increment receives the logIncrement argument of setEldDefaults.
     */
    public var dotNumber: Int = 0
    public var increment: Int = 0

    /**
     * Log settings from setEldDefaults. Their initial values, 0 and false, are also what
     * Bundle.getInt and getBoolean return for a missing key, so a restore never fails on an absent
     * entry.
     */
    public var cycleRule: Int = 0
    public var cargoType: Int = 0
    public var restart: Int = 0
    public var restBreak: Int = 0
    public var odometerUnits: Int = 0
    public var hosAlertType: Int = 0

    /**
     * ymEnabled is fed by the yardMove argument and pcEnabled by yardMoveAlt; the other flags map
     * one to one by name.
     */
    public var eldCompliant: Boolean = false
    public var shortHaulEnabled: Boolean = false
    public var ymEnabled: Boolean = false
    public var pcEnabled: Boolean = false
    public var waitingExceptionEnabled: Boolean = false
    public var schoolExceptionEnabled: Boolean = false

    // Account that will be sent to backend
    public var createAccountBody: CreateAccountBody? = null

    // --------------------------------------------------------------------------------------------
    // region ACTIVITY LIFECYCLE HANDLERS
    // --------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain the content_container view, because the first fragment is placed
        // there.
        setContentView(R.layout.activity_simple_fragment_support)

        // A null Bundle means a first start, so the first fragment is added only then. On
        // recreation the fragment manager restores its own fragments and back stack, and adding
        // the fragment again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().also {
                // The transaction goes on the back stack under the title string, so a back press
                // pops it and leaves the container empty before onBackPressed calls finish.
                it.addToBackStack(getString(R.string.create_account_title))
                it.replace(R.id.content_container, CreateAccountGeneralFragment())
                it.commit()
            }
        } else {
            // Each key here must match the one written in onSaveInstanceState. A mismatched key
            // silently yields null, 0 or false instead of an error.
            firstName = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_FIRST_NAME")
            lastName = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_LAST_NAME")
            driverId = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_DRIVER_ID")
            mobilePhone = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_MOBILE_PHONE")
            email = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_EMAIL")
            licenseNumber = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_LICENSE_NUMBER")
            licenseState= savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_LICENSE_STATE")
            password = savedInstanceState.getString("com.braneto.gooddeal.gps.EXTRA_PASSWORD")
            dotNumber = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_DOT_NUMBER")
            cycleRule = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_CYCLE_RULE")
            cargoType = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_CARGO_TYPE")
            restart = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_RESTART")
            restBreak = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_REST_BREAK")
            shortHaulEnabled = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_SHORT_HAUL_ENABLED")
            schoolExceptionEnabled = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_SCHOOL_EXCEPTION_ENABLED")
            waitingExceptionEnabled = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_WAITING_EXCEPTION_ENABLED")
            odometerUnits = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_ODOMETER_UNITS")
            increment = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_INCREMENT")
            eldCompliant = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_ELD_COMPLIANT")
            ymEnabled = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_YM_ENABLED")
            pcEnabled = savedInstanceState.getBoolean("com.braneto.gooddeal.gps.EXTRA_PC_ENABLED")
            hosAlertType = savedInstanceState.getInt("com.braneto.gooddeal.gps.EXTRA_TYPE_HOS_ALERT")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the step fields under the same keys that onCreate reads back.
        outState.putString("com.braneto.gooddeal.gps.EXTRA_FIRST_NAME", firstName)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_LAST_NAME", lastName)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_DRIVER_ID", driverId)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_MOBILE_PHONE", mobilePhone)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_EMAIL", email)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_LICENSE_NUMBER", licenseNumber)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_LICENSE_STATE", licenseState)
        outState.putString("com.braneto.gooddeal.gps.EXTRA_PASSWORD", password)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_DOT_NUMBER", dotNumber)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_CYCLE_RULE", cycleRule)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_CARGO_TYPE", cargoType)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_RESTART", restart)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_REST_BREAK", restBreak)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_SHORT_HAUL_ENABLED", shortHaulEnabled)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_SCHOOL_EXCEPTION_ENABLED", schoolExceptionEnabled)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_WAITING_EXCEPTION_ENABLED", waitingExceptionEnabled)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_ODOMETER_UNITS", odometerUnits)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_INCREMENT", increment)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_ELD_COMPLIANT", eldCompliant)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_YM_ENABLED", ymEnabled)
        outState.putBoolean("com.braneto.gooddeal.gps.EXTRA_PC_ENABLED", pcEnabled)
        outState.putInt("com.braneto.gooddeal.gps.EXTRA_TYPE_HOS_ALERT", hosAlertType)

        super.onSaveInstanceState(outState)
    }

    /**
     * Called by CreateAccountGeneralFragment when its form is valid. The country goes to
     * pendingValue, which is sent as the license country.
     */
    override fun onGeneralInfoFilled(firstName: String, lastName: String, driverId: String, mobilePhone: String, email: String,
                                     licenseNumber: String, licenseState: String, country: String?, password: String) {
        // Overwrites any earlier values, so submitting the general step again replaces the whole
        // set, including a country that is now null.
        this.firstName = firstName
        this.lastName = lastName
        this.driverId = driverId
        this.mobilePhone = mobilePhone
        this.email = email
        this.licenseNumber = licenseNumber
        this.licenseState = licenseState
        this.pendingValue = country
        this.password = password
    }

    /**
     * Called by CreateAccountLogSettingsFragment with its log settings; yardMoveAlt is the
     * personal conveyance setting.
     */
    fun setEldDefaults(cycleRule: Int, cargoType: Int, restart: Int, restBreak: Int, shortHaul: Boolean,
                       schoolException: Boolean, waitingException: Boolean, odometerUnits: Int, logIncrement: Int,
                       eldCompliant: Boolean, yardMove: Boolean, yardMoveAlt: Boolean, typeHosAlert: Int) {
        // Plain copy of the arguments with no range checks, so any Int the caller passes ends up
        // in the body unchanged.
        this.cycleRule = cycleRule
        this.cargoType = cargoType
        this.restart = restart
        this.restBreak = restBreak
        this.shortHaulEnabled = shortHaul
        this.schoolExceptionEnabled = schoolException
        this.waitingExceptionEnabled = waitingException
        this.odometerUnits = odometerUnits
        this.increment = logIncrement
        this.eldCompliant = eldCompliant
        this.ymEnabled = yardMove
        this.pcEnabled = yardMoveAlt
        this.hosAlertType = typeHosAlert
    }

    /**
     * Builds createAccountBody from the fields of all three steps and the device's address and
     * OS; the log settings fragment posts it.
     */
    fun setHttpRequestResults(deviceIp: String?, deviceOs: String?) {
        // The body is a snapshot of the fields, so a later change to a field needs another call to
        // take effect. Null strings become "" except pendingValue, deviceIp and deviceOs, which
        // may stay null; for example, a null email gives "" while a null country stays null. Each
        // call replaces the previous body.
        createAccountBody = CreateAccountBody(
            firstName ?: "", lastName ?: "", driverId ?: "", email ?: "", mobilePhone ?: "",
            password ?: "", licenseNumber ?: "", licenseState ?: "", pendingValue, dotNumber,
            cycleRule, cargoType, restart, restBreak, hosAlertType, shortHaulEnabled,
            schoolExceptionEnabled, waitingExceptionEnabled, odometerUnits, increment, ymEnabled,
            pcEnabled, eldCompliant, deviceIp, deviceOs
        )
    }

    /**
     * super.onBackPressed pops the top back-stack entry, and finish() then closes the activity
     * anyway, so one back press ends the whole flow from any step.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    //endregion
}
