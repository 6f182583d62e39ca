/*
 * Holds the txtState text view of a country_item row, looked up once.
 */
package app.solretix

import com.braneto.gooddealgps.R
import android.view.View
import android.widget.TextView

class StateViewHolder(view: View) {
    val stateText: TextView = view.findViewById(R.id.txtState) as TextView
}
