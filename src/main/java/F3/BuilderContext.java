/*
 * Holds the views of a coordinator-rooted screen: a tab strip, a view pager and two floating
 * action buttons, exposed as fields for callers. The constructor only stores what it receives, and
 * getRoot returns the coordinator.
 */
package F3;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class BuilderContext implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final TabLayout tabLayout;

    public final ViewPager viewPager;

    public final FloatingActionButton firstFab;

    public final FloatingActionButton secondFab;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public BuilderContext(CoordinatorLayout rootView, FloatingActionButton firstFab, FloatingActionButton secondFab, TabLayout tabLayout, ViewPager viewPager, int kind) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.firstFab = firstFab;
        this.secondFab = secondFab;
    }

    /**
     * No lookup or null check happens here, so callers get back exactly the views they passed in.
     */
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
