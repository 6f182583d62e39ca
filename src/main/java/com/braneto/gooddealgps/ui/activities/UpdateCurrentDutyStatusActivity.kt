/*
 * Lets the logged-in driver, or the co-driver when one is signed in and the driver-view
 * perspective is off, pick a new duty status and driving condition and record it in the local
 * Realm log. onCreate loads the current status, condition and waiting-time flag from prefs or
 * saved state, wires buttons and checkboxes to listener objects, and the apply*StatusUi methods
 * restyle the four status buttons and set selectedDutyStatus. The Apply menu item validates
 * location and remark, posts any driving-condition change on the EventBus, then in one Realm
 * transaction closes or rewrites open events and appends the new status event plus optional
 * mileage and location events. After commit it uploads the events through EventBus posts when
 * online or runs offline routines, and leaveAfterRelease then opens MainActivity. EventBus
 * subscribers refresh the location, mark a server-reported last event and show fleet account
 * changes.
 */
package com.braneto.gooddealgps.ui.activities

import org.greenrobot.eventbus.EventBus
import app.checksum.EventChecksum
import io.realm.Sort
import org.greenrobot.eventbus.Subscribe
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsEvent
import app.event2.CurrentDataUpdatedEvent
import app.event2.GetLastDutyStatusFinishedEvent
import app.event2.LongIdEvent
import app.event2.SetDrivingConditionsEvent
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.ReleaseVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.braneto.gooddealgps.network.retrofit.results.GetLastDutyStatusEventResults
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import androidx.core.content.ContextCompat as ColorUtils
import androidx.core.content.ContextCompat as DrawableLoader
import databinding.LogItemViewHolder
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.dialogs.AccountChangesDialogFragment
import app.ui.listeners.DialogCancelListener
import app.logs.EventLogUtils
import app.logs.EventLogUtils as EventUtils
import app.registration.net.RealmHelper
import io.realm.Realm
import io.realm.RealmList
import app.event.Event
import app.driver.DriverSettingsStore
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DutyStatusCheckedChangeListener
import app.ui.listeners.UpdateDutyStatusClickListener
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import java.util.Collections as ListSorter
import app.event.LogEntry
import app.dialogs2.TimeZoneUtils
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.event.LogBase

/**
 * Holds the selection state (selectedDutyStatus, drivingCondition, waitingTimeExceptionEnabled)
 * that the apply*StatusUi methods, the listener objects this activity passes itself to, and the
 * Apply handler all read and write. The identity fields token, userId, driverId and timezone are
 * set once in onCreate for whichever account isCoDriverLoggedIn picks, so every later query and
 * upload uses the same account.
 */
class UpdateCurrentDutyStatusActivity : BaseTrackingActivity() {

    /**
     * Store driver and application preferences
     */
    lateinit var prefs: DriverSettingsStore

    /**
     * Progress dialog shown while online uploads run after Apply; kept here so onDestroy can
     * dismiss it and avoid leaking a window after the activity is gone.
     */
    var drivingDialog: AlertDialog? = null

