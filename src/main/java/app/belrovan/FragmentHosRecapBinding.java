/*
 * Inflates the HOS recap layout and looks up its thirteen views once. HosRecapFragment then uses
 * them to set the remaining times, show or hide each timer row with its divider, and fill the days
 * container. inflate is the only way in: it inflates the layout, attaches it when asked, and
 * passes the root to the private constructor. The constructor runs find for every field, so a
 * missing id stops construction with an exception rather than leaving a null field.
 */
package app.belrovan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.braneto.gooddealgps.R;

/** View binding of fragment_hos_recap (HosRecapFragment). */
public final class FragmentHosRecapBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView driveText;

    public final TextView shiftText;

    public final TextView cycleText;

    public final LinearLayout breakTimerRow;

    public final TextView breakTimerText;

    public final View breakTimerDivider;

    public final LinearLayout cycleTimerRow;

    public final TextView cycleTimerText;

    public final View cycleTimerDivider;

    public final LinearLayout restartTimerRow;

    public final TextView restartTimerText;

    public final View restartTimerDivider;

    public final LinearLayout daysContainer;

    private FragmentHosRecapBinding(ScrollView rootView) {
        this.rootView = rootView;
        this.driveText = find(rootView, R.id.hos_drive_left);
        this.shiftText = find(rootView, R.id.hos_shift_left);
        this.cycleText = find(rootView, R.id.hos_cycle_left);
        this.breakTimerRow = find(rootView, R.id.hos_break_timer_row);
        this.breakTimerText = find(rootView, R.id.hos_break_timer_text);
        this.breakTimerDivider = find(rootView, R.id.hos_break_timer_divider);
        this.cycleTimerRow = find(rootView, R.id.hos_cycle_timer_row);
        this.cycleTimerText = find(rootView, R.id.hos_cycle_timer_text);
        this.cycleTimerDivider = find(rootView, R.id.hos_cycle_timer_divider);
        this.restartTimerRow = find(rootView, R.id.hos_restart_timer_row);
        this.restartTimerText = find(rootView, R.id.hos_restart_timer_text);
        this.restartTimerDivider = find(rootView, R.id.hos_restart_timer_divider);
        this.daysContainer = find(rootView, R.id.hos_days_container);
    }

    /**
     * Throws NullPointerException naming the resource of a missing id. Because the cast is
     * unchecked, a view of the wrong class fails only when it is assigned to its typed field, with
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentHosRecapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root layout parameters from the parent without
        // attaching it. Attaching then depends only on attachToParent, and with true a null parent
        // throws at addView.
        View root = inflater.inflate(R.layout.fragment_hos_recap, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentHosRecapBinding((ScrollView) root);
    }
}
