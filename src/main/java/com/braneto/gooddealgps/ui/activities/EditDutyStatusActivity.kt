package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.view.MenuItem
import app.ui.listeners.BaseTrackingActivity
import chart.ChartLimit
import com.braneto.gooddealgps.R
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import app.registration.net.RealmHelper
import app.binding.ActivityEditDutyStatusBinding
import io.realm.Q_2
import io.realm.Realm
import log.DutyLogEntry
import app.event.Event
import app.event.LogBase
import app.driver.DriverSettingsStore

class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {

    lateinit var binding: ActivityEditDutyStatusBinding
    lateinit var realmDB: Realm
    lateinit var prefs: DriverSettingsStore

    // for rendering duty status chart -------------------------------
    val chartDataSets: ArrayList<ILineDataSet> = arrayListOf()

    // Time and interval for this duty status event
    var startTime: Long = 0
    var endTime: Long = 0
    var originalStartTime: Long = 0
    var originalEndTime: Long = 0

    var eventEntry: Event? = null
    var dutyStatusLog: LogBase? = null

    var currentLogId: Long = 0
    var eventId: Long = 0

    var originalDutyStatusCode: Int = 0
    var selectedDutyStatus: Int = 0

    var driverEditLogsAllowed: Boolean = true

    var locationText: String = ""

    var insertedDutyStatus: Boolean = false

    val dutyStatusEvents: ArrayList<Event> = arrayListOf()

    var skipChecks: Boolean = false

    var isEditMode = false

    var originalChartPoints : ArrayList<DutyLogEntry> = arrayListOf()

    var currentChartPoints : ArrayList<DutyLogEntry> = arrayListOf()

    val chartEntries: ArrayList<Entry> = arrayListOf()

    var useWaitingTime = false

    var isDirty: Boolean = false
    var hasUnsavedChanges: Boolean = false
    var hasPendingChanges: Boolean = false

    var sameDayLog: Boolean = false

    var openWarningDialog: Boolean = false

    var defaultCycleType: Int = 0

    var lastEvent: Event? = null
    var editingLastEvent = false

    var events: ArrayList<Event> = arrayListOf()

    val unsavedIds: ArrayList<Long> = arrayListOf()

    var eventDutyStatus = 0

    var solreTix: Event? = null

    var loadingDialog: AlertDialog? = null

    var note: String = ""

    var originalLocationText: String? = null
    var originalNote: String? = null
    var originalTimeZone: String? = null

    lateinit var timeZone: String
    var latitude = "M"
    var longitude = "M"

    var hasInitialPoint = false

    var fieldsLocked = false


    fun loadLog() {
        // The log is queried again by currentLogId when none is held or when the held object fails
        // the Q_2.e check.
        if (dutyStatusLog == null || !Q_2.e(dutyStatusLog)) {
            dutyStatusLog = RealmHelper.findFirstEqual(
                currentLogId, realmDB.where(LogBase::class.java), "idLog"
            )
        }
    }

    fun loadEvent() {
        // The event is loaded again by eventId under the same rule as the log.
        if (eventEntry == null || !Q_2.e(eventEntry)) {
            eventEntry = RealmHelper.findFirstEqual(eventId, realmDB.where(Event::class.java), "idEvent")
        }
    }

    lateinit var saveMenuItem: MenuItem
    /**
     * Calling this before saveMenuItem is assigned throws UninitializedPropertyAccessException.
     */
    fun hideSaveMenuItem() {
        saveMenuItem.isVisible = false
    }