    /**
     * Selects status 13 unless a co-driver is logged in. In that case it only shows a cancelable
     * warning dialog and leaves selectedDutyStatus and every button style unchanged, so Apply
     * would still submit the previous selection.
     */
    fun applyDrivingStatusUi() {
        // Same co-driver test as the rest of the screen: both co-driver token and user id are
        // non-empty and the driver-view perspective is off.
        if (isCoDriverLoggedIn()) {
            // Show alert that avoids activity driver start driving
            val title = getString(R.string.warning)
            val message = getString(2131886240)
            val alertDialog = AlertDialogBuilder(this, 2131952169)
            alertDialog.setIcon(2131230977)
            alertDialog.setTitle(title)
            alertDialog.setMessage(message)
            // The listener is constructed with mode 19; the dialog is also cancelable by back or
            // outside touch, which has the same effect of leaving the selection as it was.
            alertDialog.setPositiveButton(2131886874, DialogCancelListener(19))
            val dialog = alertDialog.create()
            dialog.setCancelable(true)
            dialog.show()
        } else {
            // Non-co-driver path: highlight this button, then reset the other three buttons to a
            // common background and text color so exactly one button looks selected.
            binding.btnDriving.background = DrawableLoader.getDrawable(this, 2131230895)
            binding.btnDriving.setTextColor(ColorUtils.getColor(this, 2131100461))
            // Written before the radio change below, so any checked-change listener fired by that
            // change already sees 13 as the selection.
            selectedDutyStatus = 13
            // Any non-zero drivingCondition is cleared back to the standard radio; e.g.
            // drivingCondition 2 checks radioDrivingCategoryStandard, whose listener (mode 3)
            // handles the change.
            if (drivingCondition != 0) binding.radioDrivingCategoryStandard.isChecked = true
            // The release checkbox is hidden for 13, so leaveAfterRelease cannot be armed from
            // this status.
            binding.cbCertifyDrivingExceptions.visibility = View.GONE
            binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230894)
            binding.btnOn.setTextColor(ColorUtils.getColor(this, 2131099681))
            binding.btnOff.background = DrawableLoader.getDrawable(this, 2131230894)
            binding.btnOff.setTextColor(ColorUtils.getColor(this, 2131099681))
            binding.btnSB.background = DrawableLoader.getDrawable(this, 2131230894)
            binding.btnSB.setTextColor(ColorUtils.getColor(this, 2131099681))
            d_2.r0(binding.timeOfLastEventDriving, 2131952150)
            binding.timeOfLastEventDriving.setTextColor(ColorUtils.getColor(this, 2131099768))
            d_2.r0(binding.timeOfLastEventOn, 2131952151)
            d_2.r0(binding.timeOfLastEventOff, 2131952151)
            d_2.r0(binding.timeOfLastEventSB, 2131952151)
        }
    }

    /**
     * Selects status 11, with a separate background when the waiting-time exception is on. The
     * firstLaunch branch keeps a pending 31 untouched only while onCreate is still running,
     * because firstLaunch turns false at its end.
     */
    fun applyOnDutyStatusUi() {
        // Waiting time takes priority over the firstLaunch case: with the flag on, status becomes
        // 11 even if 31 was pending.
        if (waitingTimeExceptionEnabled) {
            binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230898)
            selectedDutyStatus = 11
        } else if (firstLaunch && selectedDutyStatus == 31) {
            //keep actual selection
        } else {
            binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230896)
            selectedDutyStatus = 11
        }
        binding.btnOn.setTextColor(ColorUtils.getColor(this, 2131100461))
        // Only condition 2 (the one onCreate maps to radioLogYardMoves) is reset here; condition 1
        // survives a switch to this status.
        if (drivingCondition == 2) binding.radioDrivingCategoryStandard.isChecked = true
        // The release checkbox is hidden for a co-driver; for the driver it is shown only when
        // drivingCondition is 0, and otherwise its visibility is left as it was.
        if (isCoDriverLoggedIn()) {
            binding.cbCertifyDrivingExceptions.visibility = View.GONE
        } else if (drivingCondition == 0) {
            binding.cbCertifyDrivingExceptions.visibility = View.VISIBLE
        }

        // Reset the other three buttons so only btnOn carries the selected style.
        binding.btnOff.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnOff.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnSB.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnSB.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnDriving.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnDriving.setTextColor(ColorUtils.getColor(this, 2131099681))
        d_2.r0(binding.timeOfLastEventOn, 2131952150)
        binding.timeOfLastEventOn.setTextColor(ColorUtils.getColor(this, 2131099681))

        d_2.r0(binding.timeOfLastEventOff, 2131952151)
        d_2.r0(binding.timeOfLastEventSB, 2131952151)
        d_2.r0(binding.timeOfLastEventDriving, 2131952151)
    }

    /**
     * Selects status 14, except that a pending 32 is kept while onCreate is still running
     * (firstLaunch true), mirroring the 31 case in applyOnDutyStatusUi.
     */
    fun applySleeperStatusUi() {
        if (firstLaunch && selectedDutyStatus == 32) {
            //keep actual selection
        } else {
            binding.btnSB.background = DrawableLoader.getDrawable(this, 2131230899)
            selectedDutyStatus = 14
        }
        // The release checkbox is always hidden for this status, whatever account is active.
        binding.cbCertifyDrivingExceptions.visibility = View.GONE
        binding.btnSB.setTextColor(ColorUtils.getColor(this, 2131100461))
        // Only condition 1 (mapped in onCreate to radioLogPersonalConveyance) is reset for this
        // status; condition 2 survives.
        if (drivingCondition == 1) binding.radioDrivingCategoryStandard.isChecked = true
        binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnOn.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnOff.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnOff.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnDriving.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnDriving.setTextColor(ColorUtils.getColor(this, 2131099681))
        d_2.r0(binding.timeOfLastEventSB, 2131952150)
        binding.timeOfLastEventSB.setTextColor(ColorUtils.getColor(this, 2131099684))
        d_2.r0(binding.timeOfLastEventOn, 2131952151)
        d_2.r0(binding.timeOfLastEventOff, 2131952151)
        d_2.r0(binding.timeOfLastEventDriving, 2131952151)
    }

    /**
     * Selects status 12 unconditionally; unlike the other apply methods it has no firstLaunch or
     * waiting-time branch.
     */
    fun applyOffDutyStatusUi() {
        binding.btnOff.background = DrawableLoader.getDrawable(this, 2131230901)
        binding.btnOff.setTextColor(ColorUtils.getColor(this, 2131100461))
        selectedDutyStatus = 12
        // Any special driving condition is cleared to standard, as in applyDrivingStatusUi.
        if (drivingCondition != 0) binding.radioDrivingCategoryStandard.isChecked = true
        val isCoDriver = isCoDriverLoggedIn()
        // Release checkbox shown only for the driver; with a co-driver logged in it is hidden, so
        // the release path in leaveAfterRelease needs the driver account.
        if (!isCoDriver) binding.cbCertifyDrivingExceptions.visibility = View.VISIBLE else binding.cbCertifyDrivingExceptions.visibility = View.GONE

        binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnOn.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnSB.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnSB.setTextColor(ColorUtils.getColor(this, 2131099681))
        binding.btnDriving.background = DrawableLoader.getDrawable(this, 2131230894)
        binding.btnDriving.setTextColor(ColorUtils.getColor(this, 2131099681))
        d_2.r0(binding.timeOfLastEventOff, 2131952150)
        binding.timeOfLastEventOff.setTextColor(ColorUtils.getColor(this, android.R.color.holo_orange_dark))
        d_2.r0(binding.timeOfLastEventOn, 2131952151)
        d_2.r0(binding.timeOfLastEventSB, 2131952151)
        d_2.r0(binding.timeOfLastEventDriving, 2131952151)
    }

    /**
     * View binding inflated in onCreate; every UI method dereferences it, so none of them may run
     * before onCreate.
     */
    lateinit var binding: LogItemViewHolder
    /**
     * Starts at NO_STATUS (0); Apply refuses to submit while it is still 0. Values seen in this
     * class are 11–14, and 31/32 which onCreate maps to 11/14 with a radio checked.
     */
    var selectedDutyStatus = NO_STATUS
    /**
     * 0 means the standard category; 1 and 2 are the values onCreate maps to the
     * personal-conveyance and yard-moves radios. Compared against the stored prefs value on Apply
     * to decide whether a SetDrivingConditionsEvent is posted.
     */
    var drivingCondition = 0
    /**
     * Id of an event that the next status event should replace. Set by the
     * GetLastDutyStatusFinishedEvent subscriber or by Apply when only the driving condition
     * changed; non-zero makes the new event carry this id, an end time and isNewRecord false.
     */
    var lastEventId: Long = 0
    /**
     * The release box (cbCertifyDrivingExceptions, listener mode 4), shown for off duty and sleeper
     * without a co-driver: Apply then releases the vehicle (leaveAfterRelease).
     */
    var dutyStatusChanged = false
    /**
     * "M" is the default for both coordinates; Apply resets them to "M" whenever the typed
     * location differs from the stored one, so a hand-typed place never carries the stored
     * coordinates.
     */
    var latitude = "M"
    var longitude = "M"

    /**
     * True only during onCreate; lets applyOnDutyStatusUi and applySleeperStatusUi keep a restored
     * 31 or 32 when listeners fire during setup.
     */
    var firstLaunch: Boolean = true
    /**
     * Restored from saved state or from the account's prefs in onCreate, and written back to prefs
     * after a successful Apply.
     */
    var waitingTimeExceptionEnabled: Boolean = false

    /**
     * Credentials of the account chosen in onCreate; used for the ChangeEventsEvent and
     * push-notification posts after Apply.
     */
    lateinit var token: String
    lateinit var userId: String
    lateinit var driverId: String
    /**
     * Connectivity snapshot taken once in onCreate; it is not refreshed later, so Apply decides
     * online or offline behavior from the state at screen open.
     */
    var isOnline: Boolean = false
    lateinit var timezone: String
    /**
     * Realm instance owned by this activity: opened in onCreate and closed in onDestroy, so no
     * query may run after onDestroy.
     */
    lateinit var realmDB: Realm
    /**
     * Reads three prefs values on every call, so the answer can change while the screen is open if
     * those prefs change; onCreate calls it several times rather than caching it.
     */
    private fun isCoDriverLoggedIn(): Boolean {
        return prefs.coDriverToken.isNotEmpty() &&
               prefs.coDriverUserId.isNotEmpty() &&
               !prefs.isDriverViewPerspective
    }

    /**
     * Called after every Apply that reaches a log, even if the transaction threw. With status 11
     * or 12 and dutyStatusChanged set, it releases the current vehicle before leaving when online,
     * or shows a toast and stays when offline; otherwise it opens MainActivity directly. The
     * activity itself is not finished here.
     */
    fun leaveAfterRelease() {
        if ((selectedDutyStatus == 11 || selectedDutyStatus == 12) && dutyStatusChanged) {
            if (isOnline) {
                // The release request goes out with the driver's token, user id and current
                // vehicle even when a co-driver is active.
                EventBus.getDefault().post(ReleaseVehicleBody(prefs.driverToken,
                        prefs.driverUserId,
                        prefs.currentVehicleId))
                startActivity(Intent(this@UpdateCurrentDutyStatusActivity, MainActivity::class.java))
            } else {
                val message1 = getString(2131886944)
                val toast = Toast.makeText(this, message1, Toast.LENGTH_LONG)
                // Toast.setGravity is applied only below Android 11 (R), where text toasts still
                // honor it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            }
        } else {
            // Navigation does not finish this activity, so it stays on the back stack below
            // MainActivity unless the manifest or intent flags say otherwise.
            startActivity(Intent(this@UpdateCurrentDutyStatusActivity, MainActivity::class.java))
        }
    }

    /**
     * Setup order matters: prefs must exist before isCoDriverLoggedIn is called, the status must
     * be restored before the checkboxes and the initial when block, and firstLaunch is cleared
     * only after every apply call and radio change has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LogItemViewHolder.inflate(layoutInflater)
        setContentView(binding.root)
        // Every later prefs read in this class goes through this instance.
        prefs = DriverSettingsStore(this)
        realmDB = d_2.R(this)

        // Read once; see isOnline.
        isOnline = d_2.L(this)
        // Keeps the screen on while this activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // When launched with the FIRST_USE extra, the title changes and the Up arrow is removed,
        // so the home item cannot be used to leave.
        if (intent.getBooleanExtra("com.braneto.gooddeal.gps.FIRST_USE", false) && supportActionBar != null) {
            supportActionBar!!.title = getString(2131886996)
            supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        // A recreated activity restores only the status and waiting flag; drivingCondition keeps
        // its initial 0 in that case, so the radio block below checks the standard radio.
        if (savedInstanceState != null) {
            selectedDutyStatus = savedInstanceState.getInt("selected_duty_status")
            waitingTimeExceptionEnabled = savedInstanceState.getBoolean("use_waiting_time")
        } else {
            // Fresh start: load status, waiting flag and driving condition from whichever account
            // is active.
            if (isCoDriverLoggedIn()) {
                selectedDutyStatus = prefs.coDriverEventType
                waitingTimeExceptionEnabled = prefs.coDriverUseWaitingTime
                drivingCondition = prefs.coDriverSpecialDrivingCategory
            } else {
                selectedDutyStatus = prefs.driverEventType
                waitingTimeExceptionEnabled = prefs.driverUseWaitingTime
                drivingCondition = prefs.driverSpecialDrivingCategory
            }
        }
        // Identity for queries and uploads, chosen by the same co-driver test.
        if (isCoDriverLoggedIn()) {
            token = prefs.coDriverToken
            userId = prefs.coDriverUserId
            driverId = prefs.coDriverId
            timezone = prefs.coDriverLogTimeZone
        } else {
            token = prefs.driverToken
            userId = prefs.driverUserId
            driverId = prefs.driverId
            timezone = prefs.driverLogTimeZone
        }

        // By Kotlin precedence this reads (co-driver AND co-driver waiting-time flag) OR driver
        // waiting-time flag, so the driver's flag alone shows the checkbox even when a co-driver
        // is active.
        if (isCoDriverLoggedIn() && prefs.isCoDriverLogWaitingTimeExceptionEnabled || prefs.isDriverLogWaitingTimeExceptionEnabled) {
            binding.cbUseWaitingTime.visibility = View.VISIBLE
            binding.waitingTimeDescriptionText.visibility = View.VISIBLE
            binding.cbUseWaitingTime.setOnCheckedChangeListener(DutyStatusCheckedChangeListener(this, 0))
        } else {
            binding.cbUseWaitingTime.visibility = View.GONE
            binding.waitingTimeDescriptionText.visibility = View.GONE
        }
        // Set after the listener is attached, so a true value fires listener mode 0 during setup.
        binding.cbUseWaitingTime.isChecked = waitingTimeExceptionEnabled
        // The category group is shown when the driver has personal conveyance or yard moves
        // enabled and, if a co-driver is active, the co-driver also has one of them; otherwise the
        // whole group and its title are hidden.
        if ((!isCoDriverLoggedIn() || prefs.isCoDriverLogPersonalConveyance || prefs.isCoDriverLogYardMovesEnabled) &&
                (prefs.isDriverLogPersonalConveyance || prefs.isDriverLogYardMovesEnabled)) {
            // Personal conveyance use
            if (isCoDriverLoggedIn() && prefs.isCoDriverLogPersonalConveyance || prefs.isDriverLogPersonalConveyance) {
                binding.radioLogPersonalConveyance.visibility = View.VISIBLE
                binding.radioLogPersonalConveyance.setOnCheckedChangeListener(DutyStatusCheckedChangeListener(this, 1))
            } else {
                binding.radioLogPersonalConveyance.visibility = View.GONE
            }
            // Yard moves use
            if (isCoDriverLoggedIn() && prefs.isCoDriverLogYardMovesEnabled || prefs.isDriverLogYardMovesEnabled) {
                binding.radioLogYardMoves.visibility = View.VISIBLE
                binding.radioLogYardMoves.setOnCheckedChangeListener(DutyStatusCheckedChangeListener(this, 2))
            } else {
                binding.radioLogYardMoves.visibility = View.GONE
            }
            // Standard radio gets listener mode 3; the two special radios get modes 1 and 2 above.
            binding.radioDrivingCategoryStandard.setOnCheckedChangeListener(DutyStatusCheckedChangeListener(this, 3))
        } else {
            binding.drivingCategoryRadioGroup.visibility = View.GONE
            binding.drivingCategoryTitle.visibility = View.GONE
        }

        // Builds the initial selection. For 31 and 32 the apply methods are not called; instead
        // the matching radio is checked and the stored value is mapped to 11 or 14. Example:
        // stored 32 checks radioLogYardMoves, sets btnSB's background and makes selectedDutyStatus
        // 14.
        when (selectedDutyStatus) {
            11 -> applyOnDutyStatusUi()
            14 -> applySleeperStatusUi()
            13 -> applyDrivingStatusUi()
            12 -> applyOffDutyStatusUi()
            31 -> {
                binding.radioLogPersonalConveyance.isChecked = true
                binding.btnOn.background = DrawableLoader.getDrawable(this, 2131230896)
                selectedDutyStatus = 11
            }
            32 -> {
                binding.radioLogYardMoves.isChecked = true
                binding.btnSB.background = DrawableLoader.getDrawable(this, 2131230899)
                selectedDutyStatus = 14
            }
        }

        // Runs after the status block and can fire radio listeners; a condition other than 1 or 2,
        // including 0, checks the standard radio.
        when (drivingCondition) {
            1 -> binding.radioLogPersonalConveyance.isChecked = true
            2 -> binding.radioLogYardMoves.isChecked = true
            else -> binding.radioDrivingCategoryStandard.isChecked = true
        }

        // From here on the keep-selection branches in applyOnDutyStatusUi and applySleeperStatusUi
        // no longer apply.
        firstLaunch = false
        // For ELD-compliant drivers the location field and coordinates are prefilled from prefs
        // when a stored location exists.
        if (prefs.isDriverEldCompliant) {
            if (prefs.currentLocation.isNotEmpty() && prefs.currentLongitude != "X" && prefs.currentLongitude != "X") {
                binding.currentLocationEditText.setText(prefs.currentLocation)
                latitude = prefs.currentLatitude
                longitude = prefs.currentLongitude
            }
        }
        // Listener mode 4 for the release checkbox; set last among the checkbox listeners so the
        // setup above cannot fire it.
        binding.cbCertifyDrivingExceptions.setOnCheckedChangeListener(DutyStatusCheckedChangeListener(this, 4))
        // Each button selects the status it highlights: btnDriving 13 (action 3), btnSB 14 (action 0).
        binding.btnDriving.setOnClickListener(UpdateDutyStatusClickListener(this, 3))
        // Click listeners receive this activity and an action number; they are attached after all
        // initial state is set.
        binding.btnOff.setOnClickListener(UpdateDutyStatusClickListener(this, 1))
        binding.btnOn.setOnClickListener(UpdateDutyStatusClickListener(this, 2))
        binding.btnSB.setOnClickListener(UpdateDutyStatusClickListener(this, 0))
    }

    /**
     * Inflates the menu that holds menuItemApply, handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(2131623949, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The dialog is dismissed before Realm is closed so its window is not leaked when the activity
     * is destroyed.
     */
    override fun onDestroy() {
        if (drivingDialog != null && drivingDialog!!.isShowing) drivingDialog!!.dismiss()
        // Closes the instance opened in onCreate; any subscriber call after this would use a
        // closed Realm.
        realmDB.close()
        super.onDestroy()
    }

    /**
     * Refreshes the location field and coordinates when current vehicle data arrives. A coordinate
     * of length 0 or 1 becomes "M"; e.g. "X" has length 1 and turns into "M".
     */
    @Subscribe
    fun onEvent(event: CurrentDataUpdatedEvent) {
        // The field is overwritten only when a stored location exists; an empty one leaves
        // whatever the user typed.
        if (prefs.currentLocation.isNotEmpty()) {
            binding.currentLocationEditText.setText(prefs.currentLocation)
        }
        latitude = if (prefs.currentLatitude.length > 1) prefs.currentLatitude else "M"
        longitude = if (prefs.currentLongitude.length > 1) prefs.currentLongitude else "M"

        Log.d("cDataEvent", "GetCurrentDataFinishedEvent")
        Log.d("cDataEvent", "latitude: $latitude")
        Log.d("cDataEvent", "longitude: $longitude")
        Log.d("cDataEvent", "prefs.currentLatitude: ${prefs.currentLatitude}")
        Log.d("cDataEvent", "prefs.currentLongitude: ${prefs.currentLongitude}")
        Log.d("cDataEvent", "prefs.currentLocation: ${prefs.currentLocation}")
        Log.d("cDataEvent", "prefs.currentTotalEngineHours: ${prefs.currentTotalEngineHours}")
        Log.d("cDataEvent", "prefs.currentElapsedEngineHours: ${prefs.currentElapsedEngineHours}")
        Log.d("cDataEvent", "prefs.currentOdometer: ${prefs.currentOdometer}")
        Log.d("cDataEvent", "prefs.currentAccumulatedVehicleMiles: ${prefs.currentAccumulatedVehicleMiles}")
        Log.d("cDataEvent", "prefs.currentDistanceSinceLastCoordinate: ${prefs.currentDistanceSinceLastCoordinate}")

        val value: Long = 1706271214
        val value2: Long = 1706270515

        val diff : Int = (value - value2).toInt()
        Log.d("rez,", "endTime 1706271214, startTime: 1706270515, dii: $diff, result: ${diff.div(1000)}")
    }

    /**
     * Home closes the screen; menuItemApply runs validation and, if it passes, records the new
     * status; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == android.R.id.home -> {
                finish()
                true
            }

            item.itemId == R.id.menuItemApply -> {
                // Remark and location are read once here; every later check and every created
                // event uses these values.
                val driversRemark = binding.driversRemarksEditText.text.toString()
                var currentLocation = binding.currentLocationEditText.text.toString()
                // If the user edited the prefilled location, the stored coordinates no longer
                // match it, so both are reset to "M".
                if (prefs.currentLocation.isNotEmpty() && prefs.currentLocation != currentLocation) {
                    longitude = "M"
                    latitude = "M"
                }
                // Stored as false on every Apply press, before any validation.
                prefs.putBoolean("auto_start_driving", false)
                // Checks run in this order: empty location, then for ELD drivers location under 5
                // characters, then a missing remark for the two special conditions, then remark
                // length. The first failing check shows a top snackbar and focuses the offending
                // field.
                if (currentLocation.isEmpty()) {
                    val snackBar = SnackbarHelper.make(binding.mainLayout, getString(if (prefs.isDriverEldCompliant) 2131887121 else R.string.enter_location), 0)
                    val snackBarView = snackBar.view
                    // The cast requires the snackbar's view to be laid out in a CoordinatorLayout;
                    // any other parent type throws ClassCastException.
                    val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                    val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()
                    binding.currentLocationEditText.requestFocus()
                } else {
                    when {
                        // Example: ELD-compliant driver typing "Rome" (4 characters) is stopped
                        // here; "Milan" (5) passes.
                        prefs.isDriverEldCompliant && currentLocation.length < 5 -> {
                            val snackBar = SnackbarHelper.make(binding.mainLayout, getString(R.string.error_location_length), 0)
                            val snackBarView = snackBar.view
                            val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                            (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            snackBarView.layoutParams = params
                            snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                            val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackBar.show()
                            binding.currentLocationEditText.requestFocus()
                        }
                        // A special driving condition needs a remark for ELD drivers; the message
                        // is formatted with "YM" when the condition equals the code for 3,
                        // otherwise "PC".
                        prefs.isDriverEldCompliant && driversRemark.isEmpty() && (drivingCondition == RealmHelper.getDrivingConditionCode(2) || drivingCondition == RealmHelper.getDrivingConditionCode(3)) -> {
                            val text1 = getString(R.string.enter_note_for_pc_or_ym)
                            val drivingConditions: String = if (drivingCondition == RealmHelper.getDrivingConditionCode(3)) "YM" else "PC"

                            val snackBar = SnackbarHelper.make(binding.mainLayout, String.format(text1, drivingConditions), 0)
                            val snackBarView = snackBar.view
                            val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                            (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            snackBarView.layoutParams = params
                            snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                            val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackBar.show()
                            binding.driversRemarksEditText.requestFocus()
                            return true
                        }

                        // Proceeds when not ELD, or the remark is empty, or it has at least 4
                        // characters. Example: an ELD driver with remark "ok" (2 characters) falls
                        // to the else branch and gets the note-length error.
                        !prefs.isDriverEldCompliant || driversRemark.isEmpty() || driversRemark.length >= 4 -> {
                            // A changed driving condition cannot be sent offline; both checks stop
                            // Apply before anything is written.
                            if (isCoDriverLoggedIn() && prefs.coDriverSpecialDrivingCategory != drivingCondition && !isOnline) {
                                val toast = Toast.makeText(this, getString(2131886497), Toast.LENGTH_LONG)
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                                }
                                toast.show()
                                return true
                            }
                            // This driver check also runs for a co-driver, comparing the driver's
                            // stored category with the current selection.
                            if (prefs.driverSpecialDrivingCategory != drivingCondition && !isOnline) {
                                val toast = Toast.makeText(this, getString(2131886497), Toast.LENGTH_LONG)
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                                }
                                toast.show()
                                return true
                            }

                            // True when the stored category is not the code for 1, the stored
                            // event type is 30, 31 or 32, and the category changed; it later adds
                            // a separate event with type codeOf(9).
                            val mileageChangedYardMove: Boolean
                            // Set when only the driving condition changed while the duty status stayed the same
                            val drivingConditionUpdated: Boolean
                            if (isCoDriverLoggedIn()) {
                                // Computed before prefs are overwritten below, so it compares
                                // against the category in effect before this Apply.
                                mileageChangedYardMove = if (prefs.coDriverSpecialDrivingCategory != RealmHelper.getDrivingConditionCode(1)) {
                                    val eventType = prefs.coDriverEventType
                                    (eventType == 32 || eventType == 31 || eventType == 30) && prefs.coDriverSpecialDrivingCategory != drivingCondition
                                } else false
                                // The event carries the new condition plus the previous category
                                // from prefs, so the previous value must be read before the
                                // assignment on the next line.
                                if (prefs.coDriverSpecialDrivingCategory != drivingCondition) {
                                    EventBus.getDefault().post(SetDrivingConditionsEvent(
                                            SetDrivingConditionsBody(prefs.coDriverToken,
                                                    prefs.coDriverUserId,
                                                    drivingCondition,
                                                    driversRemark),
                                            prefs.coDriverSpecialDrivingCategory))
                                    prefs.coDriverSpecialDrivingCategory = drivingCondition
                                    // True when the status itself is unchanged; the
                                    // duplicate-status checks below then let Apply continue so the
                                    // last event can be rewritten with the new condition.
                                    drivingConditionUpdated = selectedDutyStatus == prefs.coDriverEventType
                                } else {
                                    drivingConditionUpdated = false
                                }
                            } else {
                                mileageChangedYardMove = if (prefs.driverSpecialDrivingCategory != RealmHelper.getDrivingConditionCode(1)) {
                                    val eventType = prefs.driverEventType
                                    (eventType == 32 || eventType == 31 || eventType == 30) && prefs.driverSpecialDrivingCategory != drivingCondition
                                } else false
                                // Driver branch: same logic as the co-driver branch above with the
                                // driver's prefs.
                                if (prefs.driverSpecialDrivingCategory == drivingCondition) {
                                    drivingConditionUpdated = false
                                } else {
                                    EventBus.getDefault().post(SetDrivingConditionsEvent(
                                            SetDrivingConditionsBody(prefs.driverToken,
                                                    prefs.driverUserId,
                                                    drivingCondition,
                                                    driversRemark),
                                            prefs.driverSpecialDrivingCategory))
                                    prefs.driverSpecialDrivingCategory = drivingCondition
                                    drivingConditionUpdated = selectedDutyStatus == prefs.driverEventType
                                }
                            }

                            // NO_STATUS still selected means nothing was picked; this runs after
                            // the category post above.
                            if (selectedDutyStatus == 0) {
                                val message = getString(R.string.select_duty_status)
                                val snackBar = SnackbarHelper.make(binding.mainLayout, message, 0)
                                val snackBarView = snackBar.view
                                val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                                (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                                snackBarView.layoutParams = params
                                snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                                val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                                textView.setTextColor(Color.WHITE)
                                snackBar.show()
                                return true
                            }
                            // Submitting the same status with no condition change is refused,
                            // checked against the active account's stored type.
                            if (isCoDriverLoggedIn()) {
                                if (selectedDutyStatus == prefs.coDriverEventType && !drivingConditionUpdated) {
                                    val message1 = getString(R.string.update_duty_status)
                                    val snackBar = SnackbarHelper.make(binding.mainLayout, message1, 0)
                                    val snackBarView = snackBar.view
                                    val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                                    (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                                    snackBarView.layoutParams = params
                                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                                    val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                                    textView.setTextColor(Color.WHITE)
                                    snackBar.show()
                                    return true
                                }
                            }
                            // With the driver-view perspective, the driver's stored type is
                            // compared the same way.
                            if (prefs.isDriverViewPerspective) {
                                if (selectedDutyStatus == prefs.driverEventType && !drivingConditionUpdated) {
                                    val message1 = getString(R.string.update_duty_status)
                                    val snackBar = SnackbarHelper.make(binding.mainLayout, message1, 0)
                                    val snackBarView = snackBar.view
                                    val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                                    (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                                    snackBarView.layoutParams = params
                                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                                    val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                                    textView.setTextColor(Color.WHITE)
                                    snackBar.show()
                                    return true
                                }
                            }

                            // The waiting-time box goes with off duty (11): ticking it selects off
                            // duty, whose handler alone reads it. Another status neither carries
                            // the box's choice nor keeps it for the next time the screen opens.
                            if (selectedDutyStatus != 11) waitingTimeExceptionEnabled = false
                            // Today's log is looked up by user and a date string in the account's
                            // log time zone; the format must match how dateString is stored in
                            // LogBase.
                            val logDate = TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timezone)
                            val query = realmDB.where(LogBase::class.java)
                            query.equalTo("userId", userId)
                            query.equalTo("dateString", logDate)
                            val log: LogBase? = query.findFirst()
                            // Collects the full replacement event list that log.setEvents receives
                            // just before commit, so every existing event must be added here or it
                            // is dropped from the log.
                            val updatedEvents = RealmList<Event>()
                            // Source tag distinguishes events created online from offline ones.
                            val eventSource = if (isOnline) "Android_Update_Current_Status" else "Android_Update_Current_Status_Offline"
                            // Without a log for today nothing is written and a toast is shown
                            // instead.
                            if (log != null) {
                                try {
                                    // Everything up to commitTransaction is one Realm write; an
                                    // exception jumps to the empty catch with the transaction
                                    // still open.
                                    realmDB.beginTransaction()
                                    val currentTime = System.currentTimeMillis()
                                    // Example: stored 41 gives the status event 42 and, if a
                                    // mileage event is created, that event 43; prefs hold the
                                    // latest number.
                                    val lastSequenceId = prefs.sequenceNumber
                                    val sequenceId = lastSequenceId + 1
                                    prefs.setSequenceNumber(sequenceId)
                                    val eventCheckBuilder = StringBuilder()
                                    // Takes the second digit of the status, e.g. 13 gives "3" and
                                    // 11 gives "1"; this needs at least two digits, and 0 was
                                    // rejected above.
                                    val eventCode = selectedDutyStatus.toString().substring(1, 2)
                                    // Position of the current vehicle in the log, starting at 1
                                    var vehicleIndex = "1"
                                    // Example: if the current vehicle is the third entry of
                                    // log.vehicles, vehicleIndex becomes "3"; if absent it stays
                                    // "1".
                                    if (log.vehicles != null && log.vehicles.size > 0) {
                                        val size = log.vehicles.size
                                        for (index in 0 until size) {
                                            if (log.vehicles[index] != null && prefs.currentVehicleId == (log.vehicles[index] as LogEntry).vehicleId) {
                                                vehicleIndex = (index + 1).toString()
                                                break
                                            }
                                        }
                                    }
                                    // Date and time for the checksum are formatted in the log's
                                    // own time zone, not the account's timezone field.
                                    val eventDate = TimeZoneUtils.formatDate(currentTime, "MMddyy", log.timeZone)
                                    val eventTime = TimeZoneUtils.formatDate(currentTime, "HHmmss", log.timeZone)
                                    // Builds the checksum input from the fixed field "1", the
                                    // status digit, date, time, odometer, engine hours,
                                    // coordinates, vehicle index and driver id; the mileage event
                                    // uses "3" and "0" for the first two.
                                    EventChecksum.appendFields(eventCheckBuilder, "1", eventCode, eventDate, eventTime,
                                            prefs.currentOdometer, prefs.currentTotalEngineHours,
                                            prefs.currentLatitude, prefs.currentLongitude, vehicleIndex, driverId)
                                    // A sorted copy, so "last event" below means the last one in
                                    // Event's natural ordering, not the order stored in the log.
                                    val events = ArrayList<Event>(log.events as List<Event>)
                                    ListSorter.sort(events)
                                    // Launch extra choosing between rewriting the open event of
                                    // type codeOf(4) and the normal status change.
                                    val editLastOnDutyEvent = intent.getBooleanExtra("com.braneto.gooddeal.gps.EDIT_LAST_ON_DUTY_EVENT", false)
                                    val newEvent: Event?
                                    if (editLastOnDutyEvent) {
                                        // Defaults used when no matching open event exists:
                                        // current vehicle data from prefs, zero odometer, start
                                        // now.
                                        var distanceSinceLastCoordinate = prefs.currentDistanceSinceLastCoordinate
                                        var vehicleId = prefs.currentVehicleId
                                        var diagnosticCode = RealmHelper.stringCode(1)
                                        var startTime = currentTime
                                        var accumulatedVehicleMiles = 0
                                        var odometer = 0L
                                        var editedEventId = 0L
                                        var dataDiagnosticStatus = 0
                                        var totalEngineHours = 0.0F
                                        var useWaitingTime = false
                                        var malfunctionIndicatorStatus = 0
                                        var elapsedEngineHours = 0.0F
                                        for (event in events) {
                                            // Each open event of type codeOf(4) gets status
                                            // codeOf(34) and its readings, location and waiting
                                            // flag are copied onto the new event; if several
                                            // match, the last one in sort order wins.
                                            if (event.endTime == 0L && event.eventType == RealmHelper.codeOf(4)) {
                                                event.setStatusCode(RealmHelper.codeOf(34))
                                                editedEventId = event.idEvent
                                                odometer = event.odometer
                                                accumulatedVehicleMiles = event.accumulatedVehicleMiles
                                                startTime = event.startTime
                                                distanceSinceLastCoordinate = event.distanceSinceLastCoordinate
                                                totalEngineHours = event.totalEngineHours
                                                elapsedEngineHours = event.elapsedEngineHours
                                                diagnosticCode = event.diagnosticCode
                                                malfunctionIndicatorStatus = event.malfunctionIndicatorStatus
                                                dataDiagnosticStatus = event.dataDiagnosticStatus
                                                latitude = event.latitude
                                                longitude = event.longitude
                                                useWaitingTime = event.isUseWaitingTime
                                                if (currentLocation.isEmpty()) {
                                                    currentLocation = event.textLoc
                                                }
                                                if (vehicleId == 0L) {
                                                    vehicleId = event.vehicleId
                                                }
                                            }
                                            // Every existing event is kept in the list, edited or
                                            // not.
                                            updatedEvents.add(event)
                                        }
                                        // Compared again because currentLocation may now hold the
                                        // edited event's text.
                                        if (currentLocation != prefs.currentLocation) {
                                            longitude = "M"
                                            latitude = "M"
                                        }
                                        val isNewRecord: Boolean
                                        val endTime: Long
                                        // A found event makes the new one take its id, start time
                                        // and an end time of now, with isNewRecord false;
                                        // otherwise it starts a fresh open record.
                                        if (editedEventId != 0L) {
                                            endTime = currentTime
                                            isNewRecord = false
                                        } else {
                                            isNewRecord = true
                                            endTime = 0L
                                        }
                                        // The new event receives the copied readings, the edited
                                        // event's waiting flag rather than the checkbox, and
                                        // status codeOf(33).
                                        newEvent = realmDB.createObject(Event::class.java)
                                        newEvent?.setIdLog(log.idLog)
                                        newEvent?.setRelatedEventId(0L)
                                        newEvent?.setIdEvent(editedEventId)
                                        newEvent?.setEventType(selectedDutyStatus)
                                        newEvent?.setUserId(userId)
                                        newEvent?.setDriverId(driverId)
                                        newEvent?.setVehicleId(vehicleId)
                                        newEvent?.setSequenceId(sequenceId)
                                        newEvent?.setStatusCode(RealmHelper.codeOf(33))
                                        newEvent?.setOdometer(odometer)
                                        newEvent?.setAccumulatedVehicleMiles(accumulatedVehicleMiles)
                                        newEvent?.setOriginCode(RealmHelper.codeOf(30))
                                        newEvent?.setStartTime(startTime)
                                        newEvent?.setEndTime(endTime)
                                        newEvent?.setDurationMinutes(0)
                                        newEvent?.setDurationSeconds(0L)
                                        newEvent?.setDistanceSinceLastCoordinate(distanceSinceLastCoordinate)
                                        newEvent?.setTotalEngineHours(totalEngineHours)
                                        newEvent?.setElapsedEngineHours(elapsedEngineHours)
                                        newEvent?.setDiagnosticCode(diagnosticCode)
                                        newEvent?.setMalfunctionIndicatorStatus(malfunctionIndicatorStatus)
                                        newEvent?.setDataDiagnosticStatus(dataDiagnosticStatus)
                                        newEvent?.setEventDataCheckValue(EventChecksum.compute(eventCheckBuilder.toString()))
                                        newEvent?.setLatitude(latitude)
                                        newEvent?.setLongitude(longitude)
                                        newEvent?.setTextLoc(currentLocation)
                                        newEvent?.setAnnotation(driversRemark)
                                        newEvent?.setUseWaitingTime(useWaitingTime)
                                        newEvent?.setSynced(false)
                                        newEvent?.setCreatedFrom(eventSource)
                                        newEvent?.setWaitingCoDriverApproval(java.lang.Boolean.FALSE)
                                        newEvent?.setUnidentified(java.lang.Boolean.FALSE)
                                        newEvent?.setNewRecord(isNewRecord)
                                        updatedEvents.add(newEvent)
                                    } else {
                                        val startTime: Long
                                        // Condition-only change: the new event takes over the last
                                        // event's start time and id, and that last event is marked
                                        // with status codeOf(34).
                                        if (drivingConditionUpdated && events.size > 0) {
                                            startTime = events[events.size - 1].startTime
                                            lastEventId = events[events.size - 1].idEvent
                                            events[events.size - 1].setStatusCode(RealmHelper.codeOf(34))
                                        } else {
                                            startTime = currentTime
                                        }
                                        val isNewRecord: Boolean
                                        val endTime: Long
                                        // lastEventId may also come from the
                                        // GetLastDutyStatusFinishedEvent subscriber, so even a
                                        // plain status change can produce a replacing record.
                                        if (lastEventId != 0L) {
                                            endTime = currentTime
                                            isNewRecord = false
                                        } else {
                                            isNewRecord = true
                                            endTime = 0L
                                        }
                                        // Falls back to an open event's vehicle id when no current
                                        // vehicle is stored.
                                        var vehicleId = prefs.currentVehicleId
                                        var hasOpenEvent = false
                                        for (event in events) {
                                            if (event.endTime == 0L) {
                                                // A status changed within the last minute is replaced instead of closed
                                                if (isCoDriverLoggedIn() && currentTime - prefs.coDriverLastTimeDutyStatusChanged <= 60000L) {
                                                    event.setEventType(selectedDutyStatus)
                                                } else if (currentTime - prefs.driverLastTimeDutyStatusChanged > 60000L) {
                                                    // Closing an open event stores its end time and its
                                                    // length. Example: started 185,000 ms ago gives 3
                                                    // minutes and 185 seconds, both truncated by integer
                                                    // division.
                                                    event.setEndTime(currentTime)
                                                    val durationMinutes = ((currentTime - event.startTime) / 60000).toInt()
                                                    val durationSeconds = (currentTime - event.startTime) / 1000
                                                    event.setDurationMinutes(durationMinutes)
                                                    event.setDurationSeconds(durationSeconds)
                                                } else {
                                                    event.setEventType(selectedDutyStatus)
                                                }
                                                // Uses the open event's vehicle only when prefs has
                                                // none (0).
                                                if (vehicleId == 0L) {
                                                    vehicleId = event.vehicleId
                                                }
                                                hasOpenEvent = true
                                            }
                                            updatedEvents.add(event)
                                        }
                                        // With events present but none open there is nothing to
                                        // close, so the whole transaction is cancelled and Apply
                                        // stops; an empty log passes and gets its first event.
                                        if (!hasOpenEvent && events.size != 0) {
                                            realmDB.cancelTransaction()
                                            val toast = Toast.makeText(this, getString(2131886509), Toast.LENGTH_LONG)
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                                            }
                                            toast.show()
                                            return true
                                        }
                                        // Built inside the transaction with current vehicle
                                        // readings from prefs and the checkbox waiting flag.
                                        newEvent = realmDB.createObject(Event::class.java)
                                        newEvent?.setIdLog(log.idLog)
                                        newEvent?.setRelatedEventId(0L)
                                        newEvent?.setIdEvent(lastEventId)
                                        newEvent?.setEventType(selectedDutyStatus)
                                        newEvent?.setUserId(userId)
                                        newEvent?.setDriverId(driverId)
                                        newEvent?.setVehicleId(vehicleId)
                                        newEvent?.setSequenceId(sequenceId)
                                        newEvent?.setStatusCode(RealmHelper.codeOf(33))
                                        newEvent?.setOdometer(prefs.currentOdometer.toLong())
                                        newEvent?.setOriginCode(RealmHelper.codeOf(30))
                                        newEvent?.setStartTime(startTime)
                                        newEvent?.setEndTime(endTime)
                                        newEvent?.setDurationMinutes(0)
                                        newEvent?.setDurationSeconds(0L)
                                        newEvent?.setDistanceSinceLastCoordinate(prefs.currentDistanceSinceLastCoordinate)
                                        newEvent?.setTotalEngineHours(prefs.currentTotalEngineHours)
                                        newEvent?.setAccumulatedVehicleMiles(prefs.currentAccumulatedVehicleMiles)
                                        newEvent?.setElapsedEngineHours(prefs.currentElapsedEngineHours)
                                        newEvent?.setDiagnosticCode(RealmHelper.stringCode(1))
                                        newEvent?.setMalfunctionIndicatorStatus(0)
                                        newEvent?.setDataDiagnosticStatus(0)
                                        newEvent?.setEventDataCheckValue(EventChecksum.compute(eventCheckBuilder.toString()))
                                        newEvent?.setLatitude(latitude)
                                        newEvent?.setLongitude(longitude)
                                        newEvent?.setTextLoc(currentLocation)
                                        newEvent?.setAnnotation(driversRemark)
                                        newEvent?.setUseWaitingTime(waitingTimeExceptionEnabled)
                                        newEvent?.setSynced(false)
                                        newEvent?.setCreatedFrom(eventSource)
                                        newEvent?.setWaitingCoDriverApproval(java.lang.Boolean.FALSE)
                                        newEvent?.setUnidentified(java.lang.Boolean.FALSE)
                                        newEvent?.setNewRecord(isNewRecord)
                                        // Same one-minute test as the loop above: when the open
                                        // event was retyped in place, the new event is not added
                                        // to the log; when it was closed, the new event follows
                                        // it.
                                        if (!(isCoDriverLoggedIn() && currentTime - prefs.coDriverLastTimeDutyStatusChanged <= 60000L) &&
                                                currentTime - prefs.driverLastTimeDutyStatusChanged > 60000L) {
                                            updatedEvents.add(newEvent)
                                        }
                                    }
                                    var mileageEvent: Event? = null
                                    // Extra event for a category change out of a stored 30, 31 or
                                    // 32 status (see mileageChangedYardMove).
                                    if (mileageChangedYardMove) {
                                        val eventCheckBuilder1 = StringBuilder()
                                        val mileageEventDate = TimeZoneUtils.formatDate(currentTime, "MMddyy", log.timeZone)
                                        val mileageEventTime = TimeZoneUtils.formatDate(currentTime, "HHmmss", log.timeZone)
                                        EventChecksum.appendFields(eventCheckBuilder1, "3", "0", mileageEventDate, mileageEventTime,
                                                prefs.currentOdometer, prefs.currentTotalEngineHours,
                                                prefs.currentLatitude, prefs.currentLongitude, vehicleIndex, driverId)
                                        mileageEvent = realmDB.createObject(Event::class.java)
                                        mileageEvent?.setIdLog(log.idLog)
                                        mileageEvent?.setRelatedEventId(0L)
                                        mileageEvent?.setIdEvent(0L)
                                        mileageEvent?.setEventType(RealmHelper.codeOf(9))
                                        mileageEvent?.setUserId(userId)
                                        mileageEvent?.setDriverId(driverId)
                                        mileageEvent?.setIdVehicle(prefs.currentVehicleId)
                                        // Takes the number after the status event's, based on the
                                        // value read before this transaction.
                                        val nextSequenceId = lastSequenceId + 2
                                        prefs.setSequenceNumber(nextSequenceId)
                                        mileageEvent?.setSequenceId(nextSequenceId)
                                        mileageEvent?.setStatusCode(RealmHelper.codeOf(33))
                                        mileageEvent?.setOdometer(prefs.currentOdometer.toLong())
                                        mileageEvent?.setAccumulatedVehicleMiles(prefs.currentAccumulatedVehicleMiles)
                                        mileageEvent?.setOriginCode(RealmHelper.codeOf(30))
                                        mileageEvent?.setStartTime(currentTime)
                                        mileageEvent?.setEndTime(0L)
                                        mileageEvent?.setDurationMinutes(0)
                                        mileageEvent?.setDurationSeconds(0L)
                                        mileageEvent?.setDistanceSinceLastCoordinate(prefs.currentDistanceSinceLastCoordinate)
                                        mileageEvent?.setTotalEngineHours(prefs.currentTotalEngineHours)
                                        mileageEvent?.setElapsedEngineHours(prefs.currentElapsedEngineHours)
                                        mileageEvent?.setDiagnosticCode(RealmHelper.stringCode(1))
                                        mileageEvent?.setMalfunctionIndicatorStatus(0)
                                        mileageEvent?.setDataDiagnosticStatus(0)
                                        mileageEvent?.setEventDataCheckValue(EventChecksum.compute(eventCheckBuilder1.toString()))
                                        mileageEvent?.setLatitude(latitude)
                                        mileageEvent?.setLongitude(longitude)
                                        mileageEvent?.setTextLoc(currentLocation)
                                        mileageEvent?.setAnnotation(driversRemark)
                                        mileageEvent?.setCreatedFrom(eventSource)
                                        mileageEvent?.setWaitingCoDriverApproval(java.lang.Boolean.FALSE)
                                        mileageEvent?.setUnidentified(java.lang.Boolean.FALSE)
                                        mileageEvent?.setUseWaitingTime(waitingTimeExceptionEnabled)
                                        mileageEvent?.setSynced(false)
                                        mileageEvent?.setNewRecord(true)
                                        updatedEvents.add(mileageEvent)
                                    }
                                    var locationEvent: Event? = null
                                    // Location-related handling runs only for ELD-compliant
                                    // drivers or vehicles allowed to report malfunctions.
                                    if (prefs.isDriverEldCompliant || prefs.isCurrentVehicleAllowedMalfunction) {
                                        val diagnosticEvent = EventUtils.findRecentEventType73(this, realmDB)
                                        val malfunctionEvent = EventUtils.findRecentEventType71(this, realmDB)
                                        // With a recent type-73 event and no type-71 event, a last
                                        // event lacking position ("X" in either coordinate,
                                        // case-insensitive) for more than 60 minutes adds an extra
                                        // event built by createEventLog.
                                        if (diagnosticEvent != null && malfunctionEvent == null && events.size > 0) {
                                            // The last event has no known position
                                            if (events[events.size - 1].longitude.uppercase(Locale.getDefault()) == "X" ||
                                                    events[events.size - 1].latitude.uppercase(Locale.getDefault()) == "X") {
                                                // Example: 61 minutes since the last event's start
                                                // gives 61 > 60 and creates the event; exactly 60
                                                // minutes does not.
                                                if ((currentTime - events[events.size - 1].startTime) / 60000 > 60L) {
                                                    locationEvent = EventUtils.createEventLog(this, realmDB, log)
                                                    updatedEvents.add(locationEvent!!)
                                                }
                                            }
                                        }
                                        // If either event type was found and the last event has no
                                        // position, its id is posted as a sticky LongIdEvent so a
                                        // subscriber that registers later still receives it.
                                        if ((diagnosticEvent != null || malfunctionEvent != null) && events.size > 0) {
                                            if (events[events.size - 1].longitude.uppercase(Locale.getDefault()) == "X" ||
                                                    events[events.size - 1].latitude.uppercase(Locale.getDefault()) == "X") {
                                                EventBus.getDefault().postSticky(LongIdEvent(events[events.size - 1].idEvent))
                                            }
                                        }
                                    }
                                    // Replaces the log's event list with the rebuilt one; this is
                                    // the only point where the edits become the log's contents.
                                    log.setEvents(updatedEvents)
                                    realmDB.commitTransaction()
                                    // Follow-up work runs only when a new status event object
                                    // exists; it collects the new, mileage and location events as
                                    // upload models, skipping any that cannot be converted.
                                    if (newEvent != null) {
                                        val eventModels = ArrayList<EventModel>()
                                        val model = EventUtils.toEventModel(newEvent)
                                        if (model != null) {
                                            eventModels.add(model)
                                        }
                                        if (mileageChangedYardMove && mileageEvent != null) {
                                            val model1 = EventUtils.toEventModel(mileageEvent)
                                            if (model1 != null) {
                                                eventModels.add(model1)
                                            }
                                        }
                                        if (locationEvent != null) {
                                            val model1 = EventUtils.toEventModel(locationEvent)
                                            if (model1 != null) {
                                                eventModels.add(model1)
                                            }
                                        }
                                        // The new status and waiting flag become the stored state
                                        // for the active account only after a successful commit,
                                        // so a failed Apply leaves prefs unchanged except the
                                        // sequence number and category written earlier.
                                        if (isCoDriverLoggedIn()) {
                                            prefs.coDriverEventType = selectedDutyStatus
                                            prefs.coDriverUseWaitingTime = waitingTimeExceptionEnabled
                                        } else {
                                            prefs.driverEventType = selectedDutyStatus
                                            prefs.driverUseWaitingTime = waitingTimeExceptionEnabled
                                        }
                                        // Online: show a non-cancelable dialog kept in
                                        // drivingDialog, post the new events, send earlier unsent
                                        // events and post refreshed push-notification values.
                                        if (isOnline) {
                                            val builder = AlertDialog.Builder(this)
                                            builder.setView(View.inflate(this, 2131492959, null))
                                            builder.setCancelable(false)
                                            val dialog = builder.create()
                                            drivingDialog = dialog
                                            dialog.show()
                                            // Posted with the active account's token and user id,
                                            // which onCreate picked.
                                            EventBus.getDefault().post(ChangeEventsEvent(ChangeEventsBody(token, userId, false, eventModels), false, false))
                                            EventUtils.sendUnsentEvents(this)
                                            EventBus.getDefault().post(SetPushNotificationsBody(token, userId,
                                                    EventUtils.getAlertRemainingA(this),
                                                    EventUtils.getAlertRemainingC(this),
                                                    EventUtils.getAlertRemainingD(this),
                                                    EventUtils.getAlertRemainingB(this)))
                                        } else {
                                            // Offline: the log is flagged as not uploaded in its
                                            // own short transaction before the offline routines
                                            // run.
                                            realmDB.beginTransaction()
                                            log.setUploaded(false)
                                            realmDB.commitTransaction()
                                            c_2.u0(this, realmDB, log)
                                            c_2.e(this, realmDB)
                                            // Logs are gathered from one day before the account's
                                            // cycle start onward. Example: cycle start on the 10th
                                            // gives logs dated after the 9th, sorted by date
                                            // ascending.
                                            val startCycleDate = Calendar.getInstance()
                                            val cycleStart = if (isCoDriverLoggedIn()) Date(prefs.coDriverStartCycleTime) else Date(prefs.driverStartCycleTime)
                                            startCycleDate.time = cycleStart
                                            startCycleDate.add(Calendar.DATE, -1)
                                            val logsQuery = realmDB.where(LogBase::class.java)
                                            logsQuery.equalTo("userId", userId)
                                            logsQuery.greaterThan("date", startCycleDate.time)
                                            val logs = logsQuery.findAll().sort("date", Sort.ASCENDING)
                                            c_2.d(this, realmDB, logs)
                                        }
                                    }
                                } catch (ignored: Exception) {
                                }
                                // Runs after the try even if an exception was swallowed, so
                                // navigation happens regardless of whether the write succeeded.
                                leaveAfterRelease()
                            } else {
                                // No log exists for today's date string, so nothing is recorded.
                                val toast = Toast.makeText(this, getString(2131886509), Toast.LENGTH_LONG)
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                                }
                                toast.show()
                            }
                        }

                        else -> {
                            // Reached only for ELD drivers whose remark has 1 to 3 characters.
                            val snackBar = SnackbarHelper.make(binding.mainLayout, getString(R.string.error_note_length), 0)
                            val snackBarView = snackBar.view
                            val params: CoordinatorLayout.LayoutParams = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                            (params).gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                            snackBarView.layoutParams = params
                            snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                            val textView = snackBarView.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackBar.show()
                            binding.driversRemarksEditText.requestFocus()
                        }
                    }
                }
                // Apply always reports the item as handled, whatever the validation outcome.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Keys must match the ones read in onCreate; drivingCondition is not saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("selected_duty_status", selectedDutyStatus)
        outState.putBoolean("use_waiting_time", waitingTimeExceptionEnabled)
        super.onSaveInstanceState(outState)
    }

    /**
     * When the server reports that the last duty status had type 14, its id becomes lastEventId
     * and the matching local event gets record status 2. Other types, failures and null results
     * are ignored.
     */
    @Subscribe
    fun onEvent(event: GetLastDutyStatusFinishedEvent) {
        val result: GetLastDutyStatusEventResults? = event.result
        if (result != null && result.isSuccess && result.eventType == 14) {
            lastEventId = result.idEvent
            try {
                // The local lookup needs the Realm from onCreate; a missing local event leaves
                // only lastEventId set.
                val query = realmDB.where(Event::class.java)
                query.equalTo("idEvent", lastEventId)
                val lastEvent: Event? = query.findFirst()

                if (lastEvent != null) {
                    // The write is a separate short transaction; an exception is swallowed by the
                    // empty catch.
                    realmDB.beginTransaction()
                    lastEvent.setRecordStatus(2)
                    realmDB.commitTransaction()
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Sticky, so a change posted before this activity registered is still delivered. It shows one
     * dialog for driver changes and one for co-driver changes when either prefs list is non-empty.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val accountChangedDialog = AccountChangesDialogFragment()
            val args = Bundle()
            // The boolean extra tells the dialog whose changes to show: true for the driver, false
            // for the co-driver.
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            accountChangedDialog.arguments = args
            accountChangedDialog.show(supportFragmentManager, "Changed account")
        }
        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val accountChangedDialog = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            accountChangedDialog.arguments = args
            accountChangedDialog.show(supportFragmentManager, "Changed account")
        }
        // Removing the sticky event stops it from being delivered again to later subscribers and
        // reopening the dialogs.
        EventBus.getDefault().removeStickyEvent(event)
    }

    companion object {
        /**
         * Sentinel for "no status selected"; Apply compares selectedDutyStatus with 0 before
         * recording anything.
         */
        const val NO_STATUS = 0
    }
}
