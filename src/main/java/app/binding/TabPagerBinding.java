package app.binding;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding {
    public final TabLayout tabLayout;

    public final ViewPager viewPager;

    /**
     * The CoordinatorLayout root is not stored; only the tab strip and the pager are kept.
     */
    public TabPagerBinding(CoordinatorLayout rootView, TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
