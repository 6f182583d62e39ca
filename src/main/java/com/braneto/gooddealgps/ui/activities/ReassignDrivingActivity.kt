/*
 * Lets the current driver answer a driving event on a daily log by picking a duty status, a
 * location and a note, then sends a reassign request and applies the reply to the local Realm
 * logs. onCreate loads the log and event from Realm by the ids in the intent, decides whose token,
 * user ids and time zone to act with, and fills or restores the form. The submit menu item
 * validates the form, may stop at a signature warning, and otherwise calls submitReassign, which
 * posts a ReassignDrivingBody on EventBus and shows a blocking loading dialog. onEvent takes the
 * ReassignDrivingFinishedEvent: on success it rewrites the events of this log and of the
 * co-driver's log for the same date in one Realm transaction, on failure it reports the error, and
 * for any non-null event it finishes the activity. The Realm instance opened in onCreate is used
 * by every later step and closed in onDestroy.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.ReassignDrivingBody
import com.bumptech.glide.d_2
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.ReassignDrivingClickListener
import androidx.core.content.ContextCompat as ColorUtils
import androidx.core.content.ContextCompat as ResourceHelper
import databinding.ActivityReassignDrivingBinding
import app.dialogs2.TimeZoneUtils
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.event.Event
import app.event.LogBase
import app.event2.ReassignDrivingFinishedEvent
import io.realm.Realm
import io.realm.RealmList
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import app.currentdata.MaintenanceMessagesSaver

/**
 * Screen state lives in public mutable fields so the click and dialog handler objects, which get
 * this activity as an argument, can reach it.
 */
class ReassignDrivingActivity : BaseTrackingActivity() {

    /**
     * Filled from the intent on first creation or from the saved state after recreation, and
     * written back in onSaveInstanceState together with selectedStartTime.
     */
    var selectedEndTime: Long = 0
    /**
     * Managed Realm object found by logId; when no log matches, onCreate only wires the buttons
     * and leaves the form empty, while the submit and reply paths still dereference it.
     */
    var log: LogBase? = null
    /**
     * Set only in the success path of onEvent: the co-driver's log that has the same dateString as
     * log, or null when none exists.
     */
    var coDriverLog: LogBase? = null
    /**
     * Shown by submitReassign and not cancelable by the user; onDestroy dismisses it if it is
     * still showing.
     */
    var waitingDialog: AlertDialog? = null
    var selectedEvent: Event? = null
    var eventId: Long = 0
    var selectedStartTime: Long = 0
    /**
     * 0 means no status chosen, and submit refuses to send in that case; onCreate seeds it from
     * the event or saved state, and applyThemeStyles, which runs after that, sets it to 11.
     */
    var dutyStatus = 0
    var location = ""
    var note = ""
    /**
     * The four lateinit strings are assigned in both branches of the perspective check in
     * onCreate, so they are set before any later use.
     */
    lateinit var token: String
    lateinit var timeZone: String
    lateinit var driverUserId: String
    lateinit var coDriverUserId: String
    var logId: Long = 0
    lateinit var prefs: DriverSettingsStore
    /**
     * Becomes true when the not-synced warning dialog is shown, and is saved so onCreate can react
     * to it again after the activity is recreated.
     */
    var dataNotSynced = false
    /**
     * Opened in onCreate, used by the queries, the reply handler and its transactions, and closed
     * in onDestroy; managed objects such as log and selectedEvent are tied to it.
     */
    lateinit var realmDB: Realm
    lateinit var binding: ActivityReassignDrivingBinding
    /**
     * Holds the log's events including edits, sorted by Event's natural order; onCreate checks it
     * for any event that still has id 0.
     */
    var eventsToSend = ArrayList<Event>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReassignDrivingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = DriverSettingsStore(this)
        // realmDB must be set before the Realm queries below run.
        realmDB = d_2.R(this)
        // Keeps the display on while this screen is in the foreground.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        d_2.u(this, binding.etLocation)

