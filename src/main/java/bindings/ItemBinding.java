/*
 * Holds a LinearLayout root with a radio group and five radio buttons, all handed in by the caller
 * since nothing here inflates or looks up views. getRoot returns the LinearLayout.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBinding;

public final class ItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final RadioGroup radioGroup;

    public final RadioButton radioButton5;

    public final RadioButton radioButton1;

    public final RadioButton radioButton2;

    public final RadioButton radioButton3;

    public final RadioButton radioButton4;

    public ItemBinding(LinearLayout rootView, RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5, RadioGroup radioGroup) {
        // The constructor takes the buttons in order 1 to 5 and the group last; all five are
        // RadioButton, so passing them in another order compiles and silently mixes them up.
        this.rootView = rootView;
        this.radioGroup = radioGroup;
        this.radioButton5 = radioButton5;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.radioButton3 = radioButton3;
        this.radioButton4 = radioButton4;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
