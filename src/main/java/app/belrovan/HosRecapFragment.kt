package app.belrovan

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dialogs2.TimeZoneUtils
import android.widget.TextView
import app.dialogs.ClickHandler
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.logs.EventLogUtils
import com.bumptech.glide.c_2
import io.realm.Realm
import io.realm.Sort
import java.util.Calendar
import java.util.Date
import model.HosListItem

/**
 * HOS recap: driving, shift and cycle time left, and while resting (off duty, sleeper berth or
 * personal conveyance) the break, shift-reset and restart timers counting down. HosTickScheduler
 * runs HosTickTask every minute (full refresh) and every second (countdown).
 */
class HosRecapFragment : Fragment() {

    lateinit var appCompatActivity: AppCompatActivity
    var binding: FragmentHosRecapBinding? = null
    var mainHandler: Handler? = null
    var secondHandler: Handler? = null
    var minuteTask: Runnable? = null
    var secondTask: Runnable? = null
    var skipNextTick = false
    var dutyStatus = 0

    // Hours of driving allowed before a break is due (0 when the rule needs none).
    var allowedBreakHours = 0
    var allowedBreakSeconds = 0L

    // Driving minutes left before the break is due.
    var timeTillBreak = 0
    var timeTillBreakInSeconds = 0L

    // Minutes of the 30-minute break still to take.
    var timeTillBreakTimerToReset = 0
    var timeTillBreakTimerToResetInSeconds = 0L

    // Minutes of rest still needed to reset the shift.
    var cycleTimeLeft = 0
    var cycleTimeLeftInSeconds = 0L

    // Minutes of rest still needed for a cycle restart of restartType (c_2.restartHours:
    // 1 34 h, 2 24 h, 3 36 h, 4 72 h; by default 36 h or 72 h under
    // Canadian rules); it starts at the restart length plus one minute.
    var restartMode = false
    var restartType = 0
    var restartTimeLeft = 0
    var restartTimeLeftInSeconds = 0L
    var showBreakTimer = false
    var showCycleTimer = false
    var showRestartTimer = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appCompatActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHosRecapBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        onTimerTick()
        // The minute task runs at once; skipNextTick keeps it from refreshing again right away.
        skipNextTick = true
        mainHandler = Handler(Looper.getMainLooper())
        secondHandler = Handler(Looper.getMainLooper())
        minuteTask = HosTickScheduler(this, 0)
        secondTask = HosTickScheduler(this, 1)
        mainHandler!!.post(minuteTask!!)
        secondHandler!!.postDelayed(secondTask!!, 1000L)
    }

    override fun onPause() {
        super.onPause()
        minuteTask?.let { mainHandler?.removeCallbacks(it) }
        secondTask?.let { secondHandler?.removeCallbacks(it) }
        mainHandler = null
        secondHandler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Recomputes every time and shows the timer rows that apply. */
    fun onTimerTick() {
        val binding = binding ?: return
        val times = HosRecapTimes(appCompatActivity)
        dutyStatus = times.statusCode
        binding.driveText.text = TimeZoneUtils.formatMinutes(times.drivingLeft)
        binding.shiftText.text = TimeZoneUtils.formatMinutes(times.shiftLeft)
        binding.cycleText.text = TimeZoneUtils.formatMinutes(times.cycleLeft)

        allowedBreakHours = times.breakHours
        allowedBreakSeconds = allowedBreakHours * 3600L
        timeTillBreak = times.tillBreak
        timeTillBreakInSeconds = timeTillBreak * 60L
        timeTillBreakTimerToReset = times.breakLeft
        timeTillBreakTimerToResetInSeconds = timeTillBreakTimerToReset * 60L
        cycleTimeLeft = times.shiftResetLeft
        cycleTimeLeftInSeconds = cycleTimeLeft * 60L
        restartMode = times.resting
        restartType = times.restartType
        restartTimeLeft = times.restartLeft
        restartTimeLeftInSeconds = restartTimeLeft * 60L

        showBreakTimer = timeTillBreakTimerToReset > 0 && timeTillBreak != allowedBreakHours * 60
        showCycleTimer = cycleTimeLeft > 0
        showRestartTimer = restartTimeLeft > 0 && restartTimeLeft != times.restartLength
        showRow(binding.breakTimerRow, binding.breakTimerDivider, showBreakTimer)
        showRow(binding.cycleTimerRow, binding.cycleTimerDivider, showCycleTimer)
        showRow(binding.restartTimerRow, binding.restartTimerDivider, showRestartTimer)
        binding.breakTimerText.text = TimeZoneUtils.formatSeconds(timeTillBreakTimerToResetInSeconds)
        binding.cycleTimerText.text = TimeZoneUtils.formatSeconds(cycleTimeLeftInSeconds)
        binding.restartTimerText.text = TimeZoneUtils.formatSeconds(restartTimeLeftInSeconds)
        // One row per day of the cycle; a tap opens that day's hours summary.
        binding.daysContainer.removeAllViews()
        for (day in times.days) binding.daysContainer.addView(dayRow(appCompatActivity, day, ClickHandler(this, 2, day)))
    }

    private fun showRow(row: View, divider: View, show: Boolean) {
        row.visibility = if (show) View.VISIBLE else View.GONE
        divider.visibility = if (show) View.VISIBLE else View.GONE
    }
}

