/*
 * Toggles one row between two states: mode 0 shows the note and title views and hides the footer
 * link, and any other mode does the reverse. Both branches force-unwrap the holder, so it must not
 * be null.
 */
package app.solretix

import android.view.View
import android.widget.TextView

class ExpandClickListener(private val holder: ItemRemovalHolder?,
                          private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 0) {
            val mHolder = holder!!
            val binding = mHolder.binding
            binding.noteText.visibility = View.VISIBLE
            binding.titleText.visibility = View.VISIBLE
            (binding.footerView as TextView).visibility = View.GONE
        } else {
            val mHolder = holder!!
            val binding = mHolder.binding
            (binding.footerView as TextView).visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
            binding.noteText.visibility = View.GONE
        }
    }
}
