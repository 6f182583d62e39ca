package app.ui.listeners

import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.braneto.gooddealgps.ui.activities.VehicleDefectsActivity

/**
 * Action 0 expects a VehicleDefectsActivity target, or the cast throws; other actions do nothing.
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
                // RecyclerView's own fast-scroller handling (library role; no caller in the app
                // passes another action): the FastScroller class and its thumb fields are not
                // public, and RecyclerView updates its own fast scroller while scrolling.
            }
        }
    }
}
