/*
 * Binds a ScrollView settings form made of a spinner, three radio groups with their buttons, ten
 * checkboxes and one text view. inflate builds activity_logs_settings without a parent and passes
 * the root to the private bind. bind looks up each view by id once and stores it in a final public
 * field. Several fields are filled from ids whose names differ from the field names, so the id,
 * not the field name, ties a field to the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityLogsSettingsBinding implements ViewBinding {
    /**
     * Returned by getRoot as a ScrollView, narrowing the ViewBinding return type.
     */
    private final ScrollView rootView;

    public final Spinner spinnerCycleType;

    /**
     * radioLong, radioDaily and radioShort are bound from R.id.cargoOptionRadio1, 2 and 3 in that
     * order. getCheckedRadioButtonId on this group returns one of those R.id values, or -1 when
     * none is checked.
     */
    public final RadioGroup radioGroupCycleVariation;

    public final RadioButton radioLong;

    public final RadioButton radioDaily;

    public final RadioButton radioShort;

    /**
     * radio34h is bound from R.id.restartOptionRadio1 and radio24h from R.id.restartOptionRadio2.
     */
    public final RadioGroup radioGroupCycleDuration;

    public final RadioButton radio34h;

    public final RadioButton radio24h;

    /**
     * radioLogStep1 is bound from R.id.rbLogOneMin and radioLogStep2 from R.id.rbLogFifteenMin, so
     * compare checked ids against those R.id names.
     */
    public final RadioGroup rgLogIncrement;

    public final RadioButton radioLogStep1;

    public final RadioButton radioLogStep2;

    public final CheckBox checkbox30min;

    public final CheckBox checkboxEnableShortHaulException;

    public final CheckBox checkboxEnableSchoolException;

    public final CheckBox checkboxEnableWaitingTimeException;

    public final CheckBox checkboxEnableAdverseDrivingException;

    public final CheckBox checkboxMini;

    public final CheckBox checkboxYardMoves;

    /**
     * checkboxPersonalConveyance, its Limit and Unlimit variants and textPersonalConveyanceEnabled
     * are separate views, and this class sets no link between their checked states.
     */
    public final CheckBox checkboxPersonalConveyance;

    public final CheckBox checkboxPersonalConveyanceLimit;

    public final CheckBox checkboxPersonalConveyanceUnlimit;

    public final TextView textPersonalConveyanceEnabled;

    /**
     * Private and positional: the 22 child views must arrive in field order. Because many
     * arguments share a type, a misplaced one still compiles.
     */
    private ActivityLogsSettingsBinding(ScrollView rootView, Spinner spinnerCycleType, RadioGroup radioGroupCycleVariation, RadioButton radioLong, RadioButton radioDaily, RadioButton radioShort, RadioGroup radioGroupCycleDuration, RadioButton radio34h, RadioButton radio24h, RadioGroup rgLogIncrement, RadioButton radioLogStep1, RadioButton radioLogStep2, CheckBox checkbox30min, CheckBox checkboxEnableShortHaulException, CheckBox checkboxEnableSchoolException, CheckBox checkboxEnableWaitingTimeException, CheckBox checkboxEnableAdverseDrivingException, CheckBox checkboxMini, CheckBox checkboxYardMoves, CheckBox checkboxPersonalConveyance, CheckBox checkboxPersonalConveyanceLimit, CheckBox checkboxPersonalConveyanceUnlimit, TextView textPersonalConveyanceEnabled) {
        this.rootView = rootView;
        this.spinnerCycleType = spinnerCycleType;
        this.radioGroupCycleVariation = radioGroupCycleVariation;
        this.radioLong = radioLong;
        this.radioDaily = radioDaily;
        this.radioShort = radioShort;
        this.radioGroupCycleDuration = radioGroupCycleDuration;
        this.radio34h = radio34h;
        this.radio24h = radio24h;
        this.rgLogIncrement = rgLogIncrement;
        this.radioLogStep1 = radioLogStep1;
        this.radioLogStep2 = radioLogStep2;
        this.checkbox30min = checkbox30min;
        this.checkboxEnableShortHaulException = checkboxEnableShortHaulException;
        this.checkboxEnableSchoolException = checkboxEnableSchoolException;
        this.checkboxEnableWaitingTimeException = checkboxEnableWaitingTimeException;
        this.checkboxEnableAdverseDrivingException = checkboxEnableAdverseDrivingException;
        this.checkboxMini = checkboxMini;
        this.checkboxYardMoves = checkboxYardMoves;
        this.checkboxPersonalConveyance = checkboxPersonalConveyance;
        this.checkboxPersonalConveyanceLimit = checkboxPersonalConveyanceLimit;
        this.checkboxPersonalConveyanceUnlimit = checkboxPersonalConveyanceUnlimit;
        this.textPersonalConveyanceEnabled = textPersonalConveyanceEnabled;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and attachToRoot false, so the caller attaches getRoot() itself.
     */
    public static ActivityLogsSettingsBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_logs_settings, null, false));
    }

    /**
     * The root cast throws ClassCastException unless the root is a ScrollView. Any id with no
     * matching descendant leaves its field null. A view of another widget class fails with
     * ClassCastException at the constructor call, so layout changes must keep these ids and types.
     */
    private static ActivityLogsSettingsBinding bind(View rootView) {
        return new ActivityLogsSettingsBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.spinnerCycleType),
                ViewBindings.findChildViewById(rootView, R.id.radioGroupCycleVariation),
                ViewBindings.findChildViewById(rootView, R.id.cargoOptionRadio1),
                ViewBindings.findChildViewById(rootView, R.id.cargoOptionRadio2),
                ViewBindings.findChildViewById(rootView, R.id.cargoOptionRadio3),
                ViewBindings.findChildViewById(rootView, R.id.radioGroupCycleDuration),
                ViewBindings.findChildViewById(rootView, R.id.restartOptionRadio1),
                ViewBindings.findChildViewById(rootView, R.id.restartOptionRadio2),
                ViewBindings.findChildViewById(rootView, R.id.rgLogIncrement),
                ViewBindings.findChildViewById(rootView, R.id.rbLogOneMin),
                ViewBindings.findChildViewById(rootView, R.id.rbLogFifteenMin),
                ViewBindings.findChildViewById(rootView, R.id.checkbox30min),
                ViewBindings.findChildViewById(rootView, R.id.checkboxEnableShortHaulException),
                ViewBindings.findChildViewById(rootView, R.id.checkboxEnableSchoolException),
                ViewBindings.findChildViewById(rootView, R.id.checkboxEnableWaitingTimeException),
                ViewBindings.findChildViewById(rootView, R.id.checkboxEnableAdverseDrivingException),
                ViewBindings.findChildViewById(rootView, R.id.checkboxMini),
                ViewBindings.findChildViewById(rootView, R.id.checkboxYardMoves),
                ViewBindings.findChildViewById(rootView, R.id.checkboxPersonalConveyance),
                ViewBindings.findChildViewById(rootView, R.id.checkboxPersonalConveyanceLimit),
                ViewBindings.findChildViewById(rootView, R.id.checkboxPersonalConveyanceUnlimit),
                ViewBindings.findChildViewById(rootView, R.id.textPersonalConveyanceEnabled));
    }
}
