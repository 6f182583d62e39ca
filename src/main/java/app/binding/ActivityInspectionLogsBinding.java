/*
 * inflate builds activity_inspection_logs with no parent and hands it to bind; no child view is
 * looked up anywhere here.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.braneto.gooddealgps.R;

/**
 * Binding of activity_inspection_logs, whose root is the ViewPager itself, so rootView and
 * viewPager are the same view.
 */
public final class ActivityInspectionLogsBinding implements ViewBinding {
    private final ViewPager rootView;

    public final ViewPager viewPager;

    /**
     * Public, so a caller holding an existing ViewPager can build the binding directly; passing
     * two different pagers would make viewPager and getRoot() disagree.
     */
    public ActivityInspectionLogsBinding(ViewPager rootView, ViewPager viewPager) {
        this.rootView = rootView;
        this.viewPager = viewPager;
    }

    @Override
    public ViewPager getRoot() {
        return rootView;
    }

    public static ActivityInspectionLogsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_inspection_logs, null, false));
    }

    /**
     * Throws ClassCastException if the view passed in is not a ViewPager.
     */
    public static ActivityInspectionLogsBinding bind(View rootView) {
        return new ActivityInspectionLogsBinding((ViewPager) rootView, (ViewPager) rootView);
    }
}
