/*
 * Typed holder for the HOS recap dialog layout. It has three summary texts, three timer rows (each
 * a layout, a text and a divider) and a container for per-day rows. inflate creates the views, and
 * the constructor resolves every reference at once through find, which fails loudly on a missing
 * id. HosRecapDialog inflates it without a parent and shows or hides each timer layout together
 * with its divider.
 */
package app.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.braneto.gooddealgps.R;

/** View binding of dialog_hos_recap (HosRecapDialog's viewHolder). */
public final class DialogHosRecapBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView driveText;

    public final TextView shiftText;

    public final TextView cycleText;

    public final LinearLayout breakTimerLayout;

    public final TextView breakTimerText;

    public final View breakTimerDivider;

    public final LinearLayout driveTimerLayout;

    public final TextView driveTimerText;

    public final View driveTimerDivider;

    public final LinearLayout cycleTimerLayout;

    public final TextView cycleTimerText;

    public final View cycleTimerDivider;

    public final LinearLayout daysContainer;

    private DialogHosRecapBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.driveText = find(rootView, R.id.dlg_hos_drive_left);
        this.shiftText = find(rootView, R.id.dlg_hos_shift_left);
        this.cycleText = find(rootView, R.id.dlg_hos_cycle_left);
        this.breakTimerLayout = find(rootView, R.id.dlg_hos_break_timer_layout);
        this.breakTimerText = find(rootView, R.id.dlg_hos_break_timer_text);
        this.breakTimerDivider = find(rootView, R.id.dlg_hos_break_timer_divider);
        this.driveTimerLayout = find(rootView, R.id.dlg_hos_drive_timer_layout);
        this.driveTimerText = find(rootView, R.id.dlg_hos_drive_timer_text);
        this.driveTimerDivider = find(rootView, R.id.dlg_hos_drive_timer_divider);
        this.cycleTimerLayout = find(rootView, R.id.dlg_hos_cycle_timer_layout);
        this.cycleTimerText = find(rootView, R.id.dlg_hos_cycle_timer_text);
        this.cycleTimerDivider = find(rootView, R.id.dlg_hos_cycle_timer_divider);
        this.daysContainer = find(rootView, R.id.dlg_hos_days_container);
    }

    /**
     * Unlike the lookups in the other bindings, a missing view throws NullPointerException
     * carrying the resource name, so a broken layout surfaces when the dialog is built. The cast
     * is unchecked: a view of the wrong type only throws ClassCastException where the result is
     * assigned to a typed field.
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
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The root must be a LinearLayout. With attachToParent true, parent must be non-null, because
     * the root is added to it by hand after inflating with attachToRoot false.
     */
    public static DialogHosRecapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_hos_recap, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogHosRecapBinding((LinearLayout) root);
    }
}
