package app.ui.listeners

import android.view.View
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity

/**
 * Arrows of InspectionLogsActivity's action bar. direction 1 (right arrow) moves one page down,
 * to the day before; 0 (left arrow) one page up, towards today. This follows updateArrows, which
 * shows only the right arrow on page 7 (today) and only the left one on page 0.
 */
class ArrowClickListener(private val activity: InspectionLogsActivity, private val direction: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val pager = activity.binding.viewPager
        pager.currentItem = if (direction == 1) pager.currentItem - 1 else pager.currentItem + 1
    }
}