/**
 * The HOS times of the driver shown (the co-driver when a co-driver is logged in and the driver
 * view perspective is off), in minutes: remaining times from EventLogUtils.computeRemainingTime
 * and, while resting, what is left of the break, the shift reset and the restart. Shared by
 * HosRecapFragment and HosRecapDialog.
 */
internal class HosRecapTimes(context: Context) {
    val statusCode: Int
    val drivingLeft: Int
    val shiftLeft: Int
    val cycleLeft: Int
    val tillBreak: Int
    val breakHours: Int
    val resting: Boolean
    val breakLeft: Int
    val shiftResetLeft: Int
    val restartType: Int
    val restartLength: Int
    val restartLeft: Int
    val specialDriving: Boolean

    // The days of the cycle, newest first, in HosListItem's order (see HosListItem).
    val days = ArrayList<HosListItem>()

    init {
        val prefs = DriverSettingsStore(context)
        val coDriver = prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective
        val userId = if (coDriver) prefs.coDriverUserId else prefs.driverUserId
        val cycleRule = if (coDriver) prefs.coDriverLogCycleRule else prefs.driverLogCycleRule
        val cargoType = if (coDriver) prefs.coDriverLogCargoType else prefs.driverLogCargoType
        val restBreak = if (coDriver) prefs.coDriverLogRestBreak else prefs.driverLogRestBreak
        statusCode = if (coDriver) prefs.coDriverEventType else prefs.driverEventType
        restartType = if (coDriver) prefs.coDriverLogRestart else prefs.driverLogRestart
        specialDriving = (if (coDriver) prefs.coDriverSpecialDrivingCategory else prefs.driverSpecialDrivingCategory) != 0
        // US and Alaska property carriers owe a 30-minute break after 8 hours of driving unless
        // the rest break is turned off (2).
        breakHours = if ((cycleRule == 1 || cycleRule == 2 || cycleRule == 8 || cycleRule == 9) && cargoType != 2 && restBreak != 2) 8 else 0
        restartLength = c_2.restartHours(cycleRule, restartType) * 60 + 1

        val realm = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(context)
            Realm.getDefaultInstance()
        }
        try {
            // The logs of the cycle, as EventLogUtils.resetCounters reads them.
            val calendar = Calendar.getInstance()
            calendar.time = Date(if (coDriver) prefs.coDriverStartCycleTime else prefs.driverStartCycleTime)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            val logs = realm.where(LogBase::class.java).equalTo("userId", userId)
                .greaterThan("date", calendar.time).findAll().sort("date", Sort.DESCENDING)
            if (logs.size > 0) {
                EventLogUtils.computeRemainingTime(context, realm, logs, userId)
                tillBreak = EventLogUtils.alertTimerA
                // Time left: a limit already passed shows 00:00.
                cycleLeft = EventLogUtils.alertTimerB.coerceAtLeast(0)
                shiftLeft = EventLogUtils.alertTimerC.coerceAtLeast(0)
                drivingLeft = EventLogUtils.alertTimerD.coerceAtLeast(0)
                for (log in logs) days.add(hosDay(realm, log))
            } else {
                tillBreak = breakHours * 60
                cycleLeft = c_2.P(cycleRule) * 60
                shiftLeft = c_2.T(cycleRule, cargoType) * 60
                drivingLeft = c_2.R(cycleRule, cargoType) * 60
            }

            // Rest taken so far: from the start of the run of rest events that ends now.
            resting = statusCode == 11 || statusCode == 12 || statusCode == 31
            var restStart = 0L
            if (resting) {
                val events = realm.where(Event::class.java).equalTo("userId", userId).findAll().sort("startTime", Sort.DESCENDING)
                for (event in events) {
                    if (event.statusCode != 1) continue
                    val type = event.eventType
                    if (type == 11 || type == 12 || type == 31) {
                        restStart = event.startTime
                    } else if (type == 13 || type == 14 || type == 32) {
                        break
                    }
                }
            }
            val restMinutes = if (restStart == 0L) 0 else ((System.currentTimeMillis() - restStart) / 60000L).toInt()
            breakLeft = if (resting && breakHours > 0) (30 - restMinutes).coerceAtLeast(0) else 0
            shiftResetLeft = if (resting) (c_2.M(cycleRule, cargoType) - restMinutes).coerceAtLeast(0) else 0
            restartLeft = if (resting) (restartLength - restMinutes).coerceAtLeast(0) else 0
        } finally {
            realm.close()
        }
    }
}

