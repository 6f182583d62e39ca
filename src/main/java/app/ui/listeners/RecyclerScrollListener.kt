@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.listeners

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.braneto.gooddealgps.ui.activities.VehicleDefectsActivity
import kotlin.math.min
import androidx.recyclerview.widget.FastScroller as m_2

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
                // private FastScroller.mRecyclerView, mRecyclerViewHeight/Width, mScrollbarMinimumRange, mNeedVertical/HorizontalScrollbar, mState and package-private thumb fields and setState prevent compiling
                /*
                val extent = indicator.mRecyclerView.computeVerticalScrollRange()
                val range = indicator.mRecyclerViewHeight
                // True only when the scroll range exceeds range and range is at least indicator.mScrollbarMinimumRange;
                // the same test on width sets mNeedHorizontalScrollbar below.
                indicator.mNeedVerticalScrollbar = extent - range > 0 && range >= indicator.mScrollbarMinimumRange
                val extentX = indicator.mRecyclerView.computeHorizontalScrollRange()
                val rangeX = indicator.mRecyclerViewWidth
                indicator.mNeedHorizontalScrollbar = extentX - rangeX > 0 && rangeX >= indicator.mScrollbarMinimumRange
                val shouldDraw = indicator.mNeedVerticalScrollbar || indicator.mNeedHorizontalScrollbar
                if (shouldDraw) {
                    if (indicator.mNeedVerticalScrollbar) {
                        val position = range.toFloat()
                        // Runs only when mNeedVerticalScrollbar holds, so extent > range. E.g. range 500, extent 2000,
                        // offsetY 300: l = 500 * (250 + 300) / 2000 = 137 after truncation, k =
                        // min(500, 250000 / 2000) = 125.
                        indicator.mVerticalThumbCenterY = (range * (position / 2.0f + offsetY) / extent).toInt()
                        indicator.mVerticalThumbHeight = min(range, range * range / extent)
                    }
                    if (indicator.mNeedHorizontalScrollbar) {
                        val position = rangeX.toFloat()
                        indicator.mHorizontalThumbCenterX = (rangeX * (position / 2.0f + offset) / extentX).toInt()
                        indicator.mHorizontalThumbWidth = min(rangeX, rangeX * rangeX / extentX)
                    }
                    // setState(1) is called only while mState is 0 or 1; other mState values are left as they are.
                    when (indicator.mState) {
                        0, 1 -> indicator.setState(1)
                        else -> { }
                    }
                } else {
                    // With nothing to draw, setState(0) runs only when mState is not already 0.
                    if (indicator.mState != 0) {
                        indicator.setState(0)
                    }
                }
                */
            }
        }
    }
}
