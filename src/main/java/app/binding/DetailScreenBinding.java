/*
 * Holds the views of one screen in one of two shapes chosen by which constructor is used, and it
 * has no inflate or bind method of its own. The first form uses a RelativeLayout that is both root
 * and contentView. The second form has a separate CoordinatorLayout root, and several fields hold
 * Buttons or other widget types behind their View or TextView field types. Code that reads these
 * fields must know which form built the binding before casting any of them.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.hookedonplay.decoviewlib.DecoView;

public final class DetailScreenBinding implements ViewBinding {
    private final View rootView;

    public final Button confirmButton;

    public final View contentView;

    public final View footerView;

    public final View headerView;

    public final View closeView;

    /** The second form's LinearLayout (closeView) under the name StartStopDrivingActivity's callers use; null in the first form. */
    public final View layoutMain;

    public final TextView noteText;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView priceText;

    public final TextView discountText;

    public final TextView totalText;

    /**
     * First form: the single RelativeLayout serves as both root and contentView, confirmButton
     * receives a CheckBox, which is a Button subclass, and footerView and closeView receive
     * TextViews.
     */
    public DetailScreenBinding(RelativeLayout contentView, CheckBox confirmButton, RelativeLayout headerView, TextView titleText, TextView subtitleText, TextView priceText, TextView discountText, TextView totalText, TextView noteText, TextView footerView, TextView closeView) {
        // Both rootView and contentView point to the same object, so getRoot and contentView
        // return the same view.
        this.rootView = contentView;
        this.contentView = contentView;
        this.confirmButton = confirmButton;
        this.headerView = headerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.discountText = discountText;
        this.totalText = totalText;
        this.noteText = noteText;
        this.footerView = footerView;
        this.closeView = closeView;
        this.layoutMain = null;
    }

    /**
     * In this form contentView is a Button, footerView a
     * DecoView and closeView a LinearLayout.
     */
    public DetailScreenBinding(CoordinatorLayout rootView, Button contentView, Button confirmButton, Button headerView, DecoView footerView, LinearLayout closeView, Button noteText, TextView titleText, TextView subtitleText, TextView priceText, TextView discountText, TextView totalText) {
        // Here the root is separate from contentView, so code that treats contentView as the root
        // works only for the first form.
        this.rootView = rootView;
        this.contentView = contentView;
        this.confirmButton = confirmButton;
        this.headerView = headerView;
        this.footerView = footerView;
        this.closeView = closeView;
        this.layoutMain = closeView;
        // noteText receives a Button here, which fits the TextView field because Button extends
        // TextView.
        this.noteText = noteText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.discountText = discountText;
        this.totalText = totalText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
