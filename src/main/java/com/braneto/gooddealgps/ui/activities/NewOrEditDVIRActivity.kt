/*
 * Runs a tabbed form for creating a new DVIR or editing an existing one. Public fields hold the
 * form state, which listener callbacks such as the defect setters fill in. Pressing OK checks the
 * fields in a fixed order and opens the tab with the first problem. When every check passes, it
 * scales the odometer, writes the defects to Realm, picks a signature name, shows a progress
 * dialog and posts an add or edit body on the EventBus. The two finished-event handlers dismiss
 * that dialog, then either store the result and close, or show an error and sometimes reset the
 * session. onCreate opens the Realm instance that onDestroy closes.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DetailsPagerAdapter
import app.ui.listeners.MultiTask
import androidx.core.content.ContextCompat as ColorUtils
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.MyApplication
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.DefectsModel
import com.braneto.gooddealgps.network.retrofit.request.body.AddDVIRBody
import com.braneto.gooddealgps.network.retrofit.request.body.EditDVIRBody
import com.bumptech.glide.d_2
import app.binding.TabPagerBinding
import app.dialogs2.TimeZoneUtils
import app.dialogs.AccountChangesDialogFragment
import app.belrovan.DvirListener
import app.belrovan.DvirSignListener
import app.belrovan.EditDvirGeneralInfoListener
import app.eld.util.EldUtils
import app.event2.AccountChangedEvent
import app.event2.AddDVIRFinishedEvent
import app.event2.EditDVIRFinishedEvent
import io.realm.Realm
import io.realm.RealmList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.event.Dvir
import app.event.EventBase
import app.event.LogBase
import app.logs.EventLogUtils as SessionUtils
import app.driver.DriverSettingsStore
import app.currentdata.DispatchTask
import kotlin.math.roundToLong

/**
 * Implements the general info, DVIR and signature listener interfaces, so the values those
 * callbacks report are stored in the fields below and read back when OK is pressed.
 */
