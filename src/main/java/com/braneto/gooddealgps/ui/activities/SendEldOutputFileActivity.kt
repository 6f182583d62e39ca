/*
 * Lets the user send a set of selected logs as an output file to an email address, and reports how
 * the send turned out. onCreate opens a Realm instance, reads the selected log ids from the intent
 * and looks up today's log for the active account. It then wires both buttons to
 * SendEldOutputFileClickListener. generateOutputFile builds the file text, and sendLogsByEmail
 * posts a request body on EventBus and shows a blocking wait dialog. The result comes back as an
 * ErrorOnlyEvent or a SendLogsFinishedEvent, whose handlers close the dialog and then show a
 * snackbar or log out. The Realm instance opened in onCreate is closed in onDestroy.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByEmailBody

import databinding.ActivitySendEldOutputFileBinding
import app.driver.DriverSettingsStore
import app.dialogs.AccountChangesDialogFragment
import app.dialogs2.TimeZoneUtils
import app.eld.util.EldUtils
import app.event.LogBase
import app.event2.AccountChangedEvent
import app.event2.ErrorOnlyEvent
import app.event2.SendLogsFinishedEvent
import app.logs.EventLogUtils
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.SendEldOutputFileClickListener

import io.realm.Realm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SendEldOutputFileActivity : BaseTrackingActivity() {

    lateinit var binding: ActivitySendEldOutputFileBinding
    /**
     * Created by sendLogsByEmail, dismissed by both result handlers, and cancelled in onDestroy if
     * it is still showing.
     */
    var progressDialog: AlertDialog? = null
    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    /**
     * Today's log for the active account, found in onCreate; it stays null when nothing matches,
     * and it is later passed to EldUtils.processTodayLog after each error.
     */
    var dailyLog: LogBase? = null
    /**
     * Taken from the intent extra, so it is null when the extra is absent.
     */
    var selectedIds: LongArray? = null
    var outputFile: String? = null
    var emailText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySendEldOutputFileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the screen awake while this activity is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //realm
        try {
            // If getDefaultInstance throws IllegalStateException, Realm is set up through
            // EldUtils.initRealm and the lookup is retried once; a second failure propagates.
            realmDB = Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            realmDB = Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)
        selectedIds = intent.getLongArrayExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS")

        val driverUserId = prefs.coDriverUserId
        val driverToken = prefs.coDriverToken

        // The co-driver account is used only when its token and user id are both non-empty and the
        // driver-view perspective is off, the same test used in logout and sendLogsByEmail. The
        // date string is formatted with "E, MMM d" in that account's log time zone, and findFirst
        // gives null on no match.
        dailyLog = if (driverToken.isNotEmpty() && driverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            realmDB.where(LogBase::class.java)
                    .equalTo("dateString", TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", prefs.coDriverLogTimeZone))
                    .equalTo("userId", prefs.coDriverUserId)
                    .findFirst()
        } else {
            realmDB.where(LogBase::class.java)
                    .equalTo("dateString", TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", prefs.driverLogTimeZone))
                    .equalTo("userId", prefs.driverUserId)
                    .findFirst()
        }

        // One id selects the singular message; any other count fills the plural format, so 3 ids
        // give the send_number_logs text formatted with 3.
        if (selectedIds?.size == 1)
            binding.messageText.text = getString(R.string.dialog_attach_log_file_to_email_confirmation_for_single_log)
        else
            binding.messageText.text = String.format(getString(R.string.send_number_logs), selectedIds?.size)


        // The second constructor argument, 0 or 1, is all that tells the listener which button was
        // pressed.
        binding.firstButton.setOnClickListener(SendEldOutputFileClickListener(this, 0))
        binding.secondButton.setOnClickListener(SendEldOutputFileClickListener(this, 1))
    }

    override fun onDestroy() {
        // The dialog is cancelled before the activity goes away so its window is not left attached
        // to a destroyed activity.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.cancel()
        }
        super.onDestroy()
        // Pairs with the getDefaultInstance call in onCreate; this runs after super.onDestroy.
        realmDB.close()
    }

    /**
     * Maps a result to a message: success shows the success snackbar, and 401 or 404 with error 1
     * toast and log out. A 404 with error 2 or 3 shows a specific snackbar, error -1 means the
     * email failed, and anything else, including a null result, is a server error.
     */
    @Subscribe
    fun onEvent(event: ErrorOnlyEvent) {
        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog?.dismiss()

        val result = event.errorResult

        if (result != null && result.isSuccess) {

            showSuccessSnackbar()

        } else {
            if (result != null && result.statusCode == 401 && result.error == 1) {

                Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG).run {
                    // Only set before Android R, where setGravity still has an effect on text
                    // toasts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    show()
                }

                logout()

            } else if (result != null && result.statusCode == 404 && result.error == 1) {

                Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG).run {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    show()
                }

                logout()

            } else if (result != null && result.statusCode == 404 && result.error == 2) {

                // The wording depends on the count, so one selected log uses the singular message.
                if (selectedIds!!.size == 1)
                    showErrorSnackbar(getString(R.string.snackbar_fmcsa_service_validator_errors_email_body_single))
                else
                    showErrorSnackbar(getString(R.string.snackbar_fmcsa_service_validator_errors_email_body_multiple))

            } else if (result != null && result.statusCode == 404 && result.error == 3) {

                showErrorSnackbar(getString(R.string.error_dot_number_not_found))

            } else if (result != null && result.error == -1) {

                showErrorSnackbar(getString(R.string.error_fail_to_send_email))

            } else
                showErrorSnackbar(getString(R.string.error_server_error))
        }
    }

    /**
     * A successful result only counts as an error when at least one entry has errorType 2. For
     * example, 3 errors of which 1 has type 2 give "returns 1 errors!", and 3 errors with no type
     * 2 still show success.
     */
    @Subscribe
    fun onEvent(event: SendLogsFinishedEvent) {

        if (progressDialog != null && progressDialog!!.isShowing)
            progressDialog?.dismiss()

        val result = event.result

        if (result != null && result.isSuccess) {

            if (result.errorCount > 0) {

                var errorCount = 0
                for (errorModel in result.errors) {
                    if (errorModel.errorType == 2)
                        errorCount++
                }

                if (errorCount > 0)
                    showErrorSnackbar("FMCSA service validator returns $errorCount errors!")
                else
                    showSuccessSnackbar()

            } else
                showSuccessSnackbar()


        } else {
            if (result != null && result.statusCode == 401 && result.error == 1) {

                Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG).run {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    show()
                }

                logout()

            } else if (result != null && result.statusCode == 404 && result.error == 1) {

                Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG).run {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                        setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    show() }

                logout()

            } else if (result != null && result.error == -1) {

                // In this handler error -1 is reported as a timeout, unlike the email failure text
                // used for ErrorOnlyEvent.
                showErrorSnackbar("Sending timeout error. Please try again!")

            } else
                showErrorSnackbar(getString(R.string.error_server_error))
        }
    }

    /**
     * Logging out the co-driver resets only the co-driver prefs and opens DispatchActivity on top
     * of the current task. Otherwise default_app_prefs is wiped except for two values, and the
     * task is cleared.
     */
    fun logout() {
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective){
            EventLogUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
        }
        else {
            val sharedPreferences = getSharedPreferences("default_app_prefs", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // These two values are read before clear so they can be written back.
            val firebaseRegistrationId = sharedPreferences.getString("firebase_registration_id", "")
            val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
            // Editor.clear is applied before the puts regardless of call order, so the two
            // restored values survive apply.
            editor.clear()
            editor.run {
                putString("firebase_registration_id", firebaseRegistrationId)
                putBoolean("show_new_app_features", showNewAppFeatures)
            }
            editor.apply()
            startActivity(Intent(this, DispatchActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    /**
     * Any exception leaves outputFile null and tells the user that the file could not be sent.
     */
    fun generateOutputFile() {
        // Reset first, so a caller reading outputFile after a failed build sees null rather than
        // an earlier file.
        outputFile = null
        try {
            emailText = binding.emailEditText.text.toString()
            outputFile = EldUtils.buildEldFile(emailText, selectedIds!!, prefs, realmDB, this)
        } catch (e: Exception) {
            // The toast goes through runOnUiThread so it still shows if this method runs off the
            // main thread.
            runOnUiThread {
                Toast.makeText(this, getString(R.string.error_fail_to_send_email), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Nothing happens unless both the selected ids and eldFile are non-null. The sender name is
     * first name, then the R.string.co text, then last name, and it is taken from whichever
     * account passes the co-driver test. The reply comes back as one of the events handled above.
     */
    fun sendLogsByEmail(eldFile: String?, to: String, subject: String) {
        if (selectedIds != null && eldFile != null) {

            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {

                val sendLogsByEmailBody = SendLogsByEmailBody(prefs.coDriverToken, prefs.coDriverUserId, true, selectedIds!!.toList(),
                        to, "${prefs.coDriverName}${getString(R.string.co)}${prefs.coDriverLastName}",
                        prefs.dotNumber, subject, prefs.coDriverEmail, eldFile, EldUtils.buildFileName(prefs))

                EventBus.getDefault().post(sendLogsByEmailBody)

            } else {
                val sendLogsByEmailBody = SendLogsByEmailBody(prefs.driverToken, prefs.driverUserId, true, selectedIds!!.toList(),
                        to, "${prefs.driverName}${getString(R.string.co)}${prefs.driverLastName}",
                        prefs.dotNumber, subject, prefs.driverEmail, eldFile, EldUtils.buildFileName(prefs))

                EventBus.getDefault().post(sendLogsByEmailBody)
            }

            // The wait dialog cannot be cancelled by the user, so only a result event or onDestroy
            // closes it.
            progressDialog = AlertDialog.Builder(this).run {
                setView(View.inflate(this@SendEldOutputFileActivity, R.layout.dialog_please_wait, null))
                setCancelable(false)
                create()
            }
            progressDialog?.show()
        }
    }

    /**
     * Besides showing a red snackbar at the top, records that the web service check failed and
     * when. It also reprocesses today's log with dailyLog, which may be null.
     */
    fun showErrorSnackbar(snackBarText: String) {
        TSnackbar.make(binding.layoutMain, snackBarText, TSnackbar.LENGTH_LONG).run {

            // The cast assumes layoutMain places the snackbar inside a CoordinatorLayout; the
            // gravity pins it to the top at full width.
            view.layoutParams = (view.layoutParams as CoordinatorLayout.LayoutParams).apply {
                gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
            }

            view.setBackgroundColor(ContextCompat.getColor(this@SendEldOutputFileActivity, R.color.app_red))

            view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)

            show()
        }

        prefs.putBoolean("fmcsa_web_service_works", false)
        // putLong here takes the value first and the key second.
        prefs.putLong(System.currentTimeMillis(), "data_transfer_checked_time")

        EldUtils.processTodayLog(realmDB, dailyLog, null, this, prefs)
    }

    fun showSuccessSnackbar() {
        // Records a working service and the check time before the green snackbar is shown.
        prefs.putBoolean("fmcsa_web_service_works", true)
        prefs.putLong(System.currentTimeMillis(), "data_transfer_checked_time")

        TSnackbar.make(binding.layoutMain, getString(R.string.successfully_send_logs), TSnackbar.LENGTH_LONG).run {

            view.layoutParams = (view.layoutParams as CoordinatorLayout.LayoutParams).apply {
                gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
            }

            view.setBackgroundColor(ContextCompat.getColor(this@SendEldOutputFileActivity, R.color.app_green))

            view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)

            show()

        }

        //clear events for vehicle log
        try {
            // Cleared events are sent only when a vehicle is set, meaning its id is non-zero. Any
            // exception is swallowed, so the success message already shown stands.
            if (prefs.currentVehicleId != 0L)
                EldUtils.sendClearedEvents(realmDB, this, prefs)
        } catch (e: Exception) { /* do nothing */
        }
    }

    /**
     * As a sticky subscriber this also receives an event posted before the activity registered.
     * Each account with pending fleet changes gets its own dialog, with true for the driver and
     * false for the co-driver. The event is then removed so it is not delivered again.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            AccountChangesDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
                }
            }.show(supportFragmentManager, "Changed account")
        }

        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            AccountChangesDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
                }
            }.show(supportFragmentManager, "Changed account")
        }

        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home button closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
