/*
 * Shows and edits the log settings (cycle rule, cargo type, restart, rest break, log increment and
 * the exception flags), either for the current driver or co-driver from AppPreferences, or for one
 * stored LogBase when a LOG_ID extra is given. onCreate loads the values into the activity's
 * fields and copies them onto the controls. It then calls refreshLogViews, which hides options
 * that the chosen cycle rule and cargo type don't allow and forces the matching fields to fixed
 * values. The check menu item shows a progress dialog and posts an EditLogsSettingBody built from
 * those fields on EventBus. The EditLogsSettingsFinishedEvent handler dismisses the dialog and, on
 * success, writes the settings into Realm and the preferences before finishing; otherwise it shows
 * an error and may end the session through redirectToDispatch. The co-driver is used whenever a
 * co-driver token and user id are stored and the driver view perspective is off.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.LogsSettingsCheckListener
import app.ui.listeners.LogsSettingsRadioListener
import app.ui.listeners.SpinnerSelectionListener
import app.binding.ActivityLogsSettingsBinding
import app.dialogs.AccountChangesDialogFragment
import app.event2.AccountChangedEvent
import app.event2.EditLogsSettingsFinishedEvent
import io.realm.Realm
import app.logs.EventLogUtils
import app.event.LogBase
import app.driver.DriverSettingsStore as AppPreferences
import app.registration.net.RealmHelper
import app.dialogs2.TimeZoneUtils

class LogsSettingsActivity: BaseTrackingActivity() {
    lateinit var prefs: AppPreferences

    lateinit var binding: ActivityLogsSettingsBinding

    /**
     * Progress dialog shown while a save is in flight. It is kept in a field so the result handler
     * can dismiss it, and stays null until the first save.
     */
    var saveDialog: AlertDialog? = null

    /**
     * 0 means the settings belong to the driver or co-driver preferences; any other value is the
     * idLog of one stored LogBase. The fields after it are the working copy that the controls,
     * refreshLogViews and the save body all read.
     */
    var logId: Long = 0
    var cycleRule: Int = 0
    var cargoType: Int = 0
    var restart: Int = 0
    var restBreak: Int = 0
    var logIncrement: Int = 0
    var shortHaulExceptionEnabled = false
    var yardMovesEnabled = false
    var personalConveyanceEnabled = false
    /**
     * Decides which personal conveyance checkbox is hidden. It and changeSettingsAllowed are
     * loaded only when logId is 0, so for a stored log they keep these initial values.
     */
    var reclassifyDrivingAllowed = true
    var waitingTimeExceptionEnabled = false
    var adverseDrivingExceptionEnabled = true
    var schoolExceptionEnabled = false
    /**
     * Gates the save in onOptionsItemSelected; when false, a warning is shown instead of sending
     * anything.
     */
    var changeSettingsAllowed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLogsSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = AppPreferences(this)

        // A missing extra yields defaultValue, 0, which selects the preference-backed branch
        // below.
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", defaultValue.toLong())

        if (logId == 0L) {
            // Same co-driver test as in onOptionsItemSelected, onEvent and redirectToDispatch: a
            // stored co-driver token and user id, with the driver view perspective off. Keep all
            // four in step, or settings would be read for one person and saved for the other.
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                cycleRule = prefs.getCoDriverLogCycleRule()
                cargoType = prefs.getCoDriverLogCargoType()
                restart = prefs.getCoDriverLogRestart()
                restBreak = prefs.getCoDriverLogRestBreak()
                shortHaulExceptionEnabled = prefs.isCoDriverLogShortHaulExceptionEnabled()
                yardMovesEnabled = prefs.isCoDriverLogYardMovesEnabled()
                personalConveyanceEnabled = prefs.isCoDriverLogPersonalConveyance()
                reclassifyDrivingAllowed = prefs.isCoDriverReclassifyDrivingAllowed()
                waitingTimeExceptionEnabled = prefs.isCoDriverLogWaitingTimeExceptionEnabled()
                adverseDrivingExceptionEnabled = prefs.isCoDriverAdverseDrivingExceptionEnabled()
                schoolExceptionEnabled = prefs.isCoDriverLogSchoolExceptionEnabled()
                changeSettingsAllowed = prefs.isCoDriverChangeSettingsAllowed()
            } else {
                // Used for a driver alone, and also when a co-driver exists but the driver view
                // perspective is on.
                cycleRule = prefs.getDriverLogCycleRule()
                cargoType = prefs.getDriverLogCargoType()
                restart = prefs.getDriverLogRestart()
                restBreak = prefs.getDriverLogRestBreak()
                shortHaulExceptionEnabled = prefs.isDriverLogShortHaulExceptionEnabled()
                yardMovesEnabled = prefs.isDriverLogYardMovesEnabled()
                personalConveyanceEnabled = prefs.isDriverLogPersonalConveyance()
                reclassifyDrivingAllowed = prefs.isDriverReclassifyDrivingAllowed()
                waitingTimeExceptionEnabled = prefs.isDriverLogWaitingTimeExceptionEnabled()
                adverseDrivingExceptionEnabled = prefs.isDriverAdverseDrivingExceptionEnabled()
                schoolExceptionEnabled = prefs.isDriverLogSchoolExceptionEnabled()
                changeSettingsAllowed = prefs.isDriverChangeSettingsAllowed()
            }

            binding.checkboxEnableWaitingTimeException.isChecked = waitingTimeExceptionEnabled
        } else {
            // All values are copied into fields before realm.close(), since a managed Realm object
            // can't be read after its instance is closed. If no log has this id, the fields keep
            // their initial values and the title stays unchanged.
            val realm = Realm.getDefaultInstance()
            val query = realm.where(LogBase::class.java)
            val log = RealmHelper.findById(logId, query, "idLog")
            if (log != null) {
                supportActionBar?.setTitle(getString(R.string.logs_settings))
                cycleRule = log.getCycleRule()
                cargoType = log.getCargoType()
                restart = log.getRestart()
                restBreak = log.getRestBreak()
                shortHaulExceptionEnabled = log.isShortHaulExceptionEnabled()
                yardMovesEnabled = log.isYardMoveEnabled()
                personalConveyanceEnabled = log.isPersonalConveyanceEnabled()
                waitingTimeExceptionEnabled = log.isWaitingTimeExceptionEnabled()
                adverseDrivingExceptionEnabled = log.isUseAdverseDrivingException()
                schoolExceptionEnabled = log.isSchoolExceptionEnabled()
            }
            realm.close()
        }

        // Exactly one of the mini and yard moves checkboxes stays visible.
        if (yardMovesEnabled) {
            binding.checkboxMini.visibility = View.GONE
        } else {
            binding.checkboxYardMoves.visibility = View.GONE
        }

        // With personal conveyance on, the plain checkbox is hidden and reclassifyDrivingAllowed
        // picks the variant: allowed keeps the unlimit box, not allowed keeps the limit box. With
        // it off, the text and the unlimit box are hidden, leaving the plain and limit boxes.
        if (personalConveyanceEnabled) {
            binding.checkboxPersonalConveyance.visibility = View.GONE
            if (reclassifyDrivingAllowed) {
                binding.checkboxPersonalConveyanceLimit.visibility = View.GONE
            } else {
                binding.checkboxPersonalConveyanceUnlimit.visibility = View.GONE
            }
        } else {
            binding.textPersonalConveyanceEnabled.visibility = View.GONE
            binding.checkboxPersonalConveyanceUnlimit.visibility = View.GONE
        }

        // The increment always comes from the driver preferences, also for a co-driver or a stored
        // log. Only 1 and 15 check a radio; any other value leaves the group unchecked.
        logIncrement = prefs.getDriverLogIncrement()
        if (logIncrement == 1) {
            binding.radioLogStep1.isChecked = true
        } else if (logIncrement == 15) {
            binding.radioLogStep2.isChecked = true
        }

        val cycleTypeArray = resources.getStringArray(R.array.cycle_rules)
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, cycleTypeArray)
        binding.spinnerCycleType.adapter = adapter

        // cycleRule N selects spinner position N - 1, so the order of R.array.cycle_rules has to
        // follow rules 1 to 10. A value outside 1..10 leaves the spinner at its first item.
        if (cycleRule == 1) {
            binding.spinnerCycleType.setSelection(0)
        } else if (cycleRule == 2) {
            binding.spinnerCycleType.setSelection(1)
        } else if (cycleRule == 3) {
            binding.spinnerCycleType.setSelection(2)
        } else if (cycleRule == 4) {
            binding.spinnerCycleType.setSelection(3)
        } else if (cycleRule == 5) {
            binding.spinnerCycleType.setSelection(4)
        } else if (cycleRule == 6) {
            binding.spinnerCycleType.setSelection(5)
        } else if (cycleRule == 7) {
            binding.spinnerCycleType.setSelection(6)
        } else if (cycleRule == 8) {
            binding.spinnerCycleType.setSelection(7)
        } else if (cycleRule == 9) {
            binding.spinnerCycleType.setSelection(8)
        } else if (cycleRule == 10) {
            binding.spinnerCycleType.setSelection(9)
        }

        // restart 1 checks the 34h radio and 2 checks the 24h radio. Other values, such as the 3
        // or 4 that refreshLogViews sets for some rules, check neither.
        if (restart == 1) {
            binding.radio34h.isChecked = true
        } else if (restart == 2) {
            binding.radio24h.isChecked = true
        }

        // restBreak 1 means the 30 min box is checked and 2 means unchecked; refreshLogViews reads
        // the box back with the same mapping.
        if (restBreak == 1) {
            binding.checkbox30min.isChecked = true
        } else if (restBreak == 2) {
            binding.checkbox30min.isChecked = false
        }

        // Cargo type mapping used throughout: 1 long, 2 daily, 3 short. 0 means no cargo radio
        // applies.
        if (cargoType == 2) {
            binding.radioDaily.isChecked = true
        } else if (cargoType == 1) {
            binding.radioLong.isChecked = true
        } else if (cargoType == 3) {
            binding.radioShort.isChecked = true
        }
        binding.checkboxEnableShortHaulException.isChecked = shortHaulExceptionEnabled
        binding.checkboxEnableWaitingTimeException.isChecked = waitingTimeExceptionEnabled
        binding.checkboxEnableAdverseDrivingException.isChecked = adverseDrivingExceptionEnabled
        binding.checkboxEnableSchoolException.isChecked = schoolExceptionEnabled

        // Runs before any listener is attached, so the isChecked changes it makes here don't reach
        // the listeners. It also overwrites loaded values the rule doesn't allow; e.g. cycleRule 1
        // with cargoType 2 sets restBreak and restart to 2.
        refreshLogViews()

        // The integer argument tells apart controls of the same kind: the radio groups get 0 to 2,
        // the checkboxes 0 to 4 and the spinner 1.
        binding.rgLogIncrement.setOnCheckedChangeListener(LogsSettingsRadioListener(this, 0))
        binding.spinnerCycleType.onItemSelectedListener = SpinnerSelectionListener(1, this)
        binding.radioGroupCycleVariation.setOnCheckedChangeListener(LogsSettingsRadioListener(this, 1))
        binding.radioGroupCycleDuration.setOnCheckedChangeListener(LogsSettingsRadioListener(this, 2))
        binding.checkbox30min.setOnCheckedChangeListener(LogsSettingsCheckListener(this, 0))
        binding.checkboxEnableShortHaulException.setOnCheckedChangeListener(LogsSettingsCheckListener(this, 1))
        binding.checkboxEnableSchoolException.setOnCheckedChangeListener(LogsSettingsCheckListener(this, 2))
        binding.checkboxEnableWaitingTimeException.setOnCheckedChangeListener(LogsSettingsCheckListener(this, 3))
        binding.checkboxEnableAdverseDrivingException.setOnCheckedChangeListener(LogsSettingsCheckListener(this, 4))
    }

    /**
     * Adds the check item that triggers the save.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_logs, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.item_check -> {
                // There are three outcomes. If d_2.L returns true and changes are allowed, the
                // save is sent. If changes are not allowed, the warning is shown whatever d_2.L
                // returns. Otherwise the network-unavailable message is passed to d_2.z0.
                if (d_2.L(this) && changeSettingsAllowed) {
                    // The dialog holds only a progress bar and can't be cancelled, so it stays up
                    // until onEvent dismisses it.
                    val builder = AlertDialog.Builder(this)
                    val progressBar = View.inflate(this, R.layout.item_progress_bar, null)
                    builder.setView(progressBar)
                    builder.setCancelable(false)
                    val saveDialog = builder.create()
                    this.saveDialog = saveDialog
                    saveDialog.show()

                    val editLogsSettingBody: EditLogsSettingBody
                    // Only the token and user id differ between the branches. The HOS alert value
                    // comes from the driver preferences in both, and a logId of 0 is sent as is
                    // for the preference-backed case.
                    if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                        editLogsSettingBody = EditLogsSettingBody(prefs.getCoDriverToken(), prefs.getCoDriverUserId(),
                            logId, logIncrement, cycleRule, cargoType, restart, prefs.getDriverLogHosAlert(), restBreak,
                            shortHaulExceptionEnabled, schoolExceptionEnabled, waitingTimeExceptionEnabled, adverseDrivingExceptionEnabled
                        )
                    } else {
                        editLogsSettingBody = EditLogsSettingBody(prefs.getDriverToken(), prefs.getDriverUserId(),
                            logId, logIncrement, cycleRule, cargoType, restart, prefs.getDriverLogHosAlert(), restBreak,
                            shortHaulExceptionEnabled, schoolExceptionEnabled, waitingTimeExceptionEnabled, adverseDrivingExceptionEnabled
                        )
                    }

                    // Posting only hands the body to EventBus subscribers of EditLogsSettingBody;
                    // the outcome comes back later as EditLogsSettingsFinishedEvent.
                    EventBus.getDefault().post(editLogsSettingBody)
                } else if (!changeSettingsAllowed) {
                    val title = getString(R.string.warning)
                    val text = getString(R.string.change_logs_setting_disabled_message)
                    d_2.T(this, title, text)
                } else {
                    val status = getString(R.string.error_network_not_available)
                    d_2.z0(this, status)
                }
                // The click is consumed in every branch.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Handles the save outcome. The dialog is dismissed first, so every branch below removes the
     * progress bar, including the one for a null result.
     */
    @Subscribe
    fun onEvent(editLogsSettingsFinishedEvent: EditLogsSettingsFinishedEvent) {
        saveDialog?.takeIf { it.isShowing }?.dismiss()
        val logsSettingsResults = editLogsSettingsFinishedEvent.result
        // Branch order matters: success comes first, then 401 with error 1 and 404 with error 1
        // (both end the session), then error -1. Anything else, including a null result, is
        // treated as a server error.
        if (logsSettingsResults != null && logsSettingsResults.isSuccess()) {
            val realm = Realm.getDefaultInstance()
            try {
                val editLogsSettingBody = editLogsSettingsFinishedEvent.editLogsSettingBody
                val driverLog: LogBase?
                if (logId == 0L) {
                    val query = realm.where(LogBase::class.java)
                    // Today's log is matched by dateString, formatted from the current time with
                    // pattern "E, MMM d" in the driver's log time zone. The first match is used.
                    query.equalTo("dateString", TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", prefs.getDriverLogTimeZone()))
                    driverLog = query.findFirst()

                    // Saved for the same person the body was built for, using the same co-driver
                    // test.
                    if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                        EventLogUtils.saveCoDriverLogSettings(this, editLogsSettingBody)
                    } else {
                        EventLogUtils.saveDriverLogSettings(this, editLogsSettingBody)
                    }
                } else {
                    val query = realm.where(LogBase::class.java)
                    query.equalTo("idLog", logId)
                    driverLog = query.findFirst()
                }
                // The fallback values apply only when the event carries no body. Adverse driving
                // is taken from this activity's field rather than the body.
                if (driverLog != null) {
                    // All setters sit inside one transaction, so the log changes together. An
                    // exception in between reaches the catch, which cancels the transaction.
                    realm.beginTransaction()
                    driverLog.setCycleRule(editLogsSettingBody?.cycleRule ?: 2)
                    driverLog.setCargoType(editLogsSettingBody?.cargoType ?: 1)
                    driverLog.setRestart(editLogsSettingBody?.restart ?: 2)
                    driverLog.setRestBreak(editLogsSettingBody?.restBreak ?: 1)
                    driverLog.setShortHaulExceptionEnabled(editLogsSettingBody?.isShortHaulExceptionEnabled ?: false)
                    driverLog.setSchoolExceptionEnabled(editLogsSettingBody?.isSchoolExceptionEnabled ?: false)
                    driverLog.setWaitingTimeExceptionEnabled(editLogsSettingBody?.isWaitingTimeExceptionEnabled ?: false)
                    driverLog.setUseAdverseDrivingException(adverseDrivingExceptionEnabled)
                    realm.commitTransaction()
                }
                c_2.e(this, realm)
                // Stored under the driver key in every case, matching where onCreate reads it.
                prefs.putInt(logIncrement, "driver_log_increment")
            } catch (e: Exception) {
                realm.cancelTransaction()
            }
            realm.close()
            // Reached after success whether or not a matching log was found to update.
            finish()
        } else if (logsSettingsResults != null && logsSettingsResults.getStatusCode() == 401 && logsSettingsResults.getError() == 1) {
            val status = getString(R.string.error_user_unauthorized)
            val toast = Toast.makeText(this, status, Toast.LENGTH_LONG)
            // Toast gravity is applied only below Android 11 (API 30), since newer platforms
            // ignore setGravity for text toasts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            // Unauthorized: redirectToDispatch resets the session and starts DispatchActivity.
            redirectToDispatch()
        } else if (logsSettingsResults != null && logsSettingsResults.getStatusCode() == 404 && logsSettingsResults.getError() == 1) {
            val status = getString(R.string.error_user_id_not_found)
            val toast = Toast.makeText(this, status, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            redirectToDispatch()
        } else if (logsSettingsResults != null && logsSettingsResults.getError() == -1) {
            val status = getString(R.string.error_fail_to_save_data)
            val toast = Toast.makeText(this, status, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            finish()
        } else {
            val status = getString(R.string.error_server_error)
            val toast = Toast.makeText(this, status, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            finish()
        }
    }

    /**
     * The subscription is sticky, so an AccountChangedEvent posted before this activity subscribed
     * is still delivered.
     */
    @Subscribe(sticky = true)
    fun onEvent(accountChangedEvent: AccountChangedEvent) {
        // Driver and co-driver changes each get their own dialog, told apart by the boolean
        // argument; both can show at once.
        if (prefs.getDriverAccountChangesMadeByFleet().isNotEmpty()) {
            val dialog = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            dialog.arguments = args
            dialog.show(supportFragmentManager, "Changed account")
        }
        if (prefs.getCoDriverAccountChangesMadeByFleet().isNotEmpty()) {
            val dialog = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            dialog.arguments = args
            dialog.show(supportFragmentManager, "Changed account")
        }
        // The event is removed before recreate() so the rebuilt activity isn't handed it again.
        // recreate() runs onCreate anew, which reloads the settings from the preferences.
        EventBus.getDefault().removeStickyEvent(accountChangedEvent)
        recreate()
    }

    /**
     * Ends the current session after an auth error. For a co-driver, only the co-driver
     * preferences are reset and DispatchActivity is started on top of the existing stack.
     */
    fun redirectToDispatch() {
        if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
            EventLogUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
        } else {
            // This local prefs shadows the field with the raw SharedPreferences file. Every entry
            // is wiped except the Firebase registration id and the new-features flag, which are
            // read first and written back. SharedPreferences.Editor runs clear() before the puts
            // within the same apply(), so those two values survive.
            val prefs = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            val fmcToken = prefs.getString("firebase_registration_id", "")
            val showNewAppFeatures = prefs.getBoolean("show_new_app_features", true)
            editor.clear()
            editor.putString("firebase_registration_id", fmcToken)
            editor.putBoolean("show_new_app_features", showNewAppFeatures)
            editor.apply()
            val intent = Intent(this, DispatchActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops every activity in the task, this one
            // included, so Back can't return to the old session.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /** cargoType 0 comes from a no-variation rule; it is restored from the radio that is still checked. */
    private fun restoreCargoType() {
        // Example: choosing rule 3 earlier set cargoType to 0 while radioLong stayed checked;
        // switching to rule 1 then restores cargoType 1. If no cargo radio is checked, cargoType
        // stays 0.
        if (cargoType == 0) {
            if (binding.radioDaily.isChecked) {
                cargoType = 2
            } else if (binding.radioLong.isChecked) {
                cargoType = 1
            } else if (binding.radioShort.isChecked) {
                cargoType = 3
            }
        }
    }

    // Shows or hides the options that apply to the selected cycle rule and cargo type,
    // and syncs the stored values with the visible controls
    fun refreshLogViews() {
        // The rule blocks are separate ifs, but their cycleRule values don't overlap, so at most
        // one runs; a value outside 1..10 changes nothing. Each block hides the options its rule
        // doesn't use and forces the matching fields, so a hidden control can't leave a stale
        // value in the save body.
        if (cycleRule == 1 || cycleRule == 2) {
            binding.checkboxEnableSchoolException.visibility = View.GONE
            schoolExceptionEnabled = false
            binding.checkbox30min.visibility = View.VISIBLE
            binding.radioGroupCycleVariation.visibility = View.VISIBLE
            binding.checkboxEnableShortHaulException.visibility = View.VISIBLE
            binding.radioGroupCycleDuration.visibility = View.VISIBLE

            restoreCargoType()

            // isShown is false when the group or any ancestor isn't visible, unlike a check of
            // visibility alone. In that case the cargo radio is rechecked from cargoType.
            if (!binding.radioGroupCycleVariation.isShown) {
                binding.radioGroupCycleVariation.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.radioDaily.isChecked = true
                } else if (cargoType == 1) {
                    binding.radioLong.isChecked = true
                } else if (cargoType == 3) {
                    binding.radioShort.isChecked = true
                }
            }

            // Example: cargoType 1 with radio34h checked and checkbox30min unchecked gives restart
            // 1 and restBreak 2, with waiting time forced off and short haul read from its box.
            // Daily (2) forces restBreak 2 and restart 2 and turns both exceptions off.
            if (cargoType == 2) {
                binding.radioDaily.isChecked = true
                binding.checkbox30min.visibility = View.GONE
                restBreak = 2
                binding.checkboxEnableShortHaulException.visibility = View.GONE
                shortHaulExceptionEnabled = false
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.radioLong.isChecked = true
                binding.checkbox30min.visibility = View.VISIBLE
                restBreak = if (binding.checkbox30min.isChecked) 1 else 2
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.checkboxEnableShortHaulException.visibility = View.VISIBLE
                shortHaulExceptionEnabled = binding.checkboxEnableShortHaulException.isChecked
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    // If neither duration radio is checked, 24h is picked and restart becomes 2,
                    // so the field always matches a checked radio.
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            } else if (cargoType == 3) {
                binding.radioShort.isChecked = true
                binding.checkbox30min.visibility = View.VISIBLE
                restBreak = if (binding.checkbox30min.isChecked) 1 else 2
                binding.checkboxEnableShortHaulException.visibility = View.VISIBLE
                shortHaulExceptionEnabled = binding.checkboxEnableShortHaulException.isChecked
                binding.checkboxEnableWaitingTimeException.visibility = View.VISIBLE
                waitingTimeExceptionEnabled = binding.checkboxEnableWaitingTimeException.isChecked
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            }
        }

        // Rule 10 always drops the rest break and short haul. It offers school only for daily
        // cargo and waiting time only for short cargo.
        if (cycleRule == 10) {

            restoreCargoType()

            if (!binding.radioGroupCycleVariation.isShown) {
                binding.radioGroupCycleVariation.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.radioDaily.isChecked = true
                } else if (cargoType == 1) {
                    binding.radioLong.isChecked = true
                } else if (cargoType == 3) {
                    binding.radioShort.isChecked = true
                }
            }

            binding.checkbox30min.visibility = View.GONE
            restBreak = 2
            binding.checkboxEnableShortHaulException.visibility = View.GONE
            shortHaulExceptionEnabled = false
            if (cargoType == 2) {
                binding.radioDaily.isChecked = true
                binding.checkboxEnableSchoolException.visibility = View.VISIBLE
                schoolExceptionEnabled = binding.checkboxEnableSchoolException.isChecked
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.radioLong.isChecked = true
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.checkboxEnableSchoolException.visibility = View.GONE
                schoolExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            } else if (cargoType == 3) {
                binding.radioShort.isChecked = true
                binding.checkboxEnableWaitingTimeException.visibility = View.VISIBLE
                waitingTimeExceptionEnabled = binding.checkboxEnableWaitingTimeException.isChecked
                binding.checkboxEnableSchoolException.visibility = View.GONE
                schoolExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            }
        }

        // Rules 3 to 6 hide every cargo, duration and exception option. cargoType becomes 0, and
        // restart takes a value that no radio in onCreate maps: 3 for rules 3 and 5, 4 for rules 4
        // and 6.
        if (cycleRule == 3 || cycleRule == 4 ||
            cycleRule == 5 || cycleRule == 6) {
            binding.checkbox30min.visibility = View.GONE
            restBreak = 2
            binding.checkboxEnableSchoolException.visibility = View.GONE
            schoolExceptionEnabled = false
            binding.radioGroupCycleVariation.visibility = View.GONE
            cargoType = 0
            binding.checkboxEnableShortHaulException.visibility = View.GONE
            shortHaulExceptionEnabled = false
            binding.radioGroupCycleDuration.visibility = View.GONE
            when (cycleRule) {
                3, 5 -> restart = 3
                4, 6 -> restart = 4
            }
            binding.checkboxEnableWaitingTimeException.visibility = View.GONE
            waitingTimeExceptionEnabled = false
        }

        // Rule 7 keeps only the duration choice; cargoType becomes 0, as for rules 3 to 6.
        if (cycleRule == 7) {
            binding.checkbox30min.visibility = View.GONE
            restBreak = 2
            binding.checkboxEnableSchoolException.visibility = View.GONE
            schoolExceptionEnabled = false
            binding.radioGroupCycleVariation.visibility = View.GONE
            cargoType = 0
            binding.checkboxEnableShortHaulException.visibility = View.GONE
            shortHaulExceptionEnabled = false
            binding.checkboxEnableWaitingTimeException.visibility = View.GONE
            waitingTimeExceptionEnabled = false
            binding.radioGroupCycleDuration.visibility = View.VISIBLE
            if (binding.radio34h.isChecked) {
                restart = 1
            } else if (binding.radio24h.isChecked) {
                restart = 2
            } else {
                binding.radio24h.isChecked = true
                restart = 2
            }
        }

        // Rules 8 and 9 don't call restoreCargoType. If cargoType is 0 (after rules 3 to 7), none
        // of the cargo branches below runs, and waiting time and restart keep their current
        // values.
        if (cycleRule == 8 || cycleRule == 9) {
            binding.checkboxEnableSchoolException.visibility = View.GONE
            schoolExceptionEnabled = false
            binding.checkbox30min.visibility = View.GONE
            restBreak = 2
            binding.checkboxEnableShortHaulException.visibility = View.GONE
            shortHaulExceptionEnabled = false
            if (!binding.radioGroupCycleVariation.isShown) {
                binding.radioGroupCycleVariation.visibility = View.VISIBLE
                if (cargoType == 2) {
                    binding.radioDaily.isChecked = true
                } else if (cargoType == 1) {
                    binding.radioLong.isChecked = true
                } else if (cargoType == 3) {
                    binding.radioShort.isChecked = true
                }
            }
            if (cargoType == 2) {
                binding.radioDaily.isChecked = true
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.GONE
                restart = 2
            } else if (cargoType == 1) {
                binding.radioLong.isChecked = true
                binding.checkboxEnableWaitingTimeException.visibility = View.GONE
                waitingTimeExceptionEnabled = false
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            } else if (cargoType == 3) {
                binding.radioShort.isChecked = true
                binding.checkboxEnableWaitingTimeException.visibility = View.VISIBLE
                waitingTimeExceptionEnabled = binding.checkboxEnableWaitingTimeException.isChecked
                binding.radioGroupCycleDuration.visibility = View.VISIBLE
                if (binding.radio34h.isChecked) {
                    restart = 1
                } else if (binding.radio24h.isChecked) {
                    restart = 2
                } else {
                    binding.radio24h.isChecked = true
                    restart = 2
                }
            }
        }
    }

    companion object {
        /**
         * Fallback for the LOG_ID extra; onCreate compares logId with 0 to choose the
         * preference-backed settings.
         */
        const val defaultValue = 0
    }
}
