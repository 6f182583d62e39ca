/*
 * Holds a screen's root constraint layout and its single text view. The caller finds both views
 * and passes them in, and getRoot returns the root as given.
 */
package app.binding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class EditDutyStatusBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final TextView infoTextBox;

    public EditDutyStatusBinding(ConstraintLayout rootView, TextView infoTextBox) {
        this.rootView = rootView;
        this.infoTextBox = infoTextBox;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
