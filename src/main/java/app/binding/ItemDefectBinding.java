/*
 * Holds the views of one defect row: a check box, two texts, a comment field and an inner layout,
 * all found by the caller and passed in. The constructor takes them in a different order from the
 * fields, so callers must follow the parameter list.
 */
package app.binding;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemDefectBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final RelativeLayout rootLayout;

    public final CheckBox checkBox;

    public final TextView typeOfDefect;

    public final TextView typeOfDefect2;

    public final EditText commentEdit;

    public ItemDefectBinding(RelativeLayout rootView, CheckBox checkBox, EditText commentEdit, RelativeLayout rootLayout, TextView typeOfDefect, TextView typeOfDefect2) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.typeOfDefect = typeOfDefect;
        this.typeOfDefect2 = typeOfDefect2;
        this.commentEdit = commentEdit;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
