/*
 * Collects a new account holder's name, driver ID, phone, email, driver licence and password on an
 * account-creation screen and hands them to the host activity. The host must be an
 * AppCompatActivity that implements AccountGeneralInfoInterface, since onCreate and onAttach cast
 * it and keep the results. onViewCreated fills the email suggestions and the country and state
 * spinners, and attaches listeners that receive this fragment. The fields licenseState,
 * selectedStateIndex and selectedCountry hold the licence choice. The save menu item checks the
 * fields in form order and stops at the first failure; if all pass, it calls onGeneralInfoFilled
 * and replaces the content with CreateAccountCarrierFragment.
 */
package app.belrovan

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import app.solretix.StateArrayAdapter
import app.event2.IntIdEvent
import app.registration.net.RealmHelper
import androidx.core.content.ContextCompat as ColorUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.CreateAccountActivity
import com.bumptech.glide.d_2
import databinding.AddressFormBinding
import org.greenrobot.eventbus.EventBus
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper

class CreateAccountGeneralFragment : Fragment() {
    /**
     * Set to the USA string in onViewCreated and passed to the listener on save, so a save before
     * the view exists would throw on this lateinit.
     */
    lateinit var driverLicenseCountry: String
    /**
     * Empty until something assigns it; while selectedCountry is 1, an empty value blocks saving.
     */
    var licenseState: String = ""
    /**
     * Starts at 50, the same position onViewCreated selects in the state spinner; with country 1
     * the save check treats 50 as no state chosen.
     */
    var selectedStateIndex: Int = 50

    lateinit var itemsUsaStates: Array<String>
    lateinit var itemsCanadaStates: Array<String>
    lateinit var itemsCountries: Array<String>
    lateinit var adapterUSA: StateArrayAdapter
    lateinit var adapterCanada: StateArrayAdapter
    /**
     * The save check only distinguishes 1 and 2: 1 requires a state other than index 50 plus a
     * non-empty licenseState, 2 only rejects index 13.
     */
    var selectedCountry: Int = 1

    /**
     * Assigned in onAttach from the host activity; onResume also casts it to CreateAccountActivity
     * with !!, so a null or other host throws there.
     */
    var listener: AccountGeneralInfoInterface? = null

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below relies on being
     * called inside that window.
     */
    var binding: AddressFormBinding? = null

    /**
     * Kept after the menu is built; it starts visible only if the terms box is already checked.
     */
    var saveMenuItem: MenuItem? = null

    lateinit var appCompatActivity: AppCompatActivity

    override fun onResume() {
        super.onResume()

        // Falls back to 0 when either createAccountBody or usDotNumber is null, and 0 suppresses
        // the event below.
        val usDotNumber = (listener!! as CreateAccountActivity).createAccountBody?.usDotNumber ?: 0
        if (usDotNumber != 0) {
            EventBus.getDefault().post(IntIdEvent(usDotNumber))
        }

        val compatActivity = appCompatActivity
        // Runs on every resume, so the title comes back after returning from the next fragment
        // through the back stack.
        compatActivity.supportActionBar?.title = getString(R.string.page_header_create_organization_details)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without this the framework would not call onCreateOptionsMenu, and the save action would
        // never appear.
        setHasOptionsMenu(true)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        appCompatActivity = activity as AppCompatActivity
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_create_account_general, menu)
        saveMenuItem = menu.findItem(R.id.action_save_account_general)
        // Uses binding!!, so the menu must be built after onCreateView has set the binding.
        saveMenuItem?.isVisible = this.binding!!.accountGeneralTerms.isChecked
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // All old errors are cleared first, so after a save attempt at most one field shows an
        // error: the first one that fails.
        this.binding!!.etFirstName.error = null
        this.binding!!.accountGeneralLastName.error = null
        this.binding!!.accountGeneralDriverId.error = null
        this.binding!!.accountGeneralPhone.error = null
        this.binding!!.accountGeneralEmail.error = null
        this.binding!!.accountGeneralLicenseNumber.error = null
        this.binding!!.accountGeneralPassword.error = null
        this.binding!!.accountGeneralConfirmPassword.error = null

        if (id == android.R.id.home) {
            // Up navigation closes the whole activity instead of popping a fragment.
            appCompatActivity.finish()
            return true
        }

