/*
 * Finds a carrier by DOT number during account creation and lets the user go on only once a DOT
 * number is known. A FindCarrierFinishedEvent, delivered as a sticky event, is turned by onEvent
 * into the carrier fields, the details panel and the visibility of the save menu item. The same
 * fields are kept across recreation through onSaveInstanceState and onViewCreated, and onResume
 * redraws them. Save hands dotNumber to the host and replaces this fragment with
 * CreateAccountLogSettingsFragment. The host is cast to CreateAccountActivity in several places,
 * so it must be that class.
 */
package app.belrovan

import androidx.fragment.app.Fragment as BaseFragment
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.CreateAccountBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.network.retrofit.results.FindCarrierResults
import com.braneto.gooddealgps.ui.activities.CreateAccountActivity
import com.bumptech.glide.d_2
import databinding.ActivityDiagnosticsBinding
import app.event2.FindCarrierFinishedEvent
import app.ui.listeners.ClickDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Arrays

class CreateAccountCarrierFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the binding!! uses are only valid while
     * the view exists.
     */
    var binding: ActivityDiagnosticsBinding? = null

    lateinit var appCompatActivity: AppCompatActivity
    /**
     * Set from the host activity in onAttach; the casts to CreateAccountActivity elsewhere read
     * createAccountBody and write dotNumber through it.
     */
    var carrierInfoListener: AccountCarrierInfoInterface? = null

    /**
     * Kept so onEvent and showCarrierNotFound can toggle the save action; null until
     * onCreateOptionsMenu runs.
     */
    var carrierMenuItem: MenuItem? = null

    var loadingDialog: AlertDialog? = null

    /**
     * Save refuses to move on while this is 0.
     */
    var dotNumber: Int = 0
    /**
     * These fields come from the last successful lookup or from restored state; a null or empty
     * value is treated as absent.
     */
    var carrierName: String? = null
    var carrierStreet: String? = null
    var carrierCity: String? = null
    var carrierState: String? = null
    var carrierZipCode: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val viewRoot = inflater.inflate(R.layout.fragment_create_account_carrier, container, false)
        // Id of the required child view that is looked up next; reported if it is missing
        var missingId = 2131296404
        // Each result is cast to a nullable view, and the first null ends the chain, so the
        // exception below names that view.
        val button = d_2.s(viewRoot, 2131296404) as Button?
        if (button != null) {
            missingId = 2131296555
            val editText = d_2.s(viewRoot, 2131296555) as EditText?
            if (editText != null) {
                missingId = 2131296669
                val detailsLayout = d_2.s(viewRoot, 2131296669) as LinearLayout?
                if (detailsLayout != null) {
                    missingId = 2131297047
                    val firstText = d_2.s(viewRoot, 2131297047) as TextView?
                    if (firstText != null) {
                        missingId = 2131297048
                        val secondText = d_2.s(viewRoot, 2131297048) as TextView?
                        if (secondText != null) {
                            missingId = 2131297051
                            val thirdText = d_2.s(viewRoot, 2131297051) as TextView?
                            if (thirdText != null) {
                                missingId = 2131297157
                                val fourthText = d_2.s(viewRoot, 2131297157) as TextView?
                                if (fourthText != null) {
                                    val rootLayout = viewRoot as LinearLayout
                                    binding = ActivityDiagnosticsBinding(
                                        rootLayout, button, editText, detailsLayout,
                                        firstText, secondText, thirdText, fourthText
                                    )
                                    return rootLayout
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = viewRoot.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface fails here with a clearer message
            // instead of at first use.
            carrierInfoListener = activity as AccountCarrierInfoInterface
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "CreateAccountCarrierFragment must implement AccountCarrierInfoInterface"
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        this.setHasOptionsMenu(true)

        appCompatActivity = activity as AppCompatActivity

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_settings, menu)

        carrierMenuItem = menu.findItem(R.id.menu_save)
        // With an existing account body save is always visible; otherwise only when a carrier name
        // is known. The elvis binds tighter than >, so a null name counts as length 0 and hides
        // it.
        carrierMenuItem!!.isVisible =
            if ((carrierInfoListener as CreateAccountActivity).createAccountBody == null) {
                carrierName?.length ?: 0 > 0
            } else {
                true
            }

    }

    // Registered while started, so the sticky FindCarrierFinishedEvent reaches onEvent.
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop stops delivery while stopped; a sticky event posted
        // meanwhile arrives on the next register.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        // Closing the dialog here keeps it from outliving the fragment's view.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }

        // Cleared so the destroyed view hierarchy is not held; any binding!! after this throws.
        binding = null

        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            android.R.id.home -> {
                // Up navigation returns to the previous back-stack entry.
                appCompatActivity.supportFragmentManager.popBackStack()
                return true
            }
            R.id.menu_save -> {
                // Only a known DOT number lets the flow go on; the number is passed to the host
                // before the next fragment replaces this one, and the back-stack entry lets Back
                // return here.
                if (dotNumber != 0) {
                    if (carrierInfoListener != null)
                        (carrierInfoListener as CreateAccountActivity).dotNumber = dotNumber

                    val fragmentManager: FragmentManager = appCompatActivity.supportFragmentManager
                    val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.addToBackStack(getString(R.string.loadLogs))
                    fragmentTransaction.replace(
                        R.id.content_container, CreateAccountLogSettingsFragment()
                    )
                    fragmentTransaction.commit()

                    return true
                } else {
                    val context = activity
                    val message = getString(R.string.find_carrier_by_dot_number)
                    if (context != null) {
                        val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
                        // Gravity is only applied below Android R.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // Returning true marks the item handled even though nothing moved on.
                    return true
                }
            }
        }
        return false

    }

    override fun onResume() {
        super.onResume()

        val createAccountBody: CreateAccountBody? =
            (carrierInfoListener as CreateAccountActivity).createAccountBody
        // An existing account body supplies the DOT number; otherwise the details are redrawn only
        // when both a number and a name are known.
        if (createAccountBody != null) {
            dotNumber = createAccountBody.usDotNumber
        } else if (dotNumber != 0 && carrierName?.length ?: 0 > 0) {
            refreshCarrierDetails()
        }

        if (appCompatActivity.supportActionBar != null)
            appCompatActivity.supportActionBar!!.title = getString(R.string.dot_select_title)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys must match those read in onViewCreated.
        outState.putInt("dot_number", dotNumber)
        outState.putString("carrier_name", carrierName)
        outState.putString("carrier_street", carrierStreet)
        outState.putString("carrier_city", carrierCity)
        outState.putString("carrier_state", carrierState)
        outState.putString("carrier_zip_code", carrierZipCode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        if (savedInstanceState != null) {
            dotNumber = savedInstanceState.getInt("dot_number")
            carrierName = savedInstanceState.getString("carrier_name")
            carrierStreet = savedInstanceState.getString("carrier_street")
            carrierCity = savedInstanceState.getString("carrier_city")
            carrierState = savedInstanceState.getString("carrier_state")
            carrierZipCode = savedInstanceState.getString("carrier_zip_code")

            // Details are redrawn only when a name was restored, so a failed or unfinished lookup
            // leaves the panel as inflated.
            if (carrierName?.length ?: 0 > 0)
                refreshCarrierDetails()

        }

        (binding!!.button as Button).setOnClickListener(
            ClickDispatcher(
                5,
                this
            )
        )

    }

    /**
     * Shows the details panel and hides the message, then writes the name and address. A view is
     * only written when there is text, so an absent field keeps what the view showed before. For
     * example, street "1 Main", city "Austin", state "TX" and zip "78701" pass the outer check and
     * reach the third branch, which fills the city line from R.string.s_s_s with city, state and
     * zip.
     */
    fun refreshCarrierDetails() {

        (binding!!.detailsLayout as LinearLayout).visibility = View.VISIBLE
        (binding!!.messageText as TextView).visibility = View.GONE

        if (carrierName?.length ?: 0 > 0)
            (binding!!.nameText as TextView).text = carrierName

        // The address is only shown when a zip code is present; a null part never counts as empty
        if ((carrierStreet?.length ?: 0 > 0 || carrierCity?.length ?: 0 > 0
                    || carrierState?.length ?: 0 > 0) && carrierZipCode?.length ?: 0 > 0
        ) {

            // The street is set only when non-empty; the branches below pick the city line from
            // which of city, state and zip have text.
            if (carrierStreet?.length ?: 0 > 0)
                (binding!!.streetText as TextView).text = carrierStreet
            // If no branch matches, the city line keeps its earlier text. For example, a null city
            // beside a state and zip matches none of them.
            if (carrierCity?.length ?: 0 > 0 && carrierState?.length == 0
                && carrierZipCode?.length == 0
            ) {
                (binding!!.cityStateZipText as TextView).text = carrierCity

            } else if (carrierCity?.length ?: 0 > 0 && carrierState?.length ?: 0 > 0
                && carrierZipCode?.length == 0
            ) {
                (binding!!.cityStateZipText as TextView).text = String.format(
                    getString(R.string.s_s), carrierCity,
                    carrierState
                )

            } else if (carrierCity?.length ?: 0 > 0 && carrierState?.length ?: 0 > 0
                && carrierZipCode?.length ?: 0 > 0
            ) {
                (binding!!.cityStateZipText as TextView).text = String.format(
                    getString(R.string.s_s_s), carrierCity,
                    carrierState, carrierZipCode
                )

            } else if (carrierCity?.length ?: 0 > 0 && carrierState?.length ?: 0 == 0
                && carrierZipCode?.length ?: 0 > 0
            ) {
                (binding!!.cityStateZipText as TextView).text = String.format(
                    getString(R.string.s_s),
                    carrierCity, carrierZipCode
                )

            } else if (carrierCity?.length == 0 && carrierState?.length ?: 0 > 0
                && carrierZipCode?.length ?: 0 > 0
            ) {
                (binding!!.cityStateZipText as TextView).text = String.format(
                    getString(R.string.s_s), carrierState,
                    carrierZipCode
                )

            } else if (carrierCity?.length == 0 && carrierState?.length ?: 0 > 0
                && carrierZipCode?.length ?: 0 > 0
            ) {
                (binding!!.cityStateZipText as TextView).text = carrierState

            } else if (carrierCity?.length == 0 && carrierState?.length == 0
                && carrierZipCode?.length ?: 0 > 0
            ) {
                (binding!!.cityStateZipText as TextView).text = carrierZipCode

            }
        } else {
            (binding!!.streetText as TextView).text = getString(R.string.no_address)
        }

    }

    /**
     * Hides the details, shows the DOT number typed into editText in the message, and hides save.
     * Hiding save is skipped if the options menu has not been created yet.
     */
    fun showCarrierNotFound() {

        (binding!!.detailsLayout as LinearLayout).visibility = View.GONE
        (binding!!.messageText as TextView).visibility = View.VISIBLE
        (binding!!.messageText as TextView).text = String.format(
            getString(R.string.no_carrier_found_with_dot),
            (binding!!.editText as EditText).text.toString()
        )

        carrierMenuItem?.isVisible = false

    }

    /**
     * Sticky so a result posted while this fragment was not registered still arrives when onStart
     * registers it; removeStickyEvent at the end keeps it from being handled again on the next
     * start.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: FindCarrierFinishedEvent) {

        // The loading dialog is closed whatever the outcome.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }

        val result: FindCarrierResults? = event.result
        // Success needs a result, status 200 and isSuccess together; the save item is then shown
        // if the menu already exists.
        if (result != null && result.getStatusCode() == 200 && result.isSuccess()) {
            carrierName = result.carrierName
            carrierStreet = result.street
            carrierCity = result.city
            carrierState = result.state
            carrierZipCode = result.zipCode

            refreshCarrierDetails()

            if (carrierMenuItem != null)
                carrierMenuItem!!.isVisible = true

        } else {
            // Every failure path, whether a 404 with error 1, error -1 or anything else, ends in
            // showCarrierNotFound.
            val errorResult: BaseResults? = event.errorResult
            if (errorResult != null && errorResult.getStatusCode() == 404
                && errorResult.getError() == 1
            ) {
                showCarrierNotFound()

            } else if (errorResult != null && errorResult.getError() == -1) {
                showCarrierNotFound()

            } else {
                showCarrierNotFound()
            }
        }

        EventBus.getDefault().removeStickyEvent(event)

    }

}
