/*
 * Lets the user change the duty status of one event over a chosen time span, preview the change on
 * a day chart, and save it as new Realm events. onCreate reads the log id, event id and span from
 * the intent and loads the log and event from Realm. It picks the driver's or co-driver's
 * credentials and builds originalChartPoints and currentChartPoints from the log's events. The
 * highlight methods set selectedDutyStatus and, once onCreate has cleared enabled, call
 * rebuildLogs, which splices the new status into currentChartPoints and redraws. Save runs through
 * onOptionsItemSelected into saveChanges, which writes replacement events in transactions and then
 * either posts them on the EventBus or runs the local update path and finishes. The onEvent
 * subscribers handle the replies to those posts and close the screen.
 */
package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.checksum.EventChecksum
import app.currentdata.MaintenanceMessagesSaver
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event2.ChangeEventsEvent
import app.event2.ChangeEventsState
import app.event2.ErrorNotifyEvent
import app.event2.ErrorResultEvent
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.ReclassifyDutyStatusClickListener
import chart.DutyLogEntry
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.ActReclassifyDutyStatusBinding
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
import formatter.DutyTotalsFormatter
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

// Screen for reclassifying a driver's duty status. saveChanges stores the edit, rebuilds the
// event records of the log and sends them to the server or keeps them offline.
class ReclassifyDutyStatusActivity : BaseTrackingActivity() {

    lateinit var binding: ActReclassifyDutyStatusBinding
    /**
     * Opened in onCreate from d_2.R and closed in onDestroy after super.onDestroy; every
     * transaction and query in this class runs on this one instance.
     */
    lateinit var realmDB: Realm
    lateinit var prefs: DriverSettingsStore
    /**
     * Holds the code from the last highlight call: 13, 31 or 32 for the first, second or third
     * button. It starts at 0. Must have at least two decimal digits; its second digit is the event
     * code written into the check records.
     */
    var selectedDutyStatus: Int = 0
    /**
     * Status the edited event had when the screen opened. saveChanges compares it with
     * selectedDutyStatus to detect a note-only edit, and refreshView copies it back into
     * selectedDutyStatus.
     */
    var eventType: Int = 0
    /**
     * Zone used for every format and minute difference. onCreate first takes the acting user's log
     * zone, then replaces it with the log's own zone whenever the log exists.
     */
    lateinit var timeZone: String
    /**
     * Sequence counter seeded from prefs.sequenceNumber. resolveIndex pre-increments it for each
     * event on the current vehicle, and saveChanges writes it back with setSequenceNumber only
     * when at least one event model was created.
     */
    var counter: Int = 0
    /**
     * Start and end of the span being reclassified, in epoch milliseconds, taken from the intent
     * or the saved bundle. redrawChart and rebuildLogs treat a chart point as the edited one only
     * when both its start and end equal these two values.
     */
    var selectedStartTime: Long = 0
    var selectedEndTime: Long = 0
    /**
     * Id of the event being edited, from the EVENT_ID extra; a missing extra leaves it at 0, the
     * same value as DEFAULT_EVENT_ID.
     */
    var eventId: Long = DEFAULT_EVENT_ID
    var index : Int = 0
    var timestamp : Long = 0L
    /**
     * The last certification event of the log.
     */
    var lastSignEventInLog: Event? = null
    /**
     * The event carried over from before this log (the log's lastIdEvent).
     */
    var lastEvent: Event? = null
    /**
     * Log that owns the edited event, held as a live Realm object. loadLog replaces it only when
     * it is null or no longer valid, so methods that use it after a transaction call loadLog
     * first.
     */
    var solreTix: LogBase? = null
    /**
     * Progress dialog shown while a request is pending. The ErrorResultEvent and ErrorNotifyEvent
     * handlers and onDestroy dismiss it if it is still showing.
     */
    var dialog: AlertDialog? = null


    /**
     * Realm event being reclassified, looked up by eventId. When no event matches, it stays null,
     * selectedDutyStatus stays 0, and rebuildLogs does nothing.
     */
    var editedEvent: Event? = null
    /**
     * Set in onCreate when some event of the log has id DEFAULT_EVENT_ID. It is written to the
     * bundle as "open_warning_dialog", so a recreated screen shows the not-synced message again.
     */
    var dataNotSynced: Boolean = false
    /**
     * True when the log's date is a DST start or end date. It goes to DutyTotalsFormatter on every
     * redraw and to c_2.k0 when the chart is set up.
     */
    var flag: Boolean = false

    /**
     * Set when onCreate inserted a zero-length status-0 point at the first event's start: the log
     * has no carried-over event and its first event does not start at 12:00 AM. rebuildLogs needs
     * it to know index 1 follows that filler.
     */
    var addedFirstPoint: Boolean = false
    /**
     * From the EDITING_LAST_EVENT extra. After a successful ChangeEventsState reply, it makes the
     * handler rewrite the first event's type in the following logs.
     */
    var editingLastEvent = false


    /**
     * token, userId and driverId are chosen together in onCreate. The co-driver's values are used
     * when a co-driver token and co-driver user id are both non-empty and the driver view
     * perspective is off; otherwise the driver's values are used.
     */
    lateinit var token: String
    lateinit var userId: String
    lateinit var driverId: String
    /**
     * Id of the log from the LOG_ID extra, used by loadLog and to find this log's position among
     * the user's logs.
     */
    var logId: Long = DEFAULT_LOG_ID


    /**
     * note holds the note field and enteredNote the location field. Both are refreshed from the
     * views when Save is chosen, and saveChanges passes enteredNote where the location text goes.
     */
    var note: String = ""
    var enteredNote: String = ""


    /**
     * Events from getEventsToSendWithEdits for this log, sorted by their natural order.
     * saveChanges walks them by index to find the edited event and the events after it that lie
     * inside the span.
     */
    var allDutyStatusEvents: ArrayList<Event> = arrayListOf()
    /**
     * Models of the events saveChanges creates, in creation order. When non-empty, they are sent
     * together in one ChangeEventsBody.
     */
    val eventModels = ArrayList<EventModel>()
    /**
     * Working buffers that redrawChart empties and refills through c_2.a; chartEntries then
     * becomes the chart's LineData.
     */
    val dataPoints = ArrayList<Entry>()
    val chartEntries = ArrayList<ILineDataSet>()
    /**
     * Starts true so that the highlight call made during onCreate only marks a button. onCreate
     * sets it false afterwards, and from then on every highlight call also runs rebuildLogs.
     */
    var enabled: Boolean = true

    /**
     * Segments as loaded, which refreshView restores into currentChartPoints, the edited copy that
     * the chart draws. After onCreate, both lists hold the same DutyLogEntry objects, so changing
     * an entry's fields shows in both until rebuildLogs replaces currentChartPoints with new
     * entries.
     */
    var originalChartPoints = ArrayList<DutyLogEntry>()
    var currentChartPoints = ArrayList<DutyLogEntry>()
    /**
     * Overwritten in onCreate with the edited event's latitude and longitude. saveChanges passes
     * them in the argument slots where the in-span events pass their own longitude and latitude,
     * so the edited event's replacement keeps its coordinates; "M" stays only when no event was
     * loaded.
     */
    var defaultRuleMode: String = "M"
    var defaultCycleMode: String = "M"


