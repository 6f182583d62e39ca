/*
 * Shows a form of radio groups, checkboxes and a spinner for account log settings, keeps each
 * choice in a mutable field, and sends those fields to the host activity when the save menu item
 * is tapped. updateFormVisibility shows or hides controls from the current cycleRule and
 * cargoType, and resets each hidden control's field to a fixed value. Saving calls setEldDefaults
 * and setHttpRequestResults on the host CreateAccountActivity, posts its createAccountBody on
 * EventBus and shows a blocking progress dialog. onEvent later receives
 * CreateAccountFinishedEvent, closes that dialog, shows a toast and moves to login, back, or
 * nowhere. The lifecycle order matters: onAttach sets listener, onCreate sets appCompatActivity,
 * onCreateView creates the binding, onViewCreated writes defaults, onStart subscribes, and
 * onResume restores values from the host's createAccountBody.
 */
package app.belrovan

import androidx.fragment.app.Fragment as BaseFragment
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.binding.CreateAccountLogSettingsBinding
import app.dialogs2.DeviceIdUtils
import app.event2.CreateAccountFinishedEvent
import app.ui.listeners.SpinnerSelectionListener
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.braneto.gooddealgps.ui.activities.CreateAccountActivity
import com.braneto.gooddealgps.ui.activities.LoginActivity
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CreateAccountLogSettingsFragment : BaseFragment() {

    /**
     * Backing view binding, non-null only from onCreateView until onDestroyView clears it.
     */
    var _binding: CreateAccountLogSettingsBinding? = null
    /**
     * The non-null assertion throws NullPointerException if a view is touched before onCreateView
     * or after onDestroyView.
     */
    val binding get() = _binding!!

    /**
     * Set in onCreate and used as the Context for toasts, adapters, dialogs and intents, so it
     * must not be read before onCreate.
     */
    lateinit var appCompatActivity: AppCompatActivity

    /**
     * Form state mirrored from the controls; the integer fields hold the option codes that this
     * class writes and sends, and onViewCreated overwrites these initial values.
     */
    var logIncrement = 0
    var cycleRule = 0
    var cargoType = 0
    var restart = 0
    var shortHaulException = false
    var waitingTimeException = false
    var yardMoveEnabled = false
    var yardMoveEnabledAlt = false
    var schoolException = false
    var eldCompliant = true
    var odometerUnits = 0
    var typeHosAlert = 0
    /**
     * Blocking progress dialog created on save and dismissed in onEvent once the account result
     * arrives.
     */
    var savingDialog: AlertDialog? = null
    /**
     * Host activity set in onAttach; every use casts it to CreateAccountActivity, so the host must
     * be that activity and not just any AccountLogSettingsInterface.
     */
    var listener: AccountLogSettingsInterface? = null
    var restBreak = 0

    /** Cycle rules 3 to 7 clear cargoType to 0; it is recovered from whichever cargo button is still checked. */
    private fun restoreCargoType() {
        // Runs only when cargoType is 0; if no cargo button is checked either, cargoType stays 0
        // and none of the cargo branches in updateFormVisibility run.
        if (cargoType == 0) {
            if (binding.cargoType2Button.isChecked) {
                cargoType = 2
            } else if (binding.cargoType1Button.isChecked) {
                cargoType = 1
            } else if (binding.cargoType3Button.isChecked) {
                cargoType = 3
            }
        }
    }

    /**
     * Reads cycleRule and cargoType, so callers must update those fields first; each hidden
     * control has its field forced to a fixed value (false, or 2 for restBreak and restart) so the
     * values sent on save match what is shown. The rule blocks are separate ifs but test disjoint
     * values, so at most one runs, and a cycleRule outside 1 to 10 changes nothing.
     */
    fun updateFormVisibility() {
        // Field visibility

        if (cycleRule == 1 || cycleRule == 2) {
            binding.schoolExceptionCheckBox.visibility = View.GONE
            schoolException = false

            binding.restBreakCheckBox.visibility = View.VISIBLE

            binding.cargoTypeGroup.visibility = View.VISIBLE

            binding.shortHaulCheckBox.visibility = View.VISIBLE

            binding.restartGroup.visibility = View.VISIBLE

            // After rules 3 to 7 have set cargoType to 0, this recovers it from the still-checked
            // button before the cargo branches below test it.
            restoreCargoType()

            // isShown is true only when the group and all its ancestors are visible and attached
            // to a window, so this block re-applies the check for cargoType only while the form is
            // not on screen.
            if (!binding.cargoTypeGroup.isShown) {
                binding.cargoTypeGroup.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.cargoType2Button.isChecked = true
                } else if (cargoType == 1) {
                    binding.cargoType1Button.isChecked = true
                } else if (cargoType == 3) {
                    binding.cargoType3Button.isChecked = true
                }
            }

            // Example: cycleRule 2 with cargoType 2 hides rest break, short haul, waiting time and
            // restart, leaving restBreak 2, restart 2 and both exception flags false.
            if (cargoType == 2) {
                binding.cargoType2Button.isChecked = true

                binding.restBreakCheckBox.visibility = View.GONE
                restBreak = 2

                binding.shortHaulCheckBox.visibility = View.GONE
                shortHaulException = false

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.restartGroup.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.cargoType1Button.isChecked = true

                binding.restBreakCheckBox.visibility = View.VISIBLE
                restBreak = if (binding.restBreakCheckBox.isChecked) 1 else 2

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.shortHaulCheckBox.visibility = View.VISIBLE
                shortHaulException = binding.shortHaulCheckBox.isChecked

                binding.restartGroup.visibility = View.VISIBLE
                // If neither restart button is checked, restart2Button is checked and 2 is used,
                // so a visible restart group never leaves restart unset.
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            } else if (cargoType == 3) {
                binding.cargoType3Button.isChecked = true

                binding.restBreakCheckBox.visibility = View.VISIBLE
                restBreak = if (binding.restBreakCheckBox.isChecked) 1 else 2

                binding.shortHaulCheckBox.visibility = View.VISIBLE
                shortHaulException = binding.shortHaulCheckBox.isChecked

                binding.waitingTimeCheckBox.visibility = View.VISIBLE
                waitingTimeException = binding.waitingTimeCheckBox.isChecked

                binding.restartGroup.visibility = View.VISIBLE
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            }
        }

        // Rule 10 always hides rest break and short haul, but the school exception box can be
        // shown, and only for cargo type 2.
        if (cycleRule == 10) {
            restoreCargoType()
            if (!binding.cargoTypeGroup.isShown) {
                binding.cargoTypeGroup.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.cargoType2Button.isChecked = true
                } else if (cargoType == 1) {
                    binding.cargoType1Button.isChecked = true
                } else if (cargoType == 3) {
                    binding.cargoType3Button.isChecked = true
                }
            }

            binding.restBreakCheckBox.visibility = View.GONE
            restBreak = 2

            binding.shortHaulCheckBox.visibility = View.GONE
            shortHaulException = false

            // Example: cycleRule 10 with cargoType 2 shows the school box and reads its state,
            // while restart is hidden and fixed at 2.
            if (cargoType == 2) {
                binding.cargoType2Button.isChecked = true

                binding.schoolExceptionCheckBox.visibility = View.VISIBLE
                schoolException = binding.schoolExceptionCheckBox.isChecked

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.restartGroup.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.cargoType1Button.isChecked = true

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.schoolExceptionCheckBox.visibility = View.GONE
                schoolException = false

                binding.restartGroup.visibility = View.VISIBLE
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            } else if (cargoType == 3) {
                binding.cargoType3Button.isChecked = true

                binding.waitingTimeCheckBox.visibility = View.VISIBLE
                waitingTimeException = binding.waitingTimeCheckBox.isChecked

                binding.schoolExceptionCheckBox.visibility = View.GONE
                schoolException = false

                binding.restartGroup.visibility = View.VISIBLE
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            }
        }

        // Rules 3 to 6 hide every optional control and clear cargoType to 0; restart comes from
        // the rule, for example cycleRule 5 gives restart 3 and cycleRule 6 gives restart 4.
        if (cycleRule == 3 || cycleRule == 4 || cycleRule == 5 || cycleRule == 6) {
            binding.restBreakCheckBox.visibility = View.GONE
            restBreak = 2

            binding.schoolExceptionCheckBox.visibility = View.GONE
            schoolException = false

            binding.cargoTypeGroup.visibility = View.GONE
            cargoType = 0

            binding.shortHaulCheckBox.visibility = View.GONE
            shortHaulException = false

            binding.restartGroup.visibility = View.GONE
            restart = if (cycleRule == 3 || cycleRule == 5) 3 else if (cycleRule == 4 || cycleRule == 6) 4 else restart

            binding.waitingTimeCheckBox.visibility = View.GONE
            waitingTimeException = false
        }

        // Rule 7 also clears cargoType and hides the cargo group, but keeps the restart group
        // visible and reads restart from its buttons.
        if (cycleRule == 7) {
            binding.restBreakCheckBox.visibility = View.GONE
            restBreak = 2

            binding.schoolExceptionCheckBox.visibility = View.GONE
            schoolException = false

            binding.cargoTypeGroup.visibility = View.GONE
            cargoType = 0

            binding.shortHaulCheckBox.visibility = View.GONE
            shortHaulException = false

            binding.waitingTimeCheckBox.visibility = View.GONE
            waitingTimeException = false

            binding.restartGroup.visibility = View.VISIBLE
            restart =
                if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                    binding.restart2Button.isChecked = true
                    2
                }
        }

        // Unlike rules 1, 2 and 10, this block does not call restoreCargoType, so when cargoType
        // is 0 the group is made visible with no button checked and none of the branches below
        // run.
        if (cycleRule == 8 || cycleRule == 9) {
            binding.schoolExceptionCheckBox.visibility = View.GONE
            schoolException = false

            binding.restBreakCheckBox.visibility = View.GONE
            restBreak = 2

            binding.shortHaulCheckBox.visibility = View.GONE
            shortHaulException = false

            if (!binding.cargoTypeGroup.isShown) {
                binding.cargoTypeGroup.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.cargoType2Button.isChecked = true
                } else if (cargoType == 1) {
                    binding.cargoType1Button.isChecked = true
                } else if (cargoType == 3) {
                    binding.cargoType3Button.isChecked = true
                }
            }

            if (cargoType == 2) {
                binding.cargoType2Button.isChecked = true

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.restartGroup.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.cargoType1Button.isChecked = true

                binding.waitingTimeCheckBox.visibility = View.GONE
                waitingTimeException = false

                binding.restartGroup.visibility = View.VISIBLE
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            } else if (cargoType == 3) {
                binding.cargoType3Button.isChecked = true

                binding.waitingTimeCheckBox.visibility = View.VISIBLE
                waitingTimeException = binding.waitingTimeCheckBox.isChecked

                binding.restartGroup.visibility = View.VISIBLE
                restart =
                    if (binding.restart1Button.isChecked) 1 else if (binding.restart2Button.isChecked) 2 else {
                        binding.restart2Button.isChecked = true
                        2
                    }
            }
        }
    }

    /**
     * Subscribed to CreateAccountFinishedEvent only between onStart and onStop; the dialog shown
     * on save is closed first, whatever the result.
     */
    @Subscribe
    fun onEvent(event: CreateAccountFinishedEvent) {
        if (savingDialog != null && savingDialog!!.isShowing) {
            savingDialog!!.dismiss()
        }
        val results: BaseResults? = event.result
        // Success needs both a non-null result with status 200 and isSuccess; anything else falls
        // through to errorResult.
        if (results != null && results.statusCode == 200 && results.isSuccess) {

            val message = getString(R.string.error_no_approved)
            val toast = Toast.makeText(appCompatActivity, message, 1)

            // From API level 30, setGravity has no effect on text toasts, so each gravity call is
            // limited to older releases.
            if (Build.VERSION.SDK_INT < 30) {
                toast.setGravity(16, 0, 0)
            }
            toast.show()
            startActivity(Intent(appCompatActivity, LoginActivity::class.java))
        } else {
            val errorResults: BaseResults? = event.errorResult
            // Error codes 1, 2, 3 and 7 with status 404 each show their own message and pop the
            // back stack twice, returning the user two screens back so the rejected field can be
            // changed.
            if (errorResults != null && errorResults.statusCode == 404 && errorResults.error == 1) {
                val message = getString(R.string.error_email_already_in_use)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                appCompatActivity.supportFragmentManager.popBackStack()
                appCompatActivity.supportFragmentManager.popBackStack()
            } else if (errorResults != null && errorResults.statusCode == 404 && errorResults.error == 2) {
                val message = getString(R.string.error_driver_id_already_in_use)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                appCompatActivity.supportFragmentManager.popBackStack()
                appCompatActivity.supportFragmentManager.popBackStack()
            } else if (errorResults != null && errorResults.statusCode == 404 && errorResults.error == 3) {
                val message = getString(R.string.error_license_number_already_in_use)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                appCompatActivity.supportFragmentManager.popBackStack()
                appCompatActivity.supportFragmentManager.popBackStack()
            } else if (errorResults!!.statusCode == 404 && errorResults.error == 4) {
                val message = getString(R.string.error_no_approved)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                // Code 4 handles the response like a success: it shows the same message and opens
                // LoginActivity.
                startActivity(Intent(appCompatActivity, LoginActivity::class.java))
            } else if (errorResults.statusCode == 404 && errorResults.error == 7) {
                val message = getString(R.string.error_company_not_found)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                appCompatActivity.supportFragmentManager.popBackStack()
                appCompatActivity.supportFragmentManager.popBackStack()
            } else if (errorResults.error == -1) {
                val message = getString(R.string.error_fail_to_save_data)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_SHORT)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else {
                val message = getString(R.string.error_server_error)
                val toast = Toast.makeText(appCompatActivity, message, Toast.LENGTH_SHORT)
                if (Build.VERSION.SDK_INT < 30) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            }
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Fresh defaults for a new form; onResume, which runs after this, replaces them when the
        // host already holds a createAccountBody.
        this.logIncrement = 15
        this.eldCompliant = true
        this.cycleRule = 2
        this.cargoType = 1
        this.restart = 2
        this.restBreak = 1
        this.shortHaulException = false
        this.waitingTimeException = false
        this.schoolException = false
        this.odometerUnits = 1
        this.typeHosAlert = 3

        // The three exception flags are passed as literal false and the last argument as the
        // literal 3, matching the defaults just set.
        if (this.listener != null) {
            (this.listener as CreateAccountActivity).setEldDefaults(cycleRule, cargoType, restart, restBreak,
                false, false, false, odometerUnits, logIncrement, eldCompliant, yardMoveEnabled, yardMoveEnabledAlt, 3)
        }

        // Set up cycle rule spinner
        val tcsTypes = resources.getStringArray(R.array.cycle_rules)
        // The spinner entries come from the cycle_rules array, so its order must match the
        // cycleRule-to-index mapping used here and in onResume.
        val dataAdapter = ArrayAdapter(appCompatActivity, R.layout.support_simple_spinner_dropdown_item, tcsTypes)
        binding!!.cycleRuleSpinner.adapter = dataAdapter

        // Example: the default cycleRule 2 selects index 1, the second entry of cycle_rules.
        val tcsType = (cycleRule - 1)

        // Spinner index uses 0-based counting
        binding!!.cycleRuleSpinner.setSelection(tcsType)

        // Each radio group gets its own RadioCheckListener tagged with a distinct integer from 0
        // to 5, and the spinner gets a SpinnerSelectionListener tagged 2.
        binding!!.odometerUnitsGroup.setOnCheckedChangeListener(RadioCheckListener(this, 0))
        binding!!.logIncrementGroup.setOnCheckedChangeListener(RadioCheckListener(this, 2))
        binding!!.eldCompliantGroup.setOnCheckedChangeListener(RadioCheckListener(this, 3))
        val spinnerListener = SpinnerSelectionListener(2, this)
        binding!!.cycleRuleSpinner.onItemSelectedListener = spinnerListener
        binding!!.cargoTypeGroup.setOnCheckedChangeListener(RadioCheckListener(this, 4))
        binding!!.restartGroup.setOnCheckedChangeListener(RadioCheckListener(this, 5))

        // Each checkbox gets a SettingToggleListener tagged with a distinct integer from 0 to 5;
        // the radio-group and checkbox tags are separate sets, so the same number can appear in
        // both.
        binding!!.restBreakCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 3))
        binding!!.shortHaulCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 4))
        binding!!.schoolExceptionCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 5))
        binding!!.waitingTimeCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 0))
        binding!!.yardMoveCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 1))
        binding!!.yardMoveAltCheckBox.setOnCheckedChangeListener(SettingToggleListener(this, 2))
        binding!!.hosAlertGroup.setOnCheckedChangeListener(RadioCheckListener(this, 1))
    }

    /**
     * Returns true for the two items it handles and false for others, so the rest of the menu
     * handling still sees unknown items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                appCompatActivity.supportFragmentManager.popBackStack()
                true
            }

            R.id.create_account_menu_item_save -> {
                // When d_2.L returns false, d_2.z0 is given the network-unavailable string, and
                // nothing is sent and no dialog is shown.
                if (!d_2.L(appCompatActivity)) {
                    d_2.z0(appCompatActivity, getString(R.string.error_network_not_available))
                } else {
                    // Pushes the current field values, not the view states, so they must already
                    // have been updated by the listeners or by updateFormVisibility.
                    if (this.listener != null) {
                        (this.listener as CreateAccountActivity).setEldDefaults(
                            cycleRule,
                            cargoType,
                            restart,
                            restBreak,
                            shortHaulException,
                            schoolException,
                            waitingTimeException,
                            odometerUnits,
                            logIncrement,
                            eldCompliant,
                            yardMoveEnabled,
                            yardMoveEnabledAlt,
                            typeHosAlert
                        )
                    }

                    // The second argument is the release string with a fixed prefix, for example
                    // "Android v. 13" on a device running release 13.
                    if (this.listener != null) {
                        (this.listener as CreateAccountActivity).setHttpRequestResults(
                            DeviceIdUtils.getDeviceId(),
                            "Android v. " + Build.VERSION.RELEASE
                        )
                        // The request body is posted on EventBus; its CreateAccountFinishedEvent
                        // result comes back later through onEvent.
                        EventBus.getDefault().post((this.listener as CreateAccountActivity).createAccountBody)
                    }
                    // The dialog is not cancelable, so it stays until onEvent dismisses it; if
                    // that event never arrives while subscribed, the dialog stays open.
                    val builder = AlertDialog.Builder(appCompatActivity)

                    builder.setView(View.inflate(appCompatActivity, R.layout.view_wait_progressbar, null))
                    builder.setCancelable(false)
                    savingDialog = builder.create()
                    savingDialog!!.show()
                }

                true
            }

            else -> false
        }
    }

    /**
     * Called only because onCreate calls setHasOptionsMenu(true); it adds the save item that
     * onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.create_account_save, menu)
    }

    /**
     * The binding is built from the same inflated view that is returned, so binding and fragment
     * view always match.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.create_account_log_settings, container, false).also { view ->
            _binding = CreateAccountLogSettingsBinding.bind(view)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // Wraps the cast failure so a host that lacks the interface fails at attach time with
            // a message that names the interface.
            this.listener = activity as AccountLogSettingsInterface
        } catch (e: ClassCastException) {
            throw ClassCastException("CreateAccountLogSettingsFragment must implement AccountLogSettingsInterface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The activity is available here because onAttach has already run; this cast throws if the
        // host is not an AppCompatActivity.
        appCompatActivity = activity as AppCompatActivity
    }

    // Registered while started, so onEvent receives the CreateAccountFinishedEvent.
    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the views; any later binding access throws until
        // onCreateView runs again.
        _binding = null
    }

    /**
     * Re-applies the host's stored request body on every resume, so values saved earlier win over
     * onViewCreated's defaults. The listeners from onViewCreated are already attached, so these
     * programmatic check changes can reach them too.
     */
    override fun onResume() {
        super.onResume()
        val httpRequestResults = (this.listener as CreateAccountActivity?)?.createAccountBody
        if (httpRequestResults != null) {
            logIncrement = httpRequestResults.logIncrement
            // A value other than the ones listed is still kept in the field but leaves the view as
            // it was; the same holds for each field below.
            if (logIncrement == 1) {
                binding!!.logIncrement1Button.isChecked = true
            } else if (logIncrement == 15) {
                binding!!.logIncrement15Button.isChecked = true
            }
            eldCompliant = httpRequestResults.isEldCompliant
            if (eldCompliant) {
                binding!!.eldCompliantButton.isChecked = true
            } else {
                binding!!.notEldCompliantButton.isChecked = true
            }
            cargoType = httpRequestResults.cargoType
            if (cargoType == 1) {
                binding!!.cargoType1Button.isChecked = true
            } else if (cargoType == 2) {
                binding!!.cargoType2Button.isChecked = true
            } else if (cargoType == 3) {
                binding!!.cargoType3Button.isChecked = true
            }
            cycleRule = httpRequestResults.cycleRule
            // cycleRule n selects spinner index n minus 1, for example cycleRule 7 selects index
            // 6; values outside 1 to 10 leave the selection unchanged.
            if (cycleRule == 1) {
                binding!!.cycleRuleSpinner.setSelection(0)
            } else if (cycleRule == 2) {
                binding!!.cycleRuleSpinner.setSelection(1)
            } else if (cycleRule == 3) {
                binding!!.cycleRuleSpinner.setSelection(2)
            } else if (cycleRule == 4) {
                binding!!.cycleRuleSpinner.setSelection(3)
            } else if (cycleRule == 5) {
                binding!!.cycleRuleSpinner.setSelection(4)
            } else if (cycleRule == 6) {
                binding!!.cycleRuleSpinner.setSelection(5)
            } else if (cycleRule == 7) {
                binding!!.cycleRuleSpinner.setSelection(6)
            } else if (cycleRule == 8) {
                binding!!.cycleRuleSpinner.setSelection(7)
            } else if (cycleRule == 9) {
                binding!!.cycleRuleSpinner.setSelection(8)
            } else if (cycleRule == 10) {
                binding!!.cycleRuleSpinner.setSelection(9)
            }
            restart = httpRequestResults.restart
            if (restart == 1) {
                binding!!.restart1Button.isChecked = true
            } else if (restart == 2) {
                binding!!.restart2Button.isChecked = true
            }
            restBreak = httpRequestResults.restBreak
            // restBreak 1 checks the box and 2 clears it, matching how updateFormVisibility
            // derives restBreak from the box.
            if (restBreak == 1) {
                binding!!.restBreakCheckBox.isChecked = true
            } else if (restBreak == 2) {
                binding!!.restBreakCheckBox.isChecked = false
            }
            odometerUnits = httpRequestResults.odometerUnits
            if (odometerUnits == 1) {
                binding!!.odometerUnits1Button.isChecked = true
            } else if (odometerUnits == 2) {
                binding!!.odometerUnits2Button.isChecked = true
            }
            yardMoveEnabled = httpRequestResults.isYardMoveEnabled
            binding!!.yardMoveCheckBox.isChecked = yardMoveEnabled
            // yardMoveEnabledAlt is loaded from the body's isPersonalConveyanceEnabled value and
            // drives yardMoveAltCheckBox.
            yardMoveEnabledAlt = httpRequestResults.isPersonalConveyanceEnabled
            binding!!.yardMoveAltCheckBox.isChecked = yardMoveEnabledAlt
            shortHaulException = httpRequestResults.isShortHaulExceptionEnabled
            binding!!.shortHaulCheckBox.isChecked = shortHaulException
            waitingTimeException = httpRequestResults.isWaitingTimeExceptionEnabled
            binding!!.waitingTimeCheckBox.isChecked = waitingTimeException
            schoolException = httpRequestResults.isSchoolExceptionEnabled
            binding!!.schoolExceptionCheckBox.isChecked = schoolException

            typeHosAlert = httpRequestResults.typeHOSAlert
            if (typeHosAlert == 1) {
                binding!!.hosAlert1Button.isChecked = true
            } else if (typeHosAlert == 2) {
                binding!!.hosAlert2Button.isChecked = true
            } else if (typeHosAlert == 3) {
                binding!!.hosAlert3Button.isChecked = true
            } else if (typeHosAlert == 4) {
                binding!!.hosAlert4Button.isChecked = true
            } else if (typeHosAlert == 5) {
                binding!!.hosAlert5Button.isChecked = true
            }
        }

        // The title is set on each resume, so it is restored when this fragment comes back to the
        // top.
        if (appCompatActivity.supportActionBar != null) {
            val actionbar = appCompatActivity.supportActionBar
            actionbar?.title = getString(R.string.log_settings)
        }
    }
}
