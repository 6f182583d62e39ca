/*
 * Edits one duty status event of a day log, or inserts a new status inside it, and previews the
 * result on a line chart before anything is saved. onCreate loads the log and event from Realm and
 * builds originalChartPoints from the log's events. That list may start with a carried-over last
 * event and an empty leading point, and currentChartPoints starts with the same entries. Each
 * status button press or time pick runs applyTimeChange, which rebuilds currentChartPoints from
 * the selected status and span and redraws through drawChart; revertEdits copies the original
 * points back. saveLog compares the two point lists, writes changed points as new Realm events,
 * keeps replaced ones as inactive events, and posts the records through EventBus. The @Subscribe
 * handlers then rewrite the stored events from the server's answer and close the screen.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.binding.ActivityEditDutyStatusBinding
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event2.ChangeEventsEvent
import app.event2.ChangeEventsState
import app.event2.ErrorResultEvent
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.DutyStatusCheckListener
import app.ui.listeners.EditDutyStatusClickListener
import app.ui.listeners.EditDutyStatusDialogListener
import formatter.DutyTotalsFormatter as ChartLimit
import chart.DutyLogEntry
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.AnnotateEventModel
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.event2.ErrorNotifyEvent as DutyStatusEditEvent
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {

    /**
     * View binding inflated in onCreate; every view access goes through it, so no method that
     * touches views may run before onCreate assigns it.
     */
    lateinit var binding: ActivityEditDutyStatusBinding
    /**
     * Realm instance obtained in onCreate and closed in onDestroy; every transaction in this class
     * runs on it, and Realm objects read from it, such as dutyStatusLog and eventEntry, stop being
     * valid once it closes.
     */
    lateinit var realmDB: Realm
    /**
     * Settings store for the driver or co-driver credentials, the compliance and feature flags,
     * and the sequence counter that saveLog writes back.
     */
    lateinit var prefs: DriverSettingsStore

    // for rendering duty status chart -------------------------------
    val chartDataSets: ArrayList<ILineDataSet> = arrayListOf()

    // Time and interval for this duty status event
    var selectedStartTime: Long = 0L // Selected start time
    /**
     * onCreate starts it at endTime2 (or the saved value). onTimeSet and the insert-range check in
     * applyTimeChange replace it, and revertEdits puts it back.
     */
    var endTime: Long = 0L // inside of selected event
    /**
     * Start passed as EXTRA_START_TIME; revertEdits and a rejected insert put selectedStartTime
     * back to this value.
     */
    var lastSavedTime: Long = 0L // Start time outside of selected event
    /**
     * End passed as EXTRA_END_TIME, the counterpart of lastSavedTime for endTime; together they
     * bound where an inserted status may go.
     */
    var endTime2: Long = 0L // outside of selected event

    /**
     * Held as a Realm object, so loadEvent looks it up again by eventId whenever it is null or no
     * longer valid.
     */
    var eventEntry: Event? = null // Edited duty status event
    /**
     * Log that owns the edited event, looked up by currentLogId; loadLog re-reads it when it is
     * null or invalid.
     */
    var dutyStatusLog: LogBase? = null

    /**
     * Log id from EXTRA_LOG_ID; the success handler also uses it to choose which stored events it
     * deletes and rebuilds.
     */
    var currentLogId: Long = 0
    /**
     * Id of the edited event from EXTRA_EVENT_ID, also sent as the event id of a note-only
     * annotation.
     */
    var eventId: Long = 0

    // 11 off duty, 12 sleeper berth, 13 driving, 14 on duty, 31 personal conveyance, 32 yard move
    var selectedDutyStatus: Int = 0 // Current selected duty status
    /**
     * Set once from the stored event's type; revertEdits restores selectedDutyStatus from it, and
     * insert mode gives it to the part of a point after the inserted span.
     */
    var eventDutyStatus = 0 // Duty status inside of selected event

    /**
     * Read from settings with a default of true; together with the compliance flag it decides
     * whether time buttons are locked and whether picked times are checked against
     * drivingIntervals.
     */
    var driverEditLogsAllowed: Boolean = false

    /**
     * Location shown in the input; saveLog refreshes it from the input and onSaveInstanceState
     * stores it.
     */
    var locationText: String = ""

    /**
     * True while a new status is being inserted inside lastSavedTime..endTime2 instead of editing
     * the event in place. It switches applyTimeChange to its insert branch and is kept across
     * recreation through the bundle.
     */
    var insertedDutyStatus: Boolean = false

    val dutyStatusEvents: ArrayList<Event> = arrayListOf()
    val eventItems = ArrayList<Any>()
    val eventEntries = ArrayList<Any>()

    /**
     * From EXTRA_ONLY_REMARK_ALLOWED. When true the status, time and location controls are hidden
     * or locked, only the note can be saved, and Cancel does not revert.
     */
    var isEditMode = false

    /**
     * Chart as loaded. Insert mode rebuilds from it and revertEdits restores it. Both lists are
     * filled with the same entry objects during setup.
     */
    var originalChartPoints: ArrayList<DutyLogEntry> = arrayListOf()
    /**
     * Working list that applyTimeChange rebuilds and that drawChart and saveLog read; its entries
     * are fresh copies after every rebuild, so writes to it leave originalChartPoints alone.
     */
    var currentChartPoints: ArrayList<DutyLogEntry> = arrayListOf()

    /**
     * Scratch list cleared at every drawChart and handed to c_2.a for each point.
     */
    val chartEntries: ArrayList<Entry> = arrayListOf()

    /**
     * Waiting-time flag from the intent or bundle. It only changes the on-duty button's background
     * and is written to the edited event's record in saveLog.
     */
    var useWaitingTime = false

    /**
     * isDirty marks a pending start-time edit and editingEnd a pending end-time edit.
     */
    var isDirty: Boolean = false
    var editingEnd: Boolean = false
    var hasUnsavedChanges: Boolean = false
    var hasPendingChanges: Boolean = false
    var isEditing = false
    var isReady = false
    var isModified: Boolean = false

    /**
     * True when the log's date is a DST start or end date; it is passed to the chart setup and to
     * the right-axis formatter.
     */
    var sameDayLog: Boolean = false

    /**
     * Set when the not-synchronised warning was shown; stored in the bundle so a recreated screen
     * passes the message to d_2.S again instead of rebuilding the dialog.
     */
    var openWarningDialog: Boolean = false

    /**
     * Sequence counter loaded from prefs.sequenceNumber in onCreate. getSequenceNumber advances it
     * for each new event on the current vehicle, and saveLog stores it back before sending or
     * closing.
     */
    var defaultCycleType: Int = 0

    /**
     * Event whose id is the log's getLastIdEvent. onCreate turns it into the first chart point,
     * from the start of the day until the first event.
     */
    var lastEvent: Event? = null
    /**
     * From EXTRA_EDITING_LAST_EVENT; after a successful change it makes the handler write the last
     * event type into the logs that follow the current one.
     */
    var editingLastEvent = false
    /**
     * Copied from the edited event in onCreate, false when there is no event; it decides whether
     * the edit actions are shown to a compliant driver.
     */
    var fromUnidentifiedAccount = false

    /**
     * The log's duty status events, sorted by start time.
     */
    var allEvents: ArrayList<Event> = ArrayList()

    /**
     * Flat list of start, end pairs of events with type 13, 31 or 32 that are not from the
     * unidentified account, filled by updateTimeButtons. onTimeSet reads it two values at a time;
     * for [s1, e1, s2, e2], the starts sit at even indexes.
     */
    val drivingIntervals = ArrayList<Number>()

    var dutyStatusIndex: Int = 0

    /**
     * Last event of the log found by EventLogUtils.findLastEventOfType; saveLog bases the
     * re-certification event on it and adds none when it is null.
     */
    var solreTix: Event? = null

    /**
     * Progress dialog shown while a request is pending; the result handlers and onDestroy dismiss
     * it.
     */
    var loadingDialog: AlertDialog? = null

    /**
     * Note from the bundle or empty on a fresh start; the Save action refreshes it from the input
     * before validation.
     */
    var note: String = ""

    var originalLocationText: String? = null
    var originalNote: String? = null
    var originalTimeZone: String? = null

    /**
     * First set from the driver or co-driver settings in onCreate, then replaced by the log's own
     * zone when the log exists; every time format and day boundary here uses it.
     */
    lateinit var timeZone: String
    lateinit var userId: String
    /**
     * Credentials of whoever is logged in: the co-driver's when a co-driver token and user id are
     * stored and the driver view perspective is off, otherwise the driver's.
     */
    lateinit var token: String
    lateinit var driverId: String
    /**
     * Coordinates start as "M" and are replaced by the edited event's values in onCreate; saveLog
     * writes them only into the record for the edited status.
     */
    var latitude = "M"
    var longitude = "M"

    /**
     * True when onCreate added the empty leading point because the log has no last event and its
     * first event starts after midnight. applyTimeChange then also moves the second rebuilt point
     * when the edit starts earlier than the stored event.
     */
    var hasInitialPoint = false

    /**
     * Set when remark-only mode locks both time buttons or when updateTimeButtons disables both;
     * insert mode clears it in onCreate.
     */
    var fieldsLocked = false

    /**
     * While true, the select* methods only restyle the buttons and update the status fields, and
     * applyTimeChange is not called.
     */
    var firstRun: Boolean = true

    // 0 no special status, 1 personal conveyance, 2 yard move
    var selectedRadio: Int = 0

    /**
     * Realm objects become invalid once deleted or once the instance closes, so the log is looked
     * up again by id only when the held reference is null or invalid; a valid reference is kept.
     */
    fun loadLog() {
        if (dutyStatusLog == null || !RealmObject.isValid(dutyStatusLog)) {
            dutyStatusLog = RealmHelper.findById(
                currentLogId, realmDB.where(LogBase::class.java), "idLog"
            )
        }
    }

    /**
     * Same re-lookup as loadLog, for the edited event by eventId.
     */
    fun loadEvent() {
        if (eventEntry == null || !RealmObject.isValid(eventEntry)) {
            eventEntry = RealmHelper.findById(eventId, realmDB.where(Event::class.java), "idEvent")
        }
    }

    /**
     * Second item of the options menu, assigned in onCreateOptionsMenu; hideSaveMenuItem touches
     * it, so it must not run before the menu has been created.
     */
    lateinit var saveMenuItem: MenuItem
    /**
     * Called whenever a picked time collides with a driving interval, so the save action
     * disappears from the menu.
     */
    fun hideSaveMenuItem() {
        saveMenuItem.isVisible = false
    }

    /**
     * Rebuilds the chart from currentChartPoints. A status 0 point adds two segments through
     * c_2.a, and every other point adds one segment from its start to its end at the height c_2.Z
     * gives for its status, together with the previous point's status. Durations are summed per
     * status group and given to the right-axis formatter.
     */
    fun drawChart(shouldAnimate: Boolean) {
        // Clear out our duty status line chart
        binding.chartDay1.clear()
        // Both lists are passed to c_2.a for every point below, so they are emptied first together
        // with the chart.
        chartEntries.clear()
        chartDataSets.clear()

        // Sum the durations of each group of duty statuses
        var automaticTime = 0
        // These sums add the points' duration values, which onCreate and applyTimeChange fill in
        // minutes from TimeZoneUtils.getMinuteDifference.
        var personalTime = 0
        var drivingTime = 0
        var yardMovesTime = 0

        for (i in 0 until currentChartPoints.size) {
            // True only for the point whose start and end equal the selected span exactly; it is
            // passed to c_2.a for non-zero points.
            val sameTimes = selectedStartTime == currentChartPoints[i].startTime
                    && endTime == currentChartPoints[i].endTime

            // A status 0 point is the empty hole before the first event; it is drawn along the
            // zero line up to its start and then as a vertical step.
            if(currentChartPoints[i].dutyStatus == 0) {
                val offStartTime = c_2.Y(
                    currentChartPoints[i].startTime,
                    timeZone
                )

                // The step's height is taken from the status of the point after the hole, or from
                // the hole's own status 0 when it is the last point.
                val offEndTime = if (i < currentChartPoints.size - 1) {
                    c_2.Z(currentChartPoints[i + 1].dutyStatus)
                } else {
                    c_2.Z(currentChartPoints[i].dutyStatus)
                }

                // Segment along the zero line from x 0 to the hole's start.
                c_2.a(
                    this,
                    chartEntries,
                    chartDataSets,
                    Entry(0F, 0F),
                    Entry(offStartTime, 0F),
                    0,
                    0,
                    false,
                    true,
                    false,
                    false)

                // Vertical segment at the hole's start from 0 up to offEndTime, joining the hole
                // to the next point.
                c_2.a(
                    this,
                    chartEntries,
                    chartDataSets,
                    Entry(offStartTime, 0F),
                    Entry(offStartTime, offEndTime),
                    0,
                    0,
                    false,
                    true,
                    false,
                    false)
            } else {
                val statusStart = c_2.Y(currentChartPoints[i].startTime, timeZone)
                val statusEnd = c_2.Y(currentChartPoints[i].endTime, timeZone)

                val statusPriority = c_2.Z(currentChartPoints[i].dutyStatus)

                // A point with a predecessor passes that point's status; the first point passes 0
                // in its place.
                if (i > 0) {
                    c_2.a(
                        this,
                        chartEntries,
                        chartDataSets,
                        Entry(statusStart, statusPriority),
                        Entry(statusEnd, statusPriority),
                        currentChartPoints[i].dutyStatus,
                        currentChartPoints[i - 1].dutyStatus,
                        useWaitingTime,
                        shouldAnimate,
                        sameTimes,
                        false)
                } else {
                    c_2.a(
                        this,
                        chartEntries,
                        chartDataSets,
                        Entry(statusStart, statusPriority),
                        Entry(statusEnd, statusPriority),
                        currentChartPoints[i].dutyStatus,
                        0,
                        useWaitingTime,
                        shouldAnimate,
                        sameTimes,
                        false)
                }
            }

            // Statuses 14 and 32 add to automaticTime, 11 and 31 to personalTime, 13 to
            // yardMovesTime and 12 to drivingTime; status 0 and any other value add nothing. For
            // points 11 (60), 13 (120) and 11 (30), personalTime is 90 and yardMovesTime 120.
            when (currentChartPoints[i].dutyStatus) {
                14, 32 -> automaticTime += currentChartPoints[i].duration
                11, 31 -> personalTime += currentChartPoints[i].duration
                13 -> yardMovesTime += currentChartPoints[i].duration
                12 -> drivingTime += currentChartPoints[i].duration
            }

        } // for i loop

        val lineChart = binding.chartDay1
        val lineData = LineData(chartDataSets)
        // The new data replaces what clear() removed at the top of the method.
        lineChart.data = lineData


        lineChart.legend.isEnabled = false

        // The sums go to the formatter in the order automaticTime, personalTime, drivingTime,
        // yardMovesTime, followed by the DST flag; it then formats the right axis.
        val chartLimit = ChartLimit(
            automaticTime,
            personalTime,
            drivingTime,
            yardMovesTime,
            sameDayLog
        )
        val ll2 = binding.chartDay1.getAxisRight()
        ll2.valueFormatter = chartLimit
    }

    /**
     * For an event on another vehicle with a non-zero id, the number comes from d_2.t for that
     * vehicle and the shared counter is untouched. Otherwise defaultCycleType is advanced and its
     * new value returned. Starting at 7, two events on the current vehicle get 8 and 9 and leave
     * the counter at 9, which saveLog stores.
     */
    fun getSequenceNumber(event: Event): Int {
            var seqNumber = 0
            if (event.getIdVehicle() != prefs.getCurrentVehicleId()
                    && event.getIdVehicle() != 0L) {

                seqNumber = d_2.t(event.getIdVehicle(), realmDB)
            } else {
                seqNumber = defaultCycleType + 1
                defaultCycleType++
            }

        return seqNumber
    }

    /**
     * Locks the start or end time button where the edited event borders a type 13, 31 or 32 event,
     * where today's open or final event must keep its end, and where a time already sits on a day
     * boundary. It also collects drivingIntervals for onTimeSet. onCreate calls it after the time
     * texts are set, and revertEdits calls it outside insert mode.
     */
    fun updateTimeButtons() {
        // Disable the start/end time buttons where the times must not be edited
        if (prefs.isDriverEldCompliant() || (!prefs.isDriverEldCompliant() && !driverEditLogsAllowed)) {

            // With a single event there are no neighbours to check and no intervals are gathered.
            if (allEvents.size > 1) {
                for (i in 0 until allEvents.size) {

                    if (allEvents[i].getIdEvent() == eventId) {
                        // A type 13, 31 or 32 event right before the edited one locks the start,
                        // because a rebuilt point's end is the next point's start and moving this
                        // start would move that event's end.
                        if (i != 0) {
                            if (allEvents[i - 1].getEventType() == 13
                                || allEvents[i - 1].getEventType() == 31
                                || allEvents[i - 1].getEventType() == 32) {
                                binding.startTimeButton.isEnabled = false
                                binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.edit_icon_disabled,
                                    0
                                )
                            }
                        }


                        // Likewise a type 13, 31 or 32 event right after it locks the end.
                        if (i + 1 < allEvents.size) {
                            if (allEvents[i + 1].getEventType() == 13
                                || allEvents[i + 1].getEventType() == 31
                                || allEvents[i + 1].getEventType() == 32) {
                                binding.endTimeButton.isEnabled = false
                                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.edit_icon_disabled,
                                    0
                                )
                            }
                        }
                    }
                    // Intervals are gathered for every such event in the log, the edited one
                    // included, always as a start followed by an end.
                    if ((allEvents[i].getEventType() == 13
                                || allEvents[i].getEventType() == 31
                                || allEvents[i].getEventType() == 32)
                        && allEvents[i].getFromUnidentifiedAccount() == false
                    ) {

                        drivingIntervals.add(allEvents[i].getStartTime())
                        drivingIntervals.add(allEvents[i].getEndTime())
                    }
                }
            }
        }

        // For today's log an open event's end cannot be edited. Neither can the end of the
        // second-to-last event in allEvents, or of the log's last event when it is the only one.
        if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)) {
            if (eventEntry?.getEndTime() == 0L){
                // The open event's end becomes the current time, so the chart rebuild and the time
                // checks work with a concrete end.
                endTime = System.currentTimeMillis()
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            } else if (allEvents.size > 1 && eventEntry == allEvents.get(allEvents.size - 2)){
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            } else if (lastEvent != null && eventEntry == lastEvent && allEvents.size == 1){
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            }
        }

        // These comparisons rely on the buttons showing the "hh:mm a" format set in onCreate; an
        // end of 11:59 PM or a start of 12:00 AM lies on the day boundary and is locked.
        if (binding.endTimeButton.text == "11:59 PM") {
            binding.endTimeButton.isEnabled = false
            binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.edit_icon_disabled, 0)
        }

        if (binding.startTimeButton.text == "12:00 AM") {
            binding.startTimeButton.isEnabled = false
            binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable.edit_icon_disabled, 0)
        }

        // fieldsLocked is only set when both buttons end up disabled; nothing here clears it.
        if (!binding.startTimeButton.isEnabled) {
            if (!binding.endTimeButton.isEnabled) {
                fieldsLocked = true
            }
        }
    }

    /**
     * Rebuilds currentChartPoints for the selected status and span, then redraws. Insert mode
     * splits the original points around the inserted span. Otherwise the method walks the current
     * points, fills the status 0 hole before the edited event, and cuts or relabels the points the
     * span overlaps. Afterwards each point ends at the next point's start and the last one ends
     * now (today's log) or at the end of the log day. Without current points or a loaded event it
     * does nothing.
     */
    fun applyTimeChange() {
        val chartPoints = ArrayList<DutyLogEntry>()

        // Both Realm objects may have been invalidated since they were read, so they are reloaded
        // before eventEntry is dereferenced below.
        loadLog()
        loadEvent()

        if (currentChartPoints.size > 0 && eventEntry != null) {
            chartPoints.clear()
            var stackedOnTop = false
            // Insert mode: the new status goes inside the span the screen was opened for and
            // splits the points it lands in.
            if (insertedDutyStatus) {
                // An inserted span must lie within lastSavedTime..endTime2; outside it, the else
                // branch warns and puts both times back.
                if (selectedStartTime >= lastSavedTime && endTime <= endTime2)
                {
                    // Insert mode always starts from originalChartPoints, so every change is
                    // applied to the chart as loaded, not on top of the previous preview.
                    for (i in originalChartPoints.indices) {
                        // A span strictly inside one point splits it in three: the original start,
                        // the new status at selectedStartTime, and eventDutyStatus again from
                        // endTime. A point from 08:00 to 12:00 with an insert from 09:00 to 10:00
                        // gives starts 08:00, 09:00 and 10:00; the ends are filled in later from
                        // the next starts.
                        if(selectedStartTime > originalChartPoints[i].startTime && selectedStartTime < originalChartPoints[i].endTime &&
                            endTime > originalChartPoints[i].startTime && endTime < originalChartPoints[i].endTime &&
                            selectedDutyStatus != eventDutyStatus
                        )
                        {
                            val point1 = DutyLogEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startTime,
                            )
                            chartPoints.add(point1)

                            val point2 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point2)

                            val point3 = DutyLogEntry(
                                originalChartPoints[i].eventId,
                                eventDutyStatus,
                                endTime
                            )
                            chartPoints.add(point3)

                            // Skips the single-boundary cases below, which would otherwise add
                            // this point a second time.
                            continue
                        }

                        // Only the start falls inside this point: it keeps its own start and the
                        // new status begins at selectedStartTime.
                        if (
                            selectedStartTime > originalChartPoints[i].startTime &&
                            selectedStartTime < originalChartPoints[i].endTime &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            val point1 = DutyLogEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startTime,
                            )
                            chartPoints.add(point1)

                            val point2 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point2)

                        } else if (endTime > originalChartPoints[i].startTime &&
                            endTime < originalChartPoints[i].endTime &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            // Only the end falls inside this point: the new status starts at
                            // selectedStartTime and eventDutyStatus resumes at endTime under this
                            // point's id.
                            val point1 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime,
                            )
                            chartPoints.add(point1)

                            val point2 = DutyLogEntry(
                                originalChartPoints[i].eventId,
                                eventDutyStatus,
                                endTime
                            )
                            chartPoints.add(point2)
                        } else if (selectedStartTime == originalChartPoints[i].startTime &&
                            endTime == originalChartPoints[i].endTime &&
                            selectedDutyStatus != eventDutyStatus
                        ) {
                            // A span equal to the point only relabels it with the new status under
                            // the edited event's id.
                            val point1 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(point1)
                        } else {
                            // Points the span does not touch are copied with their own id, status
                            // and start; when the selected status equals eventDutyStatus, every
                            // point is copied this way.
                            val entry = DutyLogEntry(
                                originalChartPoints[i].eventId,
                                originalChartPoints[i].dutyStatus,
                                originalChartPoints[i].startTime,
                            )
                            chartPoints.add(entry)
                        }
                    }
                } else {
                    // selectedStartTime and endTime should be inside of lastSavedTime and endTime2
                    val msg = getString(R.string.error_insert_event)
                    TSnackbar.make(binding.layoutMain, msg, 0).apply {
                        (view.layoutParams as CoordinatorLayout.LayoutParams).gravity = 55
                        view.setLayoutParams(view.layoutParams)
                        view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.colorRedButton))
                        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        show()
                    }
                    // The preview keeps the current points, both times return to the opened span,
                    // and the button texts are formatted in the log's zone.
                    chartPoints.clear()
                    chartPoints.addAll(currentChartPoints)

                    selectedStartTime = lastSavedTime
                    endTime = endTime2

                    var startText = TimeZoneUtils.formatDate(
                        selectedStartTime, "hh:mm a", dutyStatusLog!!.timeZone
                    )
                    binding.startTimeButton.text = startText

                    var endText = TimeZoneUtils.formatDate(
                        endTime, "hh:mm a", dutyStatusLog!!.timeZone
                    )
                    binding.endTimeButton.text = endText
                }
            } else {
                // Edit mode walks the current points with a manual index, because some branches
                // skip the following point or jump ahead.
                var i = 0
                while (i < currentChartPoints.size) {
                    // This is the hole '（ ）' in original chart that we need to fill with an event chart
                    if (currentChartPoints[i].dutyStatus == 0) {
                        // The hole stays status 0 with event id 0, so saveLog never treats it as a
                        // changed point.
                        val entry = DutyLogEntry()
                        entry.dutyStatus = 0
                        entry.eventId = 0L
                        if (i < currentChartPoints.size - 1) {
                            // This is the hole before an event chart, this is where we insert our mock duty status
                            if (eventEntry!!.idEvent == currentChartPoints[i + 1].eventId) {
                                entry.startTime = selectedStartTime
                                // Moving the start into the hole: the hole begins at
                                // selectedStartTime. When that is earlier than the stored start,
                                // stackedOnTop makes the copy loop move the second point to
                                // selectedStartTime as well, if hasInitialPoint is set.
                                if (entry.startTime < eventEntry!!.startTime) {
                                    stackedOnTop = true
                                }
                            } else {
                                // A hole that is not right before the edited event keeps its own
                                // start.
                                entry.startTime = currentChartPoints[i].startTime
                            }
                        } else  // this is the hole at the end (after all event charts)
                            entry.startTime = currentChartPoints[i].startTime
                        chartPoints.add(entry)
                    } else {
                        /*
                          If the selected span equals the current entry's span (both start and end are equal),
                          replace it with the edited event instead of creating a new one
                           */
                        if (selectedStartTime == currentChartPoints[i].startTime &&
                            endTime == currentChartPoints[i].endTime
                        ) {
                            val entry = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(entry)
                        }
                        /*
                              start time is inside of current event time span && end time is at or after its end
                          */
                        else if (selectedStartTime >= currentChartPoints[i].startTime &&
                            selectedStartTime < currentChartPoints[i].endTime &&
                            endTime > currentChartPoints[i].startTime &&
                            endTime >= currentChartPoints[i].endTime
                        ) {
                            // Start inside the point and end past its end. With a point 11 from
                            // 08:00 to 10:00 and 14 selected from 09:00 to 11:00, the point is
                            // kept, a 14 point from 09:00 is added, and the following point is
                            // skipped, so the 14 point runs until the point after that.
                            if (selectedStartTime != currentChartPoints[i].startTime && endTime != currentChartPoints[i].endTime) {
                                // The point is kept unless it already has the selected status; the
                                // first point is kept either way.
                                if (
                                    selectedDutyStatus != currentChartPoints[i].dutyStatus || i == 0
                                ) {
                                    chartPoints.add(currentChartPoints[i])
                                }
                                // For the first point with the same status, that point itself
                                // stands for the edit, so no new point is added.
                                if (!(
                                            i == 0 && selectedDutyStatus == currentChartPoints[i].dutyStatus
                                            )
                                ) {
                                    val entry = DutyLogEntry()
                                    entry.eventId = eventEntry!!.idEvent
                                    entry.dutyStatus = selectedDutyStatus
                                    // With the same status the new point starts where this point
                                    // does, which merges the two.
                                    if (entry.dutyStatus != currentChartPoints[i].dutyStatus) {
                                        entry.startTime = selectedStartTime
                                    } else {
                                        entry.startTime = currentChartPoints[i].startTime
                                    }
                                    chartPoints.add(entry)
                                }
                                // the next entry is skipped
                                i++
                            } else if (selectedStartTime == currentChartPoints[i].startTime && endTime != currentChartPoints[i].endTime) {
                                // Start unchanged and end moved: the point stays when its status
                                // equals the selected one; otherwise the new status starts at the
                                // point's start.
                                if (currentChartPoints[i].dutyStatus == selectedDutyStatus) {
                                    chartPoints.add(currentChartPoints[i])
                                } else {
                                    val entry = DutyLogEntry(
                                        eventEntry!!.idEvent,
                                        selectedDutyStatus,
                                        selectedStartTime
                                    )
                                    chartPoints.add(entry)
                                }
                                // without a later entry of another status ending after endTime, the rest is dropped
                                var k = currentChartPoints.size - 1
                                // The first later point that has another status and ends after
                                // endTime is re-added from endTime, and the walk resumes after it.
                                // With endTime 11:00 and later points 10:00-10:30 (same status)
                                // and 10:30-12:00 (another), the second comes back from 11:00 and
                                // the first is dropped.
                                for (j in i + 1 until currentChartPoints.size) {
                                    if (selectedDutyStatus != currentChartPoints[j].dutyStatus && endTime < currentChartPoints[j].endTime ) {
                                        val entry2 = DutyLogEntry(
                                            currentChartPoints[j].eventId,
                                            currentChartPoints[j].dutyStatus,
                                            endTime,
                                        )
                                        chartPoints.add(entry2)
                                        k = j
                                        break
                                    }
                                }
                                // i becomes the re-added point's index, or the last index when
                                // none was found; the i++ at the loop's end then moves past it.
                                i = k
                            } else if (selectedStartTime != currentChartPoints[i].startTime && endTime == currentChartPoints[i].endTime) {
                                // Start moved and end unchanged: a single point with the new
                                // status from selectedStartTime replaces this one.
                                val entry = DutyLogEntry(
                                    eventEntry!!.idEvent,
                                    selectedDutyStatus,
                                    selectedStartTime
                                )
                                chartPoints.add(entry)
                            }
                        }
                        /*
                        start time is at or before current event && end time is at or after its end
                        */
                        else if (selectedDutyStatus != currentChartPoints[i].dutyStatus &&
                            selectedStartTime <= currentChartPoints[i].startTime &&
                            selectedStartTime < currentChartPoints[i].endTime &&
                            endTime > currentChartPoints[i].startTime &&
                            endTime >= currentChartPoints[i].endTime
                        ) {
                            // Only the first point lets the new status begin at selectedStartTime;
                            // later points keep their own start for it.
                            var startDateTime = currentChartPoints[i].startTime
                            if (i == 0) {
                                startDateTime = selectedStartTime
                            }
                            val entry1 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                startDateTime
                            )
                            chartPoints.add(entry1)
                        }
                        /*
                        start time is at or before current event && end time is inside of current event
                        */
                        else if (
                            selectedDutyStatus != currentChartPoints[i].dutyStatus &&
                            selectedStartTime <= currentChartPoints[i].startTime &&
                            selectedStartTime < currentChartPoints[i].endTime &&
                            endTime > currentChartPoints[i].startTime &&
                            endTime < currentChartPoints[i].endTime
                        ) {
                            var startDateTime = currentChartPoints[i].startTime
                            if (i == 0) {
                                startDateTime = selectedStartTime
                            }
                            val entry1 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                startDateTime,
                            )
                            chartPoints.add(entry1)
                            // The rest of the point resumes its own status and id from endTime.
                            val entry2 = DutyLogEntry(
                                currentChartPoints[i].eventId,
                                currentChartPoints[i].dutyStatus,
                                endTime
                            )
                            chartPoints.add(entry2)
                        }
                        /*
                        start time and end time are both inside of current event
                        */
                        else if (selectedStartTime >= currentChartPoints[i].startTime &&
                            selectedStartTime < currentChartPoints[i].endTime &&
                            endTime > currentChartPoints[i].startTime &&
                            endTime < currentChartPoints[i].endTime
                        ) {
                            // split current entry: one entry for the new event
                            // and one for the rest of time
                            val entry1 = DutyLogEntry(
                                eventEntry!!.idEvent,
                                selectedDutyStatus,
                                selectedStartTime
                            )
                            chartPoints.add(entry1)

                            // take the next entry's status and id for the rest of time where there is one
                            var dutyStatus = currentChartPoints[i].dutyStatus
                            var eventId = currentChartPoints[i].eventId
                            // This branch only runs outside insert mode, so both conditions come
                            // down to having a next point. In that case the remainder takes the
                            // next point's status and id, and that point is skipped below; the
                            // last point keeps its own.
                            if (selectedDutyStatus == currentChartPoints[i].dutyStatus &&
                                i != currentChartPoints.size - 1
                            ) {
                                dutyStatus = currentChartPoints[i + 1].dutyStatus
                                eventId = currentChartPoints[i + 1].eventId
                            } else if (!insertedDutyStatus && i + 1 < currentChartPoints.size) {
                                dutyStatus = currentChartPoints[i + 1].dutyStatus
                                eventId = currentChartPoints[i + 1].eventId
                            }
                            val entry2 = DutyLogEntry(
                                eventId,
                                dutyStatus,
                                endTime
                            )
                            chartPoints.add(entry2)
                            // the next entry is skipped
                            i++
                        } else {
                            // Points the span does not reach are carried over as they are.
                            chartPoints.add(currentChartPoints[i])
                        }
                    }
                    i++
                }
            }
            currentChartPoints.clear()
            // Each entry is replaced by a fresh copy before the writes below, so the lists it was
            // taken from keep their own times.
            for (i in chartPoints.indices) {
                chartPoints[i] = DutyLogEntry(
                    chartPoints[i].eventId,
                    chartPoints[i].dutyStatus,
                    chartPoints[i].startTime
                )

                // With the leading empty point and an edit that starts before the stored event,
                // the second point (the one after the hole) is also moved to selectedStartTime.
                if (hasInitialPoint && stackedOnTop && i == 1) {
                    chartPoints[i].startTime = selectedStartTime
                }

                // adjust end dates for all entries
                if (i != chartPoints.size - 1) {
                    // Each end is the next point's start, so the rebuilt points leave no gaps. The
                    // duration is the minute difference in the log's zone: a point at 08:00
                    // followed by one at 09:30 gets 90.
                    chartPoints[i].endTime = chartPoints[i + 1].startTime

                    chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                        chartPoints[i].startTime,
                        chartPoints[i + 1].startTime,
                        timeZone,
                    )
                } else {
                    // set end day for today logs = now time
                    if (intent.getBooleanExtra(
                            "com.braneto.gooddeal.gps.TODAY_LOG", false
                        )
                    ) {
                        chartPoints[i].endTime = System.currentTimeMillis()
                        chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime,
                            System.currentTimeMillis(),
                            timeZone,
                        )
                    } else {
                        // set end day for expired logs
                        chartPoints[i].endTime = TimeZoneUtils.getEndOfDay(
                            dutyStatusLog!!.date,
                            timeZone,
                        )
                        chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime,
                            chartPoints[i].endTime,
                            timeZone,
                        )
                    }
                }
                currentChartPoints.add(chartPoints[i])
            }
            // Redraws with shouldAnimate set, unlike revertEdits, which redraws without it.
            drawChart(true)
        }
    }

    /**
     * Discards the preview. It leaves insert mode when the edit button is hidden, restores the
     * original points, times and status, and selects the status again.
     */
    fun revertEdits() {
        // In the shown paths the edit button is hidden in insert mode and in remark-only mode, and
        // Cancel never calls this in remark-only mode.
        if (!binding.fabEdit.isShown) {
            insertedDutyStatus = false
            binding.fabEdit.visibility = View.VISIBLE
            supportActionBar?.run { title = getString(R.string.edit) }
        }
        // The original entry objects go back into the working list; applyTimeChange writes times
        // only on copies, so the originals keep their values.
        currentChartPoints.clear()
        currentChartPoints.addAll(originalChartPoints)
        drawChart(false)

        selectedStartTime = lastSavedTime
        endTime = endTime2
        selectedDutyStatus = eventDutyStatus

        var startText = TimeZoneUtils.formatDate(
            selectedStartTime, "hh:mm a", timeZone
        )
        binding.startTimeButton.text = startText

        var endText = TimeZoneUtils.formatDate(
            endTime, "hh:mm a", timeZone
        )
        binding.endTimeButton.text = endText

        // firstRun is already false here, so the select* method also calls applyTimeChange and
        // rebuilds the chart from the restored times and status right after drawChart(false).
        refreshSelection()

        // In insert mode the time buttons stay enabled, as onCreate set them.
        if (!insertedDutyStatus) {
            updateTimeButtons()
        }
    }


    /**
     * Each branch calls the method that sets that same status: selectOnDutyMode sets 11 or 31,
     * selectOffDutyMode 12, selectDrivingMode 14 or 32 and selectSleeperMode 13. Status 0 or any
     * other value selects nothing.
     */
    fun refreshSelection() {
        when (selectedDutyStatus) {
            11 -> selectOnDutyMode()
            12 -> selectOffDutyMode()
            14 -> selectDrivingMode()
            13 -> selectSleeperMode()
            31 -> {
                // Must be set before selectOnDutyMode runs, because that method reads
                // selectedRadio to choose between 31 and 11. Without it, a stored 31 would come
                // back as plain off duty (11).
                selectedRadio = 1
                (binding.rbPersonalConveyance as RadioButton).setChecked(true)
                selectOnDutyMode()
            }
            // Yard move needs selectedRadio set to 2 before selectDrivingMode reads it, in the
            // same way as 31 needs 1.
            32 -> {
                selectedRadio = 2
                (binding.rbYardMoves as RadioButton).setChecked(true)
                selectDrivingMode()
            }
        }
    }

    /**
     * Selects driving (13), which allows no special status, so any personal conveyance or
     * yard move choice is cleared.
     */
    fun selectSleeperMode() {
        var backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_selected)
        (binding.sleeperButton as Button).background = backgroundLayout
        var color = ContextCompat.getColor(this, R.color.whiteColor)
        (binding.sleeperButton as Button).setTextColor(color)
        selectedDutyStatus = 13

        // Resetting selectedRadio to 0 keeps a later selectOnDutyMode or selectDrivingMode from
        // deriving 31 or 32 again.
        if(selectedRadio != 0) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        // The other three buttons get the unselected look, so only one status button shows as
        // selected.
        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        d_2.r0(binding.sleeperText, R.style.DailyLogSelectionButtonTextView) // Set text style for the selected button
        color = ContextCompat.getColor(this, R.color.sleeperColor)
        binding.sleeperText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)

        // Errors from applyTimeChange are logged and dropped, so the new selection stays applied
        // even if the display update fails.
        if(!firstRun) {
            try {
                applyTimeChange()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }


    /**
     * Selects off duty. With personal conveyance chosen (selectedRadio 1) the status becomes 31 and
     * keeps that radio; otherwise it becomes 11.
     */
    fun selectOnDutyMode() {
        var backgroundLayout : Drawable?
        var color : Int

        if(selectedRadio == 1) {
            backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_personal)
            (binding.onDutyButton as Button).background = backgroundLayout
            selectedDutyStatus = 31
        } else {
            // Waiting time changes only the button background; the status is 11 either way.
            if(useWaitingTime) {
                backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_waiting)
                (binding.onDutyButton as Button).background = backgroundLayout
                selectedDutyStatus = 11
            } else {
                backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_on_duty)
                (binding.onDutyButton as Button).background = backgroundLayout
                selectedDutyStatus = 11
            }
        }

        color = ContextCompat.getColor(this, R.color.whiteColor)
        (binding.onDutyButton as Button).setTextColor(color)

        // A yard move choice does not apply to this status and is cleared; a personal conveyance
        // choice stays.
        if(selectedRadio == 2) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        // The selected label keeps a dark grey text, while the other select* methods colour their
        // selected label.
        d_2.r0(binding.onDutyText, R.style.DailyLogSelectionButtonTextView)
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        binding.onDutyText.setTextColor(color)

        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        if(!firstRun) {
            try {
                applyTimeChange()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }

    /**
     * Selects on duty. With yard move chosen (selectedRadio 2) the status becomes 32; otherwise it
     * becomes 14.
     */
    fun selectDrivingMode() {
        var backgroundLayout: Drawable?

        var color: Int

        // selectedRadio must already be 2 for a yard move, as refreshSelection sets it for 32.
        if(selectedRadio == 2) {
            backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_yard)
            (binding.drivingButton as Button).background = backgroundLayout
            selectedDutyStatus = 32
        } else {
            backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_driving)
            (binding.drivingButton as Button).background = backgroundLayout
            selectedDutyStatus = 14
        }

        color = ContextCompat.getColor(this, R.color.whiteColor)
        (binding.drivingButton as Button).setTextColor(color)

        // A personal conveyance choice does not apply to this status and is cleared; a yard move
        // choice stays.
        if(selectedRadio == 1) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.offDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.offDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        d_2.r0(binding.drivingText, R.style.DailyLogSelectionButtonTextView)
        color = ContextCompat.getColor(this, R.color.drivingColor)
        binding.drivingText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.offDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        // Unlike the other select* methods, an exception from applyTimeChange here is dropped
        // without being logged.
        if(!firstRun) {
            try {
                applyTimeChange()
            } catch(e: Exception) {

            }
        }
    }

    /**
     * Selects sleeper berth (12). Like driving, it clears any special status.
     */
    fun selectOffDutyMode() {
        // Same structure as selectSleeperMode, with the off duty button styled as selected and
        // status 12 set.
        var backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_off_duty)
        (binding.offDutyButton as Button).background = backgroundLayout
        var color = ContextCompat.getColor(this, R.color.whiteColor)
        (binding.offDutyButton as Button).setTextColor(color)
        selectedDutyStatus = 12

        if(selectedRadio != 0) {
            selectedRadio = 0
            (binding.regularRadio as RadioButton).setChecked(true)
        }

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.onDutyButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.onDutyButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.drivingButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.drivingButton as Button).setTextColor(color)

        backgroundLayout = ContextCompat.getDrawable(this, R.drawable.radio_unselected)
        (binding.sleeperButton as Button).background = backgroundLayout
        color = ContextCompat.getColor(this, R.color.darkGrayColor)
        (binding.sleeperButton as Button).setTextColor(color)

        d_2.r0(binding.offDutyText, R.style.DailyLogSelectionButtonTextView) // Set text style for the selected button
        // The selected label uses the platform's dark orange colour.
        color = ContextCompat.getColor(this, android.R.color.holo_orange_dark)
        binding.offDutyText.setTextColor(color)

        d_2.r0(binding.onDutyText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.drivingText, R.style.DailyLogDrivingButtonTextView)
        d_2.r0(binding.sleeperText, R.style.DailyLogDrivingButtonTextView)

        if(!firstRun) {
            try {
                applyTimeChange()
            } catch(e: Exception) {
                Log.d("EditDutyStatus", "error" + e.message)
            }
        }
    }


    // Called when the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets up binding, Realm and settings, the logged-in identity, remark-only locking, and
        // chart points built from the log or restored from the bundle. It then sets the selection,
        // the time texts, the special-status options and the listeners. refreshSelection runs
        // while firstRun is still true and firstRun is cleared only afterwards, so later
        // selections rebuild the chart.
        super.onCreate(savedInstanceState)
        // Inflate layout with view binding
        binding = ActivityEditDutyStatusBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // Initialize preferences and database
        prefs = DriverSettingsStore(this)
        realmDB = d_2.R(this)

        // Keep screen on while editing
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        d_2.u(this, binding.locationInput as EditText)

        // Get event and log IDs from intent
        eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0L)
        currentLogId = getIntent().getLongExtra(EXTRA_LOG_ID, 0L)
        // Either lookup may give null when its id is 0 or not stored; a missing log makes the
        // whole chart setup below be skipped.
        dutyStatusLog = RealmHelper.findById(currentLogId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        editingLastEvent = getIntent().getBooleanExtra(EXTRA_EDITING_LAST_EVENT, false)
        eventEntry = RealmHelper.findById(eventId, realmDB.where(Event::class.java), "idEvent") as Event?

        if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective()
        ) {
            // Co-driver is logged in, initialize prefs for co-driver
            token = prefs.getCoDriverToken()
            userId = prefs.getCoDriverUserId()
            driverId = prefs.getCoDriverId()
            // Edit permission defaults to true when the key is missing.
            driverEditLogsAllowed = (prefs.store as SharedPreferences).getBoolean("co_driver_edit_logs_allowed", true)
            timeZone = prefs.getCoDriverLogTimeZone()
        } else {
            // Driver is logged in, initialize prefs for driver
            token = prefs.getDriverToken()
            userId = prefs.getDriverUserId()
            driverId = prefs.getDriverId()
            driverEditLogsAllowed = (prefs.store as SharedPreferences).getBoolean("driver_edit_logs_allowed", true)
            timeZone = prefs.getDriverLogTimeZone()
        }

        // Handle state restoration or intent extras
        if (savedInstanceState != null) {
            // After recreation waiting time and insert mode come from the bundle; a fresh start
            // reads waiting time from the intent and leaves insert mode off.
            useWaitingTime = savedInstanceState.getBoolean("use_waiting_time")
            insertedDutyStatus = savedInstanceState.getBoolean("inserted_duty_status")
        } else {
            useWaitingTime =
                getIntent().getBooleanExtra(EXTRA_USE_WAITING_TIME, false)
        }

        // Check if only remark editing is allowed
        isEditMode =
            getIntent().getBooleanExtra(EXTRA_ONLY_REMARK_ALLOWED, false)
        Log.d("EditDutyStatus", "allowOnlyRemark$isEditMode")

        if (isEditMode) {
            // Lock all editing except for note and save
            binding.dutyStatusLayout.setVisibility(View.GONE)
            binding.statusOptionsLayout.setVisibility(View.GONE)

            val location: String? = eventEntry?.getTextLocation()
            // Without a stored location the whole location row is hidden; otherwise the location
            // is shown read-only in tvLocation.
            if (location == null || location.length == 0) {
                binding.locationLayout.setVisibility(View.GONE)
            } else {
                binding.tvLocation.setVisibility(View.VISIBLE)
                binding.tvLocation.setText(location)
            }

            (binding.locationInput as EditText).setVisibility(View.GONE)

            binding.endTimeButton.setEnabled(false)
            binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_24_grey, 0)
            binding.startTimeButton.setEnabled(false)
            binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_24_grey, 0)

            fieldsLocked = true
            (binding.fabEdit as FloatingActionButton).setVisibility(View.GONE)

            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setTitle(getString(R.string.label_edit_remark))
            }
        }

        // A missing event counts as not coming from the unidentified account.
        fromUnidentifiedAccount = eventEntry?.getFromUnidentifiedAccount() ?: false
        // The condition reduces to: not compliant and allowed to edit, or compliant and the event
        // comes from the unidentified account.
        if ((!prefs.isDriverEldCompliant() || fromUnidentifiedAccount) && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
            binding.editActionsLayout.setVisibility(View.VISIBLE)
        } else {
            binding.editActionsLayout.setVisibility(View.GONE)
        }

        // Everything that needs the log runs only when it was found; without a log the chart stays
        // empty and the times stay 0.
        dutyStatusLog?.let { log ->
            // Determine time zone for log
            timeZone = log.getTimeZone()

            // Check if log is on a DST start or end date
            sameDayLog = (TimeZoneUtils.isDstStartDate(TimeZoneUtils.formatDate(log.getDate(), "yyyy-MM-dd", timeZone))
                    || TimeZoneUtils.isDstEndDate(TimeZoneUtils.formatDate(log.getDate(), "yyyy-MM-dd", timeZone)))

            // Get last event and all events for the log
            val lastEventDB: RealmQuery<Event> = realmDB.where(Event::class.java)
            // lastEvent is null when the log's last event id matches no stored event.
            lastEventDB.equalTo("idEvent", log.getLastIdEvent())
            lastEvent = lastEventDB.findFirst()

            // Sorting relies on Event's own ordering; the neighbour checks and the second-to-last
            // test in updateTimeButtons depend on that order.
            allEvents = EventLogUtils.getEventsToSendWithEdits(log)
            allEvents.sort()

            // The warning and point building run only on a fresh start; after recreation the
            // points come from the bundle instead.
            if (savedInstanceState == null) {
                // Warn if any event has not been synchronized yet
                for (currentEvent in allEvents) {
                    // An event with id 0 triggers the not-synchronised warning, and the loop stops
                    // at the first one so that the dialog opens once.
                    if (currentEvent!!.getIdEvent() == 0L) {
                        openWarningDialog = true
                        val message = getString(R.string.data_not_sync_message)
                        val DialogBuilder = AppCompatAlertDialog.Builder(this)

                        DialogBuilder.setIcon(R.drawable.ic_warning_24)
                        DialogBuilder.setTitle(getString(R.string.title_please_know))
                        DialogBuilder.setMessage(message)

                        DialogBuilder.setPositiveButton(
                            R.string.button_close,
                            DialogClickHandler(10, this)
                        )
                        DialogBuilder.setNegativeButton(R.string.button_open_logs, DialogClickListener(2, this, true))

                        // Create and configure the dialog
                        val dialog = DialogBuilder.create()
                        // Not cancelable: the user has to choose Close or Open logs.
                        dialog.setCancelable(false)
                        dialog.show()
                        break
                    }
                }

                // Build original and current chart points
                originalChartPoints = ArrayList<DutyLogEntry>()
                currentChartPoints = ArrayList<DutyLogEntry>()
                // Add an empty entry when the first event of a log without a last event does not start at midnight
                if ((log.getLastIdEvent() == 0L && !allEvents.isEmpty())
                    && TimeZoneUtils.formatTime12h(allEvents.get(0)!!.getStartTime(), log.getTimeZone()) != "12:00 AM"
                ) {
                    // Its start and end both equal the first event's start: a zero-length hole
                    // that the edited event's start can be moved into.
                    hasInitialPoint = true
                    val duty = DutyLogEntry()
                    duty.eventId = 0L
                    duty.dutyStatus = 0
                    duty.startTime = allEvents.get(0)!!.getStartTime()
                    duty.endTime = allEvents.get(0)!!.getStartTime()
                    duty.duration = 0
                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }
                // Carry the last event over into the start of the day
                if (lastEvent != null && (allEvents.isEmpty() || TimeZoneUtils.formatTime12h(
                        allEvents.get(0)!!.getStartTime(),
                        timeZone
                    ) != "12:00 AM")
                ) {
                    // The carried point runs from the start of the log day until the first event.
                    // With no events it runs until now on today's log and until the end of the day
                    // otherwise; today is found by comparing the log's date string with the
                    // current date as "E, MMM d".
                    val duty = DutyLogEntry()
                    duty.eventId = lastEvent!!.getIdEvent()
                    duty.dutyStatus = lastEvent!!.getEventType()
                    duty.startTime = TimeZoneUtils.getStartOfDay(log.getDate(), timeZone)

                    if (allEvents.isEmpty()) {
                        if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                log.getTimeZone()
                            )
                        ) {
                            duty.endTime = System.currentTimeMillis()
                        } else {
                            duty.endTime =
                                TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                        }
                    } else {
                        duty.endTime = allEvents.get(0)!!.getStartTime()
                    }
                    duty.duration = TimeZoneUtils.getMinuteDifference(
                        duty.startTime,
                        duty.endTime,
                        timeZone
                    )

                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }

                // Each event becomes one point. An open event (end 0) ends now on today's log or
                // at the end of the day otherwise, and a closed event keeps its stored end and
                // duration.
                for (index in allEvents.indices) {
                    val duty = DutyLogEntry()
                    duty.eventId = allEvents.get(index)!!.getIdEvent()
                    duty.dutyStatus = allEvents.get(index)!!.getEventType()
                    duty.startTime = allEvents.get(index)!!.getStartTime()

                    if (allEvents.get(index)!!.getEndTime() == 0L) {
                        val endTime: Long
                        if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                log.getTimeZone()
                            )
                        ) {
                            endTime = System.currentTimeMillis()
                        } else {
                            endTime =
                                TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                        }
                        duty.endTime = endTime
                        val duration: Int
                        // When the open event is the only one, its duration is computed
                        // the same way as in the multi-event case below.
                        if (allEvents.size == 1) {
                            duration = TimeZoneUtils.getMinuteDifference(
                                allEvents.get(index)!!.getStartTime(),
                                endTime,
                                timeZone
                            )
                        } else {
                            duration = TimeZoneUtils.getMinuteDifference(
                                allEvents.get(index)!!.getStartTime(),
                                endTime,
                                timeZone
                            )
                        }
                        duty.duration = duration
                    } else {
                        duty.duration = allEvents.get(index)!!.getDuration()
                        duty.endTime = allEvents.get(index)!!.getEndTime()
                    }

                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }

                // Merge consecutive entries with the same duty status
                if (originalChartPoints.size > 1) {
                    // Walking from the end, every run of equal statuses collects all its members
                    // except the first. For statuses [11, 13, 13, 13, 14]: at i=4, j=3 differs, so
                    // i ends at 3; j=2 and j=1 match and add the points at 3 and 2, and j=0
                    // differs, so i ends at 0. Removing them leaves [11, 13, 14].
                    val duplicateList = ArrayList<DutyLogEntry>()
                    var i = originalChartPoints.size - 1
                    while (i > 0) {
                        for (j in i - 1 downTo 0) {
                            if (originalChartPoints.get(i)!!.dutyStatus != originalChartPoints.get(j)!!.dutyStatus) {
                                i = j + 1
                                break
                            }
                            duplicateList.add(originalChartPoints.get(j + 1))
                        }
                        i--
                    }
                    if (!duplicateList.isEmpty()) {
                        // The collected entries are removed from both lists.
                        currentChartPoints.removeAll(duplicateList)
                        originalChartPoints.removeAll(duplicateList)
                        // Ends and durations are recomputed so that the point left from a run
                        // reaches the next different status, and the last point ends now or at the
                        // end of the day. The entries are shared, so currentChartPoints sees the
                        // new ends too.
                        for (i in originalChartPoints.indices) {
                            if (i < originalChartPoints.size - 1) {
                                originalChartPoints.get(i)!!.endTime = originalChartPoints.get(i + 1)!!
                                    .startTime
                                originalChartPoints.get(i)!!.duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints.get(i)!!.startTime,
                                    originalChartPoints.get(i)!!.endTime,
                                    timeZone
                                )
                            } else {
                                val endTime: Long
                                if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        log.getTimeZone()
                                    )
                                ) {
                                    endTime = System.currentTimeMillis()
                                } else {
                                    endTime =
                                        TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                                }
                                originalChartPoints.get(i)!!.endTime = endTime
                                originalChartPoints.get(i)!!.duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints.get(i)!!.startTime,
                                    endTime,
                                    timeZone
                                )
                            }
                        }
                    }
                }
            } else {
                // Restore state from bundle
                if (savedInstanceState.getBoolean("open_warning_dialog")) {
                    val message = getString(R.string.data_not_sync_message)
                    d_2.S(message, this)
                }
                // A missing list falls back to an empty one, in which case applyTimeChange does
                // nothing.
                originalChartPoints = savedInstanceState.getParcelableArrayList<DutyLogEntry>("original_chart_points")
                    ?: ArrayList<DutyLogEntry>()
                currentChartPoints = savedInstanceState.getParcelableArrayList<DutyLogEntry>("current_chart_points")
                    ?: ArrayList<DutyLogEntry>()
            }

            // Looked up in both the fresh and the restored case, because saveLog may need it for
            // re-certification.
            solreTix = EventLogUtils.findLastEventOfType(log)

            // Get start and end times from intent or saved state
            lastSavedTime = getIntent().getLongExtra(EXTRA_START_TIME, 0L)
            endTime2 = getIntent().getLongExtra(EXTRA_END_TIME, 0L)

            // After recreation the edited times come from the bundle; otherwise the edit starts as
            // the opened span.
            if (savedInstanceState != null) {
                selectedStartTime = savedInstanceState.getLong("selected_start_time")
                endTime = savedInstanceState.getLong("selected_end_time")
            } else {
                selectedStartTime = lastSavedTime
                endTime = endTime2
            }

            // Restore or initialize values from the selected event
            if (eventEntry != null) {
                // Status, location and note come from the bundle after recreation; a fresh start
                // takes the stored status, the stored location and an empty note.
                if (savedInstanceState != null) {
                    selectedDutyStatus = savedInstanceState.getInt("selected_duty_status")
                    locationText = savedInstanceState.getString("text_location") ?: ""
                    note = savedInstanceState.getString("note") ?: ""
                } else {
                    selectedDutyStatus = eventEntry!!.getEventType()
                    locationText = eventEntry!!.getTextLocation()
                    note = ""
                }
                // eventDutyStatus and the coordinates always come from the stored event, even
                // after recreation.
                eventDutyStatus = eventEntry!!.getEventType()
                latitude = eventEntry!!.getLatitude()
                longitude = eventEntry!!.getLongitude()
            }

            // The counter starts from the stored sequence number; getSequenceNumber advances it
            // during a save.
            defaultCycleType = prefs.sequenceNumber

            // Runs while firstRun is still true, so the buttons show the status without a chart
            // rebuild; clearing firstRun afterwards lets user selections rebuild it.
            refreshSelection()
            firstRun = false

            // Set UI fields
            binding.startTimeButton.setText(TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone))
            binding.endTimeButton.setText(TimeZoneUtils.formatDate(endTime, "hh:mm a", timeZone))
            (binding.locationInput as EditText).setText(locationText)
            (binding.noteInput as EditText).setText(note)

            // Must follow the text assignments above, since updateTimeButtons compares the button
            // texts with "11:59 PM" and "12:00 AM".
            updateTimeButtons()

            val chart = binding.chartDay1 as LineChart

            c_2.k0(
                this,
                chartDataSets,
                chart,
                0,
                0,
                0,
                0,
                sameDayLog
            )
            // The shouldAnimate argument is true only after recreation; a fresh screen draws
            // without it.
            drawChart(savedInstanceState != null)
        }

        // Insert mode enables both time buttons and hides the edit button, overriding what
        // updateTimeButtons set above.
        if (insertedDutyStatus) {
            fieldsLocked = false
            (binding.fabEdit as FloatingActionButton).setVisibility(View.GONE)
            binding.startTimeButton.setEnabled(true)
            binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_keyboard_arrow_down_24,
                0
            )
            binding.endTimeButton.setEnabled(true)
            binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_keyboard_arrow_down_24,
                0
            )
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setTitle(getString(R.string.label_add_duty_status))
            }
        }

        // Show the waiting time option only when the exception is enabled
        if ((prefs.store as SharedPreferences).getBoolean("driver_log_waiting_time_exception_enabled", false)) {
            (binding.cbWaitingTime as CheckBox).setVisibility(View.VISIBLE)
            binding.tvWaitingTimeInfo.setVisibility(View.VISIBLE)
            (binding.cbWaitingTime as CheckBox).setOnCheckedChangeListener(
                DutyStatusCheckListener(
                    this,
                    0
                )
            )
        } else {
            (binding.cbWaitingTime as CheckBox).setVisibility(View.GONE)
            binding.tvWaitingTimeInfo.setVisibility(View.GONE)
        }
        (binding.cbWaitingTime as CheckBox).setChecked(useWaitingTime)

        // The special-status group shows only when at least one option is enabled and the driver
        // either is not compliant or edits a type 13 event from the unidentified account. Each
        // visible radio then gets a listener, with ids 1, 2 and 3 for personal conveyance, yard
        // move and regular.
        if (!prefs.isDriverLogPersonalConveyance() && !prefs.isDriverLogYardMovesEnabled()) {
            (binding.rgSpecialDriving as RadioGroup).setVisibility(View.GONE)
            binding.specialDrivingLabel.setVisibility(View.GONE)
        } else if (prefs.isDriverEldCompliant() && !(eventEntry != null && eventEntry!!.getEventType() == 13
                    && eventEntry!!.getFromUnidentifiedAccount())
        ) {
            // Compliant drivers only get these options on event type 13 from the unidentified account
            (binding.rgSpecialDriving as RadioGroup).setVisibility(View.GONE)
            binding.specialDrivingLabel.setVisibility(View.GONE)
        } else {
            if (prefs.isDriverLogPersonalConveyance()) {
                (binding.rbPersonalConveyance as RadioButton).setVisibility(View.VISIBLE)
                (binding.rbPersonalConveyance as RadioButton).setOnCheckedChangeListener(
                    DutyStatusCheckListener(
                        this,
                        1
                    )
                )
            } else {
                (binding.rbPersonalConveyance as RadioButton).setVisibility(View.GONE)
            }

            if (prefs.isDriverLogYardMovesEnabled()) {
                (binding.rbYardMoves as RadioButton).setVisibility(View.VISIBLE)
                (binding.rbYardMoves as RadioButton).setOnCheckedChangeListener(
                    DutyStatusCheckListener(
                        this,
                        2
                    )
                )
            } else {
                (binding.rbYardMoves as RadioButton).setVisibility(View.GONE)
            }

            (binding.regularRadio as RadioButton).setOnCheckedChangeListener(
                DutyStatusCheckListener(
                    this,
                    3
                )
            )
        }

        // Set listeners
        binding.startTimeButton.setOnClickListener(
            EditDutyStatusClickListener(
                this,
                4
            )
        )

        // Click ids given to EditDutyStatusClickListener: 4 for the start time button, 5 for end
        // time, 6 for the driving button, 0 sleeper, 1 off duty, 2 on duty and 3 for the edit
        // button.
        binding.endTimeButton.setOnClickListener(
            EditDutyStatusClickListener(
                this,
                5
            )
        )

        (binding.drivingButton as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                6
            )
        )

        (binding.sleeperButton as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                0
            )
        )

        (binding.offDutyButton as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                1
            )
        )

        (binding.onDutyButton as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                2
            )
        )

        (binding.fabEdit as FloatingActionButton).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                3
            )
        )
    }

    // Called to initialize the options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu resource
        getMenuInflater().inflate(R.menu.menu_edit_duty_status, menu)
        // Keep a reference to the second menu item
        saveMenuItem = menu.getItem(1)

        // Hide the first menu item if in edit mode
        if (isEditMode) {
            // In remark-only mode the first item is hidden; saveMenuItem above needs the menu to
            // hold at least two items.
            menu.getItem(0).setVisible(false)
        }
        return super.onCreateOptionsMenu(menu)
    }

    // Called when the activity is destroyed
    override fun onDestroy() {
        // Dismiss loading dialog if it's showing
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }
        // Realm closes after super.onDestroy; any Realm object this activity still holds is
        // invalid from then on.
        super.onDestroy()
        // Close the Realm database connection
        realmDB.close()
    }


    /**
     * Handles the answer to the change request that saveLog posts. On success it replaces the
     * log's stored duty status events with the returned ones, split into active and inactive, and
     * may update the following logs. On failure it handles 401/404 and clears yardMoveEnabled. For
     * any non-null result the sticky event is removed, the follow-up c_2 calls run, and the screen
     * closes when d_2.L(this) is false.
     */
    @Subscribe
    @Suppress("UNUSED")
    fun onEvent(result: ChangeEventsState?) {
        // A null result is ignored.
        if (result != null) {
            // Success needs a non-null changeEventResult that reports isSuccess, and everything else
            // goes to the status-code branches.
            if (result.changeEventResults != null && result.changeEventResults.isSuccess) {
                try {

                    // Deleting and rebuilding use two transactions: a failed delete is rolled
                    // back, but the finally block still rebuilds the lists from the response.
                    realmDB.beginTransaction()

                    // remove the stored events of the current log before they are rebuilt from the response
                    realmDB.where(Event::class.java).apply {
                        equalTo("idLog", currentLogId)
                        // Only the duty status types are deleted; the log's other event types stay
                        // stored.
                        `in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
                        findAll().run {
                            if (size > 0) {
                                deleteAllFromRealm()
                            }
                        }
                    }

                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                } finally {
                    try {
                        realmDB.beginTransaction()
                        val events = RealmList<Event>()
                        val inactiveEvents = RealmList<Event>()
                        // Events of this log whose status code is neither codeOf(34) nor
                        // codeOf(36) become active. All others, including events of other logs,
                        // become inactive for a compliant driver and are dropped otherwise.
                        result.changeEventResults.events.forEach {
                            with(it) {
                                if (idLog == currentLogId && statusCode != RealmHelper.codeOf(34)
                                    && statusCode != RealmHelper.codeOf(36)
                                ) {
                                    events.add(
                                        EventLogUtils.createEvent(
                                            realmDB,
                                            idLog, idEvent, referenceId, userId, createdBy, idVehicle,
                                            sequenceNumber, eventType, isUseWaitingTimeException, startTime, endTime, duration,
                                            note, textLoc, longitude, latitude, originCode, statusCode, diagnosticCode,
                                            malfunctionIndicatorStatus, dataDiagnosticIndicatorStatus, eventDataCheckValue,
                                            odometer, 0, distanceSinceLastCoord, engHours, 0f, true, createdFrom!!, timeZone,
                                            fromUnidentifiedAccount, waitingCoDriverApproval
                                        )
                                    )
                                } else if (prefs.isDriverEldCompliant()) {
                                    inactiveEvents.add(
                                        EventLogUtils.createEvent(
                                            realmDB,
                                            idLog, idEvent, referenceId, userId, createdBy, idVehicle,
                                            sequenceNumber, eventType, isUseWaitingTimeException, startTime, endTime, duration,
                                            note, textLoc, longitude, latitude, originCode, statusCode, diagnosticCode,
                                            malfunctionIndicatorStatus, dataDiagnosticIndicatorStatus, eventDataCheckValue,
                                            odometer, 0, distanceSinceLastCoord, engHours, 0f, true, createdFrom!!, timeZone,
                                            fromUnidentifiedAccount, waitingCoDriverApproval
                                        )
                                    )
                                }
                            }
                        }

                        // After editing the last event, each log that follows the current one in
                        // d_2.d0's order gets the current log's last event type written into its
                        // first event's dataDiagnosticIndicatorStatus. The walk stops after the
                        // first following log with more than one event.
                        if (editingLastEvent) {
                            val lastEvent = d_2.a0(realmDB, userId, currentLogId).last(null) as Event?
                            Log.d("nextNulti", "last event type: ${lastEvent?.eventType}")
                            Log.d("nextNulti", "last event: ${lastEvent}")
                            val allLogs = d_2.d0(realmDB, userId)
                            Log.d("nextNulti", "allLogs: ${allLogs}")
                            Log.d("nextNulti", "currentlog: ${currentLogId}")
                            val size = allLogs.size

                            // carry the last event type of the current log over into the following logs
                            allLogs.forEachIndexed { parentIndex, logBase ->
                                if (logBase.idLog == currentLogId) {
                                    var childIndex = parentIndex + 1
                                    var checkNextLog = true
                                    while (checkNextLog) {
                                        if (childIndex < size) {
                                            val nextLogId = allLogs[childIndex]!!.idLog
                                            Log.d("nextNulti", "nextlog: ${nextLogId}")
                                            val nextlogUpdated = d_2.g0(nextLogId, realmDB)
                                            Log.d("nextNulti", "next log date: ${nextlogUpdated?.date}")

                                            val dutyStatusEventsInNextLog =
                                                d_2.a0(realmDB, userId, nextLogId)
                                            // a log holding more than one event ends the carry-over
                                            if (dutyStatusEventsInNextLog.size > 1) {
                                                checkNextLog = false
                                            }
                                            (dutyStatusEventsInNextLog[0]!! as Event).dataDiagnosticIndicatorStatus =
                                                lastEvent?.eventType!!

                                            Log.d(
                                                "nextNulti",
                                                "dutyStatusEventsInNextLog: ${dutyStatusEventsInNextLog}"
                                            )

                                            val nextDutyStatusLogevents = RealmList<Event>()

                                            nextDutyStatusLogevents.addAll(dutyStatusEventsInNextLog)
                                            // The next log's events are reassigned as a fresh
                                            // RealmList holding the same events.
                                            nextlogUpdated!!.events = nextDutyStatusLogevents
                                            childIndex++
                                        } else {
                                            checkNextLog = false
                                        }
                                    }
                                }
                            }
                        }
                        // Reassignment is allowed again only for a driver who is not compliant.
                        if (!prefs.isDriverEldCompliant()) {
                            dutyStatusLog?.reassignAllowed = true
                        }


                        dutyStatusLog?.yardMoveEnabled = true
                        dutyStatusLog?.events = events
                        dutyStatusLog?.inactiveEvents = inactiveEvents


                        // A failure anywhere cancels the whole rebuild, including the following
                        // logs, and is only logged.
                        realmDB.commitTransaction()
                    } catch (e: Exception) {
                        Log.d("nextNulti", "vo finally vo catch")

                        realmDB.cancelTransaction()

                    }
                }
            } else {
                // 401 and 404 with error 1 go to d_2.z0 with a message and then to d_2.O. Error -1
                // and every other failure only set yardMoveEnabled to false, each in its own
                // transaction.
                when {
                    result.errorResult?.statusCode == 401 && result.errorResult?.error == 1 -> {
                        val message = getString(R.string.error_user_unauthorized)
                        d_2.z0(this, message)
                        d_2.O(this, prefs)
                    }
                    result.errorResult?.statusCode == 404 && result.errorResult?.error == 1 -> {
                        val message = getString(R.string.error_user_id_not_found)
                        d_2.z0(this, message)
                        d_2.O(this, prefs)
                    }
                    result.errorResult?.error == -1 -> {
                        realmDB.run {
                            try {

                                beginTransaction()

                                dutyStatusLog?.yardMoveEnabled = false

                                commitTransaction()
                            } catch (e: Exception) {

                                cancelTransaction()
                            }
                        }
                    }
                    else -> {
                        realmDB.run {
                            try {

                                beginTransaction()

                                dutyStatusLog?.yardMoveEnabled = false

                                commitTransaction()
                            } catch (e: Exception) {

                                cancelTransaction()
                            }
                        }
                    }
                }

            }

            // The sticky result is removed so that it is not delivered again to a later
            // subscriber.
            EventBus.getDefault().removeStickyEvent(result)

            // Each follow-up step swallows its own exceptions, and the finally block runs
            // regardless.
            try {
                try {
                    c_2.u0(this, realmDB, dutyStatusLog)
                    c_2.e(this, realmDB)
                } catch (ignored: Exception) {
                }

                try {
                    // All of the user's logs, in ascending date order, are passed to c_2.d when
                    // there is at least one.
                    val clauses =
                        realmDB.where(LogBase::class.java).apply { equalTo("userId", userId) }.findAll()
                            .sort("date", Sort.ASCENDING)
                    if (clauses.size > 0) {
                        c_2.d(this, realmDB, clauses)
                    }

                    EventLogUtils.resetCounters(this, realmDB)

                    Log.d("nextNulti", "post: SetPushNotificationsBody")
                    // The push notification settings, with the four remaining alert values, are
                    // posted for another subscriber to send.
                    EventBus.getDefault().post(
                        SetPushNotificationsBody(
                            token, userId, EventLogUtils.getAlertRemainingA(this),
                            EventLogUtils.getAlertRemainingC(this), EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this)
                        )
                    )
                } catch (ignored: Exception) {

                    // The progress dialog is dismissed here only when a follow-up step throws;
                    // otherwise onDestroy dismisses it after finish.
                    loadingDialog?.run {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                }
            } finally {
                // The screen closes, with the alarm sync flag set to false, only when d_2.L(this)
                // returns false.
                if (!d_2.L(this)) {
                    prefs.setHosAlarmsSync(false)
                    finish()
                }
            }
        }
    }


    /**
     * Home closes the screen, Cancel reverts the preview outside remark-only mode, and Save
     * validates status, location and note before saving or asking about a signed log.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home    -> {this.finish(); return true}
            // Errors from reverting are swallowed, and the item always counts as handled.
            R.id.menuItemCancel  -> {try {if (!isEditMode) {revertEdits()}} catch (e: Exception) {}; return true}
            R.id.menuItemSave    -> {
                                    note = binding.noteInput.text.toString()
                                    val locInput = binding.locationInput.text.toString()
                                    // Status 0 means no status was chosen.
                                    if (selectedDutyStatus == 0) {
                                        // Below Android R the toast is centred; from R on, gravity
                                        // set on a text toast has no effect, so none is set.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)   Toast.makeText(this, getString(R.string.select_duty_status), Toast.LENGTH_LONG).apply {setGravity(Gravity.CENTER_VERTICAL, 0, 0);} .show()
                                        else                                                 Toast.makeText(this, getString(R.string.select_duty_status), Toast.LENGTH_LONG).show()
                                        return true
                                    }
                                    // A location is required from everyone, and a compliant driver
                                    // needs at least 5 characters.
                                    if (locInput.isEmpty()) {
                                        TSnackbar.make(binding.layoutMain, getString(R.string.enter_location), TSnackbar.LENGTH_LONG).apply {
                                            (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                            view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                            view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                        }.show()
                                        binding.locationInput.requestFocus()
                                        return true
                                    }
                                    else {
                                        if (prefs.isDriverEldCompliant() && locInput.length < 5) {
                                            TSnackbar.make(binding.layoutMain, getString(R.string.error_location_length), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                            binding.locationInput.requestFocus()
                                            return true
                                        }
                                    }
                                    // A compliant driver must enter a note of at least 4
                                    // characters; the empty-note message differs between
                                    // remark-only and full editing.
                                    if (prefs.isDriverEldCompliant() && note.isEmpty()) {
                                        if (isEditMode) {
                                            TSnackbar.make(binding.layoutMain, getString(R.string.enter_note), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                        }
                                        else {
                                            TSnackbar.make(binding.layoutMain, getString(R.string.enter_note_when_edit), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                        }
                                        binding.noteInput.requestFocus()
                                        return true
                                     }
                                    else    if (prefs.isDriverEldCompliant() && note.isNotEmpty() && note.length < 4) {
                                            TSnackbar.make(binding.layoutMain, getString(R.string.error_note_length), TSnackbar.LENGTH_LONG).apply {
                                                (view.layoutParams as CoordinatorLayout.LayoutParams).apply {gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL; view.layoutParams = this}
                                                view.setBackgroundColor(ContextCompat.getColor(this@EditDutyStatusActivity, R.color.md_pink_700))
                                                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                                            }.show()
                                            binding.noteInput.requestFocus()
                                            return true
                                    }


                                    // Reloaded because the signature check below dereferences the
                                    // log.
                                    this.loadLog()
                                        // A signed log needs confirmation before it is modified
                                        if(prefs.isDriverEldCompliant() && (dutyStatusLog!!.signature.isNotEmpty())) {
                                            // Saving then depends on the user's choice, which
                                            // EditDutyStatusDialogListener receives; Cancel goes
                                            // to DialogCancelListener.
                                            AppCompatAlertDialog.Builder(this).apply {
                                                setMessage(getString(R.string.signed_log_reminder))
                                                setTitle(R.string.certified_log_warning)
                                                setNegativeButton(R.string.button_cancel, DialogCancelListener(1))
                                                setPositiveButton(R.string.modify_event, EditDutyStatusDialogListener(activity = this@EditDutyStatusActivity, 1))
                                                create().show()
                                            }
                                            return true
                                        }
                                    // An exception from saveLog is shown to the user; the menu item
                                    // is always reported as handled.
                                    try {saveLog(false)} catch (e: Exception) {
                                        Toast.makeText(this, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
                                    }
                                    return true
            }
            else                  -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Saves what onCreate reads back after recreation: the selection, waiting time, location,
     * note, both edited times, insert mode, the warning flag and both point lists.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean("open_warning_dialog", openWarningDialog)
        savedInstanceState.putInt("selected_duty_status", selectedDutyStatus)
        savedInstanceState.putBoolean("use_waiting_time", useWaitingTime)
        savedInstanceState.putString("text_location", locationText)
        savedInstanceState.putString("note", note)
        savedInstanceState.putLong("selected_start_time", selectedStartTime)
        savedInstanceState.putLong("selected_end_time", endTime)
        savedInstanceState.putBoolean("inserted_duty_status", insertedDutyStatus)
        // DutyLogEntry travels as a Parcelable here; onCreate uses empty lists when these are
        // missing.
        savedInstanceState.putParcelableArrayList("original_chart_points", originalChartPoints)
        savedInstanceState.putParcelableArrayList("current_chart_points", currentChartPoints)
    }


    /**
     * Applies a picked time to the start or the end, depending on whether isDirty or editingEnd
     * was set before the picker opened. A time that breaks a rule is refused with a message, and
     * the chart is rebuilt either way.
     */
    override fun onTimeSet(timePicker: TimePicker, hour: Int, min: Int) {
        loadLog()
        // Only a picker still on screen is handled.
        if (timePicker.isShown) {
            if (dutyStatusLog != null && RealmObject.isValid(dutyStatusLog!!)) {
                // The hour and minute are set on the log's date in the log's zone, with seconds 0
                // and milliseconds carried over from the log date. A pick of 14 and 30 gives
                // 14:30:00 of the log day in that zone.
                val record = Calendar.getInstance()
                record.time = Date(dutyStatusLog!!.getDateValue())
                record.timeZone = TimeZone.getTimeZone(TimeZoneUtils.toJavaTimeZone(timeZone))
                record[Calendar.HOUR_OF_DAY] = hour
                record[Calendar.MINUTE] = min
                record[Calendar.SECOND] = 0
                // Each flag is reset as it is consumed, so every picker result applies once.
                if (isDirty) {
                    isDirty = false
                    val prevValue = selectedStartTime
                    selectedStartTime = record.getTimeInMillis()
                    // A driver who is not compliant and may edit skips the driving-interval
                    // checks; everyone else is checked whenever intervals exist.
                    if (!prefs.isDriverEldCompliant() && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        var c_position = 0
                        // The start may not fall inside any start, end pair of drivingIntervals. A
                        // hit restores the previous start, warns and hides Save, and each
                        // overlapping pair opens its own dialog.
                        while (c_position < drivingIntervals.size - 1) {
                            if (selectedStartTime >= drivingIntervals[c_position]
                                    .toLong() && selectedStartTime <= drivingIntervals[c_position + 1]
                                    .toLong()
                            ) {
                                selectedStartTime = prevValue
                                val title3 = getString(R.string.warning)
                                val message2 = getString(2131886378)
                                val alertDialog = AppCompatAlertDialog.Builder(
                                    this,
                                    R.style.CustomAlert
                                )
                                alertDialog.setIcon(R.drawable.ic_warning_icon)
                                alertDialog.setTitle(title3)
                                alertDialog.setMessage(message2)
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                            c_position += 2
                        }
                    }
                    // Unless the end shows 11:59 PM, a start after the end is refused.
                    if (!TimeZoneUtils.formatTime12h(
                            endTime,
                            timeZone
                        ).equals("11:59 PM") && selectedStartTime > endTime
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning1)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // On today's date a start in the future is refused.
                    if (TimeZoneUtils.formatDate(
                            selectedStartTime,
                            "MM dd yy",
                            timeZone
                        ) == TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "MM dd yy",
                            timeZone
                        ) && selectedStartTime > System.currentTimeMillis()
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning2)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // A start that equals the end to the minute is refused.
                    if (TimeZoneUtils.formatTime12h(
                            selectedStartTime,
                            timeZone
                        ) == TimeZoneUtils.formatTime12h(endTime, timeZone)
                    ) {
                        selectedStartTime = prevValue
                        val message = getString(R.string.start_time_warning3)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // The button shows whichever start survived the checks above.
                    binding.startTimeButton.setText(
                        TimeZoneUtils.formatTime12h(
                            selectedStartTime,
                            timeZone
                        )
                    )
                    // Second check: taken together, the conditions hold when an interval's start
                    // lies within [selectedStartTime, endTime], which also refuses the start.
                    if (!prefs.isDriverEldCompliant() && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            if (selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime ||
                                endTime >= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() >= selectedStartTime ||
                                selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime
                            ) {
                                // prevValue is the previous start: the refused start goes back to it.
                                selectedStartTime = prevValue
                                val alertDialog = AppCompatAlertDialog.Builder(
                                    this,
                                    R.style.CustomAlert
                                )
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                alertDialog.setIcon(R.drawable.ic_warning_icon)
                                alertDialog.setTitle(title)
                                alertDialog.setMessage(message)
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                } else if (editingEnd) {
                    // Same pattern for the end, with previousValue as the value to restore.
                    editingEnd = false
                    val previousValue = endTime
                    endTime = record.getTimeInMillis()
                    if (!prefs.isDriverEldCompliant() && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        // The end may not fall inside any driving interval pair.
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            if (endTime >= drivingIntervals[c_position]
                                    .toLong() && endTime <= drivingIntervals[c_position + 1]
                                    .toLong()
                            ) {
                                endTime = previousValue
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                val alertDialog = AppCompatAlertDialog.Builder(
                                    this,
                                    R.style.CustomAlert
                                )
                                alertDialog.setIcon(R.drawable.ic_warning_icon)
                                alertDialog.setTitle(title)
                                alertDialog.setMessage(message)
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                    if (!prefs.isDriverEldCompliant() && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
                    } else if (drivingIntervals.size > 1) {
                        // Nor may the edited span contain an interval's start.
                        for (c_position in 0 until drivingIntervals.size - 1 step 2) {
                            if (selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime ||
                                endTime >= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() >= selectedStartTime ||
                                selectedStartTime <= drivingIntervals[c_position]
                                    .toLong() && drivingIntervals[c_position]
                                    .toLong() <= endTime
                            ) {
                                endTime = previousValue
                                val title = getString(R.string.warning)
                                val message = getString(2131886378)
                                val alertDialog = AppCompatAlertDialog.Builder(
                                    this,
                                    R.style.CustomAlert
                                )
                                alertDialog.setIcon(R.drawable.ic_warning_icon)
                                alertDialog.setTitle(title)
                                alertDialog.setMessage(message)
                                alertDialog.setPositiveButton(
                                    R.string.PositiveButton,
                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                                )
                                val dialogLogsEditingUnsaved = alertDialog.create()
                                dialogLogsEditingUnsaved.setCancelable(true)
                                dialogLogsEditingUnsaved.show()
                                hideSaveMenuItem()
                            }
                        }
                    }
                    // An end before the start is refused.
                    if (endTime < selectedStartTime) {
                        endTime = previousValue
                        val message = getString(R.string.emd_time_warning1)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    // On today's log an end in the future is refused.
                    if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false) && endTime > System.currentTimeMillis()) {
                        endTime = previousValue
                        val message = getString(R.string.end_time_warning2)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }

                    // An end that equals the start to the minute is refused.
                    if (TimeZoneUtils.formatTime12h(
                            selectedStartTime,
                            timeZone
                        ) == TimeZoneUtils.formatTime12h(endTime, timeZone)
                    ) {
                        endTime = previousValue
                        val message = getString(R.string.end_time_warning3)
                        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        toast.show()
                    }
                    binding.endTimeButton.setText(
                        TimeZoneUtils.formatTime12h(
                            endTime,
                            timeZone
                        )
                    )
                }
                // The chart is rebuilt even when the checks refused the time, using the restored
                // value, and also when neither flag was set.
                applyTimeChange()
            }
        }
    }

    /**
     * Dismisses the progress dialog and sets the alarm sync flag to true on success or false on a
     * plain failure. 401 and 404 with error 1 go to d_2.z0 and d_2.O instead, and the screen
     * closes in every case.
     */
    @Subscribe
    fun onEvent(event: ErrorResultEvent) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        // A missing result counts as a failure.
        if (event.errorResult == null || !event.errorResult!!.isSuccess()) {
            if (event.errorResult != null &&
                event.errorResult!!.statusCode == 401 &&
                event.errorResult!!.error == 1
            ) {
                com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_unauthorized))
                com.bumptech.glide.d_2.O(this, prefs)
            } else if (event.errorResult != null &&
                event.errorResult!!.statusCode == 404 &&
                event.errorResult!!.error == 1
            ) {
                com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_id_not_found))
                com.bumptech.glide.d_2.O(this, prefs)
            } else prefs.setHosAlarmsSync(false)
        } else prefs.setHosAlarmsSync(true)
        finish()
    }

    /**
     * On success marks the log as having edits and the event as edited with the note, then closes.
     * 401 and 404 with error 1 go to d_2.z0 and d_2.O and leave the screen open, and any other
     * failure just closes it.
     */
    @Subscribe
    fun onEvent(event: DutyStatusEditEvent) {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        val result = event.errorResult
        if (result != null && result.isSuccess()) {
            try {
                // Both Realm objects are reloaded because they may have been invalidated while the
                // request was pending.
                loadLog()
                loadEvent()
                realmDB.beginTransaction()
                dutyStatusLog?.setHasEdits(true)
                eventEntry?.setEdited(true)
                eventEntry?.setNote(note)
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            } finally {
                // finish runs whether or not the transaction succeeded.
                finish()
            }
        } else if (result != null && result.statusCode == 401 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_unauthorized))
            com.bumptech.glide.d_2.O(this, prefs)
        } else if (result != null && result.statusCode == 404 && result.error == 1) {
            com.bumptech.glide.d_2.z0(this, getString(R.string.error_user_id_not_found))
            com.bumptech.glide.d_2.O(this, prefs)
        } else {
            finish()
        }
    }

    /**
     * Saves the edit. Every chart point that the edit changed (the edited event with the selected
     * status and start, and each event whose start it shifted) becomes a new active event. The
     * stored events they replace, and those inside the selected span, are kept as inactive events
     * of the log. When reCertify is set, a new certification event follows the edits. The new
     * records go to the server in one ChangeEventsEvent; offline they stay in Realm and the screen
     * closes. With no changed point, only the note is saved, as an annotation.
     */
    fun saveLog(reCertify: Boolean) {
        // The location is read from the input only here, at save time.
        locationText = binding.locationInput.text.toString()
        val eventModels = ArrayList<EventModel>()
        val eventCheckBuilder = StringBuilder()
        // The result of d_2.L decides below between posting the records and the local path.
        val isOnline = d_2.L(this)
        val currentTimeMillis = System.currentTimeMillis()
        loadLog()
        loadEvent()
        val log = dutyStatusLog
        val editedEvent = eventEntry
        // Without the log or the event nothing can be saved, and the screen just closes.
        if (log == null || editedEvent == null) {
            finish()
            return
        }

        // A point is changed when no point of the chart as loaded has its event, status and start.
        val changedPoints = currentChartPoints.filter { point ->
            point.dutyStatus != 0 && originalChartPoints.none {
                it.eventId == point.eventId && it.dutyStatus == point.dutyStatus && it.startTime == point.startTime
            }
        }

        // Status 0 holes never count as changes. Moving an event's start from 08:00 to 07:30
        // changes its point and any later point whose start moved, while points that match the
        // loaded chart are not changed.
        if (changedPoints.isEmpty()) {
            // Only the note changed: save it as an annotation
            if (note.isNotEmpty() && isOnline) {
                // Online, an annotation with the note is posted and the screen waits behind a
                // progress dialog. Offline, the note is written to the event, which is marked
                // unsynced; an empty note stores nothing.
                val annotateEventModel: MutableList<AnnotateEventModel> = ArrayList()
                annotateEventModel.add(AnnotateEventModel(eventId, note))
                EventBus.getDefault().post(AnnotateEventBody(token, userId, annotateEventModel))
                val builder = AlertDialog.Builder(this)
                builder.setView(View.inflate(this, R.layout.progress, null))
                builder.setCancelable(false)
                loadingDialog = builder.create()
                loadingDialog!!.show()
                return
            } else if (note.isNotEmpty()) {
                try {
                    realmDB.beginTransaction()
                    log.setYardMoveEnabled(false)
                    editedEvent.setSync(false)
                    editedEvent.setNote(note)
                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                }
            }
            finish()
            return
        }

        // All Realm writes for the edit happen in one transaction, which is cancelled on any
        // exception.
        try {
            realmDB.beginTransaction()
            // Events replaced by the edit are kept as inactive events of the log
            val inactiveEvents = if (log.getInactiveEvents() == null) RealmList<Event?>() else log.getInactiveEvents() as RealmList<Event?>
            val newEvents = RealmList<Event>()
            // A stored event becomes inactive when no preview point keeps it unchanged and it
            // either has a changed point or starts inside the selected span; every other event
            // stays active.
            for (event in log.getEvents() as RealmList<Event>) {
                val unchanged = currentChartPoints.any {
                    it.eventId == event.idEvent && it.dutyStatus == event.eventType && it.startTime == event.startTime
                }
                val replaced = changedPoints.any { it.eventId == event.idEvent } ||
                        (event.startTime >= selectedStartTime && event.startTime < endTime &&
                                allEvents.contains(event))
                if (!unchanged && replaced) {
                    // Replaced events go through EventLogUtils.addEventIfEnabled with the current
                    // settings.
                    EventLogUtils.addEventIfEnabled(inactiveEvents, event, prefs)
                } else {
                    newEvents.add(event)
                }
            }

            for (point in changedPoints) {
                // The new event takes the vehicle, odometer and engine readings of the event the
                // point comes from; the edited status also takes the entered note and location.
                val source = allEvents.firstOrNull { it.idEvent == point.eventId }
                    ?: lastEvent?.takeIf { it.idEvent == point.eventId } ?: editedEvent
                // Only the point with the edited event's id and the selected status counts as the
                // edit itself; the other changed points copy their source's note, location,
                // coordinates and waiting-time flag.
                val isEdited = source.idEvent == editedEvent.idEvent && point.dutyStatus == selectedDutyStatus
                // The code is the second decimal digit of the status, so 13 gives "3".
                val eventCode = point.dutyStatus.toString().substring(1, 2)
                // The check record for this point is built into eventCheckBuilder, hashed into the
                // new event below, and then cleared for the next point.
                EventLogUtils.appendLastEventRecord(eventCheckBuilder, source, eventCode, point.startTime, log, driverId)

                // New events get id 0, and the source's id goes in as the reference id.
                val event = EventLogUtils.createEvent(
                    realmDB, log.getIdLogValue(), 0L, source.readIdEvent(), userId, driverId,
                    source.readIdVehicle(), getSequenceNumber(source),
                    point.dutyStatus, if (isEdited) useWaitingTime else source.readUseWaitingTimeException(),
                    // The point's end, as the chart has it; the last point of a still open event stays open (0).
                    point.startTime, if (source.readEndTime() == 0L && point === currentChartPoints.last()) 0L else point.endTime, 0,
                    if (isEdited) note else source.note,
                    if (isEdited) locationText else source.readTextLocation(),
                    if (isEdited) longitude else source.readLongitude(),
                    if (isEdited) latitude else source.readLatitude(),
                    RealmHelper.codeOf(30), RealmHelper.codeOf(33), RealmHelper.stringCode(1), 0, 0,
                    EventChecksum.compute(eventCheckBuilder.toString()),
                    source.readOdometer(),
                    source.readAccumulatedVehicleMiles(),
                    source.readDistanceSinceLastCoord(),
                    source.readTotalEngineHours(),
                    source.readElapsedEngineHours(),
                    isOnline, "Android-edit",
                    timeZone, source.fromUnidentifiedAccount,
                    source.waitingCoDriverApproval)

                val eventModel = EventLogUtils.toEventModel(event)
                // Init buffer
                eventCheckBuilder.delete(0, eventCheckBuilder.length)
                // An event that does not convert to a model is still stored locally but not sent.
                if (eventModel != null)
                    eventModels.add(eventModel)
                newEvents.add(event!!)
            }

            // Add a new certification event for the log
            if (reCertify && solreTix != null) {
                // The sign event type is one above the last sign event's type unless its second
                // digit is already 9.
                var eventCode = solreTix!!.readEventType().toString().substring(1, 2)
                // A last sign event of type 25 gives code "6" and type 26, while type 29 keeps
                // code "9" and type 29.
                var signEventType = solreTix!!.readEventType()
                if (eventCode != "9") {
                    eventCode = (eventCode.toInt() + 1).toString()
                    signEventType++
                }
                // Sign time is one minute after the time read before the edits.
                val signTime = currentTimeMillis + 60000
                // The check record is "4", the code, the signing date and time in the log's zone,
                // the current odometer, engine hours and coordinates, "1" and the driver id, in
                // that order.
                eventCheckBuilder.append("4").append(eventCode)
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "MMddyy", log.timeZone))
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "HHmmss", log.timeZone))
                eventCheckBuilder.append(prefs.currentOdometer)
                eventCheckBuilder.append(prefs.currentTotalEngineHours)
                eventCheckBuilder.append(prefs.currentLatitude)
                eventCheckBuilder.append(prefs.currentLongitude)
                eventCheckBuilder.append("1")
                eventCheckBuilder.append(driverId)

                // The certification event starts and ends at signTime and takes its location and
                // readings from the current settings.
                val event = EventLogUtils.createEvent(realmDB, log.getIdLogValue(), 0L,
                    0L, userId, driverId, solreTix!!.readIdVehicle(),
                    getSequenceNumber(solreTix!!),
                    signEventType, false, signTime, signTime, 0, solreTix!!.note,
                    prefs.getCurrentLocation(), prefs.currentLongitude, prefs.currentLatitude,
                    RealmHelper.codeOf(30), RealmHelper.codeOf(33), RealmHelper.stringCode(1), 0, 0,
                    EventChecksum.compute(eventCheckBuilder.toString()),
                    prefs.currentOdometer.toLong(),
                    0,
                    prefs.currentDistanceSinceLastCoordinate,
                    prefs.currentTotalEngineHours,
                    0.0f,
                    isOnline, "Android-re_certify", timeZone,
                    false, false)
                eventCheckBuilder.delete(0, eventCheckBuilder.length)
                val eventModel = EventLogUtils.toEventModel(event)
                if (eventModel != null)
                    eventModels.add(eventModel)
                newEvents.add(event!!)
            }
            // The rebuilt active and inactive lists replace the log's lists in the same
            // transaction.
            log.setEvents(newEvents)
            log.setInactiveEvents(inactiveEvents)
            realmDB.commitTransaction()
        } catch (e: Exception) {
            realmDB.cancelTransaction()
        }

        // eventModels holds every record built above and goes out in one body. The sequence
        // counter is stored before sending.
        if (eventModels.size > 0 && isOnline) {
            // Stored before posting, so the numbers already used in the records are not handed out
            // again.
            prefs.setSequenceNumber(defaultCycleType)
            EventBus.getDefault().post(ChangeEventsEvent(true, ChangeEventsBody(token, userId, false, eventModels)))
            val builder = AlertDialog.Builder(this)
            builder.setView(View.inflate(this, R.layout.progress, null))
            builder.setCancelable(false)
            loadingDialog = builder.create()
            loadingDialog!!.show()
        } else {
            // Records built but not posted: the log is flagged locally and the same c_2 follow-up
            // calls as after a server result run here, with their failures ignored.
            if (eventModels.size > 0) {
                prefs.setSequenceNumber(defaultCycleType)
                try {
                    realmDB.beginTransaction()
                    if (!prefs.isDriverEldCompliant()) {
                        log.setReassignAllowed(true)
                    }
                    log.setYardMoveEnabled(false)
                    realmDB.commitTransaction()
                    c_2.u0(this, realmDB, log)
                    val realmResults = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date")
                    if (realmResults.size > 0) {
                        c_2.d(this, realmDB, realmResults)
                    }
                    c_2.e(this, realmDB)
                } catch (e: Exception) {
                }
            }
            // Offline, the screen closes here. After a send it stays open behind the progress
            // dialog until the result arrives.
            finish()
        }
    }

    /**
     * Keys of the intent extras that onCreate reads.
     */
    companion object {
        @JvmField
        val NONE = 0

        private const val EXTRA_LOG_ID = "com.braneto.gooddeal.gps.LOG_ID"

        private const val EXTRA_EVENT_ID = "com.braneto.gooddeal.gps.EVENT_ID"

        private const val EXTRA_START_TIME = "com.braneto.gooddeal.gps.EXTRA_START_TIME"

        private const val EXTRA_END_TIME = "com.braneto.gooddeal.gps.EXTRA_END_TIME"

        private const val EXTRA_USE_WAITING_TIME = "com.braneto.gooddeal.gps.USE_WAITING_TIME"

        private const val EXTRA_ONLY_REMARK_ALLOWED =
            "com.braneto.gooddeal.gps.EXTRA_ONLY_REMARK_ALLOWED"
        private const val EXTRA_EDITING_LAST_EVENT =
            "com.braneto.gooddeal.gps.EDITING_LAST_EVENT"

    }
}
