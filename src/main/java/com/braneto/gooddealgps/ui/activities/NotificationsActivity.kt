/*
 * Shows a screen where the user picks one of five alert options with radio buttons and saves the
 * choice for either the driver or the co-driver. Which person is used is decided the same way each
 * time: both co-driver token and user id must be non-empty and the driver view perspective must be
 * off. The save menu item builds an EditLogsSettingBody from the stored settings plus
 * selectedOption and posts it on the default EventBus. The outcome arrives in onEvent, which
 * closes the loading dialog and then either stores the settings and closes the screen or shows an
 * error.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.RadioCheckListener
import bindings.ItemBinding
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event2.EditLogsSettingsFinishedEvent
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore

class NotificationsActivity : BaseTrackingActivity() {
    /**
     * Assigned in onCreate once every view lookup succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ItemBinding
    /**
     * Created again on each save press; it stays null until the first save.
     */
    var loadingDialog: AlertDialog? = null
    /**
     * Holds the stored option code, 1 to 5 when a stored value matches a button. It is sent
     * unchanged as the option in the save body.
     */
    var selectedOption = DEFAULT_VALUE
    lateinit var prefs: DriverSettingsStore
    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131492918, null, false)
        // Id of the view currently looked up, reported when it is missing from the layout
        var missingId = 2131296862
        // The lookups are nested, so the first missing view ends the chain. For example, if the
        // third button is absent, missingId holds the third id when the throw below runs.
        val firstButton = d_2.s(view, 2131296862) as RadioButton?
        if (firstButton != null) {
            missingId = 2131296863
            val secondButton = d_2.s(view, 2131296863) as RadioButton?
            if (secondButton != null) {
                missingId = 2131296865
                val thirdButton = d_2.s(view, 2131296865) as RadioButton?
                if (thirdButton != null) {
                    missingId = 2131296867
                    val fourthButton = d_2.s(view, 2131296867) as RadioButton?
                    if (fourthButton != null) {
                        missingId = 2131296878
                        val fifthButton = d_2.s(view, 2131296878) as RadioButton?
                        if (fifthButton != null) {
                            missingId = 2131296890
                            val radioGroup = d_2.s(view, 2131296890) as RadioGroup?
                            if (radioGroup != null) {
                                // The root must be a LinearLayout, or this cast throws
                                // ClassCastException.
                                val layout = view as LinearLayout
                                binding = ItemBinding(layout, firstButton, secondButton, thirdButton, fourthButton, fifthButton, radioGroup)
                                setContentView(layout)
                                // prefs must be set here, because onEvent and
                                // onOptionsItemSelected both read it without a check.
                                prefs = DriverSettingsStore(this)
                                selectedOption = if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                                    prefs.getCoDriverLogHosAlert()
                                } else {
                                    prefs.getDriverLogHosAlert()
                                }
                                // Stored codes map to buttons out of order: 1 checks radioButton5,
                                // and 2 to 5 check radioButton1 to radioButton4. For example, a
                                // stored 3 checks radioButton2. Any other value, such as
                                // DEFAULT_VALUE 0, leaves no button checked.
                                when (selectedOption) {
                                    1 -> binding.radioButton5.isChecked = true
                                    2 -> binding.radioButton1.isChecked = true
                                    3 -> binding.radioButton2.isChecked = true
                                    4 -> binding.radioButton3.isChecked = true
                                    5 -> binding.radioButton4.isChecked = true
                                }
                                // The listener is attached after the initial button is checked, so
                                // setting up the screen does not pass through it.
                                binding.radioGroup.setOnCheckedChangeListener(RadioCheckListener(0, this))
                                // Returning here skips the exception, which is reached only when a
                                // lookup came back null.
                                return
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.change_password_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Subscribe
    fun onEvent(event: EditLogsSettingsFinishedEvent) {
        // Dismisses only a dialog that is still showing, so an event that arrives without a save
        // in progress does nothing here.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        val result = event.result
        val body: EditLogsSettingBody? = event.editLogsSettingBody
        // Branches are tried in order, and a null result always falls to the server error message.
        // A 401 or 404 counts only when error is 1; for example, statusCode 401 with error 0 shows
        // the server error.
        if (result != null && result.isSuccess) {
            // Stores the settings for the same person the request was built for. The body may be
            // null and is passed on as it is.
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty()) {
                if (!prefs.isDriverViewPerspective()) {
                    EventLogUtils.saveCoDriverLogSettings(this, body)
                } else {
                    EventLogUtils.saveDriverLogSettings(this, body)
                }
            } else {
                EventLogUtils.saveDriverLogSettings(this, body)
            }
            // The screen closes only on success; on any failure it stays open so the user can save
            // again.
            finish()
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            val errorMessage: String = getString(R.string.error_user_unauthorized)
            d_2.z0(this, errorMessage)
            d_2.N(this)
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            val errorMessage: String = getString(R.string.error_user_id_not_found)
            d_2.z0(this, errorMessage)
            d_2.N(this)
        } else if (result != null && result.error == -1) {
            val errorMessage: String = getString(R.string.error_fail_to_save_data)
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
            // Centering is applied only below API 30, because text toasts ignore setGravity from
            // Android R onward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else {
            val errorMessage: String = getString(R.string.error_server_error)
            val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> {
                if (d_2.L(this)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setView(View.inflate(this, R.layout.dialog_loading, null))
                    // Not cancelable, so the dialog stays up until onEvent dismisses it.
                    builder.setCancelable(false)
                    loadingDialog = builder.create()
                    loadingDialog?.show()
                    val body: EditLogsSettingBody
                    // Uses the same rule as onCreate, so the option is saved to the profile it was
                    // read from.
                    if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                        // Every field except selectedOption is copied from stored settings. Some
                        // values are read straight from SharedPreferences with defaults: increment
                        // 15, short-haul false, waiting time false and adverse driving true. The
                        // third argument is 0 in both bodies.
                        body  = EditLogsSettingBody(
                            prefs.getCoDriverToken(),
                            prefs.getCoDriverUserId(),
                            0,
                            (prefs.sharedPreferences as SharedPreferences).getInt("co_driver_log_increment", 15),
                            prefs.getCoDriverLogCycleRule(),
                            prefs.getCoDriverLogCargoType(),
                            prefs.getCoDriverLogRestart(),
                            selectedOption,
                            prefs.getCoDriverLogRestBreak(),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_log_short_haul_exception_enabled", false),
                            prefs.isCoDriverLogSchoolExceptionEnabled(),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_log_waiting_time_exception_enabled", false),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_adverse_driving_exception_enabled", true)
                        )
                    } else {
                        body  = EditLogsSettingBody(
                            prefs.getDriverToken(),
                            prefs.getDriverUserId(),
                            0,
                            prefs.getDriverLogIncrement(),
                            prefs.getDriverLogCycleRule(),
                            prefs.getDriverLogCargoType(),
                            prefs.getDriverLogRestart(),
                            selectedOption,
                            prefs.getDriverLogRestBreak(),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("driver_log_short_haul_exception_enabled", false),
                            prefs.isDriverLogSchoolExceptionEnabled(),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("driver_log_waiting_time_exception_enabled", false),
                            (prefs.sharedPreferences as SharedPreferences).getBoolean("driver_adverse_driving_exception_enabled", true)
                        )
                    }
                    // Posting hands the request off; this screen reacts to the outcome only in
                    // onEvent.
                    EventBus.getDefault().post(body)
                } else {
                    val errorMessage = getString(R.string.error_network_not_available)
                    // Reached when the check above fails; no dialog is created and no body is
                    // posted.
                    d_2.z0(this, errorMessage)
                }
                // The save item is reported as handled whether or not a request was posted.
                return true
            }

            android.R.id.home -> {
                // Leaves without saving, so a new selection that was not saved is discarded.
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
