package com.braneto.gooddealgps.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.belrovan.AccountCarrierInfoInterface
import app.belrovan.AccountGeneralInfoInterface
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
     * These fields hold the flow's state while the user moves between steps. A new field survives
     * recreation only if it is also written in onSaveInstanceState and read back in onCreate under
     * the same key.
     */
    public var firstName: String? = null
    public var lastName: String? = null
    public var driverId: String? = null
    public var mobilePhone: String? = null
    public var email: String? = null
    public var licenseNumber: String? = null
    public var licenseState: String? = null
    public var pendingValue: String? = null

    public var password: String? = null

    /**
     * Zero is both the starting value and what getInt returns for a missing key, so a restored 0
     * can't be told apart from a value never set.
     */
    public var dotNumber: Int = 0
    public var increment: Int = 0

    public var cycleRule: Int = 0
    public var cargoType: Int = 0
    public var restart: Int = 0
    public var restBreak: Int = 0
    public var odometerUnits: Int = 0
    public var hosAlertType: Int = 0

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
        setContentView(R.layout.activity_simple_fragment_support)

        // CreateAccountGeneralFragment is started only on first creation. After recreation the
        // fragment manager restores its own fragments, so starting the flow again here would stack
        // a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().also {
                it.addToBackStack(getString(R.string.create_account_title))
                it.i(CreateAccountGeneralFragment())
                it.commit()
            }
        } else {
            // Each key here must match the key used in onSaveInstanceState exactly. A missing key
            // gives null for strings, 0 for ints and false for booleans.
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

    /**
     * This mirrors the restore block in onCreate key for key. Adding or renaming a key on one side
     * only silently drops that value on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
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

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    //endregion
}
