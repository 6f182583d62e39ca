/*
 * Drives the driver sign-in screen: it fills the form, checks the typed credentials, posts a
 * LoginBody on the EventBus and reacts to the LoginFinishedEvent that comes back. onCreate binds
 * the views and wires the listeners. When Google Play services report success, it also syncs a
 * Firebase messaging token through EventLogUtils. attemptLogin shows progress through
 * crossfadeViews before posting, and onEvent hides it again before choosing an outcome from the
 * error's status code and error number. The methods share loginBody, kept so a failed request can
 * be posted once more, and isFirstAttempt, which limits that to a single resend per activity
 * instance.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.braneto.gooddealgps.R
import app.logs.EventLogUtils
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.bumptech.glide.d_2
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import databinding.AccountBinding
import app.dialogs2.DialogClickListener
import app.driver.DriverSettingsStore
import app.event2.LoginFinishedEvent
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.EditorActionHandler
import app.ui.listeners.LoginClickListener
import app.ui.listeners.LoginFormAnimatorListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Login Activity of application.
 */
class LoginActivity : BaseTrackingActivity() {
    /**
     * Cleared by the first resend in onEvent and never set back to true here, so at most one
     * automatic resend happens while this activity lives.
     */
    var isFirstAttempt = true
    /**
     * Set only by attemptLogin just before posting. onEvent's resend branches read it, so they
     * depend on a login having been posted from this instance first.
     */
    lateinit var loginBody: LoginBody
    lateinit var binding: AccountBinding
    /**
     * Created in onCreate, where stored tokens are read from it; onEvent writes a sync flag to it
     * after a successful login.
     */
    lateinit var prefs: DriverSettingsStore

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        prefs = DriverSettingsStore(this)

