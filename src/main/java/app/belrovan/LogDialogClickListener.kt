/*
 * On click, shows a dialog in LogDetailsFragment's activity: mode 0 shows AppUpdateDialogFragment,
 * any other mode TextInfoDialogFragment, both under the "LogDetails" tag.
 */
package app.belrovan

import android.view.View
import app.dialogs.AppUpdateDialogFragment
import app.dialogs.TextInfoDialogFragment

class LogDialogClickListener(val fragment: LogDetailsFragment, val mode: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                AppUpdateDialogFragment().show(fragment.appCompatActivity.supportFragmentManager, "LogDetails")
            }
            else -> {
                TextInfoDialogFragment().show(fragment.appCompatActivity.supportFragmentManager, "LogDetails")
            }
        }
    }
}
