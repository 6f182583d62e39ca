package app.ui.listeners

import androidx.viewpager.widget.ViewPager
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity

/**
 * Keeps InspectionLogsActivity's current page, arrows and day title in step with the pager.
 */
class PageChangeListener(private val activity: InspectionLogsActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        activity.currentPage = position
        activity.updateArrows(position)
        activity.updateTitle(position)
    }
}
