package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.widget.TextView
import app.ui.listeners.BaseTrackingActivity
import chart.ChartDataSetImpl
import chart.ChartEntry
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.charts.LineChart
import app.registration.net.RealmHelper
import databinding.AddressFormBinding
import formatter.DutyTotalsFormatter
import io.realm.Q_2
import io.realm.Realm
import app.event.Event
import app.event.LogBase
import app.driver.DriverSettingsStore
import app.dialogs2.TimeZoneUtils
import timeline.ChartPoint

class ReclassifyDutyStatusActivity : BaseTrackingActivity() {

    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var selectedDutyStatus: Int = 0
    var eventType: Int = 0
    lateinit var timeZone: String
    var counter: Int = 0
    var selectedStartTime: Long = 0
    var selectedEndTime: Long = 0
    var eventId: Long = 0
    lateinit var firstEvent: Event
    lateinit var currentEvent: Event
    var solreTix: LogBase? = null
    var dialog: AlertDialog? = null


    var editedEvent: Event? = null
    var dataNotSynced: Boolean = false
    var flag: Boolean = false

    var addedFirstPoint: Boolean = false


    var token: String? = null
    var userId: String? = null
    var driverId: String? = null
    var logId: Long = 0


    lateinit var binding: AddressFormBinding


    var adjestNextLog = false
    var note: String? = ""
    var enteredNote: String? = ""


    var alistEvents: ArrayList<Event> = ArrayList()
    val eventModels: ArrayList<Event> = ArrayList()
    val dataPoints = ArrayList<ChartEntry>()
    val chartEntries = ArrayList<ChartEntry>()
    var enabled: Boolean = true

    var originalChartPoints = ArrayList<ChartPoint>()
    var currentChartPoints = ArrayList<ChartPoint>()
    var userRuleMode: String = "M"
    var driverRuleMode: String = "M"


    fun loadLog() {
        // The log is queried again only when none is held or Q_2.e rejects the held object.
        // Otherwise the cached one is reused.
        if (solreTix == null || !Q_2.e(solreTix)) {
            solreTix = RealmHelper.findById(logId, realmDB.d0(LogBase::class.java), "idLog") as LogBase?
        }
        return
    }

    fun loadEvent() {
        // Same reuse rule as loadLog, keyed by eventId.
        if (editedEvent == null || !Q_2.e(editedEvent)) {
            editedEvent = RealmHelper.findById(eventId, realmDB.d0(Event::class.java), "idEvent") as Event?
        }
        return
    }

    fun redrawChart(invalidate: Boolean) {
        (binding.chartDay1 as LineChart).b()

        dataPoints.clear()
        chartEntries.clear()
        var totalOnDutyNotDrivingSeconds = 0
        var totalOffDutySeconds = 0
        var totalSleeperSeconds = 0
        var totalDrivingSeconds = 0

        // A segment counts as selected only when both its start and end match the selection
        // exactly.
        for (logIndex in 0 until currentChartPoints.size) {
            val current: Boolean
            current = selectedStartTime == currentChartPoints[logIndex].startTime && selectedEndTime == currentChartPoints[logIndex].endTime
            // A status-0 point draws a baseline from x = 0 to its start, then a vertical step up
            // to the following point's status level. On the last point it uses its own status.
            if (currentChartPoints[logIndex].dutyStatus == 0) {

                val x = c_2.Y(currentChartPoints[logIndex].startTime, timeZone)

                val y = if (logIndex < currentChartPoints.size - 1)
                    c_2.Z(currentChartPoints[logIndex + 1].dutyStatus)
                else
                    c_2.Z(currentChartPoints[logIndex].dutyStatus)

                val startPoint = ChartEntry(0f, 0f)
                val endPoint = ChartEntry(x, 0f)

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
                val startPoint1 = ChartEntry(x, 0f)
                val endPoint1 = ChartEntry(x, y)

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

                // The first drawn segment has no predecessor, so 0 is passed as its previous
                // status.
                if (logIndex > 0) {
                    c_2.a(
                        this,
                        dataPoints,
                        chartEntries,
                        ChartEntry(x, y),
                        ChartEntry(newPoint, y),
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
                        ChartEntry(x, y),
                        ChartEntry(newPoint, y),
                        currentChartPoints[logIndex].dutyStatus,
                        0,
                        false,
                        invalidate,
                        current,
                        false
                    )
                }

            }
            // Totals are summed from each point's minutes. 14 and 32 count as driving, 11 and 31
            // as sleeper, 13 as off duty and 12 as on duty. Any other status adds to no total.
            if (currentChartPoints[logIndex].dutyStatus == 14 || currentChartPoints[logIndex].dutyStatus == 32) {
                totalDrivingSeconds += currentChartPoints[logIndex].minutes
            } else if (currentChartPoints[logIndex].dutyStatus == 11 || currentChartPoints[logIndex].dutyStatus == 31) {
                totalSleeperSeconds += currentChartPoints[logIndex].minutes
            } else if (currentChartPoints[logIndex].dutyStatus == 13) {
                totalOffDutySeconds += currentChartPoints[logIndex].minutes
            } else if (currentChartPoints[logIndex].dutyStatus == 12) {
                totalOnDutyNotDrivingSeconds += currentChartPoints[logIndex].minutes
            }
        }


        val chart = binding.chartDay1 as LineChart


        // Bounds start at opposite extremes so that calcMinMax can only narrow them to the real
        // data range.
        val set = ChartDataSetImpl().apply {
            yMax = -Float.MAX_VALUE
            yMin = Float.MAX_VALUE
            xMax = -Float.MAX_VALUE
            xMin = Float.MAX_VALUE
            leftAxisMax = -Float.MAX_VALUE
            leftAxisMin = Float.MAX_VALUE
            rightAxisMax = -Float.MAX_VALUE
            rightAxisMin = Float.MAX_VALUE
            dataSets = chartEntries
            calcMinMax()
        }
        chart.setData(set)

        chart.run {
            legend.a = false
            // The totals are shown through the right axis formatter rather than as plotted data.
            val b = DutyTotalsFormatter(totalDrivingSeconds, totalSleeperSeconds, totalOnDutyNotDrivingSeconds, totalOffDutySeconds, flag)
            axisRight.f = b

        }

        return


    }


