package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.hookedonplay.decoviewlib.DecoView;

/**
 * Fields are typed broadly because the two constructors supply different widget types for the same
 * field. Do not cast a field without knowing which constructor built the binding.
 */
public final class DetailScreenBinding {
    public final Button confirmButton;

    public final View contentView;

    public final View footerView;

    public final View headerView;

    public final View closeView;

    public final TextView noteText;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView labelText;

    public final TextView valueText;

    public final TextView statusText;

    /**
     * Here the RelativeLayout root itself becomes contentView, and a CheckBox fills confirmButton.
     */
    public DetailScreenBinding(RelativeLayout contentView, CheckBox confirmButton, RelativeLayout headerView, TextView titleText, TextView subtitleText, TextView labelText, TextView valueText, TextView statusText, TextView noteText, TextView footerView, TextView closeView) {
        this.contentView = contentView;
        this.confirmButton = confirmButton;
        this.headerView = headerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.statusText = statusText;
        this.noteText = noteText;
        this.footerView = footerView;
        this.closeView = closeView;
    }

    /**
     * The CoordinatorLayout root is dropped. In this form contentView is a Button, footerView a
     * DecoView and closeView a LinearLayout.
     */
    public DetailScreenBinding(CoordinatorLayout rootView, Button contentView, Button confirmButton, Button headerView, DecoView footerView, LinearLayout closeView, Button noteText, TextView titleText, TextView subtitleText, TextView labelText, TextView valueText, TextView statusText) {
        this.contentView = contentView;
        this.confirmButton = confirmButton;
        this.headerView = headerView;
        this.footerView = footerView;
        this.closeView = closeView;
        this.noteText = noteText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.statusText = statusText;
    }
}
