/*
 * Sends a click to one of three highlight methods on the reclassify-duty-status activity, chosen
 * by the action code given at construction: 0 picks the first, 1 the second, and any other value
 * the third.
 */
package app.ui.listeners

import android.view.View
import com.braneto.gooddealgps.ui.activities.ReclassifyDutyStatusActivity

class ReclassifyDutyStatusClickListener(
    private val activity: ReclassifyDutyStatusActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(activity) {
            // Unknown codes are not ignored; they highlight the third status.
            when (action) {
                0 -> {
                    highlightFirstStatus()
                }
                1 -> {
                    highlightSecondStatus()
                }
                else -> {
                    highlightThirdStatus()
                }
            }
        }
    }
}
