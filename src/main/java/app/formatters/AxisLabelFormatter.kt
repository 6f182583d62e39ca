package app.formatters

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Labels of a day chart's axes. Kind 0 is the x axis, hours since midnight shown as the clock hour
 * (M midnight, N noon); kind 1 the left axis, the duty rows 1 ON, 2 D, 3 SB and 4 OFF.
 */
class AxisLabelFormatter(private val kind: Int) : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        val index = Math.round(value)
        return if (kind == 0) {
            when (index % 24) {
                0 -> "M"
                12 -> "N"
                else -> (index % 12).toString()
            }
        } else {
            when (index) {
                1 -> "ON"
                2 -> "D"
                3 -> "SB"
                4 -> "OFF"
                else -> ""
            }
        }
    }
}
