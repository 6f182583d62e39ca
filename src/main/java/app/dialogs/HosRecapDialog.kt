package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.belrovan.HosRecapTimes
import app.belrovan.dayRow
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.R

/**
 * The HOS recap as a dialog over the driving screen: driving, shift and cycle time left, and while
 * resting the break, shift-reset (drive) and restart (cycle) timers. TimerScheduler runs TimerTick
 * every minute (full refresh) and every second (countdown).
 */
class HosRecapDialog : DialogFragment() {

    lateinit var appCompatActivity: AppCompatActivity
    var viewHolder: DialogHosRecapBinding? = null
    var mainHandler: Handler? = null
    var gaugeHandler: Handler? = null
    var minuteTask: Runnable? = null
    var secondTask: Runnable? = null

    // The first tick after the dialog opens only clears this flag; the views are already filled.
    var isFirstLoad = true
    var currentStatusCode = 0

    // Minutes of the 30-minute break still to take.
    var breakTimerMinutes = 0
    var breakTimerSeconds = 0L

    // Minutes of rest still needed to reset the shift, and so the driving limit.
    var driveLimitMinutes = 0
    var driveLimitSeconds = 0L

    // Minutes of rest still needed for a cycle restart of cycleType (1 34 h, 2 24 h, 3 36 h,
    // 4 72 h).
    var cycleLimitMinutes = 0
    var cycleLimitSeconds = 0L
    var cycleType = 0
    var timeTillBreak = 0
    var allowedBreakHours = 0
    var hasSpecialDrivingExemption = false
    var breakWarningShown = false
    var driveWarningShown = false
    var violationPending = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appCompatActivity = context as AppCompatActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewHolder = DialogHosRecapBinding.inflate(appCompatActivity.layoutInflater, null, false)
        tickTimers()
        return AlertDialog.Builder(appCompatActivity)
            .setTitle(R.string.hos_recap)
            .setView(viewHolder!!.root)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    override fun onStart() {
        super.onStart()
        isFirstLoad = true
        mainHandler = Handler(Looper.getMainLooper())
        gaugeHandler = Handler(Looper.getMainLooper())
        minuteTask = TimerScheduler(this, 0)
        secondTask = TimerScheduler(this, 1)
        mainHandler!!.post(minuteTask!!)
        gaugeHandler!!.postDelayed(secondTask!!, 1000L)
    }

    override fun onStop() {
        super.onStop()
        minuteTask?.let { mainHandler?.removeCallbacks(it) }
        secondTask?.let { gaugeHandler?.removeCallbacks(it) }
        mainHandler = null
        gaugeHandler = null
    }

    /** Recomputes every time and shows the timer rows that apply. */
    fun tickTimers() {
        val holder = viewHolder ?: return
        val times = HosRecapTimes(appCompatActivity)
        currentStatusCode = times.statusCode
        holder.driveText.text = TimeZoneUtils.formatMinutes(times.drivingLeft)
        holder.shiftText.text = TimeZoneUtils.formatMinutes(times.shiftLeft)
        holder.cycleText.text = TimeZoneUtils.formatMinutes(times.cycleLeft)

        timeTillBreak = times.tillBreak
        allowedBreakHours = times.breakHours
        breakTimerMinutes = times.breakLeft
        breakTimerSeconds = breakTimerMinutes * 60L
        driveLimitMinutes = times.shiftResetLeft
        driveLimitSeconds = driveLimitMinutes * 60L
        cycleType = times.restartType
        cycleLimitMinutes = times.restartLeft
        cycleLimitSeconds = cycleLimitMinutes * 60L
        hasSpecialDrivingExemption = times.specialDriving

        breakWarningShown = breakTimerMinutes > 0 && timeTillBreak != allowedBreakHours * 60
        driveWarningShown = driveLimitMinutes > 0
        violationPending = cycleLimitMinutes > 0 && cycleLimitMinutes != times.restartLength
        showRow(holder.breakTimerLayout, holder.breakTimerDivider, breakWarningShown)
        showRow(holder.driveTimerLayout, holder.driveTimerDivider, driveWarningShown)
        showRow(holder.cycleTimerLayout, holder.cycleTimerDivider, violationPending)
        holder.breakTimerText.text = TimeZoneUtils.formatSeconds(breakTimerSeconds)
        holder.driveTimerText.text = TimeZoneUtils.formatSeconds(driveLimitSeconds)
        holder.cycleTimerText.text = TimeZoneUtils.formatSeconds(cycleLimitSeconds)
        // One row per day of the cycle; a tap opens that day's hours summary.
        holder.daysContainer.removeAllViews()
        for (day in times.days) holder.daysContainer.addView(dayRow(appCompatActivity, day, ClickHandler(this, 0, day)))
    }

    private fun showRow(row: View, divider: View, show: Boolean) {
        row.visibility = if (show) View.VISIBLE else View.GONE
        divider.visibility = if (show) View.VISIBLE else View.GONE
    }
}