        eventId = intent.getLongExtra("com.braneto.gooddeal.gps.EVENT_ID", 0)
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0)

        // findFirst returns null when nothing matches, which leads to the branch that only sets
        // listeners.
        log = realmDB.where(LogBase::class.java).equalTo("idLog", logId).findFirst()
        selectedEvent = realmDB.where(Event::class.java).equalTo("idEvent", eventId).findFirst()

        // driver
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            this.driverUserId = prefs.coDriverUserId
            this.coDriverUserId = prefs.driverUserId
            prefs.coDriverId
            this.token = prefs.coDriverToken
            this.timeZone = prefs.coDriverLogTimeZone
        } else {
            this.driverUserId = prefs.driverUserId
            this.coDriverUserId = prefs.coDriverUserId
            prefs.driverId
            this.token = prefs.driverToken
            this.timeZone = prefs.driverLogTimeZone
        }

        if (log != null) {
            // The log's own time zone replaces the one from preferences; it is used to format the
            // start time and is passed to every event built in onEvent.
            this.timeZone = log!!.timeZone

            eventsToSend = EventLogUtils.getEventsToSendWithEdits(log)
            // Sorting relies on Event's own Comparable ordering.
            java.util.Collections.sort(eventsToSend)

            // The warning appears only on first creation; after recreation the saved flag is read
            // instead, so the dialog is not stacked again.
            if (savedInstanceState == null) {
                for (event in eventsToSend) {
                    // An id of 0 marks an event that has no server id yet; the break after the
                    // dialog means at most one dialog opens, however many such events exist.
                    if (event.idEvent == 0L) {
                        dataNotSynced = true
                        val message = this.getString(R.string.data_not_sync_message)
                        val builder = AlertDialogBuilder(this)
                        builder.setIcon(R.drawable.ic_cloud_off)
                        builder.setTitle(this.getString(R.string.title_driver_data_not_synced))
                        builder.setMessage(message)
                        builder.setPositiveButton(R.string.btn_send_data, DialogClickHandler(10, this))
                        builder.setNegativeButton(R.string.btn_cancel, DialogClickListener(2, this, true))
                        builder.create()
                            .apply {
                                // Not cancelable, so the dialog only closes through its send or
                                // cancel buttons and their handler codes 10 and 2.
                                setCancelable(false)
                                show()
                            }
                        break
                    }
                }
            } else {
                // Reads the flag written by onSaveInstanceState; it is true only when the warning
                // was shown before recreation.
                val openWarningDialog = savedInstanceState.getBoolean("open_warning_dialog")
                if (openWarningDialog) {
                    val message = this.getString(R.string.data_not_sync_message)
                    d_2.S(message, this)
                }
            }

            if (savedInstanceState != null) {
                // Saved values take over so the recreated screen keeps the same times, not the
                // intent's ones.
                selectedStartTime = savedInstanceState.getLong("selected_start_time")
                selectedEndTime = savedInstanceState.getLong("selected_end_time")
            } else {
                selectedStartTime = this.intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", 0)
                selectedEndTime = this.intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", 0)
            }

            if (selectedEvent != null) {
                if (savedInstanceState != null) {
                    // Restored values win over the event's own fields, so edits made before
                    // recreation survive it.
                    dutyStatus = savedInstanceState.getInt("selected_duty_status")
                    location = savedInstanceState.getString("text_location") ?: ""
                    note = savedInstanceState.getString("note") ?: ""
                } else {
                    // On first creation the form starts from the event's type and stored location,
                    // with an empty note.
                    dutyStatus = selectedEvent!!.eventType
                    location = selectedEvent!!.textLoc
                    note = ""
                }

                // The event type picks the action button's drawable, its text and the message
                // format; types 31 and 32 pass a status label into the same message string, while
                // every other type uses the plain driving message. Each message includes the
                // co-driver's first and last name from the log.
                when (selectedEvent?.eventType) {
                    31 -> {
                        binding.actionButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_purple)
                        binding.actionButton.text = this.getString(R.string.reassign_allow_pc)
                        binding.tvMessage.text = String.format(this.getString(R.string.reassign_message_with_status), this.getString(R.string.status_label_pc), log!!.coDriverNameOrEmpty, log!!.coDriverLastNameOrEmpty)
                    }
                    32 -> {
                        binding.actionButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_yella)
                        binding.actionButton.text = this.getString(R.string.reassign_allow_ym)
                        binding.tvMessage.text = String.format(this.getString(R.string.reassign_message_with_status), this.getString(R.string.term_coDriver), log!!.coDriverNameOrEmpty, log!!.coDriverLastNameOrEmpty)
                    }
                    else -> {
                        binding.actionButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_green)
                        binding.actionButton.text = this.getString(R.string.reassign_allow_dr)
                        binding.tvMessage.text = String.format(this.getString(R.string.reassign_message_dr), log!!.coDriverNameOrEmpty, log!!.coDriverLastNameOrEmpty)
                    }
                }
            }

            // Example: a start time at 14:05 in the chosen time zone shows as "02:05 PM" with this
            // 12-hour pattern.
            binding.tvTime.text = TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone)
            // The duration text is taken as is from the intent and is not saved, so it comes from
            // the intent again after recreation.
            binding.tvDuration.text = intent.getStringExtra("com.braneto.gooddeal.gps.EXTRA_DURATION_STRING")
            binding.tvLocation.text = location
            binding.etLocation.setText(location)
            binding.etNote.setText(note)
            // Runs after the form values are set; it changes button styles and sets dutyStatus to
            // 11.
            applyThemeStyles()

            // Each button gets the same listener class with its own index, 0, 1 or 2, which the
            // listener uses to tell the buttons apart.
            binding.confirmButton.setOnClickListener(ReassignDrivingClickListener(this, 0))
            binding.leftButton.setOnClickListener(ReassignDrivingClickListener(this, 1))
            binding.rightButton.setOnClickListener(ReassignDrivingClickListener(this, 2))

        } else {
            // Without a log the buttons are still wired with the same indexes, but no text or
            // style is applied.
            binding.confirmButton.setOnClickListener(ReassignDrivingClickListener(this, 0))
            binding.leftButton.setOnClickListener(ReassignDrivingClickListener(this, 1))
            binding.rightButton.setOnClickListener(ReassignDrivingClickListener(this, 2))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.driver_submit, menu)
        // Adds the driver_submit menu, whose item_submit entry starts the validation chain below.
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The home button closes the screen without sending; the submit item runs its checks in a
     * fixed order and returns at the first one that fails, so the user only sees one error at a
     * time.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.item_submit -> {
                // Reading the fields here means onSaveInstanceState later stores what the user
                // typed, not the values loaded in onCreate.
                note = binding.etNote.text.toString()
                location = binding.etLocation.text.toString()

                // A status of 0 blocks sending before any location or note check runs.
                if (dutyStatus == 0) {
                    val message = this.getString(R.string.select_duty_status)
                    val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                    // Toast gravity is set only below API level 30, where it still has an effect
                    // on text toasts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }
                    toast.show()
                    return true
                }
                // An empty location always blocks sending, whatever the compliance setting.
                if (location.isEmpty()) {
                    val message = this.getString(R.string.enter_location)
                    // The snackbar's view must sit in a CoordinatorLayout for this cast to work;
                    // the gravity moves it to the top at full width, with a red background and
                    // white text.
                    val snackbar = SnackbarHelper.make(binding.layoutMain, message, 0)
                    val snackView = snackbar.view
                    val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackView.layoutParams = params
                    snackView.setBackgroundColor(ColorUtils.getColor(this, R.color.red))
                    val tvSnack = snackView.findViewById<TextView>(R.id.snackbar_text)
                    tvSnack.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.etLocation.requestFocus()
                    return true
                }
                // For compliant drivers, a location needs at least 5 characters: "Reno" (4) is
                // rejected, "Dallas" (6) passes.
                if (prefs.isDriverEldCompliant && location.length < 5) {
                    val message = this.getString(R.string.error_location_length)
                    val snackbar = SnackbarHelper.make(binding.layoutMain, message, 0)
                    val snackView = snackbar.view
                    val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackView.layoutParams = params
                    snackView.setBackgroundColor(ColorUtils.getColor(this, R.color.red))
                    val tvSnack = snackView.findViewById<TextView>(R.id.snackbar_text)
                    tvSnack.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.etLocation.requestFocus()
                    return true
                }
                // Compliant drivers must also enter a note before sending.
                if (prefs.isDriverEldCompliant && note.isEmpty()) {
                    val message = this.getString(R.string.enter_note_when_edit)
                    val snackbar = SnackbarHelper.make(binding.layoutMain, message, 0)
                    val snackView = snackbar.view
                    val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackView.layoutParams = params
                    snackView.setBackgroundColor(ColorUtils.getColor(this, R.color.red))
                    val tvSnack = snackView.findViewById<TextView>(R.id.snackbar_text)
                    tvSnack.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.etNote.requestFocus()
                    return true
                }
                // A non-empty note must be at least 4 characters when compliant: "ok" (2) is
                // rejected, "fuel" (4) passes.
                if (prefs.isDriverEldCompliant && note.isNotEmpty() && note.length < 4) {
                    val message = this.getString(R.string.error_note_length)
                    val snackbar = SnackbarHelper.make(binding.layoutMain, message, 0)
                    val snackView = snackbar.view
                    val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackView.layoutParams = params
                    snackView.setBackgroundColor(ColorUtils.getColor(this, R.color.red))
                    val tvSnack = snackView.findViewById<TextView>(R.id.snackbar_text)
                    tvSnack.setTextColor(Color.WHITE)
                    snackbar.show()
                    binding.etNote.requestFocus()
                    return true
                }
                // If the log is already signed, a compliant driver gets a confirmation dialog
                // instead of sending; its continue handler, code 3, decides what happens next, and
                // cancel uses code 20.
                if (prefs.isDriverEldCompliant && log!!.signature.isNotEmpty()) {
                    val builder = AlertDialogBuilder(this)
                    builder.setTitle(builder.context.getText(R.string.term_signature_exists))
                    builder.setMessage(this.getString(R.string.msg_changing_data_clears_signature))
                    builder.setNegativeButton(R.string.btn_cancel, DialogCancelListener(20))
                    builder.setPositiveButton(R.string.btn_continue, DialogClickHandler(3, this))
                    builder.create()
                        .show()
                    return true
                }
                try {
                    // Plain submit sends keepDeviceLocations as false.
                    submitReassign(false)
                } catch (e: Exception) {
                }
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The keys written here must match the ones onCreate reads when savedInstanceState is not
     * null.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Stores whether the not-synced warning was shown, so it is not lost when the activity is
        // recreated.
        savedInstanceState.putBoolean("open_warning_dialog", dataNotSynced)
        savedInstanceState.putInt("selected_duty_status", dutyStatus)
        savedInstanceState.putString("text_location", location)
        savedInstanceState.putString("note", note)
        savedInstanceState.putLong("selected_start_time", selectedStartTime)
        savedInstanceState.putLong("selected_end_time", selectedEndTime)
    }

    // Highlights the driving button and selects the driving duty status
    fun applyThemeStyles() {
        binding.leftButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_green_selected)
        dutyStatus = 11
        var color = ColorUtils.getColor(this, R.color.white)
        binding.leftButton.setTextColor(color)

        // The other two buttons are reset to the gray drawable and toggle text color, so only the
        // left button looks selected.
        binding.confirmButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_gray)
        binding.confirmButton.setTextColor(ColorUtils.getColor(this, R.color.colorPrimaryToggleText))

        binding.rightButton.background = ResourceHelper.getDrawable(this, R.drawable.button_judishal_gray)
        binding.rightButton.setTextColor(ColorUtils.getColor(this, R.color.colorPrimaryToggleText))

        d_2.r0(binding.tvTitle, R.style.MaterialCard_Text_Large)
        color = ColorUtils.getColor(this, R.color.colorPrimaryToggleText)
        binding.tvTitle.setTextColor(color)

        d_2.r0(binding.tvSubtitleA, R.style.MaterialCard_Text_Subtitle)
        d_2.r0(binding.tvSubtitleB, R.style.MaterialCard_Text_Subtitle)
    }

    /**
     * Posts the reassign request when the d_2.L check passes, and otherwise shows only an error
     * message with nothing sent. keepDeviceLocations goes into the request body as given.
     */
    fun submitReassign(keepDeviceLocations: Boolean) {
        if (d_2.L(this)) {

            // Compares the typed location with the event's stored one; "Main St" against "Main St"
            // gives false. When selectedEvent is null the comparison is with null, so the result
            // is true.
            val locationChanged = (binding.etLocation.text.toString() != selectedEvent?.textLoc)

            // The request goes out on the default EventBus; its arguments must follow
            // ReassignDrivingBody's constructor order, with the token and user ids picked in
            // onCreate.
            EventBus.getDefault()
                .post(ReassignDrivingBody(
                    token,
                    driverUserId,
                    this.eventId,
                    this.dutyStatus,
                    keepDeviceLocations,
                    locationChanged,
                    binding.etLocation.text.toString(),
                    binding.etNote.text.toString(),
                    coDriverUserId
                ))

            // The loading dialog blocks input until the reply handler finishes the activity, and
            // onDestroy then dismisses it.
            waitingDialog = AlertDialog.Builder(this)
                .setView(View.inflate(this, R.layout.component_loading_indicator, null))
                .setCancelable(false)
                .create()
            waitingDialog?.show()
        } else {
            val message = this.getString(R.string.error_network_not_available)
            // Sent when the d_2.L check fails; no request is posted and no dialog opens.
            d_2.z0(this, message)
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, so the reply must
     * arrive on the thread that owns realmDB and the views.
     */
    @Subscribe
    fun onEvent(event: ReassignDrivingFinishedEvent?) {
        if (event != null) {
            // The success path needs a non-null result whose isSuccess is true; every other case
            // falls through to the error branches below.
            val result = event.result
            if (result != null && result.isSuccess) {

                try {
                    // The finally block runs whether or not this first transaction throws, so the
                    // events are stored in either case.
                    realmDB.executeTransaction(MaintenanceMessagesSaver(7, this))
                } catch (ex: Exception) {
                } finally {
                    // Store the returned events on the driver's and co-driver's logs
                    try {
                        // The co-driver's log is matched by user id and by the same dateString as
                        // this log, so only the same day is updated.
                        coDriverLog = realmDB
                            .where(LogBase::class.java)
                            .equalTo("userId", coDriverUserId)
                            .equalTo("dateString", log!!.dateString)
                            .findFirst()
                        // Every write to both logs happens inside this one transaction; if
                        // anything throws, the catch cancels it, so neither log is left half
                        // updated.
                        realmDB.beginTransaction()
                        val events = RealmList<Event>()
                        val inactiveEvents = RealmList<Event>()
                        val coDriverEvents = RealmList<Event>()
                        val coDriverInactiveEvents = RealmList<Event>()

                        // Each returned event is routed by its idLog: to this log, to the
                        // co-driver's log, or dropped when it matches neither.
                        for (model in result.events) {
                            if (model.idLog == log?.idLogValue) {
                                // For compliant drivers, events whose status code equals
                                // codeOf(34) or codeOf(36) go into the inactive list; all others
                                // go into the active list.
                                if (prefs.isDriverEldCompliant &&
                                    ((model.statusCode == RealmHelper.codeOf(34)) ||
                                     (model.statusCode == RealmHelper.codeOf(36)))) {
                                    inactiveEvents.add(
                                        EventLogUtils.createEvent(realmDB,
                                            model.idLog,
                                            model.idEvent,
                                            model.referenceId,
                                            model.userId,
                                            model.createdBy,
                                            model.idVehicle,
                                            model.sequenceNumber,
                                            model.eventType,
                                            model.isUseWaitingTimeException,
                                            model.startTime,
                                            model.endTime,
                                            model.duration,
                                            model.note,
                                            model.textLoc,
                                            model.longitude,
                                            model.latitude,
                                            model.originCode,
                                            model.statusCode,
                                            model.diagnosticCode,
                                            model.malfunctionIndicatorStatus,
                                            model.dataDiagnosticIndicatorStatus,
                                            model.eventDataCheckValue,
                                            model.odometer,
                                            0,
                                            model.distanceSinceLastCoord,
                                            model.engHours,
                                            0f,
                                            true,
                                            model.createdFrom!!,
                                            timeZone,
                                            model.fromUnidentifiedAccount,
                                            model.waitingCoDriverApproval)
                                    )
                                } else {
                                    events.add(
                                        EventLogUtils.createEvent(realmDB,
                                            model.idLog,
                                            model.idEvent,
                                            model.referenceId,
                                            model.userId,
                                            model.createdBy,
                                            model.idVehicle,
                                            model.sequenceNumber,
                                            model.eventType,
                                            model.isUseWaitingTimeException,
                                            model.startTime,
                                            model.endTime,
                                            model.duration,
                                            model.note,
                                            model.textLoc,
                                            model.longitude,
                                            model.latitude,
                                            model.originCode,
                                            model.statusCode,
                                            model.diagnosticCode,
                                            model.malfunctionIndicatorStatus,
                                            model.dataDiagnosticIndicatorStatus,
                                            model.eventDataCheckValue,
                                            model.odometer,
                                            0,
                                            model.distanceSinceLastCoord,
                                            model.engHours,
                                            0f,
                                            true,
                                            model.createdFrom!!,
                                            timeZone,
                                            model.fromUnidentifiedAccount,
                                            model.waitingCoDriverApproval)
                                    )
                                }
                            } else if (coDriverLog != null && model.idLog == coDriverLog!!.idLogValue) {
                                // Same split as for the driver's log, using the co-driver's two
                                // lists.
                                if (prefs.isDriverEldCompliant &&
                                    ((model.statusCode == RealmHelper.codeOf(34)) ||
                                     (model.statusCode == RealmHelper.codeOf(36)))) {
                                    coDriverInactiveEvents.add(
                                        EventLogUtils.createEvent(realmDB,
                                            model.idLog,
                                            model.idEvent,
                                            model.referenceId,
                                            model.userId,
                                            model.createdBy,
                                            model.idVehicle,
                                            model.sequenceNumber,
                                            model.eventType,
                                            model.isUseWaitingTimeException,
                                            model.startTime,
                                            model.endTime,
                                            model.duration,
                                            model.note,
                                            model.textLoc,
                                            model.longitude,
                                            model.latitude,
                                            model.originCode,
                                            model.statusCode,
                                            model.diagnosticCode,
                                            model.malfunctionIndicatorStatus,
                                            model.dataDiagnosticIndicatorStatus,
                                            model.eventDataCheckValue,
                                            model.odometer,
                                            0,
                                            model.distanceSinceLastCoord,
                                            model.engHours,
                                            0f,
                                            true,
                                            model.createdFrom!!,
                                            timeZone,
                                            model.fromUnidentifiedAccount,
                                            model.waitingCoDriverApproval)
                                    )
                                } else {
                                    coDriverEvents.add(
                                        EventLogUtils.createEvent(realmDB,
                                            model.idLog,
                                            model.idEvent,
                                            model.referenceId,
                                            model.userId,
                                            model.createdBy,
                                            model.idVehicle,
                                            model.sequenceNumber,
                                            model.eventType,
                                            model.isUseWaitingTimeException,
                                            model.startTime,
                                            model.endTime,
                                            model.duration,
                                            model.note,
                                            model.textLoc,
                                            model.longitude,
                                            model.latitude,
                                            model.originCode,
                                            model.statusCode,
                                            model.diagnosticCode,
                                            model.malfunctionIndicatorStatus,
                                            model.dataDiagnosticIndicatorStatus,
                                            model.eventDataCheckValue,
                                            model.odometer,
                                            0,
                                            model.distanceSinceLastCoord,
                                            model.engHours,
                                            0f,
                                            true,
                                            model.createdFrom!!,
                                            timeZone,
                                            model.fromUnidentifiedAccount,
                                            model.waitingCoDriverApproval)
                                    )
                                }
                            }
                        }

                        // The driver's log gets reassign allowed only when the driver is not
                        // compliant; the co-driver's log gets it in every case.
                        if (!prefs.isDriverEldCompliant) {
                            log?.isReassignAllowed = true
                        }
                        coDriverLog?.isReassignAllowed = true
                        coDriverLog?.isYardMoveEnabled = true
                        // The event lists are replaced as a whole, so any stored event missing
                        // from the reply is no longer on either log.
                        coDriverLog?.events = coDriverEvents
                        coDriverLog?.inactiveEvents = coDriverInactiveEvents

                        log?.isYardMoveEnabled = true
                        log?.events = events
                        log?.inactiveEvents = inactiveEvents
                        realmDB.commitTransaction()
                    } catch (ex: Exception) {
                        realmDB.cancelTransaction()
                    }
                }
            } else if (event.errorResult != null && event.errorResult!!.statusCode == 401 && event.errorResult!!.error == 1) {
                val message = this.getString(R.string.error_user_unauthorized)
                d_2.z0(this, message)
                d_2.O(this, prefs)
            } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 1) {
                val message = this.getString(R.string.error_user_id_not_found)
                d_2.z0(this, message)
                d_2.O(this, prefs)
            } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 2) {
                val message = this.getString(R.string.error_driving_not_found)
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else if (event.errorResult != null && event.errorResult!!.statusCode == 404 && event.errorResult!!.error == 3) {
                val message = this.getString(R.string.msg_user_not_found)
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                }
                toast.show()
            } else if (event.errorResult != null && event.errorResult!!.error == -1) {
                try {
                    realmDB.beginTransaction()
                    log?.isYardMoveEnabled = false
                    realmDB.commitTransaction()
                } catch (ex: Exception) {
                    realmDB.cancelTransaction()
                }
            } else {
                try {
                    realmDB.beginTransaction()
                    log?.isYardMoveEnabled = false
                    realmDB.commitTransaction()
                } catch (ex: Exception) {
                    realmDB.cancelTransaction()
                }
            }
            // Runs for every non-null event, success or failure, so the screen always closes after
            // a reply.
            finish()
        }
    }

    /**
     * The dialog is dismissed before super.onDestroy so its window does not outlive the activity.
     */
    override fun onDestroy() {
        if (waitingDialog != null && waitingDialog!!.isShowing) {
            waitingDialog!!.dismiss()
        }
        super.onDestroy()
        // The Realm is closed last; after this, log, coDriverLog and selectedEvent must not be
        // read.
        realmDB.close()
    }
}
