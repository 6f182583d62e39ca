/*
 * Gives the reassign-driving screen typed access to its title and detail texts, three status
 * labels each with its own inner button, two edit texts and four more buttons. inflate builds
 * activity_reassign_driving with no parent and passes it to bind. bind resolves each of the 19
 * child ids once and hands them, after the root twice, to the private constructor. The fields keep
 * those views for the life of the object, and getRoot returns the CoordinatorLayout the caller
 * must attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityReassignDrivingBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * Points at the root itself, because the child lookups in bind never return the root view.
     */
    public final CoordinatorLayout layoutMain;

    public final TextView tvTitle;

    public final TextView tvSubtitleA;

    public final TextView tvSubtitleB;

    public final TextView tvMessage;

    public final TextView tvTime;

    public final TextView tvDuration;

    public final TextView tvLocation;

    /**
     * OffDuty, SleepingBerth and OnDuty keep the capitalised names of their layout ids. Each has a
     * separate Button field that is looked up by its own id.
     */
    public final TextView OffDuty;

    public final Button btnOffDutyInner;

    public final TextView SleepingBerth;

    public final Button btnSleepingBerthInner;

    public final TextView OnDuty;

    public final Button btnOnDutyInner;

    public final Button leftButton;

    public final Button rightButton;

    public final EditText etLocation;

    public final EditText etNote;

    public final Button actionButton;

    public final Button confirmButton;

    /**
     * Takes 21 parameters: 10 TextViews, 7 Buttons, 2 EditTexts and the root twice. Order must
     * match bind exactly, because swapping arguments of the same type compiles and silently binds
     * the wrong view.
     */
    private ActivityReassignDrivingBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, TextView tvTitle, TextView tvSubtitleA, TextView tvSubtitleB, TextView tvMessage, TextView tvTime, TextView tvDuration, TextView tvLocation, TextView OffDuty, Button btnOffDutyInner, TextView SleepingBerth, Button btnSleepingBerthInner, TextView OnDuty, Button btnOnDutyInner, Button leftButton, Button rightButton, EditText etLocation, EditText etNote, Button actionButton, Button confirmButton) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.tvTitle = tvTitle;
        this.tvSubtitleA = tvSubtitleA;
        this.tvSubtitleB = tvSubtitleB;
        this.tvMessage = tvMessage;
        this.tvTime = tvTime;
        this.tvDuration = tvDuration;
        this.tvLocation = tvLocation;
        this.OffDuty = OffDuty;
        this.btnOffDutyInner = btnOffDutyInner;
        this.SleepingBerth = SleepingBerth;
        this.btnSleepingBerthInner = btnSleepingBerthInner;
        this.OnDuty = OnDuty;
        this.btnOnDutyInner = btnOnDutyInner;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.etLocation = etLocation;
        this.etNote = etNote;
        this.actionButton = actionButton;
        this.confirmButton = confirmButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without attaching to a parent, so the caller is responsible for putting getRoot on
     * screen.
     */
    public static ActivityReassignDrivingBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_reassign_driving, null, false));
    }

    /**
     * The root must be a CoordinatorLayout or the cast throws. Every id not found below the root
     * leaves its field null instead of failing here.
     */
    private static ActivityReassignDrivingBinding bind(View rootView) {
        return new ActivityReassignDrivingBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.tvTitle),
                ViewBindings.findChildViewById(rootView, R.id.tvSubtitleA),
                ViewBindings.findChildViewById(rootView, R.id.tvSubtitleB),
                ViewBindings.findChildViewById(rootView, R.id.tvMessage),
                ViewBindings.findChildViewById(rootView, R.id.tvTime),
                ViewBindings.findChildViewById(rootView, R.id.tvDuration),
                ViewBindings.findChildViewById(rootView, R.id.tvLocation),
                ViewBindings.findChildViewById(rootView, R.id.OffDuty),
                ViewBindings.findChildViewById(rootView, R.id.btnOffDutyInner),
                ViewBindings.findChildViewById(rootView, R.id.SleepingBerth),
                ViewBindings.findChildViewById(rootView, R.id.btnSleepingBerthInner),
                ViewBindings.findChildViewById(rootView, R.id.OnDuty),
                ViewBindings.findChildViewById(rootView, R.id.btnOnDutyInner),
                ViewBindings.findChildViewById(rootView, R.id.leftButton),
                ViewBindings.findChildViewById(rootView, R.id.rightButton),
                ViewBindings.findChildViewById(rootView, R.id.etLocation),
                ViewBindings.findChildViewById(rootView, R.id.etNote),
                ViewBindings.findChildViewById(rootView, R.id.actionButton),
                ViewBindings.findChildViewById(rootView, R.id.confirmButton));
    }
}
