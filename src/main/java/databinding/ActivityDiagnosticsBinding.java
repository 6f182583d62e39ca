/*
 * Groups views of a form screen that were already found elsewhere under one object. Unlike the
 * other bindings here it has no inflate or bind, so the caller must look up every view and pass it
 * to the public constructor.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ActivityDiagnosticsBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final EditText editText;

    public final Button button;

    public final LinearLayout detailsLayout;

    public final TextView nameText;

    public final TextView streetText;

    public final TextView cityStateZipText;

    public final TextView messageText;

    /**
     * The button parameter comes before the edit text, the reverse of the field order, so callers
     * must pass them in this order. Nothing is checked for null.
     */
    public ActivityDiagnosticsBinding(LinearLayout rootView, Button button, EditText editText, LinearLayout detailsLayout, TextView nameText, TextView streetText, TextView cityStateZipText, TextView messageText) {
        this.rootView = rootView;
        this.editText = editText;
        this.button = button;
        this.detailsLayout = detailsLayout;
        this.nameText = nameText;
        this.streetText = streetText;
        this.cityStateZipText = cityStateZipText;
        this.messageText = messageText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