    fun drawChart(shouldAnimate: Boolean) {
        // Clear out our duty status line chart
        binding.chartDay1.b()
        chartEntries.clear()
        // Both lists are cleared so that a redraw does not stack new segments on the old ones.
        chartDataSets.clear()

        // Sum the durations of each group of duty statuses
        var automaticTime = 0
        var personalTime = 0
        var drivingTime = 0
        var yardMovesTime = 0

        for (i in 0 until currentChartPoints.size) {
            // This is true only when the point spans exactly the interval being edited.
            val sameTimes = startTime == currentChartPoints[i].startTime
                    && endTime == currentChartPoints[i].endTime

            // Status 0 is drawn as a flat line from x = 0 to its start, then a vertical rise at
            // that start.
            if(currentChartPoints[i].dutyStatusCode == 0) {
                val offStartTime = c_2.Y(
                    currentChartPoints[i].startTime,
                    timeZone
                )

                // The height of the rise comes from the next point's status code, or from this
                // point's own code when it is the last point.
                val offEndTime = if (i < currentChartPoints.size - 1) {
                    c_2.Z(currentChartPoints[i + 1].dutyStatusCode)
                } else {
                    c_2.Z(currentChartPoints[i].dutyStatusCode)
                }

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

                val statusPriority = c_2.Z(currentChartPoints[i].dutyStatusCode)

                // The previous point's status code is passed alongside this one. The first point
                // has no predecessor, so 0 is passed instead.
                if (i > 0) {
                    c_2.a(
                        this,
                        chartEntries,
                        chartDataSets,
                        Entry(statusStart, statusPriority),
                        Entry(statusEnd, statusPriority),
                        currentChartPoints[i].dutyStatusCode,
                        currentChartPoints[i - 1].dutyStatusCode,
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
                        currentChartPoints[i].dutyStatusCode,
                        0,
                        useWaitingTime,
                        shouldAnimate,
                        sameTimes,
                        false)
                }
            }

            // Codes not listed here, including 0, add nothing to any total.
            when (currentChartPoints[i].dutyStatusCode) {
                14, 32 -> automaticTime += currentChartPoints[i].duration
                11, 31 -> personalTime += currentChartPoints[i].duration
                13 -> yardMovesTime += currentChartPoints[i].duration
                12 -> drivingTime += currentChartPoints[i].duration
            }

        } // for i loop

        val lineChart = binding.chartDay1
        val lineData = LineData(chartDataSets)
        lineChart.data = lineData


        lineChart.legend.isEnabled = false

        val chartLimit = ChartLimit(
            automaticTime,
            personalTime,
            drivingTime,
            yardMovesTime,
            sameDayLog
        )
        // The right axis labels are formatted from the four totals summed above.
        val ll2 = binding.chartDay1.getAxisRight()
        ll2.valueFormatter = chartLimit
    }

    /**
     * Events from another vehicle get their number from that vehicle's data. Vehicle id 0 counts
     * as the current vehicle.
     */
    fun getSequenceNumber(event: Event): Int {
            var seqNumber = 0
            if (event.getIdVehicle() != prefs.getCurrentVehicleId()
                    && event.getIdVehicle() != 0L) {

                seqNumber = d_2.t(event.getIdVehicle(), realmDB)
            } else {
                // This increments the counter as a side effect, so calls starting from 0 return 1,
                // 2, 3 in turn.
                seqNumber = defaultCycleType + 1
                defaultCycleType++
            }

        return seqNumber
    }

    fun updateTimeButtons() {
        // Disable the start/end time buttons where the times must not be edited
        if (prefs.isDriverEldCompliant() || (!prefs.isDriverEldCompliant() && !skipChecks)) {

            // With one event or none, no neighbour is locked and unsavedIds gets nothing.
            if (events.size > 1) {
                for (i in 0 until events.size) {

                    if (events[i].getIdEvent() == eventId) {
                        // The start time is locked when the event just before this one has type
                        // 13, 31 or 32.
                        if (i != 0) {
                            if (events[i - 1].getEventType() == 13
                                || events[i - 1].getEventType() == 31
                                || events[i - 1].getEventType() == 32) {
                                binding.startTimeButton.isEnabled = false
                                binding.startTimeButton.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    R.drawable.edit_icon_disabled,
                                    0
                                )
                            }
                        }


                        // The end time is locked when the event just after this one has type 13,
                        // 31 or 32.
                        if (i + 1 < events.size) {
                            if (events[i + 1].getEventType() == 13
                                || events[i + 1].getEventType() == 31
                                || events[i + 1].getEventType() == 32) {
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
                    // This adds start and end times, not event ids, for every event of these types
                    // in the list. Events flagged as from the unidentified account are excluded.
                    if ((events[i].getEventType() == 13
                                || events[i].getEventType() == 31
                                || events[i].getEventType() == 32)
                        && events[i].getFromUnidentifiedAccount() == false
                    ) {

                        unsavedIds.add(events[i].getStartTime())
                        unsavedIds.add(events[i].getEndTime())
                    }
                }
            }
        }

        // These checks apply only to today's log.
        if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)) {
            // An open event (end time 0) is treated as ending now, and its end cannot be moved.
            if (eventEntry?.getEndTime() == 0L){
                endTime = System.currentTimeMillis()
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            } else if (events.size > 1 && eventEntry == events.get(events.size - 2)){
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            } else if (lastEvent != null && eventEntry == lastEvent && events.size == 1){
                binding.endTimeButton.isEnabled = false
                binding.endTimeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.edit_icon_disabled, 0)
            }
        }

        // This compares the displayed label, so it only matches when the time is shown in exactly
        // this 12-hour text form.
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

        // fieldsLocked is set only when both buttons end up disabled, and nothing here sets it
        // back to false.
        if (!binding.startTimeButton.isEnabled) {
            if (!binding.endTimeButton.isEnabled) {
                fieldsLocked = true
            }
        }
    }

    companion object {
        @JvmField
        val NONE = 0
    }
}
