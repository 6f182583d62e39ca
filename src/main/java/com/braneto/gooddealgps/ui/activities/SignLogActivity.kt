/*
 * Lets a driver sign and certify the log for one date. onCreate loads the last vehicle and
 * position values from driver settings or from the open log in Realm. It prefills the signature
 * pad from saved state or from the stored signature of the active driver or co-driver, and
 * attaches listener objects to the pad and buttons. The result arrives as a SignLogEvent on the
 * EventBus, which starts an asynchronous Realm transaction or shows an error. The Realm instance
 * is opened in onCreate and closed in onDestroy, so each handler depends on onCreate having run
 * first.
 */
package com.braneto.gooddealgps.ui.activities

import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.SignLogCallback
import app.ui.listeners.SignLogClickListener
import app.ui.listeners.SignatureBitmapTarget

import databinding.ItemBinding

import app.logs.EventLogUtils

import app.driver.DriverSettingsStore

import app.currentdata.DispatchTask
import app.currentdata.TaggedDelegate

import app.dialogs.AccountChangesDialogFragment

import app.event2.AccountChangedEvent
import app.event2.SignLogEvent

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.WindowManager

import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.SignLogResults
import com.bumptech.glide.d_2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import app.eld.util.EldUtils

import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SignLogActivity : BaseTrackingActivity() {
    /**
     * Dismissed, if showing, both in onDestroy and when a SignLogEvent arrives.
     */
    var loadingDialog: AlertDialog? = null
    lateinit var prefs: DriverSettingsStore
    /**
     * Stays 0 when the intent has no LOG_ID extra; it is passed on unchanged to LogDetailsActivity
     * when re-certifying.
     */
    var logId = 0L
    lateinit var realmDB: Realm
    /**
     * These last-event values keep their defaults ("X" coordinates, empty location) when no
     * current vehicle is set and no open log is found.
     */
    var vehicleId = 0L
    var lastEventSequence = 0L
    var lastEventStatus = 0
    var lastEventSpeed = 0f
    var lastEventAccuracy = 0f
    var lastEventLatitude = "X"
    var longitude = "X"
    var textLocation = ""
    var pendingCount = 0
    /**
     * Base64 text of the signature bitmap, taken from saved state, from settings, or written by
     * onSaveInstanceState.
     */
    private var signature: String? = null
    private var signatureUrl: String? = null
    var signatureName: String? = null
    /**
     * Set only on a fresh start whose intent has clear_signature; neither a bitmap nor a URL is
     * then prefilled.
     */
    var signatureCleared = false
    // Starts set, as SignDVIRActivity.signatureEnabled does: the first onClear (the pad's own
    // clear when a prefilled signature is drawn in) only consumes it.
    var isSignListenerTriggered = true
    private var autoSignEnabled = true

    lateinit var binding: ItemBinding

    /**
     * Both come from the intent and are sent back to LogDetailsActivity by returnToLogDetails.
     */
    private var todayLog = false
    private var logDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the screen on while the driver is drawing a signature.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        prefs = DriverSettingsStore(this)

        // getDefaultInstance throws IllegalStateException when Realm has no default configuration
        // yet; Realm is then initialised and the call is retried once, and a second failure is not
        // caught.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0L)
        todayLog = intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)
        logDate = intent.getStringExtra("com.braneto.gooddeal.gps.DATE") ?: ""

        binding.messageText.text = String.format(getString(R.string.certify_message_s), logDate)

        // retrieve last-entry from current-settings
        if (prefs.currentVehicleId != 0L) {
            vehicleId = prefs.currentVehicleId
            lastEventSequence = prefs.currentOdometer.toLong()
            lastEventStatus = prefs.currentAccumulatedVehicleMiles
            lastEventSpeed = prefs.currentTotalEngineHours
            lastEventAccuracy = prefs.currentElapsedEngineHours
            lastEventLatitude = prefs.currentLatitude
            longitude = prefs.currentLongitude
            textLocation = prefs.currentLocation
        } else {
            // find last entry in DB
            val lastEvent = EventLogUtils.findOpenLog(this, realmDB)

            // With no open log, every last-event field keeps its default.
            if (lastEvent != null) {
                vehicleId = lastEvent.idVehicle
                lastEventSequence = lastEvent.readOdometer()
                lastEventStatus = lastEvent.readAccumulatedVehicleMiles()
                lastEventSpeed = lastEvent.readTotalEngineHours()
                lastEventAccuracy = lastEvent.readElapsedEngineHours()

                // If either coordinate reads "M", both are reset to "X" and the text location is
                // cleared, so a half-valid pair is never kept.
                if (lastEvent.readLatitude() != "M" && lastEvent.readLongitude() != "M") {
                    lastEventLatitude = lastEvent.readLatitude()
                    longitude = lastEvent.readLongitude()
                    textLocation = lastEvent.readTextLocation()
                } else {
                    lastEventLatitude = "X"
                    longitude = "X"
                    textLocation = ""
                }
            }
        }

        // Saved state wins over the intent and settings. After a re-certify the saved bundle was
        // emptied, so both getString calls return null and nothing is prefilled.
        if (savedInstanceState != null) {
            signature = savedInstanceState.getString("com.braneto.gooddeal.gps.SIGNATURE")
            signatureUrl = savedInstanceState.getString("com.braneto.gooddeal.gps.SIGNATURE_URL")
        } else {
            if (intent.getBooleanExtra("clear_signature", false)) {
                signatureCleared = true
            } else {
                // check if last signature of co-driver should be prefilled
                signature = if (prefs.coDriverToken.isNotEmpty() &&
                                prefs.coDriverUserId.isNotEmpty() &&
                                !prefs.isDriverViewPerspective) {
                    prefs.coDriverLastSignature
                } else {
                    prefs.driverLastSignature
                }

                // check if last signature-url of co-driver should be prefilled
                signatureUrl = if (prefs.coDriverToken.isNotEmpty() &&
                                   prefs.coDriverUserId.isNotEmpty() &&
                                   !prefs.isDriverViewPerspective) {
                    prefs.coDriverLastSignatureUrl
                } else {
                    prefs.driverLastSignatureUrl
                }
            }
        }

        // check if there is a signature that should be prefilled
        if (!signature.isNullOrEmpty() && signature?.isNotEmpty() == true) {
            val signatureByteArray: ByteArray? = if (signature.isNullOrEmpty()) {
                null
            } else {
                Base64.decode(signature!!.toByteArray(), Base64.DEFAULT)
            }
            // decodeByteArray returns null when the bytes are not an image, and the pad then
            // receives null.
            val signatureBitmap = signatureByteArray?.let {
                BitmapFactory.decodeByteArray(signatureByteArray, 0, signatureByteArray.size)
            }
            binding.signaturePad.setSignatureBitmap(signatureBitmap)
        } else if (!signatureUrl.isNullOrEmpty() && signatureUrl?.isNotEmpty() == true) {
            // With disk caching off, the signature URL is fetched again on every load; the bitmap
            // is delivered to SignatureBitmapTarget with tag 1.
            val requestOptions: RequestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
            Glide.with(this)
                .setDefaultRequestOptions(requestOptions)
                .asBitmap()
                .load(signatureUrl)
                .into(SignatureBitmapTarget(this@SignLogActivity, 1))
        }

        binding.clearText.setOnClickListener(SignLogClickListener(this@SignLogActivity, 0))
        binding.signaturePad.setOnSignedListener(TaggedDelegate(4, this@SignLogActivity))
        // Action 1 saves and 2 closes: the confirm button saves, the cancel button closes.
        binding.cancelButton.setOnClickListener(SignLogClickListener(this@SignLogActivity, 2))
        binding.submitButton.setOnClickListener(SignLogClickListener(this@SignLogActivity, 1))
    }

    /**
     * The dialog is dismissed before Realm closes; this close pairs with the single
     * getDefaultInstance call in onCreate.
     */
    override fun onDestroy() {
        loadingDialog?.run { if (isShowing) dismiss() }
        realmDB.close()
        super.onDestroy()
    }

    /**
     * The callbacks tagged 3, 4 and 5 fill the transaction, success and error slots of
     * executeTransactionAsync, in that order.
     */
    fun writeRealmTransaction() {
        realmDB.executeTransactionAsync(SignLogCallback(this@SignLogActivity, 3),
                                        SignLogCallback(this@SignLogActivity, 4),
                                        SignLogCallback(this@SignLogActivity, 5))
    }

    /**
     * When re-certifying, this reopens LogDetailsActivity for the same date, today flag and log id
     * with RE_CERTIFY set to false; in both cases this screen finishes.
     */
    fun returnToLogDetails() {
        if (intent.getBooleanExtra("com.braneto.gooddeal.gps.RE_CERTIFY", false)) {
            // return to LogDetailsActivity
            val intent = Intent(this, LogDetailsActivity::class.java)
            intent.putExtra("com.braneto.gooddeal.gps.DATE", logDate)
            intent.putExtra("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
            intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
            intent.putExtra("com.braneto.gooddeal.gps.RE_CERTIFY", false)

            startActivity(intent)
            finish()
        } else {
            finish()
        }
    }

    @Subscribe
    fun onEvent(event: SignLogEvent) {
        loadingDialog?.run { if (isShowing) dismiss() }

        var errorOccurred = false

        val results: SignLogResults? = event.signLogResults
        // A null result or a failed result takes the error path below.
        if (results != null && results.isSuccess) {
            // remember the returned signature for the active driver
            try {
                // Same driver-or-co-driver test as in onCreate; a null returned signature is
                // stored as an empty string.
                if (prefs.coDriverToken.isNotEmpty() &&
                    prefs.coDriverUserId.isNotEmpty() &&
                    !prefs.isDriverViewPerspective) {
                    prefs.coDriverLastSignatureUrl = results.signature ?: ""
                } else {
                    prefs.driverLastSignatureUrl = results.signature ?: ""
                }

                // DispatchTask tag 6 carries the event into the transaction, and tags 1 and 2
                // handle success and error. An exception thrown while starting it leads straight
                // back through returnToLogDetails.
                realmDB.executeTransactionAsync(
                    DispatchTask(this, 6, event),
                    SignLogCallback(this@SignLogActivity, 1),
                    SignLogCallback(this@SignLogActivity, 2))
            } catch (e: Exception) {
                returnToLogDetails()
            }
        } else {
            var errorResults = event.baseResults
            if (errorResults != null) {
                // Only 401 with error 1, and 404 with error 1 or 2, skip the local write. Any
                // other status with error -1 writes once here. Every other case, including a null
                // baseResults, writes at the bottom. Example: 401 with error 2 matches no branch,
                // so errorOccurred stays false and writeRealmTransaction runs.
                when (errorResults.statusCode) {
                    HttpURLConnection.HTTP_UNAUTHORIZED -> {
                        when (errorResults.error) {
                            1 -> {
                                d_2.z0(this, getString(R.string.error_user_unauthorized))
                                d_2.N(this)
                                errorOccurred = true
                            }
                        }
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        when (errorResults.error) {
                            1 -> {
                                d_2.z0(this, getString(R.string.error_user_id_not_found))
                                d_2.N(this)
                                errorOccurred = true
                            }
                            2 -> {
                                d_2.z0(this, getString(R.string.error_log_not_found))
                                d_2.N(this)
                                errorOccurred = true
                            }
                        }
                    }
                    else -> when (errorResults.error) {
                        -1 -> {
                            errorOccurred = true
                            writeRealmTransaction()
                        }
                    }
                }
            }

            if (!errorOccurred) {
                writeRealmTransaction()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Android ignores the quality value 30 for PNG because PNG is lossless. An empty pad saves
        // an empty string, which onCreate then skips.
        val signatureBitmap = binding.signaturePad.signatureBitmap
        val bos = ByteArrayOutputStream()
        signature = if (signatureBitmap != null) {
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 30, bos)
            Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
        } else {
            ""
        }
        outState.putString("com.braneto.gooddeal.gps.SIGNATURE", signature)
        outState.putString("com.braneto.gooddeal.gps.SIGNATURE_NAME", signatureName)
        outState.putString("com.braneto.gooddeal.gps.SIGNATURE_URL", signatureUrl)
        // clear this instance-state if sign-log activity was invoked for a re-certify
        if (intent.getBooleanExtra("com.braneto.gooddeal.gps.RE_CERTIFY", false)) {
            outState.clear()
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * A sticky event is delivered as soon as this subscriber registers, even if it was posted
     * earlier. Removing it at the end stops it being delivered again.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // if there are driver account-changes then show dialog
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            // The flag is true for driver changes and false for co-driver changes. When both lists
            // are non-empty, two dialogs with the same tag are shown.
            val accountChangesDialogFragment = AccountChangesDialogFragment()
            // add corresponding extras
            val dialogBundle = Bundle()
            dialogBundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            accountChangesDialogFragment.arguments = dialogBundle
            // show dialog
            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }
        // if there are co-driver account-changes then show dialog
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val accountChangesDialogFragment = AccountChangesDialogFragment()
            // add corresponding extras
            val dialogBundle = Bundle()
            dialogBundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            accountChangesDialogFragment.arguments = dialogBundle
            // show dialog
            accountChangesDialogFragment.show(supportFragmentManager, "Changed account")
        }

        EventBus.getDefault().removeStickyEvent(event)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
