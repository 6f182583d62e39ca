/*
 * Runs a second sign-in screen, started by CoDriverLoginActivity with the typed credentials as
 * extras. onCreate builds a DialogButtonsBinding from five required child views and attaches
 * CoDriverLoginAnotherDeviceClickListener to the title view and the action button with modes 0 and
 * 1. showProgress cross-fades two panels. onEvent handles a LoginFinishedEvent: on success it
 * starts DispatchActivity in a fresh task; otherwise it shows a message for the status and error
 * pair and then closes the screen. Unlike the first screen it writes no sync flag, and prefs is
 * only read here for isDriverEldCompliant.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.binding.DialogButtonsBinding
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.bumptech.glide.d_2
import app.driver.DriverSettingsStore
import org.greenrobot.eventbus.Subscribe
import app.event2.LoginFinishedEvent
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.CoDriverLoginAnotherDeviceClickListener
import app.ui.listeners.CoDriverLoginOnAnotherDeviceAnimatorListener

class CoDriverLoginOnAnotherDeviceActivity : BaseTrackingActivity() {

    /**
     * Assigned in onCreate; showProgress and onEvent rely on it being set.
     */
    lateinit var binding: DialogButtonsBinding

    lateinit var prefs: DriverSettingsStore

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent so it can be cast to FrameLayout and passed straight to
        // setContentView.
        val view = layoutInflater.inflate(2131492898, null, false)

        // Local helper typed Nothing: each lookup below either returns a view or throws naming the
        // missing resource.
        fun missingView(id: Int): Nothing = throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(id)
        )

        val actionButton = d_2.s(view, 2131296411) as Button?
            ?: missingView(2131296411)
        val leftPanel = d_2.s(view, 2131296683) as LinearLayout?
            ?: missingView(2131296683)
        val rightPanel = d_2.s(view, 2131296684) as LinearLayout?
            ?: missingView(2131296684)
        val titleView = d_2.s(view, 2131297069) as TextView?
            ?: missingView(2131297069)
        val errorText = d_2.s(view, 2131297150) as TextView?
            ?: missingView(2131297150)
        val root = view as FrameLayout

        binding = DialogButtonsBinding(
            root,
            actionButton,
            leftPanel,
            rightPanel,
            titleView,
            errorText
        )

        setContentView(root)

        prefs = DriverSettingsStore(
            context = this
        )

        // Both controls share one listener class; mode 0 goes with the title view and mode 1 with
        // the action button.
        binding.titleView.setOnClickListener(
            CoDriverLoginAnotherDeviceClickListener(
                activity = this,
                mode = 0,
            ),
        )
        binding.actionButton.setOnClickListener(
            CoDriverLoginAnotherDeviceClickListener(
                activity = this,
                mode = 1,
            ),
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * With show=true the right panel fades to alpha 1 and the left panel to 0; show=false reverses
     * this. Both are set VISIBLE first so the fade is seen in either direction. Each listener gets
     * the same flag, with mode 0 for the right panel and mode 1 for the left.
     */
    fun showProgress(show: Boolean) {
        val shortAnimation = resources.getInteger(
            android.R.integer.config_shortAnimTime
        )

        binding.rightPanel.visibility = View.VISIBLE
        binding.rightPanel.animate()
            .setDuration(shortAnimation.toLong())
            .alpha(if (show) 1F else 0F)
            .setListener(
                CoDriverLoginOnAnotherDeviceAnimatorListener(
                    activity = this,
                    visible = show,
                    mode = 0,
                )
            )

        binding.leftPanel.visibility = View.VISIBLE
        binding.leftPanel.animate()
            .setDuration(shortAnimation.toLong())
            .alpha(if (show) 0F else 1F)
            .setListener(
                CoDriverLoginOnAnotherDeviceAnimatorListener(
                    activity = this,
                    visible = show,
                    mode = 1,
                )
            )
    }

    /**
     * Progress is hidden first whatever the outcome. Conditions are checked in order and the first
     * match wins. The -1 check has no status code, so it applies only after every 401 and 404 case
     * has failed to match.
     */
    @Subscribe
    fun onEvent(event: LoginFinishedEvent) {
        showProgress(
            show = false
        )

        val result: BaseResults?
        val errorResult: BaseResults?

        result = event.result
        errorResult = event.errorResult

        // Success clears the task and starts DispatchActivity; no preference is written on this
        // path.
        if (result != null && result.isSuccess) {
            val intent = Intent(this, DispatchActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(intent)
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 1
        ) {
            val message = getString(
                R.string.error_wrong_email_or_username
            )
            // Here a credential error only shows a long toast, because this binding has no input
            // fields to clear or focus.
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 2
        ) {
            val message = getString(
                R.string.error_wrong_password
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 401 &&
            errorResult.error == 3
        ) {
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
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 1
        ) {
            // 404 with error 1 shows the server time-out string on this screen.
            val message = getString(
                R.string.error_server_time_out
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 2
        ) {
            val message = getString(
                R.string.error_no_approved
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorResult != null &&
            errorResult.statusCode == 404 &&
            errorResult.error == 3
        ) {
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
            // Error 6 shows its message through d_2.z0 and then calls d_2.N, with no toast.
            d_2.z0(
                context = this,
                text = message
            )
            d_2.N(
                context = this
            )
        } else if (errorResult != null &&
            errorResult.error == -1
        ) {
            val message = getString(
                R.string.error_server_time_out
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
            finish()
        } else {
            val message = getString(
                R.string.error_server_error
            )
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
        // Every outcome other than success closes this screen after its message. For example, a
        // 401 with error 2 shows the wrong-password toast and then finishes.
        if (result == null || !result.isSuccess) {
            finish()
        }
    }
}
