package formatter

import app.dialogs2.TimeZoneUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Right axis of a day chart: each duty row shows its total time (seconds). The rows are 1 on duty,
 * 2 driving, 3 sleeper and 4 off duty, as c_2 draws them; the totals come in the order the day
 * charts pass them (on duty, off duty, sleeper, driving). dstDay snaps the totals the way a DST
 * day's line does (TimeZoneUtils.formatSecondsOfDay).
 */
class DutyTotalsFormatter(
    onDutySeconds: Number,
    offDutySeconds: Number,
    sleeperSeconds: Number,
    drivingSeconds: Number,
    private val dstDay: Boolean
) : ValueFormatter() {
    private val totals = longArrayOf(0L, onDutySeconds.toLong(), drivingSeconds.toLong(), sleeperSeconds.toLong(), offDutySeconds.toLong())

    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val row = Math.round(value)
        return if (row in 1..4) TimeZoneUtils.formatSecondsOfDay(totals[row], dstDay) else ""
    }
}
