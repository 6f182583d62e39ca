/*
 * Shows vehicles as list rows, each inflated with a plate number, a company number and an icon
 * chosen by availability. The adapter keeps two lists: itemsOriginal, the full set that the filter
 * searches, and filteredItems, which the count, item lookup and row binding read. VehicleFilter
 * replaces filteredItems and calls notifyDataSetChanged, so the rows shown follow the last
 * constraint published.
 */
package app.solretix

import com.braneto.gooddealgps.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import model.VehicleItem

class VehiclesArrayAdapter(
    private val context: Context,
    itemsOriginal: ArrayList<VehicleItem>,
    itemsFilterable: ArrayList<VehicleItem>
) : ArrayAdapter<VehicleItem>(context, R.layout.row_vehicle, itemsOriginal),
    Filterable {
    /**
     * Caches the row's three views and is stored in the row's tag, so recycled rows skip the view
     * lookups.
     */
    internal class ViewHolder {
        var a: TextView? = null // plate number
        var b: TextView? = null // vehicle company number
        var c: ImageView? = null // availability icon
    }

    val itemsOriginal: List<VehicleItem> = itemsOriginal
    var filteredItems: List<VehicleItem> = itemsFilterable
    private var filter: VehicleFilter? = null

    override fun getCount(): Int {
        // An empty filtered list reports zero rows, so no row is asked for.
        return if (filteredItems.isNotEmpty())
            filteredItems.size
        else
            0
    }

    /**
     * The filter is created on first request and reused afterwards.
     */
    override fun getFilter(): Filter {
        if (filter == null)
            filter = VehicleFilter(this)

        return filter as VehicleFilter
    }

    override fun getItem(position: Int): VehicleItem? {
        return if (filteredItems.isNotEmpty())
            filteredItems.get(position)
        else
            null
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            val vi = LayoutInflater.from(context)
            view = vi.inflate(R.layout.row_vehicle, parent, false)
            holder = ViewHolder()
            holder.a = view.findViewById(R.id.txtPlateNumber)
            holder.b = view.findViewById(R.id.txtVehicleCompanyNo)
            holder.c = view.findViewById(R.id.ivAvailable)
            view.tag = holder
        } else {
            view = convertView
            // A recycled row already carries the holder it was given when inflated.
            holder = convertView.tag as ViewHolder
        }

        // Positions index filteredItems, not the list passed to the superclass, so they must stay
        // below getCount.
        val item = filteredItems[position]

        holder.a!!.text = item.plateNumber
        holder.b!!.text = item.vehicleCompanyNo

        val iv = holder.c

        if (item.available) {
            iv!!.setImageResource(R.drawable.carcolorw)
        } else {
            iv!!.setImageResource(R.drawable.carcolor)
        }

        return view
    }
}