    /**
     * Events from a different, non-zero vehicle resolve through d_2.t. Every other call advances
     * counter, so repeated calls return different values.
     */
    fun resolveIndex(e1: Event): Int{
        if (e1.getIdVehicle() != prefs.getCurrentVehicleId() && e1.getIdVehicle() != 0L) {
            return d_2.t(e1.getIdVehicle(), realmDB)
        } else {
            return ++counter
        }

    }

    /**
     * Rebuilds currentChartPoints with the selected segment (matched on both selectedStartTime and
     * selectedEndTime) replaced by editedEvent carrying selectedDutyStatus, then recomputes every
     * end time and duration. Nothing changes unless there are points and editedEvent loads.
     */
    fun rebuildLogs() {
        val chartPoints: ArrayList<ChartPoint> = ArrayList()
        loadLog()
        loadEvent()

        if (currentChartPoints.size > 0 && editedEvent != null) {
            chartPoints.clear()

            var isFirst = 0

            for (i in 0 until currentChartPoints.size) {
                if (currentChartPoints[i].dutyStatus == 0) {
                    val chartPoint = ChartPoint()
                    chartPoint.dutyStatus = 0
                    chartPoint.eventId = 0
                    // A status-0 point directly before the edited event follows the new start
                    // time. isFirst records that the event was moved earlier than its stored
                    // start.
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
                    chartPoints.add(
                        currentChartPoints[i]
                    )
                } else {
                    chartPoints.add(
                        ChartPoint(
                            editedEvent!!.getIdEvent(),
                            selectedDutyStatus, selectedStartTime
                        )
                    )
                }
            }
            currentChartPoints.clear()


            // Each end time is taken from the next point's start time, so the list must already be
            // in time order. Index 0 reads index 1's start before the override below rewrites it
            // at i == 1.
            for (i in chartPoints.indices) {

                if (addedFirstPoint && isFirst != 0 && i == 1) {
                    chartPoints[i].startTime = selectedStartTime
                }
                if (i != chartPoints.size - 1) {
                    chartPoints[i].endTime = chartPoints[i + 1].startTime
                    chartPoints[i].minutes = TimeZoneUtils.getMinuteDifference(
                        chartPoints[i].startTime, chartPoints[i + 1].startTime, timeZone
                    )
                } else {
                    // The last segment runs until now on today's log; otherwise it runs to the end
                    // of the log's day. That second path needs solreTix to have loaded, or the !!
                    // throws.
                    if (intent.getBooleanExtra("com.braneto.gooddeal.gps.TODAY_LOG", false)) {
                        chartPoints[i].endTime = System.currentTimeMillis()
                        chartPoints[i].minutes = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime, System.currentTimeMillis(), timeZone
                        )
                    } else {
                        chartPoints[i].endTime = TimeZoneUtils.getEndOfDay(solreTix!!.getDate(), timeZone)
                        chartPoints[i].minutes = TimeZoneUtils.getMinuteDifference(
                            chartPoints[i].startTime, chartPoints[i].endTime, timeZone
                        )
                    }
                }
                currentChartPoints.add(chartPoints[i])
            }

            redrawChart(true)
        }

        return
    }

    /**
     * Discards all edits by restoring the original points and resetting the status to eventType.
     * Only statuses 31, 32 and 13 change the highlighted button.
     */
    fun refreshView() {
        currentChartPoints.clear()
        currentChartPoints.addAll(originalChartPoints)
        redrawChart(false)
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


    companion object {
        const val DEFAULT_TYPE = 0
    }
}
