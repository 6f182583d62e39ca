/*
 * Handles the two send buttons of the ELD output-file screen, told apart by the action code. Both
 * paths need a non-empty email field and a true result from d_2.L(this). Both also rebuild the
 * activity's outputFile when it is missing, empty, or when emailText differs from the typed
 * address. Action 0 passes the file to the activity's sendLogsByEmail. Any other code shows a
 * progress dialog that cannot be cancelled and posts one request body on the default EventBus,
 * with the token and user id taken from prefs according to the co-driver fields and the view
 * perspective.
 */
package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.app.AlertDialog
import android.text.TextUtils
import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesBody
import com.braneto.gooddealgps.network.retrofit.request.body.SendLogsByWebServicesWithAllEventsTestBody
import com.braneto.gooddealgps.ui.activities.SendEldOutputFileActivity
import com.bumptech.glide.d_2
import app.eld.util.EldUtils

class SendEldOutputFileClickListener(
    private val activity: SendEldOutputFileActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(activity) {
            when (action) {
                0 -> {
                    // An empty address marks the field with an error, moves focus to it and
                    // returns before any check, file work or send.
                    if (TextUtils.isEmpty(binding.emailEditText.text.toString())) {
                        binding.emailEditText.error = getString(R.string.error_field_required)
                        binding.emailEditText.requestFocus()
                        return
                    }

                    // When d_2.L returns false, nothing is generated or sent, and only the
                    // network-unavailable string is shown.
                    if (d_2.L(this)) {
                        // Regeneration happens in two cases: there is no file yet (null or length
                        // 0), or the file was made while emailText held an address other than the
                        // one now in the field.
                        if (null == outputFile || outputFile?.length == 0) {
                            generateOutputFile()
                        } else if (emailText != binding.emailEditText.text.toString()) {
                            generateOutputFile()
                        }

                        try {
                            // "com.example.tracker.gps" does not contain "test", so the subject
                            // gets no "TEST: " prefix. Any exception from sending is caught and
                            // its message is shown.
                            sendLogsByEmail(
                                outputFile,
                                binding.emailEditText.text.toString(),
                                "${if ("com.example.tracker.gps".contains("test")) "TEST: " else ""}ELD records from 1YMS:EXMGPS"
                            )
                        } catch (e: Exception) {
                            // Sending failures are shown to the user.
                            d_2.z0(this, e.localizedMessage ?: e.toString())
                        }
                    } else {
                        d_2.z0(
                            this,
                            getString(R.string.error_network_not_available)
                        )
                    }
                }

                else -> {
                    if (TextUtils.isEmpty(binding.emailEditText.text.toString())) {
                        binding.emailEditText.error = getString(R.string.error_field_required)
                        binding.emailEditText.requestFocus()
                        return
                    }

                    if (d_2.L(this)) {
                        if (null == outputFile || outputFile?.length == 0) {
                            generateOutputFile()
                        } else if (emailText != binding.emailEditText.text.toString()) {
                            generateOutputFile()
                        }

                        // For this literal, isTest is false, so the driver path below takes the
                        // SendLogsByWebServicesBody branch.
                        val isTest = "com.example.tracker.gps".contains("test")

                        val progressDialogBuilder = AlertDialog.Builder(this)
                        val view = View.inflate(
                            this,
                            R.layout.eld_progress_dialog,
                            null
                        )
                        progressDialogBuilder.setView(view)
                        progressDialogBuilder.setCancelable(false)
                        // The dialog is kept in the activity's progressDialog field, and
                        // setCancelable(false) keeps back presses and outside taps from closing
                        // it.
                        progressDialog = progressDialogBuilder.create()
                        progressDialog?.show()

                        // The co-driver's token and user id are used only when both are non-empty
                        // and the driver view perspective is off.
                        if (prefs.coDriverToken.isNotEmpty()
                            && prefs.coDriverUserId.isNotEmpty()
                        ) {
                            // With driver view perspective on, the co-driver credentials are
                            // skipped even when both are present.
                            if (!prefs.isDriverViewPerspective) {
                                EventBus.getDefault().post(
                                    SendLogsByWebServicesBody(
                                        prefs.coDriverToken,
                                        prefs.coDriverUserId,
                                        isTest,
                                        binding.emailEditText.text.toString(),
                                        outputFile ?: "",
                                        EldUtils.buildFileName(prefs)
                                    )
                                )
                                // Returning here skips the driver posts below, so each click posts
                                // exactly one body.
                                return
                            }
                        }

                        // Reached when no co-driver is logged in or the driver view perspective
                        // is on. This path always uses the driver's token and user id.
                        if (isTest) {
                            // The test body adds a true flag after isTest and otherwise carries
                            // the same fields as the regular body.
                            EventBus.getDefault().post(
                                SendLogsByWebServicesWithAllEventsTestBody(
                                    prefs.driverToken,
                                    prefs.driverUserId,
                                    isTest,
                                    true,
                                    binding.emailEditText.text.toString(),
                                    outputFile ?: "",
                                    EldUtils.buildFileName(prefs)
                                )
                            )
                        } else {
                            // A null outputFile is posted as an empty string, not as null.
                            EventBus.getDefault().post(
                                SendLogsByWebServicesBody(
                                    prefs.driverToken,
                                    prefs.driverUserId,
                                    isTest,
                                    binding.emailEditText.text.toString(),
                                    outputFile ?: "",
                                    EldUtils.buildFileName(prefs)
                                )
                            )
                        }
                    } else {
                        d_2.z0(
                            this,
                            getString(R.string.error_network_not_available)
                        )
                    }
                }
            }
        }
    }
}
