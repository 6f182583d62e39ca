/*
 * Adapts a list for an ArrayAdapter whose row layout is chosen by kind at construction. In
 * dropdown mode, getView and getDropDownView both inflate the platform spinner item and fill it
 * from a Vehicle. The closed spinner shows a placeholder string for the id-0 entry, while the open
 * list leaves that entry blank. In fuel mode, getView fills a custom row from a TripSample and
 * sends row clicks to ClickHandler. Both paths reuse convertView through a holder stored in the
 * view's tag.
 */
package app.solretix

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import app.dialogs.ClickHandler
import model.TripSample
import app.dialogs2.TimeZoneUtils
import app.event.Vehicle

// Lists fuel costs (mode 0) or vehicles in a spinner (mode 1).
class ItemArrayAdapter : ArrayAdapter<Any?> {
    internal companion object {
        const val MODE_FUEL = 0
        const val MODE_DROPDOWN = 1
    }
    /**
     * The layout passed to super has to match the holder type that the tag casts expect, because
     * recycled views come back from this same adapter.
     */
    constructor(context: Context, items: List<Any?>, kind: Int) : super(context, if (kind == MODE_DROPDOWN) android.R.layout.simple_spinner_dropdown_item else 2131492988, items) {
        this.appContext = context
        this.items = items
        this.mode = kind
    }

    override fun getCount(): Int {
        // Dropdown mode counts this class's own field, while other modes ask ArrayAdapter, which
        // counts the list it was handed in this constructor.
        return if (this.mode == MODE_DROPDOWN) this.items.size else super.getCount()
    }

    /**
     * Outside dropdown mode, the open list falls back to ArrayAdapter's default rendering.
     */
    override fun getDropDownView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        if (this.mode == MODE_DROPDOWN) {
            val viewHolderTag: TextViewHolder
            val view2: View
            if (view == null) {
                view2 = LayoutInflater.from(this.appContext).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false)
                viewHolderTag = TextViewHolder(view2)
                view2.tag = viewHolderTag
            } else {
                view2 = view
                viewHolderTag = view.tag as TextViewHolder
            }
            val vehicle = this.items[i]
            vehicle as Vehicle
            // An id of 0 gets empty text here, while getView shows a placeholder string for the
            // same entry.
            if (vehicle.id == 0L) {
                viewHolderTag.text.text = ""
            } else {
                val vehicleName = vehicle.name ?: ""
                val stringVehicleFormat = context.getString(2131886961)
                // The format string receives the name and then the unit number, with a null name
                // replaced by an empty string.
                viewHolderTag.text.text = String.format(stringVehicleFormat, vehicleName, vehicle.unitNumber)
            }
            return view2
        }
        return super.getDropDownView(i, view, viewGroup)
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        return when {
            // Any mode other than MODE_FUEL takes the vehicle path, not only MODE_DROPDOWN.
            this.mode != MODE_FUEL -> {
                val viewHolderTag: TextViewHolder
                val view2: View
                if (view == null) {
                    view2 = LayoutInflater.from(appContext).inflate(android.R.layout.simple_spinner_dropdown_item, viewGroup, false)
                    viewHolderTag = TextViewHolder(view2)
                    view2.tag = viewHolderTag
                } else {
                    view2 = view
                    viewHolderTag = view.tag as TextViewHolder
                }
                val vehicle = items[i]
                vehicle as Vehicle
                if (vehicle.id == 0L) {
                    viewHolderTag.text.text = this.getContext().getString(2131886978)
                } else {
                    val vehicleName = vehicle.name ?: ""
                    val stringVehicleFormat = this.getContext().getString(2131886961)
                    viewHolderTag.text.text = String.format(stringVehicleFormat, vehicleName, vehicle.unitNumber)
                }
                view2
            }
            else -> {
                val viewHolderTag: FuelCostViewHolder
                val view2: View
                if (view == null) {
                    view2 = LayoutInflater.from(appContext).inflate(2131492988, viewGroup, false)
                    viewHolderTag = FuelCostViewHolder()
                    // The child views are looked up once per inflated row and cached in the
                    // holder, so recycled rows skip findViewById.
                    viewHolderTag.priceText = view2.findViewById<TextView>(2131297198)
                    viewHolderTag.dateText = view2.findViewById<TextView>(2131297084)
                    viewHolderTag.layoutMain = view2.findViewById<LinearLayout>(2131296685)
                    view2.tag = viewHolderTag
                } else {
                    view2 = view
                    viewHolderTag = view.tag as FuelCostViewHolder
                }
                val fuelCost = this.items[i]
                fuelCost as TripSample
                // The format string receives state, price and quantity in that order (the row's
                // label, latitude and longitude; see FuelCostsFragment).
                viewHolderTag.priceText.text = String.format(this.getContext().getString(2131887032), fuelCost.label, fuelCost.latitude, fuelCost.longitude)
                viewHolderTag.dateText.text = TimeZoneUtils.formatDate(fuelCost.endTime, this.appContext.getString(2131886322), "")
                // A new ClickHandler is set on every bind and replaces the previous one, so a
                // recycled row's click carries its current TripSample.
                viewHolderTag.layoutMain.setOnClickListener(ClickHandler(this, 5, fuelCost))
                view2
            }
        }
    }

    val mode: Int
    val appContext: Context
    val items: List<Any?>
}
