/*
 * Lets the driver e-mail a set of log records whose ids arrive in the launching intent, then
 * reports what the server answered. onCreate reads the id array, fills the message text and the
 * address suggestions, and wires the send button. sendLogs checks the input, posts a
 * SendLogsByEmailBody on the default EventBus and shows a wait dialog that the user cannot cancel.
 * The reply arrives through onEvent(ErrorOnlyEvent), which closes the dialog and picks a snackbar
 * or toast from the status and error codes, ending the session through clearSessionAndRestart on
 * the user errors. Credentials and names come from the co-driver when one is signed in and the
 * driver view perspective is off, and from the driver otherwise.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.ActivitySendLogsBinding
import com.bumptech.glide.d_2
import androidx.core.content.ContextCompat as ColorUtils
import app.dialogs.AccountChangesDialogFragment
import app.driver.DriverSettingsStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event2.AccountChangedEvent
import app.event2.ErrorOnlyEvent
import app.logs.EventLogUtils
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.ClickDispatcher
import java.net.HttpURLConnection
import java.util.ArrayList

class SendLogsActivity : BaseTrackingActivity() {

  companion object {
    const val DEFAULT_ID = 0
  }

  private lateinit var binding: ActivitySendLogsBinding
  /**
   * Wait dialog created by sendLogs; it is null until the first send, and each send replaces it
   * with a new one.
   */
  private var loadingDialog: AlertDialog? = null
  /**
   * Ids from the SEND_LOGS_IDS extra; onCreate and the not-found branch of onEvent both read it
   * through !!, so the extra must be present.
   */
  private var logIds: LongArray? = null

  private lateinit var prefs: DriverSettingsStore

  /**
   * Ends the current session after a user-level error reply. If a co-driver is signed in and the
   * driver perspective is off, only the co-driver settings are reset and DispatchActivity is
   * started on top of the current task. Otherwise every entry in default_app_prefs is wiped except
   * the push registration id and the new-features flag, and DispatchActivity starts in a fresh
   * task that replaces the whole back stack.
   */
  fun clearSessionAndRestart() {
    if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
      EventLogUtils.resetCoDriverPrefs(this)
      val intent = Intent(this, DispatchActivity::class.java)
      startActivity(intent)
    } else {
      val sharedPreferences = getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()

      // Both kept values are read before the wipe; missing keys fall back to an empty token and to
      // showing new features.
      val tokenToSave = sharedPreferences.getString("firebase_registration_id", "")

      val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)

      // An Editor applies clear() before any puts when it commits, whatever the call order, so the
      // two values written next survive.
      editor.clear()
      editor.putString("firebase_registration_id", tokenToSave)

      editor.putBoolean("show_new_app_features", showNewAppFeatures)

      editor.apply()

      val intent = Intent(this, DispatchActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      startActivity(intent)
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivitySendLogsBinding.inflate(layoutInflater, null, false)
    val view = binding.root
    this.setContentView(view)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    prefs = DriverSettingsStore(this)

    logIds = this.intent.getLongArrayExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS")

    // The text is chosen by count: one id gives send_log_d formatted with 1, and three ids give
    // send_logs_d formatted with 3.
    if (logIds!!.size == 1) {
      binding.messageView.text = java.lang.String.format(getString(R.string.send_log_d), logIds!!.size)
    } else {
      binding.messageView.text = java.lang.String.format(getString(R.string.send_logs_d), logIds!!.size)
    }

    // The suggestions are the entries of the array from d_2.z(this), when it is not null, followed
    // by the stored driver e-mail, which may repeat an entry already in the list.
    val list = if (d_2.z(this) != null) ArrayList(listOf(*d_2.z(this)!!)) else ArrayList<String>()
    list.add(prefs.driverEmail)

    val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, list)
    binding.emailInput.setAdapter(arrayAdapter)

    binding.sendButton.setOnClickListener(ClickDispatcher(2, this))
  }

  /** The send button (ClickDispatcher mode 2): e-mails the logs in SEND_LOGS_IDS to the typed address. */
  fun sendLogs() {
    // Whitespace is trimmed, so an address made only of spaces counts as empty and stops here with
    // the field error.
    val to = binding.emailInput.text.toString().trim()
    if (to.isEmpty()) {
      binding.emailInput.error = getString(R.string.error_field_required)
      binding.emailInput.requestFocus()
      return
    }
    // When d_2.L(this) is false, d_2.z0 gets the no-network message and nothing is posted.
    if (!d_2.L(this)) {
      d_2.z0(this, getString(R.string.error_network_not_available))
      return
    }
    // The same co-driver test as in clearSessionAndRestart. The token, user id and full name are
    // taken from the co-driver only when both co-driver values are set and the perspective is off.
    // The DOT number always comes from the shared prefs field.
    val coDriver = prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective
    EventBus.getDefault().post(com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByEmailBody(
      if (coDriver) prefs.coDriverToken else prefs.driverToken, if (coDriver) prefs.coDriverUserId else prefs.driverUserId,
      false, logIds!!.toList(), to,
      if (coDriver) "${prefs.coDriverName} ${prefs.coDriverLastName}" else "${prefs.getDriverName()} ${prefs.getDriverLastName()}",
      prefs.dotNumber, getString(R.string.send_logs), "", "", ""))
    // This dialog stays up until onEvent(ErrorOnlyEvent) dismisses it or onDestroy cancels it.
    loadingDialog = AlertDialog.Builder(this).setView(android.view.View.inflate(this, R.layout.dialog_please_wait, null))
      .setCancelable(false).create()
    loadingDialog!!.show()
  }

  override fun onDestroy() {
    super.onDestroy()
    loadingDialog?.apply {
      // Close dialog if it's shown
      if (isShowing) this.cancel()
    }
  }


  @Subscribe
  fun onEvent(event: ErrorOnlyEvent) {
    // Close dialog if it's shown
    loadingDialog?.apply {
      // Close dialog if it's shown
      if (isShowing) this.dismiss()
    }

    // Branches are tested in order: success first, then 401 with error 1, then 404 with error 1, 2
    // or 3, then error -1 at any status. A null result, or any other pair such as 401 with error
    // 2, falls through to the generic server-error snackbar.
    val baseResults = event.errorResult
    if (baseResults != null && baseResults.isSuccess) {
      // Logs sent, display notification ...
      val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.successfully_send_logs), 0)
      val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
      (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
      snackBarView.layoutParams = snackBarView.layoutParams

      snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_success_2))
      val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
      textView.setTextColor(Color.WHITE)

      snackBar.show()
    } else if (baseResults != null && baseResults.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && baseResults.error == 1) {
      val message: String = getString(R.string.error_user_unauthorized)
      val toast: Toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
      // Center this Toast on older APIs
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
      }
      toast.show()
      // The toast is shown before the session ends, and it stays on screen while DispatchActivity
      // takes over.
      clearSessionAndRestart()
    } else if (baseResults != null && baseResults.statusCode == HttpURLConnection.HTTP_NOT_FOUND && baseResults.error == 1) {
      val message: String = getString(R.string.error_user_id_not_found)
      val toast: Toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
      // Center this Toast on older APIs
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
      }
      toast.show()
      clearSessionAndRestart()
    } else if (baseResults != null && baseResults.statusCode == HttpURLConnection.HTTP_NOT_FOUND && baseResults.error == 2) {
      // A 404 with error 2 picks the message by count; for example, three ids give
      // error_logs_not_found.
      if (logIds!!.size == 1) {
        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.error_log_not_found), 0)
        val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
        (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
        snackBarView.layoutParams = snackBarView.layoutParams

        snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_error_2))
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)

        snackBar.show()
      } else {
        val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.error_logs_not_found), 0)
        val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
        (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
        snackBarView.layoutParams = snackBarView.layoutParams

        snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_error_2))
        val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)

        snackBar.show()
      }
    } else if (baseResults != null && baseResults.statusCode == HttpURLConnection.HTTP_NOT_FOUND && baseResults.error == 3) {
      val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.error_dot_number_not_found), 0)
      val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
      (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
      snackBarView.layoutParams = snackBarView.layoutParams

      snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_error_2))
      val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
      textView.setTextColor(Color.WHITE)

      snackBar.show()
    } else if (baseResults != null && baseResults.error == -1) {
      val message: String = getString(R.string.error_fail_to_send_email)
      val toast: Toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
      // Center this Toast on older APIs
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
      }
      toast.show()
    } else {
      // unknown error ...
      val snackBar = SnackbarHelper.make(binding.layoutMain, getString(R.string.error_server_error), 0)
      val snackBarView: TSnackbar.SnackbarLayout = snackBar.view
      (snackBarView.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
      snackBarView.layoutParams = snackBarView.layoutParams

      snackBarView.setBackgroundColor(ColorUtils.getColor(this, R.color.color_error_2))
      val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
      textView.setTextColor(Color.WHITE)

      snackBar.show()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == android.R.id.home) {
      finish() // Close this activity
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  @Subscribe(sticky = true)
  fun onEvent(event: AccountChangedEvent) { // Check if account was changed by fleet
    if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
      // Show dialog & notify driver
      val dialog = AccountChangesDialogFragment()

      val args = Bundle()
      args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
      dialog.arguments = args

      dialog.show(this.supportFragmentManager, "Changed account")
    }
    if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
      // Show dialog & notify driver
      val dialog = AccountChangesDialogFragment()

      val args = Bundle()
      args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
      dialog.arguments = args

      dialog.show(this.supportFragmentManager, "Changed account")
    }
    // Removing the sticky event stops it from being delivered again, for example when the activity
    // is recreated and registers anew.
    EventBus.getDefault().removeStickyEvent(event)
  }


}
