/*
 * Lets a driver change their password. The toolbar done action checks the three password fields,
 * then shows a non-cancelable progress dialog and posts a ChangePasswordBody on the default
 * EventBus. The outcome arrives as an ErrorBodyEvent in onEvent, which dismisses that dialog and
 * finishes the activity on success; otherwise it maps the status code and error number to a
 * message. The progressDialog field is the state the two paths share: the done action creates it
 * when the request is posted, and the event handler closes it.
 */
package com.braneto.gooddealgps.ui.activities

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import app.ui.listeners.BaseTrackingActivity
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.ChangePasswordBody
import com.braneto.gooddealgps.network.retrofit.results.BaseResults
import com.bumptech.glide.d_2
import app.driver.DriverSettingsStore
import app.event2.ErrorBodyEvent
import app.registration.net.RealmHelper
import viewbinding.ChangePasswordBinding

class ChangePasswordActivity : BaseTrackingActivity() {

    /**
     * Null until the first request is posted; onEvent checks it before dismissing, so an event
     * that arrives with no dialog open is still handled.
     */
    var progressDialog: AlertDialog? = null
    lateinit var binding: ChangePasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * The inflated menu supplies the done item that onOptionsItemSelected handles.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater
            .inflate(R.menu.activity_edit_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Branches are tested in order, so a null errorBody or any unlisted combination falls through
     * to the generic server error. For example, status 404 with error -1 skips both 404 branches
     * and shows the save-failure message. For 401 and for 404 with error 1, the message goes to
     * d_2.z0 followed by d_2.N, while the other failures use a long toast.
     */
    @Subscribe
    fun onEvent(event: ErrorBodyEvent) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        val errorBody: BaseResults? = event.errorBody
        if (errorBody != null && errorBody.isSuccess) {
            finish()
        } else if (errorBody != null && errorBody.statusCode == 401 && errorBody.error == 1) {
            val message = this.getString(R.string.error_user_unauthorized)
            d_2.z0(this, message)
            d_2.N(this)
        } else if (errorBody != null && errorBody.statusCode == 404 && errorBody.error == 1) {
            val message = this.getString(R.string.error_user_id_not_found)
            d_2.z0(this, message)
            d_2.N(this)
        } else if (errorBody != null && errorBody.statusCode == 404 && errorBody.error == 2) {
            val message = this.getString(R.string.error_password_not_found)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            // The toast is centered vertically only on versions below Android R.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else if (errorBody != null && errorBody.error == -1) {
            val message = this.getString(R.string.error_fail_to_save_data)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        } else {
            val message = this.getString(R.string.error_server_error)
            val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            }
            toast.show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.done -> {
                // When d_2.L passes, earlier errors are cleared and the fields are checked in
                // order. Only the first empty field gets the mandatory-field error, and no request
                // is sent. When d_2.L fails, the network-not-available message is passed to
                // d_2.z0.
                if (d_2.L(this)) {
                    binding.currentPassword.error = null
                    binding.newPassword.error = null
                    binding.confirmPassword.error = null
                    if (RealmHelper.textLength(binding.currentPassword) == 0) {
                        val message = this.getString(R.string.mandatory_field_message)
                        binding.currentPassword.error = message
                    } else if (RealmHelper
                            .textLength(binding.newPassword) == 0
                    ) {
                        val message = this.getString(R.string.mandatory_field_message)
                        binding.newPassword.error = message
                    } else if (RealmHelper
                            .textLength(binding.confirmPassword) == 0
                    ) {
                        val message = this.getString(R.string.mandatory_field_message)
                        binding.confirmPassword.error = message
                    } else {
                        val npw: String = binding.newPassword.text.toString()
                        val cpw: String = binding.confirmPassword.text.toString()
                        // On a mismatch, both new-password entries are cleared and focus returns
                        // to the new password field, so the user must retype both.
                        if (!npw.equals(cpw)) {
                            val message = this.getString(R.string.confirmation_text_mismatch_prompt)
                            binding.newPassword.error = message
                            binding.newPassword.setText("")
                            binding.confirmPassword.setText("")
                            binding.newPassword.requestFocus()
                        } else {
                            val builder = AlertDialog.Builder(this)
                            val view =
                                View.inflate(this, R.layout.dialog, null)
                            builder.setView(view)
                            builder.setCancelable(false)
                            // Stored in the field so onEvent can dismiss it; setCancelable(false)
                            // keeps the user from closing it with back or an outside tap.
                            progressDialog = builder.create()
                            progressDialog!!.show()
                            val cpw2: String = binding.currentPassword.text.toString()
                            val npw2: String = binding.newPassword.text.toString()
                            val changePasswordBody: ChangePasswordBody
                            val driverSettingsStore =
                                DriverSettingsStore(this)
                            // The co-driver's token and user id are used only when both are
                            // non-empty and the store is not in driver view perspective; otherwise
                            // the main driver's token and user id are sent.
                            changePasswordBody = if (driverSettingsStore.coDriverToken
                                    .length > 0 && driverSettingsStore.coDriverUserId
                                    .length > 0 && !driverSettingsStore.isDriverViewPerspective
                            ) {
                                ChangePasswordBody(
                                    driverSettingsStore.coDriverToken,
                                    driverSettingsStore.coDriverUserId, cpw2,
                                    npw2
                                )
                            } else {
                                ChangePasswordBody(
                                    driverSettingsStore.driverToken,
                                    driverSettingsStore.driverUserId, cpw2,
                                    npw2
                                )
                            }
                            // The request is handed off through the bus, and this method returns
                            // true at once without waiting for the reply that onEvent receives.
                            EventBus.getDefault().post(changePasswordBody)
                        }
                    }
                } else {
                    val message =
                        this.getString(R.string.error_network_not_available)
                    d_2.z0(this, message)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
