/*
 * Click handler for the data diagnostic screen, with mode choosing the button it serves. Mode 0
 * opens the system-issue dialog with false only when the adapter's selectionList has at least one
 * entry; otherwise it shows a top-anchored snackbar with white text asking for a selection. Any
 * other mode calls the adapter's checkAll when an adapter is set, then opens the dialog with true.
 */
package app.ui.listeners

import androidx.core.content.ContextCompat
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.androidadvance.topsnackbar.TSnackbar.SnackbarLayout
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.DataDiagnosticActivity
import com.androidadvance.topsnackbar.TSnackbar

class DataDiagnosticClickListener(private val activity: DataDiagnosticActivity, private val mode: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {


        when (mode) {
            0 -> {

                if (activity.adapter!!.selectionList.size > 0) {
                    activity.showSystemIssueDialog(false)
                } else {

                    val snackBar =
                        TSnackbar.make(
                            activity.binding.layoutMain,
                            activity.getString(R.string.select_system_issue),
                            0
                        )
                    val layout: SnackbarLayout = snackBar.view
                    // The cast requires the snackbar view's layout params to be CoordinatorLayout
                    // params, or it throws ClassCastException. Reassigning layoutParams below is
                    // what applies the TOP or FILL_HORIZONTAL gravity.
                    val snackBarLayout = layout.layoutParams as CoordinatorLayout.LayoutParams
                    snackBarLayout.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    layout.layoutParams = snackBarLayout
                    // The background comes from the colorTitleBarContent resource and the message
                    // text is set to white.
                    layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTitleBarContent))
                    layout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                        .setTextColor(Color.WHITE)
                    snackBar.show()


                }
            }

            else -> {
                activity.adapter?.run {
                    checkAll()
                }
                activity.showSystemIssueDialog(true)
            }
        }

    }
}
