/*
 * Holds a row's standard text1 view, looked up once on construction.
 */
package app.solretix

import android.view.View
import android.widget.TextView

class TextViewHolder(view: View) {
    val text: TextView = view.findViewById(android.R.id.text1) as TextView
}
