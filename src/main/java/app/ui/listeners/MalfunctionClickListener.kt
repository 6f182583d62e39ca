/*
 * Handles a button click on the malfunctions screen in one of two modes fixed by action. Action 0
 * opens the system issue dialog only when the adapter's selection list has items, and otherwise
 * shows a red snackbar pinned to the top asking for a selection. Any other action checks all items
 * and opens the dialog with true.
 */
package app.ui.listeners

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat.getColor
import com.androidadvance.topsnackbar.TSnackbar as SnackbarHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.MalfunctionsActivity

class MalfunctionClickListener(val activity: MalfunctionsActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Action 0 continues with the current selection; any other action selects all items first.
        when (action) {
            0 -> {
                // The !! means a null adapter throws here for action 0, while the other branch
                // tolerates null.
                if(activity.adapter!!.selectionList.isNotEmpty()) {
                    activity.showSystemIssueDialog(false)
                } else {
                    var snackbar = SnackbarHelper.make(activity.binding.layoutMain, activity.getString(R.string.select_system_issue), 0)
                    // The cast assumes the snackbar view sits in a CoordinatorLayout; TOP with
                    // FILL_HORIZONTAL moves it to the top at full width.
                    snackbar.view.setLayoutParams(
                        (snackbar.view.getLayoutParams() as CoordinatorLayout.LayoutParams).apply {
                            gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                        }
                    )
                    snackbar.view.setBackgroundColor(getColor(activity, R.color.alertfailed))
                    // The built-in text view is looked up so its text can be made white against
                    // the alert background.
                    val mainTextView = snackbar.view.findViewById(R.id.snackbar_text) as TextView
                    mainTextView.setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }

            else -> {
                // If the adapter is null, checkAll is skipped but the dialog still opens.
                activity.adapter?.checkAll()
                activity.showSystemIssueDialog(true)
            }
        }
    }
}
