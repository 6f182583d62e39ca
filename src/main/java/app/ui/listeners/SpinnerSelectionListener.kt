/*
 * Routes spinner selection events to one of several screens, with an integer kind fixed at
 * construction and an untyped target cast to the class that kind expects. Kind 0 writes the chosen
 * US state into a fuel-cost activity and swaps the spinner for a text view. Kinds 1 and 2 turn the
 * selected string into a cycleRule on a log-settings activity or fragment and then ask it to
 * update. Kind 3 records the chosen vehicle on a defects fragment and its hosting activity. If
 * kind and target do not match, the first cast throws ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.AddOrEditFuelCostsActivity
import com.braneto.gooddealgps.ui.activities.LogsSettingsActivity
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import app.belrovan.CreateAccountLogSettingsFragment
import app.belrovan.DefectsFragment
import androidx.appcompat.widget.ListPopupWindow
import app.event.Vehicle

class SpinnerSelectionListener(
    private val kind: Int,
    private val target: Any,
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(view: AdapterView<*>?, view1: View?, position: Int, id: Long) {
        when (kind) {
            0 -> {
                val activity = target as AddOrEditFuelCostsActivity

                // take state from list
                val state = activity.resources.getStringArray(R.array.usa_states)

                // The state is read through the spinner's own selectedItemPosition, not the
                // callback's position argument; selecting the third entry, for example, stores
                // state[2] from R.array.usa_states.
                activity.state = state[(activity.binding.spinner as Spinner).selectedItemPosition]

                // show TextView instead of Spinner
                (activity.binding.stateText as TextView).text = activity.state
                (activity.binding.stateText as TextView).setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorBlack))
                (activity.binding.spinner as Spinner).visibility = View.GONE
                (activity.binding.stateText as TextView).visibility = View.VISIBLE
            }
            1 -> {
                if (view != null) {
                    // A null view skips the update; selectedItem is cast to String, so the adapter
                    // must hold strings or this throws.
                    val selected = view.selectedItem as String
                    val activity = target as LogsSettingsActivity
                    // The value c_2.b0 returns for this activity and the selected string replaces
                    // cycleRule, and refreshLogViews runs only after that assignment.
                    activity.cycleRule = com.bumptech.glide.c_2.b0(activity, selected)

                    activity.refreshLogViews()
                }
            }
            2 -> {
                if (view != null) {
                    val fragment = target as CreateAccountLogSettingsFragment

                    // This works like kind 1 but on a fragment, whose host activity must be an
                    // AppCompatActivity; updateFormVisibility runs after the new cycleRule is
                    // stored.
                    fragment.cycleRule = com.bumptech.glide.c_2.b0(
                        (fragment.activity as AppCompatActivity), view.selectedItem as String
                    )

                    fragment.updateFormVisibility()
                }
            }
            3 -> {
                val fragment = target as DefectsFragment

                // position indexes fragment.vehicles directly, so spinner entries must follow that
                // list's order; an empty list or an out-of-range position leaves selectedVehicleId
                // unchanged.
                if (!fragment.vehicles.isEmpty()) {
                    if (position < fragment.vehicles.size) {
                        val vehicle: Vehicle = (fragment.vehicles[position]) as Vehicle

                        fragment.selectedVehicleId = vehicle.id

                        // When a listener is set it is cast to NewOrEditDVIRActivity and gets the
                        // same vehicle id, so the fragment and activity hold matching values.
                        val listener = fragment.listener
                        if (listener != null)
                            (listener as NewOrEditDVIRActivity).vehicleId = fragment.selectedVehicleId
                    }
                }
            }
            4 -> {
                if (position != -1) {
                    // package-private ListPopupWindow.mDropDownList and DropDownListView.setListSelectionHidden prevent compiling
                    /*
                    (target as ListPopupWindow).mDropDownList?.setListSelectionHidden(false)
                    */
                }
            }
            else -> {
                // package-private SearchView.onItemSelected prevents compiling
                /*
                (target as SearchView).onItemSelected(position)
                */
            }
        }
    }

    /**
     * Only kind 0 reacts to a cleared selection: it hides the spinner and shows the text without
     * touching activity.state, so the earlier state stays.
     */
    override fun onNothingSelected(view: AdapterView<*>?) {
        when (kind) {
            0 -> {
                val activity = target as AddOrEditFuelCostsActivity
                //show text view instead of spinner
                (activity.binding.spinner as Spinner).visibility = View.GONE
                (activity.binding.stateText as TextView).visibility = View.VISIBLE
            }
        }
    }

    private fun clearSelectionFirst(view: AdapterView<*>?) {
    }

    private fun clearSelectionSecond(view: AdapterView<*>?) {
    }

    private fun clearSelectionThird(view: AdapterView<*>?) {
    }

    private fun clearSelectionFourth(view: AdapterView<*>?) {
    }
}
