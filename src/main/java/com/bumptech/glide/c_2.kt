package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.Preconditions
import androidx.core.view.KeyEventDispatcher

import app.dialogs2.TimeZoneUtils
import app.event.Event
import app.event.LogBase
import app.event.RecordBase

import com.braneto.gooddealgps.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

import io.realm.Realm
import io.realm.Sort

/**
 * Hours-of-service rules and the daily log chart (d_2's twin).
 *
 * Cycle rules (the R.array.cycle_rules order, 1-based): 1 US 60 h / 7 days, 2 US 70 h / 8 days,
 * 3 Canada cycle 1 (70 h / 7 days), 4 Canada cycle 2 (120 h / 14 days), 5 and 6 the same north of
 * 60° (80 h / 7 days, 120 h / 14 days), 7 Texas intrastate (70 h / 7 days), 8 Alaska 70 h / 7
 * days, 9 Alaska 80 h / 8 days, 10 California intrastate (80 h / 8 days). Cargo types: 1 property,
 * 2 passengers, 3 oil well service. Restarts: 1 34 h, 2 24 h, 3 36 h, 4 72 h.
 *
 * Duty status codes: 11 off duty, 12 sleeper berth, 13 driving, 14 on duty, 31 personal
 * conveyance (off duty), 32 yard move (on duty). The chart rows are 4 off duty, 3 sleeper,
 * 2 driving and 1 on duty, and x is the hour since the log day's midnight.
 */
class c_2 {

    companion object {

        // Rows of the chart, top to bottom.
        private const val ROW_OFF = 4f
        private const val ROW_SLEEPER = 3f
        private const val ROW_DRIVING = 2f
        private const val ROW_ON = 1f

        // ---- library members (androidx.core, firebase-messaging) ----

        @JvmStatic
        fun D(root: View, event: KeyEvent): Boolean =
            KeyEventDispatcher.dispatchBeforeHierarchy(root, event)

        @JvmStatic
        fun E(component: KeyEventDispatcher.Component, root: View?, callback: Window.Callback?, event: KeyEvent): Boolean =
            KeyEventDispatcher.dispatchKeyEvent(component, root, callback, event)

        @JvmStatic
        fun m(value: Int): Int = Preconditions.checkArgumentNonnegative(value)

        // The preferences in which Firebase Messaging keeps its proxy notification flag.
        @JvmStatic
        fun i0(context: Context): SharedPreferences =
            context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)

        // ---- rule hours ----

        // Cycle limit in hours.
        @JvmStatic
        fun P(cycleRule: Int): Int = when (cycleRule) {
            1 -> 60
            4, 6 -> 120
            5, 9, 10 -> 80
            else -> 70
        }

        // Days the cycle limit looks back over.
        @JvmStatic
        fun O(cycleRule: Int): Int = when (cycleRule) {
            2, 9, 10 -> 8
            4, 6 -> 14
            else -> 7
        }

        // Driving limit in hours for a shift.
        @JvmStatic
        fun R(cycleRule: Int, cargoType: Int): Int = when (cycleRule) {
            1, 2 -> if (cargoType == 2) 10 else 11
            3, 4 -> 13
            5, 6, 8, 9 -> 15
            7 -> 12
            10 -> if (cargoType == 2) 10 else 12
            else -> 11
        }

        // On-duty window (shift) in hours.
        @JvmStatic
        fun T(cycleRule: Int, cargoType: Int): Int = when (cycleRule) {
            1, 2 -> if (cargoType == 2) 15 else 14
            5, 6 -> 18
            7 -> 15
            8 -> 20
            9 -> 30
            10 -> if (cargoType == 2) 15 else 16
            else -> 14
        }

        // Consecutive off-duty minutes that end a shift: 10 hours for property carriers in the
        // US, Alaska and California, 8 hours for passenger carriers, Canada and Texas.
        @JvmStatic
        fun M(cycleRule: Int, cargoType: Int): Int = when (cycleRule) {
            1, 2, 8, 9, 10 -> if (cargoType == 2) 480 else 600
            else -> 480
        }