        if (id == R.id.action_save_account_general) {

            if (RealmHelper.textLength(this.binding!!.etFirstName) == 0) {
                this.binding!!.etFirstName.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.etFirstName.requestFocus()
                return true
            }

            // The empty case is caught above, so this only catches a single character: "A" gives
            // 1, which is under 2 and is rejected with the min-2 message.
            if (RealmHelper.textLength(this.binding!!.etFirstName) < 2) {
                this.binding!!.etFirstName.error = getString(R.string.validation_name_min_2_chars)
                this.binding!!.etFirstName.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralLastName) == 0) {
                this.binding!!.accountGeneralLastName.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralLastName.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralLastName) < 2) {
                this.binding!!.accountGeneralLastName.error = getString(R.string.validation_last_name_min_2_chars)
                this.binding!!.accountGeneralLastName.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralDriverId) == 0) {
                this.binding!!.accountGeneralDriverId.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralDriverId.requestFocus()
                return true
            }

            // Driver IDs of 1 to 3 characters land here; for example "123" is rejected and "1234"
            // passes.
            if (RealmHelper.textLength(this.binding!!.accountGeneralDriverId) < 4) {
                this.binding!!.accountGeneralDriverId.error = getString(R.string.validation_driver_id_min_4_digits)
                this.binding!!.accountGeneralDriverId.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralPhone) == 0) {
                this.binding!!.accountGeneralPhone.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralPhone.requestFocus()
                return true
            }

            if (this.binding!!.accountGeneralEmail.text.toString().isEmpty()) {
                this.binding!!.accountGeneralEmail.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralEmail.requestFocus()
                return true
            }

            // The empty check comes first so an empty field gets the generic message; anything
            // else must match the whole Patterns.EMAIL_ADDRESS expression.
            if (!Patterns.EMAIL_ADDRESS.matcher(this.binding!!.accountGeneralEmail.text.toString()).matches()) {
                this.binding!!.accountGeneralEmail.error = getString(R.string.validation_wrong_email)
                this.binding!!.accountGeneralEmail.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralLicenseNumber) == 0) {
                this.binding!!.accountGeneralLicenseNumber.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralLicenseNumber.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralLicenseNumber) == 0) {
                this.binding!!.accountGeneralLicenseNumber.error = getString(R.string.validation_license_empty_value)
                this.binding!!.accountGeneralLicenseNumber.requestFocus()
                return true
            }

            // A snackbar is used here because a spinner has no error text like the text fields.
            if (selectedCountry == 1 && (selectedStateIndex == 50 || licenseState.isEmpty())) {
                val snackBar = SnackbarHelper.make(this.binding!!.layoutMain, getString(R.string.select_driver_license_state), 0)
                val snackBarView = snackBar.view
                // The cast assumes layoutMain lays its children out with CoordinatorLayout
                // parameters and throws otherwise; TOP with FILL_HORIZONTAL pins the bar across
                // the top edge.
                val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                snackBarView.layoutParams = params
                snackBarView.setBackgroundColor(ColorUtils.getColor(appCompatActivity, R.color.colorError))
                val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                snackBar.show()
                return true
            }

            if (selectedCountry == 2 && selectedStateIndex == 13) {
                val snackBar = SnackbarHelper.make(this.binding!!.layoutMain, getString(R.string.select_driver_license_state), 0)
                val snackBarView = snackBar.view
                val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                snackBarView.layoutParams = params
                snackBarView.setBackgroundColor(ColorUtils.getColor(appCompatActivity, R.color.colorError))
                val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                snackBar.show()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralPassword) == 0) {
                this.binding!!.accountGeneralPassword.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralPassword.requestFocus()
                return true
            }

            // For example a 5-character password gets the min-6 error and 6 characters pass.
            if (RealmHelper.textLength(this.binding!!.accountGeneralPassword) < 6) {
                this.binding!!.accountGeneralPassword.error = getString(R.string.passwords_min_6)
                this.binding!!.accountGeneralPassword.requestFocus()
                return true
            }

            if (RealmHelper.textLength(this.binding!!.accountGeneralConfirmPassword) == 0) {
                this.binding!!.accountGeneralConfirmPassword.error = getString(R.string.validation_field_cant_be_empty)
                this.binding!!.accountGeneralConfirmPassword.requestFocus()
                return true
            }

            // Compared as plain strings, so case and trailing spaces count; on a mismatch both
            // fields are emptied and the user retypes both.
            if (this.binding!!.accountGeneralPassword.text.toString() != this.binding!!.accountGeneralConfirmPassword.text.toString()) {
                this.binding!!.accountGeneralPassword.error = getString(R.string.validation_password_not_match)
                this.binding!!.accountGeneralPassword.setText("")
                this.binding!!.accountGeneralConfirmPassword.setText("")
                this.binding!!.accountGeneralPassword.requestFocus()
                return true
            }

            val firstName = this.binding!!.etFirstName.text.toString()
            val lastName = this.binding!!.accountGeneralLastName.text.toString()
            val driverId = this.binding!!.accountGeneralDriverId.text.toString()
            val phone = this.binding!!.accountGeneralPhone.text.toString()
            val email = this.binding!!.accountGeneralEmail.text.toString()
            val licenseNumber = this.binding!!.accountGeneralLicenseNumber.text.toString()
            val password = this.binding!!.accountGeneralPassword.text.toString()
            // licenseState and driverLicenseCountry come from fields rather than views, so they
            // carry whatever was last stored in them.
            listener?.onGeneralInfoFilled(firstName, lastName, driverId, phone, email, licenseNumber, licenseState, driverLicenseCountry, password)

            val fragmentManager = appCompatActivity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // Adding to the back stack lets Back return to this form rather than leaving the
            // activity.
            transaction.addToBackStack(getString(R.string.fragment_back_stack_account_details))
            val fragment: Fragment = CreateAccountCarrierFragment()
            val bundle = Bundle()
            // The next fragment gets selectedStateIndex under EXTRA_STATE in its arguments.
            bundle.putInt(EXTRA_STATE, selectedStateIndex)
            fragment.arguments = bundle
            transaction.replace(R.id.content_container, fragment)
            transaction.commit()

            return true
        }

        // Returning false for other items lets the activity or other fragments handle them.
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.create_account_general_info_fragment, container, false)
        this.binding = AddressFormBinding.bind(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every later binding!! access throws until the view is inflated again and onCreateView sets the
        // binding.
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Adding data to autocomplete field: email.
        val deviceEmails = d_2.z(appCompatActivity)
        if (deviceEmails != null) {
            // The suggestions from d_2.z feed the email field's dropdown; when it returns null the
            // field gets no adapter.
            val emailsAdapter = ArrayAdapter<String>(appCompatActivity, android.R.layout.simple_spinner_dropdown_item, deviceEmails)
            this.binding!!.accountGeneralEmail.setAdapter(emailsAdapter)
        }

        driverLicenseCountry = getString(R.string.usa)

        itemsUsaStates = resources.getStringArray(R.array.usa_states)
        itemsCanadaStates = resources.getStringArray(R.array.canada_states)
        itemsCountries = arrayOf(getString(R.string.usa), getString(R.string.canada))

        // The third argument is 1 for the USA list and 2 for the Canada list, the same numbers the
        // save check compares selectedCountry against.
        adapterUSA = StateArrayAdapter(appCompatActivity, itemsUsaStates, 1)
        adapterCanada = StateArrayAdapter(appCompatActivity, itemsCanadaStates, 2)

        val countriesAdapter = ArrayAdapter<String>(appCompatActivity, R.layout.spinner_item, R.id.spinner_item, itemsCountries)
        countriesAdapter.setDropDownViewResource(R.layout.spinner_item)
        this.binding!!.accountGeneralCountry.adapter = countriesAdapter
        this.binding!!.accountGeneralState.adapter = adapterUSA
        // Passing false selects position 50 without animating; the USA adapter is the one
        // installed here, matching the initial selectedCountry of 1.
        this.binding!!.accountGeneralState.setSelection(50, false)

        d_2.u(appCompatActivity, this.binding!!.etFirstName)

        // Formats digits as a US phone number while the user types, whichever country is chosen.
        val tw = PhoneNumberFormattingTextWatcher("US")
        this.binding!!.accountGeneralPhone.addTextChangedListener(tw)
        // 0 - state spinner, 1 - country spinner
        this.binding!!.accountGeneralState.onItemSelectedListener = CountrySpinnerListener(this, 0)
        this.binding!!.accountGeneralCountry.onItemSelectedListener = CountrySpinnerListener(this, 1)

        // The terms checkbox and both links get this fragment plus an index; 0 and 1 tell the
        // terms and privacy link handlers apart.
        this.binding!!.accountGeneralTerms.setOnCheckedChangeListener(CheckChangeListener(0, this))
        this.binding!!.accountGeneralTermsLink.setOnClickListener(LegalLinkClickListener(this, 0))
        this.binding!!.accountGeneralPrivacyLink.setOnClickListener(LegalLinkClickListener(this, 1))
    }

    /**
     * Interface that must be implemented by the hosting Activity.
     */
    interface AccountGeneralInfoInterface {

        /**
         * Called once per save that passes every check, before the fragment switches to the
         * carrier screen; country is nullable in the signature though this fragment always passes
         * a set string.
         */
        fun onGeneralInfoFilled(firstName: String, lastName: String, driverId: String, mobilePhone: String, email: String,
                                licenseNumber: String, licenseState: String, country: String?, password: String)
    }

    /**
     * Getting listener, and set it here for future processing.
     * Processing custom exception if needed.
     */
    override fun onAttach(context: Context) {
        // This uses activity rather than the passed context, and any cast failure is rethrown as a
        // new ClassCastException with this fragment's message.
        super.onAttach(context)
        try {
            listener = activity as AccountGeneralInfoInterface
        } catch (castException: ClassCastException) {
            throw ClassCastException("CreateAccountGeneralFragment must implement CreateAccountGeneralFragment")
        }
    }

    companion object {
        /**
         * Key under which the save step stores selectedStateIndex in the next fragment's
         * arguments.
         */
        const val EXTRA_STATE = "com.braneto.gooddeal.gps.EXTRA_STATE"
    }
}