        // Pan the window rather than resize it when the keyboard opens, keeping the focused field
        // in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Nullable result: when present it becomes the email field's dropdown suggestions, and
        // when null the field gets no adapter.
        val deviceEmails = d_2.z(this)
        if (deviceEmails != null) {
            val mAdapter = ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, deviceEmails)
            binding.emailInput.setAdapter(mAdapter)
        }
        binding.passwordInput.setOnEditorActionListener(EditorActionHandler(this, 1))
        // The links and the login button each get their own LoginClickListener, differing only in
        // the integer passed, so those numbers tie each view to its action.
        binding.forgotPasswordLink.setOnClickListener(LoginClickListener(this, 0))
        binding.createAccountLink.setOnClickListener(LoginClickListener(this, 1))
        binding.supportLink.setOnClickListener(LoginClickListener(this, 2))
        binding.helpLink.setOnClickListener(LoginClickListener(this, 3))
        binding.loginButton.setOnClickListener(LoginClickListener(this, 4))

        try {
            val playServicesChecker = GoogleApiAvailability.getInstance()
            val result = playServicesChecker.isGooglePlayServicesAvailable(this)
            // Only a non-success result that the user can resolve shows Google's error dialog,
            // with request code 1. Other failures show nothing and skip the token sync entirely.
            if (result != ConnectionResult.SUCCESS) {
                if (playServicesChecker.isUserResolvableError(result)) {
                    val dialog = playServicesChecker.getErrorDialog(this, result, 1, null)
                    dialog?.show()
                }
            } else {
                // With no stored id, Firebase is asked asynchronously and only a successful result
                // is synced; otherwise the stored id is synced again.
                if (prefs.firebaseRegistrationId.isNullOrEmpty()) {
                    // No token stored yet: request one from Firebase.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            EventLogUtils.syncRegistrationToken(task.result, this, false)
                        }
                    }
                } else {
                    // If we get our rego token, resavem it.
                    EventLogUtils.syncRegistrationToken(prefs.firebaseRegistrationId, this, false)
                    // When a co-driver token is stored, the same registration id is synced a
                    // second time with the flag set to true.
                    if (prefs.coDriverToken.isNotEmpty()) EventLogUtils.syncRegistrationToken(prefs.firebaseRegistrationId, this, true)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Attempt to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the
     * errors are presented and no actual login attempt is made.
     */
    fun attemptLogin() {
        // Reset errors.
        binding.emailInput.error = null
        binding.passwordInput.error = null

        // Store values at the time of the login attempt.
        val usernameEmail = binding.emailInput.text.toString()
        val password = binding.passwordInput.text.toString()

        // cancel records any failed check; focusView keeps the last failing field.
        var cancel = false
        var focusView: View? = null

        // Check that a password was entered.
        if (password.isEmpty()) {
            binding.passwordInput.error = getString(R.string.error_field_required)
            focusView = binding.passwordInput
            cancel = true
        }

        // Check that an email or username was entered.
        if (usernameEmail.isEmpty()) {
            binding.emailInput.error = getString(R.string.error_field_required)
            focusView = binding.emailInput
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
        } else {
            // Only when this check returns true is the form hidden and the request posted.
            // Otherwise z0 gets the network-not-available message and the form stays as it is.
            val connected = d_2.L(this)
            if (!connected) {
                val title = getString(R.string.error_network_not_available)
                d_2.z0(this, title)
            } else {
                binding.statusText.setText(R.string.auth_wait)
                crossfadeViews(true)
                // Kept in the field so onEvent can post the same body again on a resend.
                loginBody = LoginBody(usernameEmail, password)
                EventBus.getDefault().post(loginBody)
            }
        }
    }

    /**
     * Opens the requested URL.
     * @param url to open
     */
    fun openUrl(url: String) {
        val openLink = Intent(Intent.ACTION_VIEW)
        openLink.data = Uri.parse(url)
        try {
            // Throws ActivityNotFoundException when no installed app can handle ACTION_VIEW for
            // this URI, which the catch turns into a long toast.
            startActivity(openLink)
        } catch (ex: ActivityNotFoundException) {
            val toast = Toast.makeText(this, this.getString(R.string.error_browser_not_installed), Toast.LENGTH_LONG)
            // Text toasts ignore setGravity from Android R onward, so centering is applied only on
            // older versions; the same guard repeats throughout onEvent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }

    /**
     * Shows the progress UI and hides the login form, or the reverse.
     */
    fun crossfadeViews(show: Boolean) {
        // Both views are made visible before animating so the fade can be seen. With show true the
        // progress layout goes to alpha 1 and the form to 0; false reverses it. Each listener
        // receives the show flag plus index 0 or 1, which tells the two views apart.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        binding.progressLayout.visibility = View.VISIBLE
        binding.progressLayout.animate()
            .setDuration(shortAnimTime)
            .alpha((if (show) 1 else 0).toFloat())
            .setListener(LoginFormAnimatorListener(this, show, 0))
        binding.formScroll.visibility = View.VISIBLE
        binding.formScroll.animate()
            .setDuration(shortAnimTime)
            .alpha((if (show) 0 else 1).toFloat())
            .setListener(LoginFormAnimatorListener(this, show, 1))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Runs on the main thread, which the view and toast updates below need. Progress is hidden
     * first in every case, including before a resend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginFinishedEvent) {
        crossfadeViews(false)
        val result = event.result
        if (result != null && result.isSuccess) {
            // The flag is stored before leaving. NEW_TASK with CLEAR_TASK clears the back stack,
            // so Back does not return to this screen.
            prefs.putBoolean("sync_after_driver_login", true)
            val intent = Intent(this, DispatchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            val errorResult = event.errorResult
            // Outcomes are picked by status code and error number, and the first match wins. For
            // example, a 401 with error 1 clears both fields and refocuses email, while error 2
            // clears only the password.
            if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
                val toast = Toast.makeText(this, this.getString(R.string.error_wrong_email_or_username), Toast.LENGTH_SHORT)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                binding.emailInput.setText("")
                binding.passwordInput.setText("")
                binding.emailInput.requestFocus()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 2) {
                val toast = Toast.makeText(this, this.getString(R.string.error_wrong_password), Toast.LENGTH_SHORT)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                binding.passwordInput.setText("")
                binding.passwordInput.requestFocus()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 3) {
                val toast = Toast.makeText(this, this.getString(R.string.error_no_access), Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 4) {
                val toast = Toast.makeText(this, this.getString(R.string.error_driver_deactivated), Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 8) {
                // A 401 with error 8 shows a dialog that cannot be cancelled, so it can only be
                // left through the OK button's DialogClickListener.
                AlertDialog.Builder(this, R.style.UpdateAlertDialogStyle)
                    .setTitle(this.getString(R.string.unable_to_login_toast_text))
                    .setIcon(R.drawable.ic_alert_dialog)
                    .setCancelable(false)
                    .setMessage(this.getString(R.string.api_maintenance_unable_to_process_check_back))
                    .setPositiveButton(getString(R.string.alert_dialog_button_ok), DialogClickListener(this, 2))
                    .create()
                    .show()
            } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
                // A 404 with error 1 hands the typed credentials to LoginOnAnotherDeviceActivity.
                // The fields are not cleared on this path, so they still hold what was submitted.
                val intent = Intent(this, LoginOnAnotherDeviceActivity::class.java)
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_EMAIL_OR_USERNAME", binding.emailInput.text.toString())
                intent.putExtra("com.braneto.gooddeal.gps.EXTRA_PASSWORD", binding.passwordInput.text.toString())
                startActivity(intent)
            } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 2) {
                val toast = Toast.makeText(this, this.getString(R.string.error_no_approved), Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else if (errorResult != null && errorResult.error == -1) {
                if (isFirstAttempt) {
                    isFirstAttempt = false
                    EventBus.getDefault().post(loginBody)
                } else {
                    val toast = Toast.makeText(this, this.getString(R.string.error_server_time_out), Toast.LENGTH_SHORT)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                }
            } else {
                // Also reached when errorResult is null; isFirstAttempt is shared with the branch
                // above, so a resend used there rules one out here.
                if (isFirstAttempt) {
                    isFirstAttempt = false
                    EventBus.getDefault().post(loginBody)
                } else {
                    val toast = Toast.makeText(this, this.getString(R.string.error_server_error), Toast.LENGTH_SHORT)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                }
            }
        }
    }
}