        // Off-duty hours that restart the cycle (restart 1 34 h, 2 24 h, 3 36 h, 4 72 h).
        internal fun restartHours(cycleRule: Int, restart: Int): Int = when (restart) {
            2 -> 24
            3 -> 36
            4 -> 72
            else -> if (cycleRule == 3 || cycleRule == 5) 36 else if (cycleRule == 4 || cycleRule == 6) 72 else 34
        }

        // A 30-minute break is due after 8 hours of driving: US and Alaska property carriers
        // that have not turned the rest break off (restBreak 2).
        private fun breakRequired(cycleRule: Int, cargoType: Int, restBreak: Int): Boolean =
            (cycleRule == 1 || cycleRule == 2 || cycleRule == 8 || cycleRule == 9) && cargoType != 2 && restBreak != 2

        // ---- labels ----

        // The cycle rule's name from R.array.cycle_rules; "" for an unknown rule.
        @JvmStatic
        fun a0(cycleRule: Int, context: Context): String {
            val names = context.resources.getStringArray(R.array.cycle_rules)
            return if (cycleRule in 1..names.size) names[cycleRule - 1] else ""
        }

        // The cycle rule (1-based) whose name is label; 1 when no name matches.
        @JvmStatic
        fun b0(context: Context, label: String): Int {
            val index = context.resources.getStringArray(R.array.cycle_rules).indexOf(label)
            return if (index >= 0) index + 1 else 1
        }

        @JvmStatic
        fun V(cargoType: Int, context: Context): String = when (cargoType) {
            1 -> context.getString(R.string.cargo_property)
            2 -> context.getString(R.string.cargo_passenger)
            3 -> context.getString(R.string.cargo_oil_well)
            else -> ""
        }

        @JvmStatic
        fun j0(restart: Int, context: Context): String = when (restart) {
            1 -> context.getString(R.string.restart_34h)
            2 -> context.getString(R.string.restart_24h)
            3 -> context.getString(R.string.restart_36h)
            4 -> context.getString(R.string.restart_72h)
            else -> ""
        }

        @JvmStatic
        fun h0(odometerUnits: Int, context: Context): String =
            if (odometerUnits == 2) context.getString(R.string.km) else context.getString(R.string.miles)

        // "cycle, cargo, restart"; a cargo type or restart of 0 is left out.
        @JvmStatic
        fun w0(cycleRule: Int, cargoType: Int, restart: Int, textView: TextView, context: Context) {
            val parts = arrayListOf(a0(cycleRule, context), V(cargoType, context), j0(restart, context))
            textView.text = parts.filter { it.isNotEmpty() }.joinToString(", ")
        }

        // ---- chart ----

        // Hours since the log day's midnight in timeZone (0 to 24, 23 or 25 on DST days). An end
        // time (end = true) counts in the day it closes, the day of the second before it, so an
        // event ending at the next midnight ends at 24, not 0.
        @JvmStatic
        fun Y(time: Long, timeZone: String, end: Boolean = false): Float =
            (time - TimeZoneUtils.getStartOfDay(if (end) time - 1000 else time, timeZone)) / 3_600_000f

        // The chart row of a duty status code; 0 for any other code.
        @JvmStatic
        fun Z(statusCode: Int): Float = when (statusCode) {
            11, 31 -> ROW_OFF
            12 -> ROW_SLEEPER
            13 -> ROW_DRIVING
            14, 32 -> ROW_ON
            else -> 0f
        }

        /**
         * Adds the segment from..to to dataSets, with the vertical step from previousStatus's row
         * when that differs. specialDriving dashes the segment; in editing mode the selected
         * segment is red and the others grey; edited segments are green.
         */
        @JvmStatic
        fun a(
            context: Context,
            entries: ArrayList<Entry>,
            dataSets: ArrayList<ILineDataSet>,
            from: Entry,
            to: Entry,
            status: Int,
            previousStatus: Int,
            specialDriving: Boolean,
            editing: Boolean,
            selected: Boolean,
            edited: Boolean
        ) {
            val colorRes = when {
                edited -> R.color.app_green
                editing && selected -> R.color.colorRedButton
                editing && status != 0 -> R.color.colorGray
                else -> R.color.colorPrimary
            }
            val color = ContextCompat.getColor(context, colorRes)
            if (previousStatus != 0 && Z(previousStatus) != from.y) {
                dataSets.add(segment(arrayListOf(Entry(from.x, Z(previousStatus)), Entry(from.x, from.y)), color, false))
            }
            entries.add(from)
            entries.add(to)
            dataSets.add(segment(arrayListOf(from, to), color, specialDriving))
        }

