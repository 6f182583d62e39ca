/*
 * Wraps a CoordinatorLayout screen holding a line chart, four buttons each paired with a text
 * view, start and end time buttons, location and note inputs, a radio group with three options, a
 * checkbox with an info text and a floating action button. inflate builds
 * activity_edit_duty_status with no parent and hands the root to the private bind. bind resolves
 * every child by id once. Afterwards callers reach views through the final public fields and
 * attach getRoot themselves.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityEditDutyStatusBinding implements ViewBinding {
    /**
     * Returned by getRoot; holds the same object as layoutMain.
     */
    private final CoordinatorLayout rootView;

    /**
     * bind passes the root view itself for this field rather than looking it up, because
     * findChildViewById only searches descendants of the root, so layoutMain and getRoot() are one
     * object.
     */
    public final CoordinatorLayout layoutMain;

    /**
     * A chart widget from the charting library rather than a platform view; this class only keeps
     * the reference and sets no data on it.
     */
    public final LineChart chartDay1;

    public final LinearLayout dutyStatusLayout;

    public final Button offDutyButton;

    public final TextView offDutyText;

    public final Button sleeperButton;

    public final TextView sleeperText;

    public final Button drivingButton;

    public final TextView drivingText;

    public final Button onDutyButton;

    public final TextView onDutyText;

    public final Button startTimeButton;

    public final Button endTimeButton;

    public final TextView tvLocation;

    public final LinearLayout locationLayout;

    public final EditText locationInput;

    public final EditText noteInput;

    public final LinearLayout statusOptionsLayout;

    public final TextView specialDrivingLabel;

    /**
     * The radio buttons below are found by id anywhere under the root, separately from this group.
     * RadioGroup.getCheckedRadioButtonId returns a view id, so compare it with R.id.regularRadio
     * and its siblings; it returns -1 when nothing is checked.
     */
    public final RadioGroup rgSpecialDriving;

    public final RadioButton regularRadio;

    public final RadioButton rbPersonalConveyance;

    public final RadioButton rbYardMoves;

    public final CheckBox cbWaitingTime;

    public final TextView tvWaitingTimeInfo;

    public final LinearLayout editActionsLayout;

    public final FloatingActionButton fabEdit;

    /**
     * Private, so inflate is the only public way in. The parameter order must match the order of
     * the lookups in bind, and swapping two arguments of the same widget type would compile yet
     * wire the wrong view.
     */
    private ActivityEditDutyStatusBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, LineChart chartDay1, LinearLayout dutyStatusLayout, Button offDutyButton, TextView offDutyText, Button sleeperButton, TextView sleeperText, Button drivingButton, TextView drivingText, Button onDutyButton, TextView onDutyText, Button startTimeButton, Button endTimeButton, TextView tvLocation, LinearLayout locationLayout, EditText locationInput, EditText noteInput, LinearLayout statusOptionsLayout, TextView specialDrivingLabel, RadioGroup rgSpecialDriving, RadioButton regularRadio, RadioButton rbPersonalConveyance, RadioButton rbYardMoves, CheckBox cbWaitingTime, TextView tvWaitingTimeInfo, LinearLayout editActionsLayout, FloatingActionButton fabEdit) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.chartDay1 = chartDay1;
        this.dutyStatusLayout = dutyStatusLayout;
        this.offDutyButton = offDutyButton;
        this.offDutyText = offDutyText;
        this.sleeperButton = sleeperButton;
        this.sleeperText = sleeperText;
        this.drivingButton = drivingButton;
        this.drivingText = drivingText;
        this.onDutyButton = onDutyButton;
        this.onDutyText = onDutyText;
        this.startTimeButton = startTimeButton;
        this.endTimeButton = endTimeButton;
        this.tvLocation = tvLocation;
        this.locationLayout = locationLayout;
        this.locationInput = locationInput;
        this.noteInput = noteInput;
        this.statusOptionsLayout = statusOptionsLayout;
        this.specialDrivingLabel = specialDrivingLabel;
        this.rgSpecialDriving = rgSpecialDriving;
        this.regularRadio = regularRadio;
        this.rbPersonalConveyance = rbPersonalConveyance;
        this.rbYardMoves = rbYardMoves;
        this.cbWaitingTime = cbWaitingTime;
        this.tvWaitingTimeInfo = tvWaitingTimeInfo;
        this.editActionsLayout = editActionsLayout;
        this.fabEdit = fabEdit;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and attachToRoot false. The root is therefore not attached, and its
     * layout parameters are not resolved against a container. The caller must place getRoot()
     * itself, for example with setContentView.
     */
    public static ActivityEditDutyStatusBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_edit_duty_status, null, false));
    }

    /**
     * Casting the root to CoordinatorLayout throws ClassCastException if the layout's root is
     * another type. Each findChildViewById call returns null when no descendant has that id,
     * leaving the field null instead of failing now. A view whose class does not match the
     * parameter type fails with ClassCastException as the constructor is called.
     */
    private static ActivityEditDutyStatusBinding bind(View rootView) {
        return new ActivityEditDutyStatusBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.chartDay1),
                ViewBindings.findChildViewById(rootView, R.id.dutyStatusLayout),
                ViewBindings.findChildViewById(rootView, R.id.offDutyButton),
                ViewBindings.findChildViewById(rootView, R.id.offDutyText),
                ViewBindings.findChildViewById(rootView, R.id.sleeperButton),
                ViewBindings.findChildViewById(rootView, R.id.sleeperText),
                ViewBindings.findChildViewById(rootView, R.id.drivingButton),
                ViewBindings.findChildViewById(rootView, R.id.drivingText),
                ViewBindings.findChildViewById(rootView, R.id.onDutyButton),
                ViewBindings.findChildViewById(rootView, R.id.onDutyText),
                ViewBindings.findChildViewById(rootView, R.id.startTimeButton),
                ViewBindings.findChildViewById(rootView, R.id.endTimeButton),
                ViewBindings.findChildViewById(rootView, R.id.tvLocation),
                ViewBindings.findChildViewById(rootView, R.id.locationLayout),
                ViewBindings.findChildViewById(rootView, R.id.locationInput),
                ViewBindings.findChildViewById(rootView, R.id.noteInput),
                ViewBindings.findChildViewById(rootView, R.id.statusOptionsLayout),
                ViewBindings.findChildViewById(rootView, R.id.specialDrivingLabel),
                ViewBindings.findChildViewById(rootView, R.id.rgSpecialDriving),
                ViewBindings.findChildViewById(rootView, R.id.regularRadio),
                ViewBindings.findChildViewById(rootView, R.id.rbPersonalConveyance),
                ViewBindings.findChildViewById(rootView, R.id.rbYardMoves),
                ViewBindings.findChildViewById(rootView, R.id.cbWaitingTime),
                ViewBindings.findChildViewById(rootView, R.id.tvWaitingTimeInfo),
                ViewBindings.findChildViewById(rootView, R.id.editActionsLayout),
                ViewBindings.findChildViewById(rootView, R.id.fabEdit));
    }
}
