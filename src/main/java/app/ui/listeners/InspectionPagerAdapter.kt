package app.ui.listeners

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.belrovan.DailyLogFragment

/**
 * Pages of InspectionLogsActivity: eight DailyLogFragment pages, page 7 being today and each lower
 * page one day further back (the same 7 - position that InspectionLogsActivity.updateTitle uses).
 */
class InspectionPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = 8

    override fun getItem(position: Int): Fragment {
        val fragment = DailyLogFragment()
        val args = Bundle()
        args.putInt("com.braneto.gooddeal.gps.DAYS_BEFORE_TODAY", 7 - position)
        fragment.arguments = args
        return fragment
    }
}