        private fun segment(points: ArrayList<Entry>, color: Int, dashed: Boolean): LineDataSet {
            val set = LineDataSet(points, "")
            set.setColor(color)
            set.setLineWidth(2f)
            set.setMode(LineDataSet.Mode.LINEAR)
            set.setDrawCircles(false)
            set.setDrawValues(false)
            if (dashed) set.enableDashedLine(10f, 6f, 0f)
            return set
        }

        // X axis of hours 0..hours since midnight, labelled with the clock hour: M midnight, N
        // noon. On DST days the clock jumps at 2 AM: forward (23 h) or back (25 h).
        private fun setHourAxis(chart: LineChart, hours: Int) {
            val xAxis = chart.getXAxis()
            xAxis.setAxisMinimum(0f)
            xAxis.setAxisMaximum(hours.toFloat())
            xAxis.setGranularity(1f)
            xAxis.setLabelCount(hours + 1)
            xAxis.setDrawGridLines(true)
            xAxis.setValueFormatter(object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    val elapsed = Math.round(value)
                    val clock = (if (elapsed < 2) elapsed else elapsed + (24 - hours)) % 24
                    return when (clock) {
                        0 -> "M"
                        12 -> "N"
                        else -> (clock % 12).toString()
                    }
                }
            })
        }

        // Sets the chart up for a DST day: 23 hours when the clock goes forward (dstEnd false),
        // 25 when it goes back.
        @JvmStatic
        fun x0(chart: LineChart, context: Context, dstEnd: Boolean) {
            setHourAxis(chart, if (dstEnd) 25 else 23)
        }

        /**
         * Shows dataSets on chart: the four rows labelled on the left, each row's total (minutes,
         * as hh:mm) on the right. dstAxisSet tells that x0 has already set the x axis.
         */
        @JvmStatic
        fun k0(
            context: Context,
            dataSets: ArrayList<ILineDataSet>,
            chart: LineChart,
            onDutyMinutes: Int,
            offDutyMinutes: Int,
            sleeperMinutes: Int,
            drivingMinutes: Int,
            dstAxisSet: Boolean
        ) {
            if (!dstAxisSet) {
                setHourAxis(chart, 24)
            }
            chart.getDescription().setEnabled(false)
            chart.getLegend().setEnabled(false)
            chart.setDrawGridBackground(false)
            chart.setDoubleTapToZoomEnabled(false)
            chart.setPinchZoom(false)
            val rows = arrayOf("", "ON", "D", "SB", "OFF", "")
            val totals = arrayOf(0, onDutyMinutes, drivingMinutes, sleeperMinutes, offDutyMinutes, 0)
            for (axis in arrayOf(chart.getAxisLeft(), chart.getAxisRight())) {
                axis.setAxisMinimum(0f)
                axis.setAxisMaximum(5f)
                axis.setLabelCount(6, true)
                axis.setDrawGridLines(true)
            }
            chart.getAxisLeft().setValueFormatter(object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String =
                    rows.getOrElse(Math.round(value)) { "" }
            })
            chart.getAxisRight().setValueFormatter(object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    val row = Math.round(value)
                    return if (row in 1..4) TimeZoneUtils.formatMinutes(totals[row]) else ""
                }
            })
            chart.setData(LineData(ArrayList<ILineDataSet>(dataSets)))
            chart.invalidate()
        }

        // ---- recomputation ----

        private fun isRest(status: Int) = status == 11 || status == 12 || status == 31

        // A log's active duty status events, by start time.
        private fun dutyEvents(log: LogBase): List<Event> =
            log.eventsOrNew.filterIsInstance<Event>()
                .filter { it.statusCode == 1 && Z(it.eventType) != 0f }
                .sortedBy { it.startTime }

        private fun inTransaction(realm: Realm, block: () -> Unit) {
            realm.beginTransaction()
            try {
                block()
                realm.commitTransaction()
            } catch (e: RuntimeException) {
                realm.cancelTransaction()
                throw e
            }
        }

        /**
         * Marks the log's events that cannot stand: one on another day, or one lasting no whole
         * minute before the next. They become inactive (status 2) and their ids go to the
         * "invalid_events" set that the sync sends. The other events get their end time and
         * duration from the next event, or the end of the day; today's last event stays open.
         */
        @JvmStatic
        fun u0(context: Context, realm: Realm, log: LogBase?) {
            // Without a log there is nothing to check.
            if (log == null) return
            val timeZone = log.timeZone
            val day = log.dateString
            val today = TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone) == day
            val events = dutyEvents(log)
            val invalid = HashSet<String>()
            inTransaction(realm) {
                for (j in events.indices) {
                    val event = events[j]
                    if (TimeZoneUtils.formatDate(event.startTime, "E, MMM d", timeZone) != day) {
                        event.setStatusCode(2)
                        invalid.add(event.idEvent.toString())
                        continue
                    }
                    val last = j == events.size - 1 ||
                            TimeZoneUtils.formatDate(events[j + 1].startTime, "E, MMM d", timeZone) != day
                    if (last && today) {
                        event.setEndTime(0L)
                        event.setDuration(0)
                        event.setDurationInSeconds(0L)
                        continue
                    }
                    val end = if (last) TimeZoneUtils.getEndOfDay(log.date, timeZone) else events[j + 1].startTime
                    val minutes = ((end - event.startTime) / 60_000).toInt()
                    if (minutes <= 0) {
                        event.setStatusCode(2)
                        invalid.add(event.idEvent.toString())
                    } else {
                        event.setEndTime(end)
                        event.setDuration(minutes)
                        event.setDurationInSeconds(end / 1000 - event.startTime / 1000)
                    }
                }
            }
            if (invalid.isNotEmpty()) {
                val prefs = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                val stored = HashSet(prefs.getStringSet("invalid_events", emptySet()) ?: emptySet())
                stored.addAll(invalid)
                prefs.edit().putStringSet("invalid_events", stored).apply()
            }
        }

        // The active user's logs (co-driver in the co-driver view), oldest first.
        private fun activeUserLogs(context: Context, realm: Realm): List<LogBase> {
            val prefs = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val coDriver = prefs.getString("co_driver_token", "")!!.isNotEmpty() &&
                    prefs.getString("co_driver_user_id", "")!!.isNotEmpty() &&
                    !prefs.getBoolean("driver_view_perspective", true)
            val userId = if (coDriver) prefs.getString("co_driver_user_id", "") else prefs.getString("driver_user_id", "")
            return realm.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date", Sort.ASCENDING)
        }

        /**
         * Sets the start of the active user's cycle: the end of the latest off-duty stretch long
         * enough for the log's restart (34 h in the US, 36 h or 72 h in Canada, 24 h when chosen),
         * or 0 when there is none.
         */
        @JvmStatic
        fun e(context: Context, realm: Realm) {
            val prefs = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
            val coDriver = prefs.getString("co_driver_token", "")!!.isNotEmpty() &&
                    prefs.getString("co_driver_user_id", "")!!.isNotEmpty() &&
                    !prefs.getBoolean("driver_view_perspective", true)
            var cycleStart = 0L
            var restStart = 0L
            val logs = activeUserLogs(context, realm)
            for (log in logs) {
                val restartMillis = restartHours(log.cycleRule, log.restart) * 3_600_000L
                for (event in dutyEvents(log)) {
                    if (isRest(event.eventType)) {
                        if (restStart == 0L) restStart = event.startTime
                    } else {
                        if (restStart != 0L && event.startTime - restStart >= restartMillis) {
                            cycleStart = event.startTime
                        }
                        restStart = 0L
                    }
                }
            }
            // A rest still going on counts once it is long enough.
            val lastLog = logs.lastOrNull()
            if (restStart != 0L && lastLog != null &&
                System.currentTimeMillis() - restStart >= restartHours(lastLog.cycleRule, lastLog.restart) * 3_600_000L
            ) {
                cycleStart = System.currentTimeMillis()
            }
            prefs.edit().putLong(if (coDriver) "co_driver_start_cycle_time" else "driver_start_cycle_time", cycleStart).apply()
        }

        /**
         * Rebuilds the hours-of-service violations of logs (oldest first), minute by minute over
         * their duty status events: 1 no 30-minute break after 8 h driving, 2 driving limit (R),
         * 3 on-duty window (T), 4 cycle limit (P over O days). A shift ends after M off-duty
         * minutes and the cycle after the restart's off-duty hours. Each violation is stored on
         * the log of the day it starts in.
         */
        @JvmStatic
        fun d(context: Context, realm: Realm, logs: List<LogBase>) {
            class Span(val level: Int, val start: Long, var end: Long)
            val spans = ArrayList<Span>()
            val open = HashMap<Int, Span>()
            var restRun = 0
            var nonDrivingRun = 0
            var shiftDriving = 0
            var sinceBreak = 0
            var windowStart = -1L
            val cycleMinutes = java.util.ArrayDeque<Long>()
            val now = System.currentTimeMillis()

            for ((index, log) in logs.withIndex()) {
                val events = dutyEvents(log)
                for (j in events.indices) {
                    val event = events[j]
                    val end = when {
                        event.endTime > event.startTime -> event.endTime
                        j < events.size - 1 -> events[j + 1].startTime
                        index < logs.size - 1 -> TimeZoneUtils.getEndOfDay(log.date, log.timeZone)
                        else -> now
                    }
                    val status = event.eventType
                    var t = event.startTime
                    while (t < end) {
                        val violations = ArrayList<Int>()
                        if (isRest(status)) {
                            restRun++
                            nonDrivingRun++
                            if (restRun >= M(log.cycleRule, log.cargoType)) {
                                shiftDriving = 0
                                windowStart = -1L
                            }
                            if (restRun >= restartHours(log.cycleRule, log.restart) * 60) cycleMinutes.clear()
                        } else {
                            restRun = 0
                            if (windowStart < 0) windowStart = t
                            cycleMinutes.addLast(t)
                            if (status == 13) {
                                nonDrivingRun = 0
                                shiftDriving++
                                sinceBreak++
                                if (shiftDriving > R(log.cycleRule, log.cargoType) * 60) violations.add(2)
                                if (t - windowStart > T(log.cycleRule, log.cargoType) * 3_600_000L) violations.add(3)
                                if (breakRequired(log.cycleRule, log.cargoType, log.restBreak) && sinceBreak > 480) violations.add(1)
                            } else {
                                nonDrivingRun++
                            }
                        }
                        if (nonDrivingRun >= 30) sinceBreak = 0
                        val cycleFrom = t - O(log.cycleRule) * 86_400_000L
                        while (cycleMinutes.isNotEmpty() && cycleMinutes.peekFirst() <= cycleFrom) cycleMinutes.pollFirst()
                        if (status == 13 && cycleMinutes.size > P(log.cycleRule) * 60) violations.add(4)
                        for (level in 1..4) {
                            val span = open[level]
                            if (level in violations) {
                                if (span != null && span.end == t) span.end = t + 60_000 else {
                                    val added = Span(level, t, t + 60_000)
                                    spans.add(added)
                                    open[level] = added
                                }
                            }
                        }
                        t += 60_000
                    }
                }
            }

            inTransaction(realm) {
                for (log in logs) {
                    val list = log.hosViolationListOrNew
                    list.deleteAllFromRealm()
                    val dayStart = TimeZoneUtils.getStartOfDay(log.date, log.timeZone)
                    val dayEnd = TimeZoneUtils.getEndOfDay(log.date, log.timeZone)
                    for (span in spans) {
                        if (span.start in dayStart..dayEnd) {
                            val violation = realm.createObject(RecordBase::class.java)
                            violation.setStartTime(span.start)
                            violation.setEndTime(span.end)
                            violation.setLevel(span.level)
                            list.add(violation)
                        }
                    }
                }
            }
        }
    }
}
