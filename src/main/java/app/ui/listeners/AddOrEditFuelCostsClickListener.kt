/*
 * Handles taps on two fields of the fuel-cost screen. The date path shows a picker whose arguments
 * carry the activity's dateTimeMillis, reusing one the fragment manager already holds under the
 * same tag. The other path hides the state text, makes the spinner visible and opens its dropdown
 * at once, so a single tap reveals the choices.
 */
package app.ui.listeners

import android.os.Bundle
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import app.dialogs.DatePickerDialogFragment
import com.braneto.gooddealgps.ui.activities.AddOrEditFuelCostsActivity

// selector 0 opens the date picker, any other value opens the spinner
class AddOrEditFuelCostsClickListener(
    private val activity: AddOrEditFuelCostsActivity,
    private val selector: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (selector) {
            0 -> {
                // An existing picker found under the tag is reused as is; arguments are built only
                // for a new one.
                var fragment =
                    activity.supportFragmentManager.findFragmentByTag("tag") as? DatePickerDialogFragment

                if (fragment == null) {
                    val dateTime = activity.dateTimeMillis
                    fragment = DatePickerDialogFragment()
                    val args = Bundle()
                    args.putBoolean(
                        "com.braneto.gooddeal.gps.FROM_ACTIVITY", true
                    )
                    args.putLong(
                        "com.braneto.gooddeal.gps.TIME", dateTime
                    )
                    args.putBoolean(
                        "com.braneto.gooddeal.gps.DATES_IN_FUTURE",
                        true
                    )
                    fragment.arguments = args
                }
                // The isAdded check keeps the same dialog from being shown twice, for example on a
                // quick double tap.
                if (!fragment.isAdded) fragment.show(
                    activity.supportFragmentManager,
                    "tag"
                )
            }

            else -> {
                (activity.binding.stateText as TextView).visibility = View.GONE
                (activity.binding.spinner as Spinner).visibility = View.VISIBLE
                (activity.binding.spinner as Spinner).performClick()
            }
        }
    }
}
