/*
 * Binds the views of the duty-status update layout: four status buttons, each paired with a text
 * for its last event time, the driving-category radio group and its choices, the check boxes, and
 * the location and remarks fields. inflate builds the layout with no parent and hands its root to
 * bind. bind looks up each child once by id and passes the views to the private constructor in
 * parameter order. Two fields are looked up under an id another field already uses, so each holds
 * the same view object as that other field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class LogItemViewHolder implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * Same view as rootView, because bind passes the root for both.
     */
    public final CoordinatorLayout mainLayout;

    /**
     * The Off, SB, On and Driving buttons each pair with the timeOfLastEvent text of the same
     * suffix.
     */
    public final Button btnOff;

    public final TextView timeOfLastEventOff;

    public final Button btnSB;

    public final TextView timeOfLastEventSB;

    public final Button btnOn;

    public final TextView timeOfLastEventOn;

    public final Button btnDriving;

    public final TextView timeOfLastEventDriving;

    public final TextView drivingCategoryTitle;

    public final RadioGroup drivingCategoryRadioGroup;

    public final RadioButton radioDrivingCategoryStandard;

    public final RadioButton radioLogPersonalConveyance;

    public final RadioButton radioLogYardMoves;

    /** The release box (cbCertifyDrivingExceptions), as DutyStatusCheckedChangeListener names it: unticked when PC or yard move is chosen. */
    public final CheckBox offDutyCheckBox;

    /**
     * Found under the same id as offDutyCheckBox, so both fields hold one view. A change made
     * through either one shows through the other.
     */
    public final CheckBox cbCertifyDrivingExceptions;

    public final CheckBox cbUseWaitingTime;

    /** The standard driving category (radioDrivingCategoryStandard), as DutyStatusCheckedChangeListener names it. */
    public final CompoundButton waitingTimeCheckBox;

    public final TextView waitingTimeDescriptionText;

    public final EditText currentLocationEditText;

    public final EditText driversRemarksEditText;

    private LogItemViewHolder(CoordinatorLayout rootView, CoordinatorLayout mainLayout, Button btnOff, TextView timeOfLastEventOff, Button btnSB, TextView timeOfLastEventSB, Button btnOn, TextView timeOfLastEventOn, Button btnDriving, TextView timeOfLastEventDriving, TextView drivingCategoryTitle, RadioGroup drivingCategoryRadioGroup, RadioButton radioDrivingCategoryStandard, RadioButton radioLogPersonalConveyance, RadioButton radioLogYardMoves, CheckBox offDutyCheckBox, CheckBox cbCertifyDrivingExceptions, CheckBox cbUseWaitingTime, CompoundButton waitingTimeCheckBox, TextView waitingTimeDescriptionText, EditText currentLocationEditText, EditText driversRemarksEditText) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.btnOff = btnOff;
        this.timeOfLastEventOff = timeOfLastEventOff;
        this.btnSB = btnSB;
        this.timeOfLastEventSB = timeOfLastEventSB;
        this.btnOn = btnOn;
        this.timeOfLastEventOn = timeOfLastEventOn;
        this.btnDriving = btnDriving;
        this.timeOfLastEventDriving = timeOfLastEventDriving;
        this.drivingCategoryTitle = drivingCategoryTitle;
        this.drivingCategoryRadioGroup = drivingCategoryRadioGroup;
        this.radioDrivingCategoryStandard = radioDrivingCategoryStandard;
        this.radioLogPersonalConveyance = radioLogPersonalConveyance;
        this.radioLogYardMoves = radioLogYardMoves;
        // offDutyCheckBox and cbCertifyDrivingExceptions receive the same view, which bind finds
        // twice under one id.
        this.offDutyCheckBox = offDutyCheckBox;
        this.cbCertifyDrivingExceptions = cbCertifyDrivingExceptions;
        this.cbUseWaitingTime = cbUseWaitingTime;
        // waitingTimeCheckBox receives the view found for radioDrivingCategoryStandard, so the two
        // fields are one object. Its CompoundButton type accepts that RadioButton because
        // RadioButton extends CompoundButton.
        this.waitingTimeCheckBox = waitingTimeCheckBox;
        this.waitingTimeDescriptionText = waitingTimeDescriptionText;
        this.currentLocationEditText = currentLocationEditText;
        this.driversRemarksEditText = driversRemarksEditText;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static LogItemViewHolder inflate(LayoutInflater inflater) {
        // The root is inflated detached. The caller must add getRoot() to a window or parent for
        // it to appear.
        return bind(inflater.inflate(R.layout.activity_update_duty_status, null, false));
    }

    private static LogItemViewHolder bind(View rootView) {
        // Arguments must match the constructor's parameter order exactly. findChildViewById infers
        // its type from the parameter, so a view of the wrong class fails only at run time with
        // ClassCastException. Two swapped views of the same class would silently land in each
        // other's fields.
        return new LogItemViewHolder((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.btnOff),
                ViewBindings.findChildViewById(rootView, R.id.timeOfLastEventOff),
                ViewBindings.findChildViewById(rootView, R.id.btnSB),
                ViewBindings.findChildViewById(rootView, R.id.timeOfLastEventSB),
                ViewBindings.findChildViewById(rootView, R.id.btnOn),
                ViewBindings.findChildViewById(rootView, R.id.timeOfLastEventOn),
                ViewBindings.findChildViewById(rootView, R.id.btnDriving),
                ViewBindings.findChildViewById(rootView, R.id.timeOfLastEventDriving),
                ViewBindings.findChildViewById(rootView, R.id.drivingCategoryTitle),
                ViewBindings.findChildViewById(rootView, R.id.drivingCategoryRadioGroup),
                ViewBindings.findChildViewById(rootView, R.id.radioDrivingCategoryStandard),
                ViewBindings.findChildViewById(rootView, R.id.radioLogPersonalConveyance),
                ViewBindings.findChildViewById(rootView, R.id.radioLogYardMoves),
                ViewBindings.findChildViewById(rootView, R.id.cbCertifyDrivingExceptions),
                ViewBindings.findChildViewById(rootView, R.id.cbCertifyDrivingExceptions),
                ViewBindings.findChildViewById(rootView, R.id.cbUseWaitingTime),
                ViewBindings.findChildViewById(rootView, R.id.radioDrivingCategoryStandard),
                ViewBindings.findChildViewById(rootView, R.id.waitingTimeDescriptionText),
                ViewBindings.findChildViewById(rootView, R.id.currentLocationEditText),
                ViewBindings.findChildViewById(rootView, R.id.driversRemarksEditText));
    }
}