    /**
     * Reloads solreTix by logId only when it is null or has become invalid. When no log has that
     * id, it stays null.
     */
    fun loadLog() {
        if (solreTix == null || !RealmObject.isValid(solreTix)) {
            solreTix = RealmHelper.findById(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        }
        return
    }

    /**
     * Same reload rule as loadLog, applied to editedEvent and looked up by eventId.
     */
    fun loadEvent() {
        if (editedEvent == null || !RealmObject.isValid(editedEvent)) {
            editedEvent = RealmHelper.findById(eventId, realmDB.where(Event::class.java), "idEvent") as Event?
        }
        return
    }

    /**
     * Clears the chart and redraws it from currentChartPoints, one or two c_2.a calls per point.
     * It then sets a DutyTotalsFormatter built from the per-status duration sums on the right
     * axis. invalidate reaches c_2.a only for real segments; status-0 filler segments always pass
     * true in that slot.
     */
    fun redrawChart(invalidate: Boolean) {
        (binding.chartDay1 as LineChart).clear()

        // The buffers persist across calls, so they must be emptied first or old segments would be
        // drawn again.
        dataPoints.clear()
        chartEntries.clear()
        var totalOnDutyNotDrivingSeconds = 0
        var totalOffDutySeconds = 0
        var totalSleeperSeconds = 0
        var totalDrivingSeconds = 0

        for (logIndex in 0 until currentChartPoints.size) {
            val current: Boolean
            // Marks the point whose start and end both equal the selected span; c_2.a receives it
            // as the highlight argument.
            current = selectedStartTime == currentChartPoints[logIndex].startTime && selectedEndTime == currentChartPoints[logIndex].endTime
            // A status-0 point is the filler placed before the first event. It is drawn as a flat
            // line at height 0 from x 0 to its start, then a vertical line up to the height of the
            // next point's status, or its own status when it is the last point.
            if (currentChartPoints[logIndex].dutyStatus == 0) {

                val x = c_2.Y(currentChartPoints[logIndex].startTime, timeZone)

                val y = if (logIndex < currentChartPoints.size - 1)
                    c_2.Z(currentChartPoints[logIndex + 1].dutyStatus)
                else
                    c_2.Z(currentChartPoints[logIndex].dutyStatus)

                val startPoint = Entry(0f, 0f)
                val endPoint = Entry(x, 0f)

                c_2.a(
                    this,
                    dataPoints,
                    chartEntries,
                    startPoint,
                    endPoint,
                    0,
                    0,
                    false,
                    true,
                    false,
                    false
                )
                val startPoint1 = Entry(x, 0f)
                val endPoint1 = Entry(x, y)

                c_2.a(
                    this,
                    dataPoints,
                    chartEntries,
                    startPoint1,
                    endPoint1,
                    0,
                    0,
                    false,
                    true,
                    false,
                    false
                )

            } else {
                val x = c_2.Y(currentChartPoints[logIndex].startTime, timeZone)
                val startPoint = currentChartPoints[logIndex].endTime
                val newPoint = c_2.Y(startPoint, timeZone)
                val y = c_2.Z(currentChartPoints[logIndex].dutyStatus)

                // Later points pass the previous point's status to c_2.a, while the first point
                // passes 0 in that slot because nothing precedes it.
                if (logIndex > 0) {
                    c_2.a(
                        this,
                        dataPoints,
                        chartEntries,
                        Entry(x, y),
                        Entry(newPoint, y),
                        currentChartPoints[logIndex].dutyStatus,
                        currentChartPoints[logIndex - 1].dutyStatus,
                        false,
                        invalidate,
                        current,
                        false
                    )

                } else {
                    c_2.a(
                        this,
                        dataPoints,
                        chartEntries,
                        Entry(x, y),
                        Entry(newPoint, y),
                        currentChartPoints[logIndex].dutyStatus,
                        0,
                        false,
                        invalidate,
                        current,
                        false
                    )
                }

            }
            // Totals are summed from each point's minutes. 14 and 32 (on duty) go to totalDrivingSeconds,
            // 11 and 31 (off duty) to totalSleeperSeconds, 13 (driving) to totalOffDutySeconds and 12
            // (sleeper) to totalOnDutyNotDrivingSeconds. Any other status adds to no total.
            if (currentChartPoints[logIndex].dutyStatus == 14 || currentChartPoints[logIndex].dutyStatus == 32) {
                totalDrivingSeconds += currentChartPoints[logIndex].duration
            } else if (currentChartPoints[logIndex].dutyStatus == 11 || currentChartPoints[logIndex].dutyStatus == 31) {
                totalSleeperSeconds += currentChartPoints[logIndex].duration
            } else if (currentChartPoints[logIndex].dutyStatus == 13) {
                totalOffDutySeconds += currentChartPoints[logIndex].duration
            } else if (currentChartPoints[logIndex].dutyStatus == 12) {
                totalOnDutyNotDrivingSeconds += currentChartPoints[logIndex].duration
            }
        }


        // Same view as the one cleared at the top, cast once more to set the new data.
        val chart = binding.chartDay1 as LineChart


        // LineData computes its bounds from the data sets it is given.
        val set = LineData(chartEntries)
        chart.setData(set)

        chart.run {
            legend.isEnabled = false
            // The four sums are passed in the order driving, sleeper, on-duty-not-driving,
            // off-duty, followed by the DST flag; the formatter is recreated on each redraw so the
            // totals match the points just drawn.
            val b = DutyTotalsFormatter(totalDrivingSeconds, totalSleeperSeconds, totalOnDutyNotDrivingSeconds, totalOffDutySeconds, flag)
            axisRight.valueFormatter = b

        }

        return


    }


    /**
     * Gives the sequence index for a new event record. For a vehicle id that is neither 0 nor the
     * current vehicle, the value comes from d_2.t for that vehicle and counter is untouched.
     * Otherwise counter is pre-incremented and returned, so counter 41 yields 42 and stays 42.
     */
    fun resolveIndex(e1: Event): Int{
        if (e1.getIdVehicle() != prefs.getCurrentVehicleId() && e1.getIdVehicle() != 0L) {
            return d_2.t(e1.getIdVehicle(), realmDB)
        } else {
            return ++counter
        }

    }

    /**
     * Rebuilds currentChartPoints with the point matching the selected span replaced by a new
     * point with selectedDutyStatus. It then recomputes every end time and duration from the
     * following point's start and redraws with invalidate true. It does nothing when there are no
     * points or the edited event cannot be loaded.
     */
    fun rebuildLogs() {
        val chartPoints: ArrayList<DutyLogEntry> = ArrayList()
        loadLog()
        loadEvent()

        if (currentChartPoints.size > 0 && editedEvent != null) {
            chartPoints.clear()

            // Becomes 1 when the filler directly precedes the edited event and the selected start
            // is earlier than the event's start. Together with addedFirstPoint, it moves index 1
            // to selectedStartTime below.
            var isFirst = 0

            for (i in 0 until currentChartPoints.size) {
                if (currentChartPoints[i].dutyStatus == 0) {
                    val chartPoint = DutyLogEntry()
                    chartPoint.dutyStatus = 0
                    chartPoint.eventId = 0
                    // A filler directly before the edited event starts at selectedStartTime
                    // instead of its own start.
                    if (i < currentChartPoints.size - 1 && editedEvent!!.getIdEvent() == currentChartPoints[i + 1].eventId) {
                        chartPoint.startTime = selectedStartTime
                        if (chartPoint.startTime < editedEvent!!.getStartTime()) {
                            isFirst = 1
                        }
                    } else {
                        chartPoint.startTime = currentChartPoints[i].startTime
                    }
                    chartPoints.add(chartPoint)
                } else if (selectedStartTime != currentChartPoints[i].startTime
                    || selectedEndTime != currentChartPoints[i].endTime
                ) {
                    // Points outside the span are copied into new entries with their own times and
                    // duration, so later field changes do not reach originalChartPoints.
                    chartPoints.add(
                        DutyLogEntry(
                            currentChartPoints[i].eventId,
                            currentChartPoints[i].dutyStatus, currentChartPoints[i].startTime
                        ).also {
                            it.endTime = currentChartPoints[i].endTime
                            it.duration = currentChartPoints[i].duration
                        }
                    )
                } else {
                    // The matched point takes the edited event's id, the selected status and
                    // selectedStartTime; its end and duration are filled in by the next loop.
                    chartPoints.add(
                        DutyLogEntry(
                            editedEvent!!.getIdEvent(),
                            selectedDutyStatus, selectedStartTime
                        )
                    )
                }
            }
            // Cleared only once the copy is complete, because the loop above reads from this list.
            currentChartPoints.clear()


            // Each point except the last ends where the next one starts. For example, starts at
            // 08:00 and 10:30 give the first point end 10:30 and duration 150 from
            // getMinuteDifference.
            for (i in chartPoints.indices) {

                // Index 1 is the point right after the filler; it moves to selectedStartTime when
                // the span begins before the edited event.
                if (addedFirstPoint && isFirst != 0 && i == 1) {
                    chartPoints[i].startTime = selectedStartTime
                }
                if (i != chartPoints.size - 1) {
                    chartPoints[i].endTime = chartPoints[i + 1].startTime
                    chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                        chartPoints[i].startTime, chartPoints[i + 1].startTime, timeZone
                    )
                } else {
                    // The last segment runs until now on today's log; otherwise it runs to the end
                    // of the log's day. That second path needs solreTix to have loaded, or the !!
                    // throws.
                    if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)) {
                        chartPoints[i].endTime = System.currentTimeMillis()
                        chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime, System.currentTimeMillis(), timeZone
                        )
                    } else {
                        chartPoints[i].endTime = TimeZoneUtils.getEndOfDay(solreTix!!.getDate(), timeZone)
                        chartPoints[i].duration = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime, chartPoints[i].endTime, timeZone
                        )
                    }
                }
                // Points are added back in the same order, so currentChartPoints keeps the
                // start-time order it was built in.
                currentChartPoints.add(chartPoints[i])
            }

            redrawChart(true)
        }

        return
    }

    /**
     * Discards edits by restoring the loaded points, redrawing with invalidate false and resetting
     * selectedDutyStatus to the loaded status. By this point enabled is false, so the highlight
     * call below also runs rebuildLogs with that restored status.
     */
    fun refreshView() {
        currentChartPoints.clear()
        currentChartPoints.addAll(originalChartPoints)
        redrawChart(false)
        // The highlight methods set selectedDutyStatus themselves. Any status other than 13, 31 or
        // 32 leaves every button as it was, and rebuildLogs is not run.
        selectedDutyStatus = eventType
        (binding.tvStartTime as TextView).text =
            TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone)
        (binding.tvEndTime as TextView).text =
            TimeZoneUtils.formatDate(selectedEndTime, "hh:mm a", timeZone)
        if (selectedDutyStatus == 31) {
            highlightSecondStatus()
        } else if (selectedDutyStatus == 32) {
            highlightThirdStatus()
        } else if (selectedDutyStatus == 13) {
            highlightFirstStatus()
        }
    }


    /**
     * Turns the edit into new events. A note-only change becomes an annotation. Otherwise, the
     * edited event and the following in-span events are replaced in one transaction, and the
     * carried-over event is replaced when it is the edited one. With reCertify, a new
     * certification event is added. Every created event goes into newEvents, which becomes the
     * log's event list, and every model goes into eventModels for sending.
     */
    fun saveChanges(reCertify: Boolean) {
        // The edit counts as note-only when the status is unchanged, enteredNote equals the
        // location field, and a note was typed.
        if (eventType == selectedDutyStatus && enteredNote == (binding.locationInput as EditText).text.toString() && note.length > 0) {
            // Only the note changed: save it as an annotation
            if (d_2.L(this)) {
                // When d_2.L returns true, the annotation is posted and a non-cancellable progress
                // dialog is shown. The screen stays open until the ErrorNotifyEvent handler stores
                // the note and finishes.
                val annotateEventModel: MutableList<AnnotateEventModel> = ArrayList<AnnotateEventModel>()
                annotateEventModel.add(AnnotateEventModel(eventId, note))
                EventBus.getDefault().post(AnnotateEventBody(token, userId, annotateEventModel))
                val builder = AlertDialog.Builder(this)
                val dialogView = View.inflate(this, R.layout.progress, null)
                builder.setView(dialogView)
                builder.setCancelable(false)
                dialog = builder.create()
                dialog!!.show()
                return
            } else {
                // When d_2.L returns false, the note is written into the event's
                // eventDataCheckValue, and the event is marked unsynced and the log's yard-move
                // flag cleared in one transaction. A failure cancels it, and the screen finishes
                // either way.
                try {
                    realmDB.beginTransaction()
                    solreTix?.setYardMoveEnabled(false)
                    editedEvent?.setSync(false)
                    editedEvent?.eventDataCheckValue = note
                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                }
            }
            finish()
            return
        }
        // Shared by all three blocks below. Each block that commits sets the log's events to this
        // whole list, so a later block's list also contains the events from earlier blocks.
        val newEvents = RealmList<Event>()
        // Events replaced by the edit are kept as inactive events of the log
        val inactiveEvents = if (solreTix != null) {
            // Uses a new empty list when the log has no inactive events yet, and null when there
            // is no log at all.
            if (solreTix!!.getInactiveEvents() == null) RealmList<Event?>() else solreTix!!.getInactiveEvents() as RealmList<Event?>
        } else null

        // Holds the record text whose EventChecksum becomes each new event's check value. It is
        // emptied after every event so each checksum covers one event only.
        val eventCheckBuilder = StringBuilder()
        // d_2.L is read once here and passed to every createEvent call below.
        val isOnline = d_2.L(this)
        // Captured once so the certification time below is fixed to when the save began.
        val currentTimeMillis = System.currentTimeMillis()
        // Reloaded after inactiveEvents was taken, so the blocks below work with valid log and
        // event objects.
        loadLog()
        loadEvent()

        // The first path needs the event list, the edited event and the log together; without any
        // of them, only the carried-over and certification blocks can create events.
        if (allDutyStatusEvents.size > 0 && editedEvent != null && solreTix != null) {
            // Looks for the event whose start equals the edited event's start. The loop breaks
            // after the first committed transaction; if an attempt throws, the scan goes on to any
            // later event with the same start.
            for (i in 0 until allDutyStatusEvents.size) {
                if (editedEvent!!.readStartTime() == allDutyStatusEvents[i].readStartTime()) {
                    try {
                        realmDB.beginTransaction()
                        EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[i], prefs)
                        // Second character of the selected status as text: 31 gives "1", 13 gives
                        // "3". The same code is used for the edited event and for every in-span
                        // event below.
                        val eventCode = selectedDutyStatus.toString().substring(1, 2)

                        EventLogUtils.appendEventRecord(eventCheckBuilder, i, eventCode, selectedStartTime, allDutyStatusEvents, solreTix!!, driverId)

                        // The new event keeps the original's id, vehicle, odometer and engine
                        // readings. It takes the selected status, the selected start time, both
                        // notes and the default modes.
                        // It keeps the original's end time too, so the server gets it.
                        val event = EventLogUtils.createEvent(
                            realmDB, solreTix!!.getIdLogValue(), 0L, allDutyStatusEvents[i].readIdEvent(), userId, driverId,
                            allDutyStatusEvents[i].readIdVehicle(), resolveIndex(allDutyStatusEvents[i]),
                            selectedDutyStatus, false, selectedStartTime, allDutyStatusEvents[i].readEndTime(), 0, note, enteredNote,
                            defaultCycleMode, defaultRuleMode,
                            RealmHelper.codeOf(30), RealmHelper.codeOf(33), RealmHelper.stringCode(1), 0, 0,
                            EventChecksum.compute(eventCheckBuilder.toString()),
                            allDutyStatusEvents[i].readOdometer(),
                            allDutyStatusEvents[i].readAccumulatedVehicleMiles(),
                            allDutyStatusEvents[i].readDistanceSinceLastCoord(),
                            allDutyStatusEvents[i].readTotalEngineHours(),
                            allDutyStatusEvents[i].readElapsedEngineHours(),
                            isOnline, "Android-reclassify1",
                            timeZone, allDutyStatusEvents[i].fromUnidentifiedAccount,
                            allDutyStatusEvents[i].waitingCoDriverApproval)

                        // The model is built before the buffer is emptied, but the checksum it
                        // carries was computed when the event was created.
                        val eventModel = EventLogUtils.toEventModel(event)
                        // Init buffer
                        eventCheckBuilder.delete(0, eventCheckBuilder.length)
                        if (eventModel != null)
                            eventModels.add(eventModel)
                        // Added after the model so newEvents and eventModels list the events in
                        // the same order.
                        newEvents.add(event!!)
                        // Reclassify the following events that lie inside the selected period
                        for (j in (i + 1) until allDutyStatusEvents.size) {
                            // The scan stops at the first event that starts before the selected
                            // start, ends at or after selectedEndTime, or has end time 0. Later events are
                            // not looked at, even if they fall inside the period.
                            if (allDutyStatusEvents[j].readStartTime() < selectedStartTime ||
                                allDutyStatusEvents[j].readEndTime() >= selectedEndTime ||
                                allDutyStatusEvents[j].readEndTime() == 0L
                            ) {
                                break
                            }
                            // Events that already have the selected status stay as they are
                            if (allDutyStatusEvents[j].readEventType() == selectedDutyStatus) {
                                continue
                            }
                            // The replaced event is kept as inactive before its replacement is
                            // created, the same as the edited event above.
                            EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[j], prefs)
                            EventLogUtils.appendEventRecord(eventCheckBuilder, j, eventCode, allDutyStatusEvents[j].readStartTime(), allDutyStatusEvents, solreTix!!, driverId)

                            // Events inside the period keep their own start time, note, location
                            // text and coordinates; only their status is replaced.
                            // Their end times are kept as well.
                            val consecutiveEvent = EventLogUtils.createEvent(
                                realmDB,
                                solreTix!!.getIdLogValue(),
                                0L,
                                allDutyStatusEvents[j].readIdEvent(),
                                userId,
                                driverId,
                                allDutyStatusEvents[j].readIdVehicle(),
                                resolveIndex(allDutyStatusEvents[j]),
                                selectedDutyStatus,
                                false,
                                allDutyStatusEvents[j].readStartTime(),
                                allDutyStatusEvents[j].readEndTime(),
                                0,
                                allDutyStatusEvents[j].note,
                                allDutyStatusEvents[j].textLocation,
                                allDutyStatusEvents[j].longitude,
                                allDutyStatusEvents[j].latitude,
                                RealmHelper.codeOf(30),
                                RealmHelper.codeOf(33),
                                RealmHelper.stringCode(1),
                                0,
                                0,
                                EventChecksum.compute(eventCheckBuilder.toString()),
                                allDutyStatusEvents[j].readOdometer(),
                                allDutyStatusEvents[j].readAccumulatedVehicleMiles(),
                                allDutyStatusEvents[j].readDistanceSinceLastCoord(),
                                allDutyStatusEvents[j].readTotalEngineHours(),
                                allDutyStatusEvents[j].readElapsedEngineHours(),
                                isOnline,
                                "Android-reclassify1-consecutive",
                                timeZone,
                                allDutyStatusEvents[j].fromUnidentifiedAccount,
                                allDutyStatusEvents[j].waitingCoDriverApproval)

                            val consecutiveModel = EventLogUtils.toEventModel(consecutiveEvent)
                            // Init buffer
                            eventCheckBuilder.delete(0, eventCheckBuilder.length)
                            if (consecutiveModel != null)
                                eventModels.add(consecutiveModel)
                            newEvents.add(consecutiveEvent!!)
                        }
                        // Set once after the inner loop, so the log's events become exactly the
                        // events created in this transaction.
                        solreTix!!.setEvents(newEvents)
                        realmDB.commitTransaction()
                        // Stops the outer scan once the edited event has been handled and
                        // committed.
                        break
                    } catch (e: Exception) {
                        // Cancels everything done in this attempt, including any inactive events
                        // added before the failure.
                        realmDB.cancelTransaction()
                    }
                }
            }
        }

        // Second path: the edited event is the log's carried-over event. It is replaced with the
        // selected status, starting at selectedStartTime, and the in-span scan then starts at
        // index 0 of allDutyStatusEvents.
        if (lastEvent != null && solreTix != null) {
            if (editedEvent!!.readStartTime() == lastEvent!!.readStartTime()) {
                try {
                    realmDB.beginTransaction()
                    EventLogUtils.addEventIfEnabled(inactiveEvents, lastEvent!!, prefs)
                    // Same second-digit code as in the first path, for example 32 gives "2".
                    val eventCode = selectedDutyStatus.toString().substring(1, 2)

                    // The record text for this event is built from editedEvent, not from the list,
                    // because the carried-over event is not in allDutyStatusEvents.
                    EventLogUtils.appendLastEventRecord(eventCheckBuilder, editedEvent!!, eventCode, selectedStartTime, solreTix!!, driverId)

                    val event = EventLogUtils.createEvent(
                        realmDB, solreTix!!.getIdLogValue(),
                        0L, lastEvent!!.readIdEvent(), userId, driverId, lastEvent!!.readIdVehicle(),
                        resolveIndex(lastEvent!!), selectedDutyStatus, false,
                        selectedStartTime, lastEvent!!.readEndTime(), 0, note, enteredNote,
                        defaultCycleMode, defaultRuleMode,
                        RealmHelper.codeOf(30), RealmHelper.codeOf(33), RealmHelper.stringCode(1), 0, 0,
                        EventChecksum.compute(eventCheckBuilder.toString()),
                        lastEvent!!.readOdometer(),
                        lastEvent!!.readAccumulatedVehicleMiles(),
                        lastEvent!!.readDistanceSinceLastCoord(),
                        lastEvent!!.readTotalEngineHours(),
                        lastEvent!!.readElapsedEngineHours(),
                        isOnline,
                        "Android-reclassify2",
                        timeZone,
                        lastEvent!!.fromUnidentifiedAccount,
                        lastEvent!!.waitingCoDriverApproval)
                    val eventModel: EventModel? = EventLogUtils.toEventModel(event)
                    // Init buffer
                    eventCheckBuilder.delete(0, eventCheckBuilder.length)
                    if (eventModel != null)
                        eventModels.add(eventModel)
                    newEvents.add(event!!)
                    // Reclassify the events from the start of the list that lie inside the selected period
                    for (j in 0 until allDutyStatusEvents.size) {
                        // The same stopping rule as the first path's inner loop, but counted from
                        // the first event of the log. A first event that starts before
                        // selectedStartTime ends the scan at once.
                        if (allDutyStatusEvents[j].readStartTime() < selectedStartTime ||
                            allDutyStatusEvents[j].readEndTime() >= selectedEndTime ||
                            allDutyStatusEvents[j].readEndTime() == 0L
                        ) {
                            break
                        }
                        // Events that already have the selected status stay as they are
                        if (allDutyStatusEvents[j].readEventType() == selectedDutyStatus) {
                            continue
                        }
                        EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[j], prefs)
                        EventLogUtils.appendEventRecord(eventCheckBuilder, j, eventCode, allDutyStatusEvents[j].readStartTime(), allDutyStatusEvents, solreTix!!, driverId)

                        val consecutiveEvent = EventLogUtils.createEvent(
                            realmDB,
                            solreTix!!.getIdLogValue(),
                            0L,
                            allDutyStatusEvents[j].readIdEvent(),
                            userId,
                            driverId, allDutyStatusEvents[j].readIdVehicle(),
                            resolveIndex(allDutyStatusEvents[j]), selectedDutyStatus,
                            false,
                            allDutyStatusEvents[j].readStartTime(),
                            allDutyStatusEvents[j].readEndTime(),
                            0,
                            allDutyStatusEvents[j].note,
                            allDutyStatusEvents[j].textLocation,
                            allDutyStatusEvents[j].longitude,
                            allDutyStatusEvents[j].latitude,
                            RealmHelper.codeOf(30),
                            RealmHelper.codeOf(33),
                            RealmHelper.stringCode(1),
                            0,
                            0,
                            EventChecksum.compute(eventCheckBuilder.toString()),
                            allDutyStatusEvents[j].readOdometer(),
                            allDutyStatusEvents[j].readAccumulatedVehicleMiles(),
                            allDutyStatusEvents[j].readDistanceSinceLastCoord(),
                            allDutyStatusEvents[j].readTotalEngineHours(),
                            allDutyStatusEvents[j].readElapsedEngineHours(),
                            isOnline,
                            "Android-reclassify2-consecutive",
                            timeZone,
                            allDutyStatusEvents[j].fromUnidentifiedAccount,
                            allDutyStatusEvents[j].waitingCoDriverApproval)
                        val consecutiveModel = EventLogUtils.toEventModel(consecutiveEvent)
                        // Init buffer
                        eventCheckBuilder.delete(0, eventCheckBuilder.length)
                        if (consecutiveModel != null)
                            eventModels.add(consecutiveModel)
                        newEvents.add(consecutiveEvent!!)
                    }
                    // By now newEvents may also hold the events committed in the first path, and
                    // all of them become the log's events.
                    solreTix!!.setEvents(newEvents)
                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                }
            }
        }

        // Add a new certification event for the log
        if (reCertify && lastSignEventInLog != null && solreTix != null) {
            // Certification is added only for the reCertify save, which the signature dialog
            // starts, and only when the log already has a certification event.
            try {
                realmDB.beginTransaction()
                // The new certification's code is one more than the last one's, unless that code
                // is already 9, in which case it stays. For example, type 41 gives code "2" and
                // type 42, while 49 stays 49.
                var eventCode = lastSignEventInLog!!.readEventType().toString().substring(1, 2)
                var signEventType = lastSignEventInLog!!.readEventType()
                if (eventCode != "9") {
                    eventCode = (eventCode.toInt() + 1).toString()
                    signEventType++
                }
                // The check text is "4", the code, the sign date as MMddyy and the time as HHmmss
                // in the log's zone, then odometer, engine hours, latitude, longitude, vehicle
                // position and driver id.
                eventCheckBuilder.append("4").append(eventCode)
                // Placed 60000 ms, one minute, after the save started, so it falls after the
                // events written above.
                val signTime = currentTimeMillis + 60000
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "MMddyy", solreTix!!.timeZone))
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "HHmmss", solreTix!!.timeZone))
                eventCheckBuilder.append(prefs.currentOdometer)
                eventCheckBuilder.append(prefs.currentTotalEngineHours)
                eventCheckBuilder.append(prefs.currentLatitude)
                eventCheckBuilder.append(prefs.currentLongitude)

                // Position of the event's vehicle in the log, 1 when it is not found
                if (solreTix!!.getVehicles() != null) {
                    if (solreTix!!.getVehicles().size > 0) {
                        var noBus = true
                        for (vehicleIndex in 0 until solreTix!!.getVehicles().size) {
                            if (solreTix!!.getVehicles()[vehicleIndex] != null) {
                                if (lastSignEventInLog!!.readIdVehicle() ==
                                    solreTix!!.getVehicles()[vehicleIndex]!!.getVehicleId()) {
                                    // Every matching position is appended, so a vehicle listed
                                    // twice in the log adds two numbers.
                                    eventCheckBuilder.append(vehicleIndex + 1)
                                    noBus = false
                                }
                            }
                        }
                        // "1" is appended when no listed vehicle matches, when the list is empty,
                        // or when there is no list.
                        if (noBus) {
                            eventCheckBuilder.append("1")
                        }
                    } else {
                        eventCheckBuilder.append("1")
                    }
                } else {
                    eventCheckBuilder.append("1")
                }
                eventCheckBuilder.append(driverId)

                // The certification is created with id 0 and reference 0, starts and ends at
                // signTime, keeps the last certification's vehicle and note, and takes location,
                // odometer, distance and engine hours from prefs.
                val event = EventLogUtils.createEvent(realmDB, solreTix!!.getIdLogValue(), 0L,
                    0L, userId, driverId, lastSignEventInLog!!.readIdVehicle(),
                    resolveIndex(lastSignEventInLog!!),
                    signEventType, false, signTime, signTime, 0, lastSignEventInLog!!.note,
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

                // Emptied right after the checksum is taken, as in the blocks above.
                eventCheckBuilder.delete(0, eventCheckBuilder.length)
                val eventModel: EventModel? = EventLogUtils.toEventModel(event)

                if (eventModel != null)
                    eventModels.add(eventModel)
                newEvents.add(event!!)
                solreTix?.setEvents(newEvents)
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            }
        }
        // When there are models and d_2.L returns true, counter is saved, all models are posted in
        // one ChangeEventsEvent, and a non-cancellable progress dialog waits for a reply handler
        // to dismiss it.
        if (eventModels.size > 0 && d_2.L(this)) {
            prefs.setSequenceNumber(counter)
            EventBus.getDefault().post(ChangeEventsEvent(true, ChangeEventsBody(token, userId, false, eventModels)))
            val builder = AlertDialog.Builder(this)
            val dialogView = View.inflate(this, R.layout.progress, null)
            builder.setView(dialogView)
            builder.setCancelable(false)
            dialog = builder.create()
            dialog!!.show()
        } else {
            // When there are no models, the screen just finishes. With models and d_2.L false,
            // counter is saved and the log is updated locally: reassignment is allowed for
            // non-compliant drivers and the yard-move flag is cleared. Then c_2.u0, c_2.d over the
            // user's logs sorted by date, and c_2.e run; failures are ignored and the screen
            // finishes.
            if (eventModels.size > 0) {
                prefs.setSequenceNumber(counter)
                try {
                    realmDB.beginTransaction()
                    if (!prefs.isDriverEldCompliant()) {
                        solreTix!!.setReassignAllowed(true)
                    }
                    solreTix?.setYardMoveEnabled(false)
                    realmDB.commitTransaction()
                    c_2.u0(this, realmDB, solreTix)
                    // Logs are filtered by userId and sorted by date before c_2.d, the same query
                    // the ChangeEventsState handler runs.
                    val realmResults = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date")
                    if (realmResults.size > 0) {
                        c_2.d(this, realmDB, realmResults)
                    }
                    c_2.e(this, realmDB)
                } catch (e: Exception) {
                }

            }
            finish()
        }

    }

    // Marks the first status button and its header as selected and resets the other two.
    fun highlightFirstStatus() {
        binding.firstStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status_first_on)
        binding.firstStatusButton.setTextColor(ContextCompat.getColor(this, R.color.White))
        // The status is set here together with the button look, so it always follows the last
        // highlight, whether it came from onCreate, refreshView or a listener.
        selectedDutyStatus = 13

        binding.secondStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.secondStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))
        binding.thirdStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.thirdStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))

        d_2.r0(binding.firstStatusHeader, R.style.DutyHeaderSelected)
        binding.firstStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.DutyHeaderSelectedDriving))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeader)

        // While enabled is true, during onCreate, no rebuild runs. Afterwards a rebuild failure is
        // swallowed, so the highlight still shows even if the chart keeps its old shape.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }


    // Marks the second status button and its header as selected and resets the other two.
    fun highlightSecondStatus() {
        binding.secondStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status_second_on)
        // Code 31 is stored as soon as the second button is highlighted, before its text colour
        // changes.
        selectedDutyStatus = 31

        binding.secondStatusButton.setTextColor(ContextCompat.getColor(this, R.color.White))

        binding.thirdStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.thirdStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))
        binding.firstStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.firstStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeaderSelected)
        binding.secondStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.TextGray))

        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.firstStatusHeader, R.style.DutyHeader)

        // Same rule as the first button: rebuild only after onCreate has cleared enabled, ignoring
        // failures.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }


    // Marks the third status button and its header as selected and resets the other two.
    fun highlightThirdStatus() {
        binding.thirdStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status_third_on)
        binding.thirdStatusButton.setTextColor(ContextCompat.getColor(this, R.color.White))
        // Code 32 is stored for the third button; saveChanges later derives event code "2" from
        // it.
        selectedDutyStatus = 32

        binding.secondStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.secondStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))
        binding.firstStatusButton.background = ContextCompat.getDrawable(this, R.drawable.btn_duty_status)
        binding.firstStatusButton.setTextColor(ContextCompat.getColor(this, R.color.TextGray))

        d_2.r0(binding.thirdStatusHeader, R.style.DutyHeaderSelected)
        binding.thirdStatusHeader.setTextColor(ContextCompat.getColor(this, R.color.DutyHeaderSelectedSleeping))

        d_2.r0(binding.secondStatusHeader, R.style.DutyHeader)
        d_2.r0(binding.firstStatusHeader, R.style.DutyHeader)

        // Same rebuild rule as the other two highlight methods.
        if (!enabled) {
            try {
                rebuildLogs()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Runs in a fixed order: binding, prefs and realm; ids from the intent; the acting user's
     * credentials and zone; and the optional layouts. When the log exists, it then builds the
     * chart points (fresh or restored), the span, the status and the chart. Click listeners are
     * attached last, and they are attached even when the log is not found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActReclassifyDutyStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = DriverSettingsStore(this)
        // Opened before any lookup below, because findById queries run on it.
        realmDB = com.bumptech.glide.d_2.R(this)
        // Keeps the display on while this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        com.bumptech.glide.d_2.u(this, binding.locationInput)

        // Missing extras give 0 for both ids, so findById below is asked for id 0.
        eventId = intent.getLongExtra("com.braneto.gooddeal.gps.EVENT_ID", 0L)
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0L)
        solreTix = RealmHelper.findById(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        editingLastEvent = intent.getBooleanExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", false)
        editedEvent = RealmHelper.findById(eventId, realmDB.where(Event::class.java), "idEvent") as Event?

        token =
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                // The same co-driver test is repeated for each credential, so token, userId,
                // driverId and timeZone always come from the same person.
                prefs.getCoDriverToken()
            } else {
                prefs.getDriverToken()
            }

        userId =
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                prefs.getCoDriverUserId()
            } else {
                prefs.getDriverUserId()
            }

        driverId =
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                prefs.getCoDriverId()
            } else {
                prefs.getDriverId()
            }

        timeZone =
            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
                prefs.getCoDriverLogTimeZone()
            } else {
                prefs.getDriverLogTimeZone()
            }

        // Personal conveyance is hidden when it is off. The yard-moves layout is checked only when
        // personal conveyance is on, so with it off only the personal conveyance layout is hidden.
        if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
            if (!prefs.store.getBoolean("co_driver_log_personal_conveyance", false)) {
                binding.personalConveyanceLayout.visibility = View.GONE
            } else {
                if (!prefs.store.getBoolean("co_driver_log_yard_moves_enabled", false)) {
                    binding.yardMovesLayout.visibility = View.GONE
                }
            }
        } else {
            if (!prefs.isDriverLogPersonalConveyance()) {
                binding.personalConveyanceLayout.visibility = View.GONE
            } else {
                if (!prefs.isDriverLogYardMovesEnabled()) {
                    binding.yardMovesLayout.visibility = View.GONE
                }
            }
        }

        solreTix?.let {
            // From here on the log's own zone replaces the user's zone for all dates, chart points
            // and labels.
            timeZone = it.timeZone

            // Both DST checks use the log date formatted as yyyy-MM-dd in the log's zone.
            flag = TimeZoneUtils.isDstStartDate(
                TimeZoneUtils.formatDate(it.date, "yyyy-MM-dd", timeZone)
            ) || TimeZoneUtils.isDstEndDate(
                TimeZoneUtils.formatDate(it.date, "yyyy-MM-dd", timeZone)
            )

            // Carried-over event looked up by the log's lastIdEvent; it stays null when no event
            // has that id.
            lastEvent =
                realmDB.where(Event::class.java).equalTo("idEvent", it.lastIdEvent).findFirst()
            allDutyStatusEvents = EventLogUtils.getEventsToSendWithEdits(it)
            // Sorted before the points are built, because the points and saveChanges both depend
            // on the list order.
            allDutyStatusEvents.sort()

            // A fresh start builds the points from the events and may warn about unsynced data. A
            // recreated screen takes both lists from the bundle instead.
            if (savedInstanceState == null) {
                for (event in allDutyStatusEvents) {
                    // Only the first unsynced event shows the warning, because the loop breaks
                    // after the dialog is shown.
                    if (event.idEvent == DEFAULT_EVENT_ID) {
                        dataNotSynced = true
                        val message = getString(R.string.data_not_sync_message)
                        val builder = AppCompatAlertDialog.Builder(this@ReclassifyDutyStatusActivity)
                        builder.setIcon(R.drawable.red_exclamation_point)
                        builder.setTitle(getString(R.string.reclassify_duty_note_not_synced_title))
                        builder.setMessage(message)
                        builder.setPositiveButton(
                            R.string.reclassify_duty_note_not_synced_ok,
                            DialogClickHandler(10, this@ReclassifyDutyStatusActivity)
                        )
                        builder.setNegativeButton(
                            R.string.cancel_button,
                            DialogClickListener(2, this@ReclassifyDutyStatusActivity, true)
                        )
                        val warningDialog = builder.create()
                        warningDialog.setCancelable(false)
                        warningDialog.show()
                        break
                    }
                }
                // New lists are created so that points from an earlier build cannot remain.
                originalChartPoints = arrayListOf()
                currentChartPoints = arrayListOf()

                // When the log has no carried-over event and its first event starts at some time
                // other than 12:00 AM, a status-0 filler is added. For example, a first event at
                // 06:15 AM gets a filler at 06:15 AM that is drawn as a flat line from the left
                // edge.
                if (it.lastIdEvent == DEFAULT_EVENT_ID) {
                    if (allDutyStatusEvents.isNotEmpty() && TimeZoneUtils.formatTime12h(
                            allDutyStatusEvents[0].startTime,
                            it.timeZone
                        ) != "12:00 AM"
                    ) {
                        addedFirstPoint = true
                        val entry = DutyLogEntry()
                        entry.eventId = 0L
                        entry.dutyStatus = 0
                        entry.startTime = allDutyStatusEvents[0].startTime
                        entry.endTime = allDutyStatusEvents[0].startTime
                        entry.duration = 0
                        currentChartPoints.add(entry)
                        originalChartPoints.add(entry)
                    }
                }

                // The carried-over event is drawn from the start of the log's day up to the first
                // event's start. With no events, it runs to now when the log's date string matches
                // today's "E, MMM d" in the log's zone, and otherwise to the end of the day.
                lastEvent?.let { event ->
                    if (allDutyStatusEvents.isEmpty() || TimeZoneUtils.formatTime12h(
                            allDutyStatusEvents[0].startTime,
                            timeZone
                        ) != "12:00 AM"
                    ) {
                        val entry = DutyLogEntry()
                        entry.eventId = event.idEvent
                        entry.dutyStatus = event.eventType
                        entry.startTime = TimeZoneUtils.getStartOfDay(it.date, timeZone)
                        entry.endTime =
                            if (allDutyStatusEvents.size == 0) {
                                if (it.dateStringOrEmpty == TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        it.timeZone
                                    )
                                ) System.currentTimeMillis()
                                else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                            } else allDutyStatusEvents[0].startTime
                        entry.duration = TimeZoneUtils.getMinuteDifference(
                            entry.startTime,
                            entry.endTime,
                            timeZone
                        )
                        currentChartPoints.add(entry)
                        originalChartPoints.add(entry)
                    }
                }

                // Each event becomes a point. An event with end time 0 is drawn as running until
                // now on today's log, or until the end of the day on another log, with its
                // duration computed to match.
                allDutyStatusEvents.indices.forEach { pos ->
                    val entry = DutyLogEntry()
                    entry.eventId = allDutyStatusEvents[pos].idEvent
                    entry.dutyStatus = allDutyStatusEvents[pos].eventType
                    entry.startTime = allDutyStatusEvents[pos].startTime
                    if (allDutyStatusEvents[pos].endTime == 0L) {
                        entry.endTime = if (it.dateStringOrEmpty == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                it.timeZone
                            )
                        ) System.currentTimeMillis()
                        else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                        val mDiff = if (allDutyStatusEvents.size == 1) TimeZoneUtils.getMinuteDifference(
                            allDutyStatusEvents[pos].startTime,
                            entry.endTime,
                            timeZone
                        ) else TimeZoneUtils.getMinuteDifference(
                            allDutyStatusEvents[pos].startTime,
                            entry.endTime,
                            timeZone
                        )
                        entry.duration = mDiff
                    } else {
                        // Ended events keep their stored duration and end time unchanged.
                        entry.duration = allDutyStatusEvents[pos].duration
                        entry.endTime = allDutyStatusEvents[pos].endTime
                    }
                    currentChartPoints.add(entry)
                    originalChartPoints.add(entry)
                }

                // Merge consecutive entries that have the same duty status
                if (originalChartPoints.size > 1) {
                    // Walking from the end, each run of equal statuses keeps its earliest point.
                    // For statuses 13, 13, 14: index 2 differs from 1, then index 1 equals 0, so
                    // index 1 is removed and 13, 14 remain. Runs of three add some entries twice,
                    // which removeAll handles.
                    val toRemove = arrayListOf<DutyLogEntry>()
                    var pos1 = originalChartPoints.size - 1
                    while (pos1 > 0) {
                        for (pos2 in pos1 - 1 downTo 0) {
                            if (originalChartPoints[pos1].dutyStatus != originalChartPoints[pos2].dutyStatus) {
                                pos1 = pos2 + 1
                                break
                            }
                            toRemove.add(originalChartPoints[pos2 + 1])
                        }
                        pos1--
                    }
                    // Points are removed from both lists, and because the entries are shared,
                    // recomputing them through originalChartPoints also updates
                    // currentChartPoints.
                    if (toRemove.size > 0) {
                        currentChartPoints.removeAll(toRemove)
                        originalChartPoints.removeAll(toRemove)

                        // After merging, each point ends at the next one's start. The last point
                        // ends now on today's log, or at the end of the day on another log.
                        originalChartPoints.indices.forEach { idx ->
                            if (idx < originalChartPoints.size - 1) {
                                originalChartPoints[idx].endTime = originalChartPoints[idx + 1].startTime
                                originalChartPoints[idx].duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints[idx].startTime,
                                    originalChartPoints[idx + 1].startTime,
                                    timeZone
                                )
                            } else {
                                originalChartPoints[idx].endTime = if (it.dateStringOrEmpty ==
                                    TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        it.timeZone
                                    )
                                ) System.currentTimeMillis()
                                else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                                originalChartPoints[idx].duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints[idx].startTime,
                                    originalChartPoints[idx].endTime,
                                    timeZone
                                )
                            }
                        }
                    }
                }
            } else {
                // The unsynced warning from before recreation is repeated by passing the message
                // to d_2.S instead of building the dialog again.
                if (savedInstanceState.getBoolean("open_warning_dialog")) {
                    val message = getString(R.string.data_not_sync_message)
                    com.bumptech.glide.d_2.S(message, this)
                }
                // An absent list in the bundle falls back to an empty one, and the chart then
                // draws nothing.
                originalChartPoints =
                    savedInstanceState.getParcelableArrayList("original_chart_points") ?: arrayListOf()
                currentChartPoints =
                    savedInstanceState.getParcelableArrayList("current_chart_points") ?: arrayListOf()
            }

            // Needed only for the reCertify path of saveChanges; it stays null when the log has no
            // such event.
            lastSignEventInLog = EventLogUtils.findLastEventOfType(solreTix)
            // The bundle keys match the ones onSaveInstanceState writes, so a rotation keeps the
            // chosen span instead of rereading the intent.
            savedInstanceState?.apply {
                selectedStartTime = getLong(EXTRA_START_TIME)
                selectedEndTime = getLong(EXTRA_END_TIME)
            } ?: run {
                selectedStartTime = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", 0L)
                selectedEndTime = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", 0L)
            }

            // A restored screen keeps the user's chosen status and texts. A fresh one starts from
            // the event's own status and location with an empty note.
            editedEvent?.let { event ->
                if (savedInstanceState != null) {
                    selectedDutyStatus = savedInstanceState.getInt("selected_duty_status")
                    enteredNote = savedInstanceState.getString("text_location")
                        ?: ""
                    note = savedInstanceState.getString("note") ?: ""
                } else {
                    selectedDutyStatus = event.eventType
                    enteredNote = event.textLocation
                    note = ""
                }
                // eventType always comes from the stored event, even after restore, so a note-only
                // save is still detected against the original status.
                eventType = event.eventType
                defaultRuleMode = event.latitude
                defaultCycleMode = event.longitude
            }

            // Read after the points are built, so resolveIndex continues from the last stored
            // sequence number.
            counter = prefs.sequenceNumber

            // enabled is still true here, so this only marks the button and does not run
            // rebuildLogs.
            when (selectedDutyStatus) {
                31 -> highlightSecondStatus()
                32 -> highlightThirdStatus()
                13 -> highlightFirstStatus()
            }

            // From now on, every highlight also rebuilds the chart.
            enabled = false

            binding.tvStartTime.text =
                TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone)

            binding.tvEndTime.text = TimeZoneUtils.formatDate(selectedEndTime, "hh:mm a", timeZone)

            // Fills the fields from enteredNote and note so the save checks start from what was
            // loaded or restored.
            binding.locationInput.setText(enteredNote)
            binding.noteInput.setText(note)

            com.bumptech.glide.c_2.k0(this, chartEntries, binding.chartDay1, 0, 0, 0, 0, flag)
            // A restored screen redraws with invalidate true and a fresh one with false; the
            // points are the same either way.
            if (savedInstanceState != null) redrawChart(true) else redrawChart(false)
        }

        // Each button gets its own listener with index 0, 1 or 2 in the same order as the three
        // highlight methods.
        binding.firstStatusButton.setOnClickListener(ReclassifyDutyStatusClickListener(this, 0))
        binding.secondStatusButton.setOnClickListener(ReclassifyDutyStatusClickListener(this, 1))
        binding.thirdStatusButton.setOnClickListener(ReclassifyDutyStatusClickListener(this, 2))
    }

    /**
     * Adds the undo menu, which provides the refresh and save actions handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.undo_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Dismisses a still-showing progress dialog so the window is not leaked. The realm is closed
     * last, after super.onDestroy.
     */
    override fun onDestroy() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        super.onDestroy()
        realmDB.close()
    }


    /**
     * Handles the reply to a change-events request. On success, this log's returned events replace
     * its event list, other returned events become inactive events for compliant drivers, and with
     * editingLastEvent the following logs are adjusted. A 401 or 404 error with error 1 goes to
     * d_2.z0 and d_2.O, and other failures clear the yard-move flag. The sticky event is then
     * removed, the follow-up updates run, and alert settings are posted.
     */
    @Subscribe
    fun onEvent(changeEventResult: ChangeEventsState?) {

        if (changeEventResult != null) {

            // Only a successful changeEventResult is applied locally; every other outcome leaves the
            // stored events as they are.
            if (changeEventResult.changeEventResults != null && changeEventResult.changeEventResults.isSuccess) {

                try {
                    // Any failure here is ignored; the finally block below runs the event update
                    // either way.
                    realmDB.executeTransaction(MaintenanceMessagesSaver(8, this))
                } catch (e: Exception) {
                } finally {
                    // The events are also written in a manual transaction, whether or not the one above went through
                    try {
                        realmDB.beginTransaction()

                        // eventValueObjs takes this log's events whose statusCode is neither
                        // codeOf(34) nor codeOf(36). Every other returned event goes to
                        // eventValueObjsNew, but only when the driver is ELD compliant.
                        val eventValueObjs = RealmList<Event>()
                        val eventValueObjsNew = RealmList<Event>()
                        changeEventResult.changeEventResults.events.forEach { event ->

                            if (event.idLog == solreTix?.getIdLog() &&
                                    event.statusCode != (RealmHelper.codeOf(34)) &&
                                    event.statusCode != (RealmHelper.codeOf(36))) {
                                // The local copy uses the server's id, sequence number and check
                                // value and marks the event as sent. A null createdFrom throws
                                // here, and the catch cancels the whole transaction.
                                eventValueObjs.add(EventLogUtils.createEvent(
                                        realmDB,
                                        event.idLog,
                                        event.idEvent,
                                        event.referenceId,
                                        event.userId,
                                        event.createdBy,
                                        event.idVehicle,
                                        event.sequenceNumber,
                                        event.eventType,
                                        event.isUseWaitingTimeException,
                                        event.startTime,
                                        event.endTime,
                                        event.duration,
                                        event.note,
                                        event.textLoc,
                                        event.longitude,
                                        event.latitude,
                                        event.originCode,
                                        event.statusCode,
                                        event.diagnosticCode,
                                        event.malfunctionIndicatorStatus,
                                        event.dataDiagnosticIndicatorStatus,
                                        event.eventDataCheckValue,
                                        event.odometer,
                                        0,
                                        event.distanceSinceLastCoord,
                                        event.engHours,
                                        0f,
                                        true,
                                        event.createdFrom!!,
                                        timeZone,
                                        event.fromUnidentifiedAccount,
                                        event.waitingCoDriverApproval
                                ))
                            } else {
                                if (prefs.isDriverEldCompliant()) {
                                    eventValueObjsNew.add(EventLogUtils.createEvent(
                                            realmDB,
                                            event.idLog,
                                            event.idEvent,
                                            event.referenceId,
                                            event.userId,
                                            event.createdBy,
                                            event.idVehicle,
                                            event.sequenceNumber,
                                            event.eventType,
                                            event.isUseWaitingTimeException,
                                            event.startTime,
                                            event.endTime,
                                            event.duration,
                                            event.note,
                                            event.textLoc,
                                            event.longitude,
                                            event.latitude,
                                            event.originCode,
                                            event.statusCode,
                                            event.diagnosticCode,
                                            event.malfunctionIndicatorStatus,
                                            event.dataDiagnosticIndicatorStatus,
                                            event.eventDataCheckValue,
                                            event.odometer,
                                            0,
                                            event.distanceSinceLastCoord,
                                            event.engHours,
                                            0f,
                                            true,
                                            event.createdFrom!!,
                                            timeZone,
                                            event.fromUnidentifiedAccount,
                                            event.waitingCoDriverApproval
                                    ))
                                }
                            }
                        }

                        // With editingLastEvent, the type of the current log's last event is
                        // copied onto the first event of the following logs.
                        if (editingLastEvent) {
                            ArrayList<LogBase>()
                            val lastEvent = d_2.a0(realmDB, userId, logId).last()
                            Log.d("nextNulti", "last event type: " + lastEvent?.getEventType())
                            Log.d("nextNulti", "last event: $lastEvent")
                            val allLogs = d_2.d0(realmDB, userId)
                            Log.d("nextNulti", "allLogs: $allLogs")

                            Log.d("nextNulti", "currentlog: $logId")
                            val logCount = allLogs.size
                            // Starting right after this log, each following log's first event
                            // takes the last event's type. The walk stops after the first log with
                            // more than one event or at the end of the list. For next logs with 1,
                            // 1 and 3 events, all three are changed and the walk then stops.
                            allLogs.forEachIndexed { index, logItem ->
                                if (logItem.getIdLog() == logId) {
                                    var nextIndex = index + 1
                                    // Walk the following logs until one with more than one duty status event is reached
                                    var searching = true
                                    while (searching) {
                                        if (nextIndex < logCount) {
                                            val nextLogId = allLogs[nextIndex]!!.getIdLog()
                                            Log.d("nextNulti", "nextlog: $nextLogId")

                                            val nextLog = d_2.g0(nextLogId, realmDB)
                                            Log.d("nextNulti", "next log date: " + nextLog?.getDate())
                                            val nextLogDutyStatusEvents = d_2.a0(realmDB, userId, nextLogId)

                                            if (nextLogDutyStatusEvents.size > 1) {
                                                searching = false
                                            }
                                            // Only index 0 of each visited log changes; the event
                                            // list is then set again in the same order.
                                            nextLogDutyStatusEvents[0]!!.setEventType(lastEvent?.getEventType()!!)

                                            Log.d("nextNulti", "dutyStatusEventsInNextLog: $nextLogDutyStatusEvents")
                                            val dutyStatusEventsList = RealmList<Event>()
                                            dutyStatusEventsList.addAll(nextLogDutyStatusEvents)
                                            nextLog!!.setEvents(dutyStatusEventsList)
                                            nextIndex++
                                        } else {
                                            searching = false
                                        }
                                    }
                                }
                            }
                        }



                        // The log receives the server-confirmed events and the new inactive list
                        // in the same transaction as the flags, so all of them commit or cancel
                        // together.
                        if (!prefs.isDriverEldCompliant()) {
                            solreTix?.setReassignAllowed(true)
                        }
                        solreTix?.setYardMoveEnabled(true)
                        solreTix?.setEvents(eventValueObjs)
                        solreTix?.setInactiveEvents(eventValueObjsNew)
                        realmDB.commitTransaction()
                    } catch (e: Exception) {
                        realmDB.cancelTransaction()
                    }
                }

            } else if (changeEventResult.errorResult != null && changeEventResult.errorResult.statusCode == 401 && changeEventResult.errorResult.error == 1) {
                // d_2.z0 gets the message and d_2.O gets prefs, the same pair of calls the other
                // handlers make for these codes.
                val message = getString(R.string.error_user_unauthorized)
                d_2.z0(this, message)
                d_2.O(this, prefs)

            } else if (changeEventResult.errorResult != null && changeEventResult.errorResult.statusCode == 404 && changeEventResult.errorResult.error == 1) {
                val message = getString(R.string.error_user_id_not_found)
                d_2.z0(this, message)
                d_2.O(this, prefs)

            } else if (changeEventResult.errorResult != null && changeEventResult.errorResult.error == -1) {
                // Error -1 and every remaining failure both clear the yard-move flag in their own
                // transaction and leave the events unchanged.
                val realm = realmDB
                val log = solreTix
                try {
                    realm.beginTransaction()
                    log?.setYardMoveEnabled(false)
                    realm.commitTransaction()
                } catch (e: Exception) {
                    realm.cancelTransaction()
                }

            } else {
                val realm = realmDB
                val log = solreTix
                try {
                    realm.beginTransaction()
                    log?.setYardMoveEnabled(false)
                    realm.commitTransaction()
                } catch (e: Exception) {
                    realm.cancelTransaction()
                }
            }


            // Removing the sticky event stops EventBus from delivering this same result again to a
            // later sticky subscriber.
            EventBus.getDefault().removeStickyEvent(changeEventResult)

            // These calls run after every outcome, success or error; a failure in them still lets
            // the finally block run.
            try {
                c_2.u0(this, realmDB, solreTix)
                c_2.e(this, realmDB)

            } catch (ex: Exception) {
            } finally {
                // Runs whether or not the update above failed
                try {
                    // All of the user's logs, sorted by ascending date, are passed to c_2.d only
                    // when at least one exists.
                    val rs = realmDB.where(LogBase::class.java).equalTo("userId", userId)
                            .findAll().sort("date", Sort.ASCENDING)
                    if (rs.size > 0) c_2.d(this, realmDB, rs)

                    EventLogUtils.resetCounters(this, realmDB)

                    // Posts the four remaining-alert values in the order A, C, D, B together with
                    // the acting user's token and id.
                    EventBus.getDefault().post(SetPushNotificationsBody(token, userId, EventLogUtils.getAlertRemainingA(this), EventLogUtils.getAlertRemainingC(this), EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this)))
                } catch (e: Exception) {
                } finally {
                    // Only when d_2.L returns false does this handler clear the HOS alarm sync
                    // flag and finish the screen.
                    if (!d_2.L(this)) {
                        prefs.setHosAlarmsSync(false)
                        finish()
                    }
                }
            }
        }


    }

    /**
     * Home closes the screen, refresh discards edits, and save checks the inputs before saving;
     * all three report the item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }

            // Any exception from refreshView is swallowed, so the screen stays as it was.
            R.id.action_refresh -> {
                try {
                    refreshView()
                } catch (e: Exception) {
                    // do nothing
                }
                return true
            }

            R.id.action_save -> {
                // Both texts are read before any check, so saveChanges and onSaveInstanceState see
                // exactly what was typed.
                note = binding.noteInput.text.toString()
                enteredNote = binding.locationInput.getText().toString()

                // Status 0 means no button was ever highlighted, for example when the edited event
                // was not found.
                if (selectedDutyStatus == 0) {
                    Toast.makeText(
                        this, getString(R.string.select_duty_status), Toast.LENGTH_LONG
                    ).apply {
                        // Gravity is set only below API 30, where it still affects text toasts.
                        if (Build.VERSION.SDK_INT < 30) setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }.show()
                    return true
                }

                // An empty location always blocks saving, whether or not the driver is ELD
                // compliant, and focus moves to the location field.
                if (enteredNote.isEmpty()) {
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.enter_location), TSnackbar.LENGTH_LONG)


                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()


                    binding.locationInput.requestFocus()
                    return true
                }

                // ELD-compliant drivers need a location of at least 5 characters; for example,
                // "Home" with 4 is rejected.
                if (prefs.isDriverEldCompliant() && enteredNote.length < 5) {
                    // Location should have at least 5 characters
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.error_location_length), TSnackbar.LENGTH_LONG)
                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()
                    binding.locationInput.requestFocus()
                    return true
                }

                // ELD-compliant drivers must also give a note, and focus moves to the note field.
                if (prefs.isDriverEldCompliant() && note.isEmpty()) {
                    // Note must not be empty
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.enter_note_when_edit), TSnackbar.LENGTH_LONG)

                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()

                    binding.noteInput.requestFocus()
                    return true

                }

                // This length check applies only to a non-empty note, so a 3-character note is
                // rejected and a 4-character one passes.
                if (prefs.isDriverEldCompliant() && note.isNotEmpty() && note.length < 4) {
                    // If note was added, it should have at least 4 characters
                    val snack =
                        TSnackbar.make(binding.layoutMain, getString(R.string.error_note_length), TSnackbar.LENGTH_LONG)

                    val layout = snack.view
                    val layoutParams = layout.layoutParams as CoordinatorLayout.LayoutParams
                    layoutParams.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = layoutParams

                    layout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary))
                    val textView =
                        layout.findViewById(R.id.snackbar_text) as TextView
                    textView.setTextColor(Color.WHITE)
                    snack.show()

                    binding.noteInput.requestFocus()
                    return true
                }


                if (prefs.isDriverEldCompliant()) {
                    // For ELD-compliant drivers solreTix must already be loaded at this point,
                    // because the non-null assertion throws on a null log before any dialog or
                    // save.
                    val signatureImage: String = solreTix!!.signature
                    // When the log already holds a signature, nothing is saved yet. The save only
                    // runs as saveChanges(true) if the user confirms in this dialog, and Cancel
                    // leaves the edit unsaved.
                    if (signatureImage.isNotEmpty()) {
                        val builder = AppCompatAlertDialog.Builder(this)
                        builder.setTitle(R.string.title_clear_signature)
                        builder.setMessage(getString(R.string.error_clear_signature))
                        builder.setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                            dialogInterface.dismiss()
                        }
                        builder.setPositiveButton(R.string.save_changes) { _, _ ->
                            saveChanges(true)
                        }
                        val dialog = builder.create()
                        dialog.show()
                        return true
                    }
                }
                // The user does not have a signature or is not ELD compliant
                try {
                    // An exception from saveChanges is swallowed, so the screen stays open in
                    // whatever state the save reached.
                    saveChanges(false)
                } catch (e: Exception) {
                    // do nothing
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stores the same keys onCreate reads back, including both chart point lists, so rotation
     * keeps unsaved edits and the warning state.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean("open_warning_dialog", dataNotSynced)
        savedInstanceState.putInt("selected_duty_status", selectedDutyStatus)
        savedInstanceState.putString("text_location", enteredNote)
        savedInstanceState.putString("note", note)
        savedInstanceState.putLong("selected_start_time", selectedStartTime)
        savedInstanceState.putLong("selected_end_time", selectedEndTime)

        savedInstanceState.putParcelableArrayList("original_chart_points", originalChartPoints)
        savedInstanceState.putParcelableArrayList("current_chart_points", currentChartPoints)
    }


    /**
     * Dismisses the progress dialog if it is showing. Success sets the HOS alarm sync flag; 401 or
     * 404 with error 1 goes to d_2.z0 and d_2.O, and any other result clears the flag. The screen
     * finishes in every case.
     */
    @Subscribe
    fun onEvent(event: ErrorResultEvent) {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }

        val errorResult = event.errorResult
        if (errorResult != null && errorResult.isSuccess()) {
            prefs.setHosAlarmsSync(true)
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_unauthorized))
            d_2.O(this, prefs)
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_id_not_found))
            d_2.O(this, prefs)
        } else {
            prefs.setHosAlarmsSync(false)
        }
        finish()
    }

    /**
     * Handles the reply to the annotation posted by a note-only save. Success stores the note on
     * the event, marks it synced and sets the log's yard-move flag. 401 or 404 with error 1 goes
     * to d_2.z0 and d_2.O, other failures change nothing, and the screen finishes in every case.
     */
    @Subscribe
    fun onEvent(event: ErrorNotifyEvent) {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }

        val errorResult = event.errorResult
        if (errorResult != null && errorResult.isSuccess()) {
            // loadLog and loadEvent run before the transaction so that solreTix and editedEvent
            // refer to freshly loaded objects. Any exception cancels the whole transaction, so the
            // flags and the note are written together or not at all.
            try {
                loadLog()
                loadEvent()
                realmDB.beginTransaction()
                solreTix?.yardMoveEnabled = true
                editedEvent?.let {
                    it.sync = true
                    it.eventDataCheckValue = note
                }
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            }
        } else if (errorResult != null && errorResult.statusCode == 401 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_unauthorized))
            d_2.O(this, prefs)
        } else if (errorResult != null && errorResult.statusCode == 404 && errorResult.error == 1) {
            d_2.z0(this, getString(R.string.error_user_id_not_found))
            d_2.O(this, prefs)
        }
        finish()
    }



    /**
     * The two private keys match the bundle keys written in onSaveInstanceState, and both default
     * ids are 0, the value a missing intent extra gives.
     */
    companion object {
        const val DEFAULT_TYPE = 0
        private const val EXTRA_START_TIME = "selected_start_time"
        private const val EXTRA_END_TIME = "selected_end_time"
        private const val DEFAULT_EVENT_ID: Long = 0L
        private const val DEFAULT_LOG_ID: Long = 0L
    }
}
