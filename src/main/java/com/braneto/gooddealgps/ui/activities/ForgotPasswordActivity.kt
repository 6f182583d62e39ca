/*
 * Lets the user ask for a password reset by email and shows the server's answer. onCreate binds
 * five views by hand and fills the email field's suggestions from d_2.z(this) when that is
 * non-null. It also hooks the submit button to ClickDispatcher(1, this). The answer arrives
 * through EventBus as a ResultOnlyEvent. On success the form and progress bar are hidden and the
 * status text is shown; otherwise the form comes back and a toast picks its message from
 * result.error.
 */
package com.braneto.gooddealgps.ui.activities

import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.ClickDispatcher

import F3.LogDetailsBinding

import org.greenrobot.eventbus.Subscribe

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.braneto.gooddealgps.R
import com.bumptech.glide.d_2

import app.event2.ResultOnlyEvent

class ForgotPasswordActivity : BaseTrackingActivity() {
    companion object { const val INITIAL_STATE = 0 }

    /**
     * Read by onEvent, so an event arriving before onCreate sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: LogDetailsBinding

    public override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        val view = layoutInflater.inflate(2131492905, null, false)
        // views are bound by hand; the first one missing is reported below
        var missingId = 2131296378
        val emailInput = d_2.s(view, 2131296378) as AutoCompleteTextView?
        if (emailInput != null) {
            missingId = 2131296410
            val submitButton = d_2.s(view, 2131296410) as Button?
            if (submitButton != null) {
                missingId = 2131296483
                val formLayout = d_2.s(view, 2131296483) as LinearLayout?
                if (formLayout != null) {
                    missingId = 2131296846
                    val progressBar = d_2.s(view, 2131296846) as ProgressBar?
                    if (progressBar != null) {
                        missingId = 2131297185
                        val statusText = d_2.s(view, 2131297185) as TextView?
                        if (statusText != null) {
                            val root = view as FrameLayout
                            binding = LogDetailsBinding(root, emailInput, submitButton, formLayout, progressBar, statusText, 4)
                            setContentView(root)

                            // The non-null value goes straight into an ArrayAdapter as the
                            // dropdown items; when it is null the field gets no suggestions.
                            d_2.z(this)?.let {
                                val adapter = ArrayAdapter(
                                    this,
                                    android.R.layout.simple_dropdown_item_1line,
                                    it
                                )
                                (binding.emailInput as AutoCompleteTextView).setAdapter(adapter)
                            }

                            (binding.submitButton as Button).setOnClickListener(ClickDispatcher(1, this))
                            return
                        }
                    }
                }
            }
        }
        // Reached only when a lookup came back null, with missingId holding the id checked last.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    @Subscribe
    fun onEvent(event: ResultOnlyEvent) {
        val result = event.result
        // A null result counts as a failure and lands in the else branch.
        if (result != null && result.isSuccess) {
            (binding.formLayout as LinearLayout).visibility = View.GONE
            (binding.progressBar as ProgressBar).visibility = View.GONE
            (binding.statusText as TextView).visibility = View.VISIBLE
        } else {
            (binding.formLayout as LinearLayout).visibility = View.VISIBLE
            (binding.progressBar as ProgressBar).visibility = View.GONE
            (binding.statusText as TextView).visibility = View.GONE
            // Error 1 means no account for the email, and the field is cleared for a new entry.
            // Error -1 gives the load-failure message. Anything else, a null result included,
            // gives the server-error message.
            if(result != null && result.error == 1) {
                val message = getString(R.string.error_no_account_for_email)
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                // From Android R on, setGravity has no effect on text toasts, so it is only called
                // on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
                (binding.emailInput as AutoCompleteTextView).setText("")
            } else if(result != null && result.error == -1) {
                val message = getString(R.string.error_fail_to_load_data)
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else {
                val message = getString(R.string.error_server_error)
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            }
        }
    }
}