class NewOrEditDVIRActivity : BaseTrackingActivity(), EditDvirGeneralInfoListener,
    DvirListener, DvirSignListener {
    //  |Fields|  -------------------------------------------------------------------------------------------------------
    @JvmField
    var isNewDvir = false

    /**
     * The OK handler gives two values a special meaning: 0 asks for a time and -1 reports a wrong
     * format. Any other value is sent unchanged as the report time.
     */
    var time: Long = 0
    var formType: Int = 0
    /**
     * The raw reading as entered. A value of 0 blocks OK only when the driver is ELD compliant;
     * otherwise 0 is sent.
     */
    var odometer: Long = 0
    /**
     * Recomputed from odometer on every OK press, and this is the value placed in the request
     * body.
     */
    var scaledOdometer: Long = 0
    /**
     * 0 means no vehicle is chosen, and OK then opens page 1.
     */
    var vehicleId: Long = 0
    /**
     * A null value passes the empty check on OK and is sent as an empty string; location below is
     * handled the same way.
     */
    var carrierName: String? = ""
    var distanceUnit: String = "M"
    var volumeUnit: String = "M"
    var location: String? = ""
    var notes: String = ""

    /**
     * The three vehicle lists and the three trailer lists are parallel. Index i of types, names
     * and comments together describe one defect. OK reads each index of types, casts the type to
     * Number and the name and comment to String, so names and comments must be at least as long as
     * types and hold strings.
     */
    var vehicleDefectTypes = ArrayList<Any>()
    var vehicleDefectNames = ArrayList<Any>()
    var vehicleDefectComments = ArrayList<Any>()
    var trailerDefectTypes = ArrayList<Any>()
    var trailerDefectNames = ArrayList<Any>()
    var trailerDefectComments = ArrayList<Any>()

    /**
     * An edit starts these with the stored DVIR's flags, and a new report starts them false. Both
     * are sent unchanged in the add or edit body.
     */
    var trailerInspected: Boolean = false
    var certified: Boolean = false
    /**
     * A null value blocks OK and opens page 2. When a co-driver is present, the value is also
     * saved in prefs as the acting account's last signature.
     */
    var driverSignature: String? = null
    /**
     * When true, OK builds and saves a fresh signature name, and a successful result saves the
     * returned signature URL. When false, the acting account's stored signature name is reused and
     * no URL is saved.
     */
    var hasCoDriver = false
    var coDriverSignature: String? = null

    lateinit var binding: TabPagerBinding
    lateinit var prefs: DriverSettingsStore

    /**
     * Opened in onCreate and closed in onDestroy; every query and transaction in this activity
     * goes through it.
     */
    lateinit var realm: Realm
    /**
     * Set from the intent extra, falling back to NONE (0) when the extra is missing. Both the add
     * and the edit body carry it.
     */
    var logId: Long = NONE.toLong()
    /**
     * Sent only in the edit body, where it also selects the stored DVIR whose flags are loaded in
     * onCreate.
     */
    var dvirId: Long = NONE.toLong()
    /**
     * Null when no LogBase has the given idLog, in which case logEntries stays empty.
     */
    @JvmField var log: LogBase? = null

    /**
     * Stays true unless the log's last DVIR has type NONE; see onCreate.
     */
    @JvmField
    var isNotConfirmed = true
    /**
     * Holds references to the log's DVIRs in list order; onCreate reads its last entry to set
     * isNotConfirmed.
     */
    val logEntries = RealmList<Dvir>()

    /**
     * The non-cancelable progress dialog shown while a request is pending. It stays null until the
     * first request is posted.
     */
    var dialog: AlertDialog? = null

    //  |Overrides|  ---------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent and then bound, so the binding's viewPager and tabLayout
        // belong to the view passed to setContentView.
        val root = layoutInflater.inflate(R.layout.layout_activity_pager, null)
        binding = TabPagerBinding.bind(root)
        setContentView(root)

        // Keeps the display on for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        prefs = DriverSettingsStore(this)

        // Missing extras give false and NONE, so an intent without them opens an edit of dvirId 0.
        isNewDvir = intent.getBooleanExtra("com.braneto.gooddeal.gps.NEW_DVIR", false)
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", NONE.toLong())
        dvirId = intent.getLongExtra("com.braneto.gooddeal.gps.DVIR_ID", NONE.toLong())

        try {
            // getDefaultInstance throws IllegalStateException when Realm has not yet been set up
            // in this process. The catch runs EldUtils.initRealm and tries once more, and a second
            // failure is not caught.
            realm = Realm.getDefaultInstance()
        } catch (ignored: IllegalStateException) {
            MyApplication.defaultStatus
            EldUtils.initRealm(this)
            realm = Realm.getDefaultInstance()
        }

        // Takes the first LogBase whose idLog equals logId, or null when none matches.
        log = realm.where(LogBase::class.java).equalTo("idLog", logId).findFirst()
        // Copies each DVIR reference of the log into logEntries, keeping their order.
        log?.let { currentLog -> for (dvir in currentLog.dvirListOrNew) logEntries.add(dvir) }
        // An edit starts with the stored DVIR's corrected flags; the Signature tab sets them again when opened.
        if (!isNewDvir) realm.where(Dvir::class.java).equalTo("dvirId", dvirId).findFirst()?.let {
            trailerInspected = it.isDefectsCorrected
            certified = it.isDefectsNeedNotBeCorrected
        }

        // An empty list, or a null last entry, gives true. It is false only when the last DVIR has
        // type NONE (pre-trip), so the new one then starts as post-trip.
        isNotConfirmed = !(logEntries.size > 0 && logEntries[logEntries.size - 1] != null && logEntries[logEntries.size - 1]!!.type == NONE)
        
        if (supportActionBar != null) {
            // The title shows whether a new report or an edit is open, following isNewDvir.
            supportActionBar!!.title = if (isNewDvir) getString(R.string.report_new) else getString(R.string.report_edit)
        }

        // The tab layout mirrors the adapter's pages. The OK checks below switch between pages 0,
        // 1 and 2.
        binding.viewPager.adapter = DetailsPagerAdapter(this, supportFragmentManager, 2)
        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // Set the current section
        val initialSection = intent.getIntExtra("com.braneto.gooddeal.gps.FORM_SECTION", 0)
        // A missing extra opens page 0.
        binding.viewPager.currentItem = initialSection

        // Keep up to three pages on each side in memory
        binding.viewPager.offscreenPageLimit = 3
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated menu supplies the menu_ok item that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_options, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy. Realm objects read through this instance, such as log and
        // the entries in logEntries, are no longer valid afterwards.
        realm.close()
    }

    /**
     * Handles the result of an add request: success stores data and closes the screen, and each
     * known error pair gets its own message.
     */
    @Subscribe
    fun onEvent(event: AddDVIRFinishedEvent) {
        // Dismisses the progress dialog only if it exists and is showing, so the handler is
        // harmless when no request came from this screen.
        dialog?.let { if (it.isShowing) it.dismiss() }

        if (event.result != null && event.result!!.isSuccess) {
            try {
                // The returned signature URL is stored only when a co-driver is present. It goes
                // to whichever account is acting: the co-driver when its token and user id are set
                // and the driver view perspective is off, else the driver.
                if (hasCoDriver) {
                    if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                        prefs.coDriverLastSignatureUrl = event.result!!.signatureDriver ?: ""
                    } else {
                        prefs.driverLastSignatureUrl = event.result!!.signatureDriver ?: ""
                    }
                }
                // Runs DispatchTask with this event, the value 5 and this activity inside a Realm
                // transaction. Any exception from it is swallowed, and finally closes the
                // activity, so a successful result always closes the screen.
                realm.executeTransaction(DispatchTask(event, 5, this))
            } catch (ignored: Exception) {
            } finally {
                finish()
            }
        } else if (event.errorResult != null && event.errorResult!!.statusCode == 401 && event.errorResult!!.error == 1) {
            val toast = Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG)
            // Centering is applied only below Android 11, because from that version setGravity has
            // no effect on text toasts. Every toast in this file follows the same rule.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            // A 401 with error 1, or a 404 with error 1, resets the session for the acting
            // account. A 404 with error 2 or 3 only shows a message, and the screen stays open for
            // another try.
            resetSession()
        } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 1) {
            val toast = Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            resetSession()
        } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 2) {
            val toast = Toast.makeText(this, getString(R.string.error_log_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 3) {
            val toast = Toast.makeText(this, getString(R.string.error_vehicle_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        } else {
            // An error code of -1 closes the screen with no message. Any other failure, including
            // a missing result together with a missing errorResult, shows the generic add failure
            // message.
            if (event.errorResult != null && event.errorResult!!.error == -1) {
                finish()
            } else {
                val toast = Toast.makeText(this, getString(R.string.error_fail_to_add_dvir), Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                toast.show()
            }
        }
    }

    /**
     * Home closes without saving. OK runs the checks and sending described below. Both return
     * true, and other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_ok -> {
                when (time) {
                    // Each failed check follows the same pattern: switch to the page holding the
                    // field, then show a full-width snackbar pinned to the top, with a dark
                    // background and white text. The cast requires the snackbar's parent to supply
                    // CoordinatorLayout params, or it throws ClassCastException.
                    0L -> {
                        binding.viewPager.currentItem = 0
                        val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.enter_time), TSnackbar.LENGTH_LONG)
                        val snackBarLayout = snackbar.view
                        val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                        layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                        snackBarLayout.layoutParams = layoutParams
                        snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                        (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    -1L -> {
                        binding.viewPager.currentItem = 0
                        val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.wrong_time_format), TSnackbar.LENGTH_LONG)
                        val snackBarLayout = snackbar.view
                        val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                        layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                        snackBarLayout.layoutParams = layoutParams
                        snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                        (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    else -> {
                        // Checks run in this order: time, carrier, location, odometer, vehicle and
                        // driver signature. Only the first failing check is reported per press.
                        if (carrierName?.isEmpty() == true) {
                            binding.viewPager.currentItem = 0
                            val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.enter_carrier_name), TSnackbar.LENGTH_LONG)
                            val snackBarLayout = snackbar.view
                            val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                            snackBarLayout.layoutParams = layoutParams
                            snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                            (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                            snackbar.show()
                        } else if (location?.isEmpty() == true) {
                            binding.viewPager.currentItem = 0
                            val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.enter_location), TSnackbar.LENGTH_LONG)
                            val snackBarLayout = snackbar.view
                            val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                            snackBarLayout.layoutParams = layoutParams
                            snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                            (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                            snackbar.show()
                        } else if (odometer == 0L && prefs.isDriverEldCompliant) {
                            binding.viewPager.currentItem = 0
                            val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.enter_current_odometer_reading), TSnackbar.LENGTH_LONG)
                            val snackBarLayout = snackbar.view
                            val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                            snackBarLayout.layoutParams = layoutParams
                            snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                            (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                            snackbar.show()
                        } else if (vehicleId == 0L) {
                            binding.viewPager.currentItem = 1
                            val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.select_vehicle), TSnackbar.LENGTH_LONG)
                            val snackBarLayout = snackbar.view
                            val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                            snackBarLayout.layoutParams = layoutParams
                            snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                            (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                            snackbar.show()
                        } else if (driverSignature == null) {
                            binding.viewPager.currentItem = 2
                            val snackbar = TSnackbar.make(binding.viewPager, getString(R.string.enter_driver_signature), TSnackbar.LENGTH_LONG)
                            val snackBarLayout = snackbar.view
                            val layoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                            layoutParams.gravity = Gravity.FILL_HORIZONTAL or Gravity.TOP
                            snackBarLayout.layoutParams = layoutParams
                            snackBarLayout.setBackgroundColor(ColorUtils.getColor(this, R.color.eighty_percent_transparent_black))
                            (snackBarLayout.findViewById<View>(R.id.snackbar_text) as TextView).setTextColor(Color.WHITE)
                            snackbar.show()
                        } else {
                            // Units follow the acting account. A units value of 1 scales the entry
                            // by 1.609344 and rounds, e.g. 100 becomes 161. The scaled value is
                            // kept apart from the field, so a repeated OK press sends and stores 161 again.
                            scaledOdometer = odometer
                            // The acting account is the co-driver when both the co-driver's token
                            // and user id are set and the driver view perspective is off;
                            // otherwise it is the driver.
                            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                                if (prefs.coDriverLogOdometerUnits == 1) {
                                    scaledOdometer = (odometer * 1.609344).roundToLong()
                                }
                            } else {
                                if (prefs.driverLogOdometerUnits == 1) {
                                    scaledOdometer = (odometer * 1.609344).roundToLong()
                                }
                            }
                            // The DefectsModel lists go into the request body, while the Realm
                            // lists hold the managed EventBase copies passed to MultiTask.
                            val vehicleDefects = ArrayList<DefectsModel>()
                            val trailerDefects: MutableList<DefectsModel> = ArrayList()
                            val realmVehicleDefects = RealmList<EventBase?>()
                            val realmTrailerDefects = RealmList<EventBase?>()
                            // Each index becomes a DefectsModel, with the type converted through
                            // Number.toInt (for example 2.0 becomes 2). Its type, name and comment
                            // are then stored on a new EventBase as statusCode, diagnosticCode and
                            // createdBy.
                            if (vehicleDefectTypes.size > 0) {
                                try {
                                    realm.beginTransaction()
                                    for (i in vehicleDefectTypes.indices) {
                                        val defect = DefectsModel((vehicleDefectTypes[i] as Number).toInt(), vehicleDefectNames[i] as String, vehicleDefectComments[i] as String)
                                        vehicleDefects.add(defect)
                                        val realmDefectsModel = realm.createObject(EventBase::class.java)
                                        realmDefectsModel?.statusCode = defect.type
                                        realmDefectsModel?.diagnosticCode = defect.name
                                        realmDefectsModel?.createdBy = defect.comment
                                        realmVehicleDefects.add(realmDefectsModel)
                                    }
                                    realm.commitTransaction()
                                } catch (ignored: Exception) {
                                    // A failure inside the loop cancels the transaction and
                                    // discards the EventBase objects it created. DefectsModel
                                    // entries added before the failure stay in the list and are
                                    // still sent.
                                    if (realm.isInTransaction) realm.cancelTransaction()
                                }
                            }
                            if (trailerDefectTypes.size > 0) {
                                try {
                                    realm.beginTransaction()
                                    for (i in trailerDefectTypes.indices) {
                                        val defect = DefectsModel((trailerDefectTypes[i] as Number).toInt(), trailerDefectNames[i] as String, trailerDefectComments[i] as String)
                                        trailerDefects.add(defect)
                                        val realmDefectsModel = realm.createObject(EventBase::class.java)
                                        realmDefectsModel?.statusCode = defect.type
                                        realmDefectsModel?.diagnosticCode = defect.name
                                        realmDefectsModel?.createdBy = defect.comment
                                        realmTrailerDefects.add(realmDefectsModel)
                                    }
                                    realm.commitTransaction()
                                } catch (ignored: Exception) {
                                    // Trailer defects get their own transaction, so a failure here
                                    // does not undo the vehicle defects committed above.
                                    if (realm.isInTransaction) realm.cancelTransaction()
                                }
                            }
                            try {
                                // Runs MultiTask with this activity, both Realm defect lists and 0
                                // in one transaction. An exception is swallowed, and sending
                                // continues.
                                realm.executeTransaction(
                                    MultiTask(this,
                                        realmVehicleDefects, realmTrailerDefects, 0)
                                        )
                            } catch (ignored: Exception) {
                            }
                            // When d_2.L(this) returns false, the activity finishes at once and
                            // nothing is posted. Defects already written to Realm above remain.
                            if (d_2.L(this)) {
                                var signatureName: String? = ""
                                if (hasCoDriver) {
                                    // With a co-driver present, a fresh name is built by d_2.v
                                    // from the acting account's id, its last name and the current
                                    // time. The time is formatted with date_format5 in that
                                    // account's log time zone.
                                    if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                                        signatureName = d_2.v( prefs.getCoDriverId(),
                                            prefs.getCoDriverLastName(),
                                            TimeZoneUtils.formatDate( System.currentTimeMillis(),
                                                getString(R.string.date_format5),
                                                prefs.coDriverLogTimeZone
                                            )
                                        )
                                        prefs.putString("co_driver_last_signature_name", signatureName)
                                        // The driver signature is saved under the co-driver keys
                                        // here, because the acting account owns the signature just
                                        // drawn.
                                        prefs.putString("co_driver_last_signature", driverSignature ?: "")
                                    } else {
                                        signatureName = d_2.v( prefs.getDriverId(),
                                            prefs.getDriverLastName(),
                                            TimeZoneUtils.formatDate(
                                                System.currentTimeMillis(),
                                                getString(R.string.date_format5),
                                                prefs.driverLogTimeZone
                                            )
                                        )
                                        prefs.putString("driver_last_signature_name", signatureName)
                                        prefs.putString("driver_last_signature", driverSignature  ?: "" )
                                    }
                                } else {
                                    // Without a co-driver, the acting account's stored signature
                                    // name is reused as it is.
                                    signatureName = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                                        prefs.coDriverLastSignatureName
                                    } else {
                                        prefs.driverLastSignatureName
                                    }
                                }
                                val dialogBuilder = AlertDialog.Builder(this)
                                val dialogLayout = View.inflate(this, R.layout.dialog_progress, null)
                                dialogBuilder.setView(dialogLayout)
                                // Non-cancelable, so the back key cannot close the dialog while
                                // the request is pending. Only the finished-event handlers dismiss
                                // it.
                                dialogBuilder.setCancelable(false)
                                dialog = dialogBuilder.create()
                                (dialog as AlertDialog).show()
                                if (isNewDvir) {
                                    var token: String
                                    var userId: String
                                    // The token and user id come from the acting account, chosen
                                    // by the same rule used for the units and the signature.
                                    if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                                        token = prefs.coDriverToken
                                        userId = prefs.coDriverUserId
                                    } else {
                                        token = prefs.driverToken
                                        userId = prefs.driverUserId
                                    }
                                    // The body's arguments are positional, so any change to
                                    // AddDVIRBody's parameter order must be matched here.
                                    EventBus.getDefault().post(
                                        AddDVIRBody(
                                            token,
                                            userId,
                                            logId,
                                            formType,
                                            time,
                                            carrierName ?: "",
                                            distanceUnit,
                                            volumeUnit,
                                            location ?: "",
                                            scaledOdometer,
                                            vehicleId,
                                            vehicleDefects,
                                            notes,
                                            trailerDefects,
                                            trailerInspected,
                                            certified,
                                            signatureName,
                                            driverSignature ?: "",
                                            coDriverSignature ?: ""
                                        )
                                    )
                                } else {
                                    var token: String
                                    var userId: String
                                    if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                                        token = prefs.coDriverToken
                                        userId = prefs.coDriverUserId
                                    } else {
                                        token = prefs.driverToken
                                        userId = prefs.driverUserId
                                    }
                                    // The edit body carries dvirId where the add body carries
                                    // logId, and it adds logId as the last argument.
                                    EventBus.getDefault().post(
                                        EditDVIRBody(
                                            token,
                                            userId,
                                            dvirId,
                                            formType,
                                            time,
                                            carrierName ?: "",
                                            distanceUnit,
                                            volumeUnit,
                                            location ?: "",
                                            scaledOdometer,
                                            vehicleId,
                                            vehicleDefects,
                                            notes,
                                            trailerDefects,
                                            trailerInspected,
                                            certified,
                                            signatureName,
                                            driverSignature ?: "",
                                            coDriverSignature ?: "",
                                            logId
                                        )
                                    )
                                }
                            } else {
                                finish()
                            }
                        }
                    }
                }
                // Returning true marks OK as handled, whether a check failed, the request was
                // posted or the screen was closed.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Works like the add handler with these differences: DispatchTask receives the value 4, the
     * signature URL is saved outside the try, a 404 with error 2 reports a missing DVIR, and an
     * error code of -1 shows the failure message instead of closing.
     */
    @Subscribe
    fun onEvent(event: EditDVIRFinishedEvent) {
        dialog?.let { if (it.isShowing) it.dismiss() }

        if (event.result != null && event.result!!.isSuccess) {
            if (hasCoDriver) {
                if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                    prefs.coDriverLastSignatureUrl = event.result!!.signatureDriver ?: ""
                } else {
                    prefs.driverLastSignatureUrl = event.result!!.signatureDriver ?: ""
                }
            }
            try {
                // An exception from the transaction is swallowed, and finally closes the screen,
                // so every successful edit closes it.
                realm.executeTransaction(DispatchTask(event, 4, this))
            } catch (ignored: Exception) {
            } finally {
                finish()
            }
        } else if (event.errorResults != null && event.errorResults!!.statusCode == 401 && event.errorResults!!.error == 1) {
            val toast = Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            // A 401 with error 1, or a 404 with error 1, resets the session. The other errors
            // leave the form open.
            resetSession()
        } else if (event.errorResults != null && event.errorResults!!.statusCode == 404 && event.errorResults!!.error == 1) {
            val toast = Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            resetSession()
        } else if (event.errorResults != null && event.errorResults!!.statusCode == 404 && event.errorResults!!.error == 2) {
            val toast = Toast.makeText(this, getString(R.string.error_dvir_not_found), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        } else if (event.errorResults != null && event.errorResults!!.error == -1) {
            val toast = Toast.makeText(this, getString(R.string.error_fail_to_edit_dvir), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        } else {
            val toast = Toast.makeText(this, getString(R.string.error_fail_to_edit_dvir), Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
        }
    }

    //  |Methods|  --------------------------------------------------------------------------------------------------------
    fun resetSession() {
        // When the co-driver is acting, only the co-driver's prefs are reset and DispatchActivity
        // opens on top of the current task. Otherwise the whole default_app_prefs file is cleared
        // and the task is restarted.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            SessionUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
        } else {
            // This local prefs shadows the field, so only the plain SharedPreferences file is
            // touched in this branch.
            val prefs: SharedPreferences = getSharedPreferences("default_app_prefs", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            // Both values are read before the clear and written back through the same editor.
            // SharedPreferences applies clear before the puts no matter the call order, so these
            // two keys survive.
            val isFirebaseIdSaved = prefs.getString("firebase_registration_id", "")
            val isNewFeaturesChecked = prefs.getBoolean("show_new_app_features", true)
            editor.clear()
            editor.putString("firebase_registration_id", isFirebaseIdSaved)
            editor.putBoolean("show_new_app_features", isNewFeaturesChecked)
            editor.apply()
            val intent = Intent(this, DispatchActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
            // including this one, before DispatchActivity starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * Sets defects for editing
     *
     * @param types trailer defect types
     * @param names trailer defect names
     * @param comments trailer defect comments
     */
    override fun setTrailerDefects(types: ArrayList<*>?, names: ArrayList<*>?, comments: ArrayList<*>?) {
        // A null argument becomes a new empty list. Any other argument is kept by reference after
        // an unchecked cast, so element types are not checked until OK casts them.
        trailerDefectTypes = if (types != null) types as ArrayList<Any> else  ArrayList()
        trailerDefectNames = if (names != null) names as ArrayList<Any> else  ArrayList()
        trailerDefectComments = if (comments != null) comments as ArrayList<Any> else  ArrayList()
    }

    /**
     * Sets defects for editing
     *
     * @param types vehicle defect types
     * @param names vehicle defect names
     * @param comments vehicle defect comments
     */
    override fun setVehicleDefects(types: ArrayList<*>?, names: ArrayList<*>?, comments: ArrayList<*>?) {
        // Follows the same rules as the trailer setter, for the vehicle lists that OK reads first.
        vehicleDefectTypes = if (types != null) types as ArrayList<Any> else  ArrayList()
        vehicleDefectNames = if (names != null) names as ArrayList<Any> else  ArrayList()
        vehicleDefectComments = if (comments != null) comments as ArrayList<Any> else  ArrayList()
    }

    /**
     * As a sticky subscriber, this also receives an AccountChangedEvent posted before the activity
     * registered with the bus.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // Non-empty change text for the driver opens the dialog with the extra set to true, and
        // for the co-driver with false. Both checks run independently, so both dialogs can appear
        // together under the same tag.
        if (prefs.getDriverAccountChangesMadeByFleet().length > 0) {
            val dialog = AccountChangesDialogFragment()
            val arguments = Bundle()
            arguments.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            dialog.arguments = arguments
            dialog.show(supportFragmentManager, "Changed account")
        }
        if (prefs.getCoDriverAccountChangesMadeByFleet().length > 0) {
            val dialog = AccountChangesDialogFragment()
            val arguments = Bundle()
            arguments.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            dialog.arguments = arguments
            dialog.show(supportFragmentManager, "Changed account")
        }
        // Removing the sticky event stops it from being delivered again on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
    }

    //  |Companion|  ---------------------------------------------------------------------------------------------------
    companion object {
        /**
         * Serves as the default for logId, dvirId and the intent extras, and as the DVIR type
         * compared in onCreate to set isNotConfirmed.
         */
        const val NONE = 0
    }
}
