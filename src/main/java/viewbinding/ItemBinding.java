/*
 * Holds the views of a form inside a FrameLayout root: email and password fields, a button, an
 * error text, and a progress layout beside the scrolling form. There is no inflate or bind here:
 * the caller finds these views and hands them to the public constructor.
 */
package viewbinding;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final LinearLayout progressLayout;

    public final ScrollView formScroll;

    public final AutoCompleteTextView emailField;

    public final EditText passwordField;

    public final Button loginButton;

    public final TextView errorText;

    public ItemBinding(FrameLayout rootView, AutoCompleteTextView emailField, Button loginButton, EditText passwordField, LinearLayout progressLayout, ScrollView formScroll, TextView errorText) {
        // The parameters are in a different order from the fields and are assigned by name.
        // Callers must follow the parameter order.
        this.rootView = rootView;
        this.progressLayout = progressLayout;
        this.formScroll = formScroll;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.loginButton = loginButton;
        this.errorText = errorText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
