package app.ui.listeners

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.braneto.gooddealgps.ui.activities.VehicleDefectsActivity
import kotlin.math.min
import l0.m_2

/**
 * target must match action: a VehicleDefectsActivity for 0 and an m_2 for any other value, or the
 * cast throws.
 */
class RecyclerScrollListener(private val action: Int, private val target: Any?) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (action) {
            0 -> {
                val activity = target as VehicleDefectsActivity
                val currentFocus = activity.currentFocus
                // An EditText that holds focus keeps it; anything else hands focus to the list so
                // the keyboard has no field to serve.
                if (currentFocus == null || currentFocus !is EditText) {
                    recyclerView.requestFocus()
                }
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(recyclerView.windowToken, 0)
                // Keeps the keyboard from reopening when the window regains focus after the
                // scroll.
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            }
            else -> {
                val offset = recyclerView.computeHorizontalScrollOffset()
                val offsetY = recyclerView.computeVerticalScrollOffset()
                val indicator = target as m_2
                val extent = indicator.s.computeVerticalScrollRange()
                val range = indicator.r
                // True only when the scroll range exceeds range and range is at least indicator.a;
                // the same test on width sets u below.
                indicator.t = extent - range > 0 && range >= indicator.a
                val extentX = indicator.s.computeHorizontalScrollRange()
                val rangeX = indicator.q
                indicator.u = extentX - rangeX > 0 && rangeX >= indicator.a
                val shouldDraw = indicator.t || indicator.u
                if (shouldDraw) {
                    if (indicator.t) {
                        val position = range.toFloat()
                        // Runs only when t holds, so extent > range. E.g. range 500, extent 2000,
                        // offsetY 300: l = 500 * (250 + 300) / 2000 = 137 after truncation, k =
                        // min(500, 250000 / 2000) = 125.
                        indicator.l = (range * (position / 2.0f + offsetY) / extent).toInt()
                        indicator.k = min(range, range * range / extent)
                    }
                    if (indicator.u) {
                        val position = rangeX.toFloat()
                        indicator.o = (rangeX * (position / 2.0f + offset) / extentX).toInt()
                        indicator.n = min(rangeX, rangeX * rangeX / extentX)
                    }
                    // g(1) is called only while v is 0 or 1; other v values are left as they are.
                    when (indicator.v) {
                        0, 1 -> indicator.g(1)
                        else -> { }
                    }
                } else {
                    // With nothing to draw, g(0) runs only when v is not already 0.
                    if (indicator.v != 0) {
                        indicator.g(0)
                    }
                }
            }
        }
    }
}