/**
 * A day's minutes per duty status (ON and yard move, D, OFF and PC, SB) up to now, as LogsFragment totals them:
 * the active events of the log's list, each once (Realm also holds the replaced originals and copies of a log's events).
 */
internal fun hosDay(realm: Realm, log: LogBase): HosListItem {
    val totals = IntArray(4)
    val now = System.currentTimeMillis()
    fun add(status: Int, start: Long, end: Long) {
        val row = when (status) { 14, 32 -> 0; 13 -> 1; 11, 31 -> 2; 12 -> 3; else -> return }
        totals[row] += ((minOf(end, now) - start) / 60000L).toInt()
    }
    val events = log.getEventsOrNew().filter { it.statusCode == 1 }
    for (event in events) add(event.eventType, event.startTime, if (event.endTime == 0L) now else event.endTime)
    // The status carried in from the day before (lastIdEvent) runs from the day's start to its first status, as the log's chart draws it.
    val carried = realm.where(Event::class.java).equalTo("idEvent", log.lastIdEvent).findFirst()
    if (log.lastIdEvent != 0L && carried != null) {
        val first = events.filter { EventLogUtils.isDrivingEventCode(it.eventType) }.minOfOrNull { it.startTime }
        add(carried.eventType, TimeZoneUtils.getStartOfDay(log.date, log.timeZoneOrCentral), first ?: TimeZoneUtils.getEndOfDay(log.date, log.timeZoneOrCentral))
    }
    val f = TimeZoneUtils::formatMinutes
    return HosListItem(log.dateString, f(totals[0] + totals[1]), f(totals[0]), f(totals[1]), f(totals[2] + totals[3]), f(totals[2]), f(totals[3]),
        log.resetCycleTime != 0L, c_2.restartHours(log.cycleRule, log.restart), TimeZoneUtils.formatDate(log.resetCycleTime, "HH:mm", log.timeZoneOrCentral),
        if (log.useAdverseDrivingException) 1 else 0)
}

/** A plain row with the day's date. */
internal fun dayRow(context: Context, day: HosListItem, listener: View.OnClickListener): TextView {
    val row = TextView(context)
    row.text = day.currentStatusCode
    row.textSize = 16f
    row.setPadding(36, 30, 36, 30)
    row.setOnClickListener(listener)
    return row
}
