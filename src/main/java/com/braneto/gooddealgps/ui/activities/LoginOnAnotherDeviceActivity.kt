/*
 * Shows a two-panel login progress screen and reacts to the login outcome, which arrives on
 * EventBus as a LoginFinishedEvent. onEvent first swaps the panels through crossfadeViews. On
 * success it opens DispatchActivity in a cleared task. On failure it maps the status code and
 * error number to a toast and finishes. For the -1 error and for unmatched failures, the first
 * failure instead reposts loginBody on the default EventBus and keeps the screen open, with
 * isFirstAttempt limiting this to one retry per instance.
 */
package com.braneto.gooddealgps.ui.activities

import app.binding.DialogButtonsBinding
import app.event2.LoginFinishedEvent
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.LoginRetryClickListener
import app.ui.listeners.VisibilityAnimatorListener
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginOnAnotherDeviceActivity : BaseTrackingActivity() {
    /**
     * Becomes false on the first retry and nothing in this class sets it back, so later failures
     * on the same instance show an error instead of posting again.
     */
    var isFirstAttempt = true
    /**
     * Posted unchanged on a retry, so it must be assigned before a failing LoginFinishedEvent
     * arrives; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var loginBody: LoginBody
    lateinit var binding: DialogButtonsBinding

    /**
     * Fades the two panels in opposite directions over the platform short animation time: with
     * true, rightPanel goes to alpha 1 and leftPanel to 0, and with false the reverse. Both panels
     * are made VISIBLE first so that one hidden earlier can fade in. The end of each fade is
     * handed to VisibilityAnimatorListener, which gets the direction and the panel index, 0 or 1.
     */
    fun crossfadeViews(shouldBecomeInteractive: Boolean) {
        val shortAnimTime = this.resources.getInteger(android.R.integer.config_shortAnimTime)
        binding.rightPanel.visibility = View.VISIBLE
        binding.rightPanel.animate()
            .setDuration(shortAnimTime.toLong())
            .alpha((if (shouldBecomeInteractive) 1 else 0).toFloat())
            .setListener(VisibilityAnimatorListener(this, shouldBecomeInteractive, 0))

        binding.leftPanel.visibility = View.VISIBLE
        binding.leftPanel.animate()
            .setDuration(shortAnimTime.toLong())
            .alpha((if (!shouldBecomeInteractive) 1 else 0).toFloat())
            .setListener(VisibilityAnimatorListener(this, shouldBecomeInteractive, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DialogButtonsBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // Both clickable views share LoginRetryClickListener and are told apart only by the 0 and
        // 1 passed with the activity.
        binding.titleView.setOnClickListener(LoginRetryClickListener(this, 0))
        binding.actionButton.setOnClickListener(LoginRetryClickListener(this, 1))
    }

    @Subscribe
    fun onEvent(event: LoginFinishedEvent) {
        // Runs before any branch, including the retry that returns early, so the panels switch on
        // every finished login.
        crossfadeViews(false)
        val results = event.result
        val errorResult = event.errorResult
        if (results != null && results.isSuccess) {
            val intent = Intent(this, DispatchActivity::class.java)
            // NEW_TASK with CLEAR_TASK starts DispatchActivity as the root of a cleared task;
            // unlike the failure branches, this one does not call finish().
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or  Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            // Failures are matched on statusCode and error together, in this order. For example,
            // 401 with error 2 shows the wrong-password toast and then reaches finish(). A 404
            // with error 3 matches no specific pair and lands in the last branch.
            if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
                val toast = Toast.makeText(this,
                    getString(R.string.error_wrong_email_or_username), Toast.LENGTH_LONG
                )

                // Gravity is set only below Android 11 (API 30), where text toasts still honour
                // setGravity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 2) {
                val toast = Toast.makeText(
                    this,
                    getString(R.string.error_wrong_password),
                    Toast.LENGTH_LONG
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 3) {
                val toast = Toast.makeText(
                    this, getString(R.string.error_no_access), Toast.LENGTH_LONG)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 4) {
                val toast = Toast.makeText(
                    this,
                    getString(R.string.error_driver_deactivated),
                    Toast.LENGTH_LONG
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
                val toast = Toast.makeText(this,
                    getString(R.string.error_server_time_out), Toast.LENGTH_LONG
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 2) {
                val toast = Toast.makeText(this,
                    getString(R.string.error_no_approved), Toast.LENGTH_LONG
                )

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }

                toast.show()
            } else if (errorResult != null && errorResult.error == -1) {
                // The login is retried once before the error is shown
                if (isFirstAttempt) {
                    isFirstAttempt = false
                    // Returning here skips the finish() below, so the screen stays open for the
                    // next LoginFinishedEvent; a second -1 shows the time-out toast instead.
                    EventBus.getDefault().post(loginBody)
                    return
                } else {
                    val toast = Toast.makeText(this,
                        getString(R.string.error_server_time_out), Toast.LENGTH_LONG
                    )

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }

                    toast.show()
                    finish()
                }
            } else {
                // Any other failure, including a null errorResult, gets the same single retry;
                // once isFirstAttempt is false, it shows the generic server error and finishes.
                if (isFirstAttempt) {
                    isFirstAttempt = false
                    EventBus.getDefault().post(loginBody)
                    return
                } else {
                    val toast = Toast.makeText(
                        this, getString(R.string.error_server_error), Toast.LENGTH_LONG
                    )

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }

                    toast.show()
                }
            }
            // Reached on every failure path except when a retry has been posted.
            finish()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
