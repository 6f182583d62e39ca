/*
 * Binds a CoordinatorLayout root to its TabLayout and ViewPager children. inflate only inflates
 * the pager layout without a parent and delegates to bind, so both entry points share one lookup
 * path. Neither lookup result is checked for null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.braneto.gooddealgps.R;
import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final TabLayout tabLayout;

    public final ViewPager viewPager;

    public TabPagerBinding(CoordinatorLayout rootView, TabLayout tabLayout, ViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static TabPagerBinding inflate(LayoutInflater inflater) {
        // Passing a null parent means the root's layout_ attributes are dropped and the view is
        // not attached.
        return bind(inflater.inflate(R.layout.layout_activity_pager, null, false));
    }

    /**
     * Works on any view the caller passes, but throws ClassCastException if that view is not a
     * CoordinatorLayout.
     */
    public static TabPagerBinding bind(View rootView) {
        return new TabPagerBinding((CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.tab_layout),
                ViewBindings.findChildViewById(rootView, R.id.view_pager));
    }
}
