/*
 * Wraps an already inflated ScrollView form: a spinner, six radio groups with their buttons, and
 * six checkboxes. There is no inflate method, so the caller inflates or finds the view tree and
 * hands its root to bind. bind looks up every view by id once and keeps it in a final public
 * field. Field names are numbered by argument position while the ids carry descriptive names, so
 * the option a numbered field holds is set only by the order of lookups in bind.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class CreateAccountLogSettingsBinding implements ViewBinding {
    /**
     * Exposed through getRoot, which returns it as a ScrollView.
     */
    private final ScrollView rootView;

    public final Spinner cycleRuleSpinner;

    /**
     * cargoType1Button, cargoType2Button and cargoType3Button come from radio_cargo_type_general,
     * radio_cargo_type_tanker and radio_cargo_type_oversized in that order.
     */
    public final RadioGroup cargoTypeGroup;

    public final RadioButton cargoType1Button;

    public final RadioButton cargoType2Button;

    public final RadioButton cargoType3Button;

    /**
     * restart1Button comes from radio_34_hours and restart2Button from radio_24_hours.
     */
    public final RadioGroup restartGroup;

    public final RadioButton restart1Button;

    public final RadioButton restart2Button;

    public final CheckBox restBreakCheckBox;

    public final CheckBox shortHaulCheckBox;

    public final CheckBox schoolExceptionCheckBox;

    public final CheckBox waitingTimeCheckBox;

    public final CheckBox yardMoveCheckBox;

    public final CheckBox yardMoveAltCheckBox;

    public final RadioGroup odometerUnitsGroup;

    public final RadioButton odometerUnits1Button;

    public final RadioButton odometerUnits2Button;

    /**
     * logIncrement1Button comes from radio_tenth_precision and logIncrement15Button from
     * radio_quarter_hour_precision.
     */
    public final RadioGroup logIncrementGroup;

    public final RadioButton logIncrement1Button;

    public final RadioButton logIncrement15Button;

    /**
     * eldCompliantButton comes from radio_eld_compatible_yes and notEldCompliantButton from
     * radio_eld_compatible_no.
     */
    public final RadioGroup eldCompliantGroup;

    public final RadioButton eldCompliantButton;

    public final RadioButton notEldCompliantButton;

    /**
     * The numbers follow argument order, not the ids. hosAlert1Button is
     * radio_hos_alert_four_times_per_shift, 2 is radio_hos_alert_no_alerts, 3 is twice_per_shift,
     * 4 is three_times_per_shift and 5 is noon_only. Read the choice with getCheckedRadioButtonId
     * on this group and compare it with the R.id constants rather than with a field's number.
     */
    public final RadioGroup hosAlertGroup;

    public final RadioButton hosAlert1Button;

    public final RadioButton hosAlert2Button;

    public final RadioButton hosAlert3Button;

    public final RadioButton hosAlert4Button;

    public final RadioButton hosAlert5Button;

    /**
     * Private and positional, taking 29 child views after the root. Since most share a type,
     * swapping two arguments compiles but binds the wrong view.
     */
    private CreateAccountLogSettingsBinding(ScrollView rootView, Spinner cycleRuleSpinner, RadioGroup cargoTypeGroup, RadioButton cargoType1Button, RadioButton cargoType2Button, RadioButton cargoType3Button, RadioGroup restartGroup, RadioButton restart1Button, RadioButton restart2Button, CheckBox restBreakCheckBox, CheckBox shortHaulCheckBox, CheckBox schoolExceptionCheckBox, CheckBox waitingTimeCheckBox, CheckBox yardMoveCheckBox, CheckBox yardMoveAltCheckBox, RadioGroup odometerUnitsGroup, RadioButton odometerUnits1Button, RadioButton odometerUnits2Button, RadioGroup logIncrementGroup, RadioButton logIncrement1Button, RadioButton logIncrement15Button, RadioGroup eldCompliantGroup, RadioButton eldCompliantButton, RadioButton notEldCompliantButton, RadioGroup hosAlertGroup, RadioButton hosAlert1Button, RadioButton hosAlert2Button, RadioButton hosAlert3Button, RadioButton hosAlert4Button, RadioButton hosAlert5Button) {
        this.rootView = rootView;
        this.cycleRuleSpinner = cycleRuleSpinner;
        this.cargoTypeGroup = cargoTypeGroup;
        this.cargoType1Button = cargoType1Button;
        this.cargoType2Button = cargoType2Button;
        this.cargoType3Button = cargoType3Button;
        this.restartGroup = restartGroup;
        this.restart1Button = restart1Button;
        this.restart2Button = restart2Button;
        this.restBreakCheckBox = restBreakCheckBox;
        this.shortHaulCheckBox = shortHaulCheckBox;
        this.schoolExceptionCheckBox = schoolExceptionCheckBox;
        this.waitingTimeCheckBox = waitingTimeCheckBox;
        this.yardMoveCheckBox = yardMoveCheckBox;
        this.yardMoveAltCheckBox = yardMoveAltCheckBox;
        this.odometerUnitsGroup = odometerUnitsGroup;
        this.odometerUnits1Button = odometerUnits1Button;
        this.odometerUnits2Button = odometerUnits2Button;
        this.logIncrementGroup = logIncrementGroup;
        this.logIncrement1Button = logIncrement1Button;
        this.logIncrement15Button = logIncrement15Button;
        this.eldCompliantGroup = eldCompliantGroup;
        this.eldCompliantButton = eldCompliantButton;
        this.notEldCompliantButton = notEldCompliantButton;
        this.hosAlertGroup = hosAlertGroup;
        this.hosAlert1Button = hosAlert1Button;
        this.hosAlert2Button = hosAlert2Button;
        this.hosAlert3Button = hosAlert3Button;
        this.hosAlert4Button = hosAlert4Button;
        this.hosAlert5Button = hosAlert5Button;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Public, so callers can bind a view tree inflated elsewhere. The ScrollView cast throws
     * ClassCastException for any other root type. An id that no descendant carries leaves its
     * field null, while a view of a class other than the parameter's fails with ClassCastException
     * when the constructor is called.
     */
    public static CreateAccountLogSettingsBinding bind(View rootView) {
        return new CreateAccountLogSettingsBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.cycleRuleSpinner),
                ViewBindings.findChildViewById(rootView, R.id.cargoTypeGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_cargo_type_general),
                ViewBindings.findChildViewById(rootView, R.id.radio_cargo_type_tanker),
                ViewBindings.findChildViewById(rootView, R.id.radio_cargo_type_oversized),
                ViewBindings.findChildViewById(rootView, R.id.restartGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_34_hours),
                ViewBindings.findChildViewById(rootView, R.id.radio_24_hours),
                ViewBindings.findChildViewById(rootView, R.id.restBreakCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.shortHaulCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.schoolExceptionCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.waitingTimeCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.yardMoveCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.yardMoveAltCheckBox),
                ViewBindings.findChildViewById(rootView, R.id.odometerUnitsGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_odometer_units_miles),
                ViewBindings.findChildViewById(rootView, R.id.radio_odometer_units_kilometers),
                ViewBindings.findChildViewById(rootView, R.id.logIncrementGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_tenth_precision),
                ViewBindings.findChildViewById(rootView, R.id.radio_quarter_hour_precision),
                ViewBindings.findChildViewById(rootView, R.id.eldCompliantGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_eld_compatible_yes),
                ViewBindings.findChildViewById(rootView, R.id.radio_eld_compatible_no),
                ViewBindings.findChildViewById(rootView, R.id.hosAlertGroup),
                ViewBindings.findChildViewById(rootView, R.id.radio_hos_alert_four_times_per_shift),
                ViewBindings.findChildViewById(rootView, R.id.radio_hos_alert_no_alerts),
                ViewBindings.findChildViewById(rootView, R.id.radio_hos_alert_twice_per_shift),
                ViewBindings.findChildViewById(rootView, R.id.radio_hos_alert_three_times_per_shift),
                ViewBindings.findChildViewById(rootView, R.id.radio_hos_alert_noon_only));
    }
}
