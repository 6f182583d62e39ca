/*
 * Runs a co-driver sign-in screen. onCreate inflates the layout, checks that each required child
 * view exists, wraps them in an ItemBinding and attaches the editor-action and click handlers.
 * attemptLogin validates the two fields; when both are filled and d_2.L passes, it shows progress
 * and posts a LoginBody on the default EventBus. onEvent takes a LoginFinishedEvent, hides
 * progress and picks exactly one outcome from the status code and error number: start
 * DispatchActivity, pass the credentials to CoDriverLoginOnAnotherDeviceActivity, or show a
 * message. binding and prefs are lateinit, so attemptLogin, showProgress and onEvent all need
 * onCreate to have run first.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.bumptech.glide.d_2
import app.driver.DriverSettingsStore
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event2.LoginFinishedEvent
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.ClickDispatcher
import app.ui.listeners.CoDriverLoginFormAnimatorListener
import app.ui.listeners.EditorActionHandler
import viewbinding.ItemBinding

class CoDriverLoginActivity : BaseTrackingActivity() {

    /**
     * Set once in onCreate; its fields are read back with casts to the concrete widget types.
     */
    lateinit var binding: ItemBinding

    /**
     * Supplies driverUserId for the login request and isDriverEldCompliant for one error message,
     * and stores the post-login sync flag on success.
     */
    lateinit var prefs: DriverSettingsStore

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent so the root can be cast to FrameLayout and handed to
        // setContentView below.
        val view = layoutInflater.inflate(2131492897, null, false)

        // Local helper typed Nothing, so each `?: missingView(id)` either yields a non-null view
        // or throws with the resource name of the absent ID.
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )

        val emailField = d_2.s(view, 2131296379) as AutoCompleteTextView?
            ?: missingView(2131296379)
        val loginButton = d_2.s(view, 2131296419) as Button?
            ?: missingView(2131296419)
        val passwordField = d_2.s(view, 2131296568) as EditText?
            ?: missingView(2131296568)
        val progressLayout = d_2.s(view, 2131296684) as LinearLayout?
            ?: missingView(2131296684)
        val formScroll = d_2.s(view, 2131296724) as ScrollView?
            ?: missingView(2131296724)
        // Looked up only to enforce that it exists; the result is not kept in the binding.
        d_2.s(view, 2131296725) as ImageView?
            ?: missingView(2131296725)
        val errorText = d_2.s(view, 2131297150) as TextView?
            ?: missingView(2131297150)
        // Throws ClassCastException if the layout root is not a FrameLayout.
        val root = view as FrameLayout

        binding = ItemBinding(
            root,
            emailField,
            loginButton,
            passwordField,
            progressLayout,
            formScroll,
            errorText
        )

        setContentView(root)

        prefs = DriverSettingsStore(
            context = this
        )

        window.setSoftInputMode(0x00000020)

        // The adapter is attached only when d_2.z returns non-null; otherwise the email field gets
        // no dropdown adapter.
        d_2.z(
            context = this
        )?.let { accounts ->
            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_dropdown_item_1line,
                accounts
            )
            (binding.emailField as AutoCompleteTextView).setAdapter(adapter)
        }

        (binding.passwordField as EditText).setOnEditorActionListener(
            EditorActionHandler(
                activity = this,
                mode = 0,
            )
        )
        (binding.loginButton as Button).setOnClickListener(
            ClickDispatcher(
                activity = this,
                mode = 0,
            )
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Validates and submits the form. Errors on both fields are cleared first so messages from an
     * earlier attempt do not linger.
     */
    fun attemptLogin() {
        (binding.emailField as AutoCompleteTextView).error = null
        (binding.passwordField as EditText).error = null
        val email = (binding.emailField as AutoCompleteTextView).text.toString()
        val password = (binding.passwordField as EditText).text.toString()

        var cancel = false
        var focusView: View? = null

        // Password is checked before email, and each failing check overwrites focusView. With both
        // fields empty, both get the error but focus lands on email, the later check.
        if (TextUtils.isEmpty(password)) {
            (binding.passwordField as EditText).error = getString(
                2131886485
            )
            focusView = binding.passwordField as EditText
            cancel = true
        }

        if (TextUtils.isEmpty(email)) {
            (binding.emailField as AutoCompleteTextView).error = getString(
                2131886485
            )
            focusView = binding.emailField as AutoCompleteTextView
            cancel = true
        }

        // Nothing is sent while either field is empty; only focus moves.
        if (cancel) {
            focusView?.requestFocus()
        } else {
            // The request is built only when d_2.L returns true. Otherwise the network-unavailable
            // message goes through d_2.z0 and progress is never shown.
            if (d_2.L(context = this)) {
                (binding.errorText as TextView).setText(
                    2131886662
                )
                // Paired with showProgress(false) at the start of onEvent, which is where the form
                // is shown again.
                showProgress(show = true)
                // The typed email and password go in with the stored driverUserId and fixed
                // positional values whose meaning is defined by LoginBody.
                EventBus.getDefault().post(
                    LoginBody(
                        email,
                        password,
                        false,
                        true,
                        300,
                        prefs.driverUserId,
                    ),
                )
            } else {
                val message = getString(
                    R.string.error_network_not_available
                )
                d_2.z0(
                    context = this,
                    text = message
                )
            }
        }
    }

    /**
     * Cross-fades the progress layout and the form scroll view over the platform short animation
     * time. Both views are made VISIBLE first so the fade is seen in either direction. With
     * show=true progress goes to alpha 1 and the form to 0; with show=false it is the reverse.
     * Each animator gets a CoDriverLoginFormAnimatorListener with the same flag: mode 0 for
     * progress, mode 1 for the form.
     */
    fun showProgress(show: Boolean) {
        val shortAnimation = resources.getInteger(
            android.R.integer.config_shortAnimTime
        )

        (binding.progressLayout as LinearLayout).visibility = View.VISIBLE
        (binding.progressLayout as LinearLayout).animate()
            .setDuration(shortAnimation.toLong())
            .alpha(if (show) 1F else 0F)
            .setListener(
                CoDriverLoginFormAnimatorListener(
                    activity = this,
                    visible = show,
                    mode = 0,
                )
            )

        (binding.formScroll as ScrollView).visibility = View.VISIBLE
        (binding.formScroll as ScrollView).animate()
            .setDuration(shortAnimation.toLong())
            .alpha(if (show) 0F else 1F)
            .setListener(
                CoDriverLoginFormAnimatorListener(
                    activity = this,
                    visible = show,
                    mode = 1,
                )
            )
    }

    /**
     * Branches are tested top to bottom and the first match wins. The -1 check ignores statusCode,
     * so it is reached only when no 401 or 404 branch matched. Everything else, including a null
     * errorResult after a failed result, ends in the generic server error.
     */
    @Subscribe
    fun onEvent(event: LoginFinishedEvent) {
        showProgress(show = false)

        val result: BaseResults? = event.result
        val errorResult: BaseResults? = event.errorResult

        // Success sets sync_after_co_driver_login before starting DispatchActivity. CLEAR_TASK
        // combined with NEW_TASK replaces the whole task, so back does not return to this screen.
        if (result != null && result.isSuccess) {
            prefs.putBoolean(
                key = "sync_after_co_driver_login",
                value = true,
            )
            val intent = Intent(this, DispatchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 1
        ) {
            // Unknown email or username clears both fields and puts focus back on email.
            val message = getString(
                R.string.error_wrong_email_or_username
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            // Gravity is only set below API level R; from R on the toast keeps its default
            // position. The same guard repeats in every toast branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            (binding.emailField as AutoCompleteTextView).setText("")
            (binding.passwordField as EditText).setText("")
            (binding.emailField as AutoCompleteTextView).requestFocus()
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 2
        ) {
            // Wrong password clears only the password, keeping the typed email for a retry.
            val message = getString(
                R.string.error_wrong_password
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            (binding.passwordField as EditText).setText("")
            (binding.passwordField as EditText).requestFocus()
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 3
        ) {
            // 401 errors 3 and 4 use a long toast and leave both fields as they are.
            val message = getString(
                R.string.error_no_access
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 4
        ) {
            val message = getString(
                R.string.error_driver_deactivated
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            // 404 with error 1 forwards the email and password, read from the fields when the
            // event arrives, as extras to CoDriverLoginOnAnotherDeviceActivity. This screen stays
            // open underneath.
            val intent = Intent(this, CoDriverLoginOnAnotherDeviceActivity::class.java)
            intent.putExtra(
                "com.braneto.gooddeal.gps.EXTRA_EMAIL_OR_USERNAME",
                (binding.emailField as AutoCompleteTextView).text.toString()
            )
            intent.putExtra(
                "com.braneto.gooddeal.gps.EXTRA_PASSWORD",
                (binding.passwordField as EditText).text.toString()
            )
            startActivity(intent)
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 2) {
            val message = getString(
                R.string.error_no_approved
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 3) {
            val message = getString(
                2131886461
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 4
        ) {
            // One of two strings, chosen by isDriverEldCompliant, fills the format argument of
            // message in String.format below.
            val countPortsMessage: String = if (prefs.isDriverEldCompliant) {
                getString(2131886399)
            } else {
                getString(2131886152)
            }
            val message = getString(
                2131886463,
            )
            val toast = Toast.makeText(
                this,
                String.format(message, countPortsMessage),
                Toast.LENGTH_LONG,
            )
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 5
        ) {
            val message = getString(
                2131886460
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 6
        ) {
            val message = getString(
                R.string.error_user_unauthorized
            )
            // This branch uses d_2.z0 rather than a centred Toast. Stored preferences
            // are reset after the message.
            d_2.z0(
                context = this,
                text = message
            )
            d_2.N(
                context = this
            )
        } else if (errorResult != null && errorResult.error == -1) {
            // An error of -1 is shown as a timeout whatever its status code.
            val message = getString(
                R.string.error_server_time_out
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else {
            val message = getString(
                R.string.error_server_error
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }
}
