package app.solretix

import android.widget.LinearLayout
import android.widget.TextView

/**
 * The views of one fuel-cost row of ItemArrayAdapter, kept in the row's tag so a recycled row
 * skips the lookups.
 */
class FuelCostViewHolder {
    lateinit var priceText: TextView
    lateinit var dateText: TextView
    lateinit var layoutMain: LinearLayout
}
