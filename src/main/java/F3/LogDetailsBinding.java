/*
 * Holds the views of a frame-rooted form as fields: an e-mail field with suggestions, a submit
 * button, a progress bar, a status text and the form's linear layout. Each field is set once in
 * the constructor, and getRoot hands back the frame.
 */
package F3;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class LogDetailsBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final LinearLayout formLayout;

    public final AutoCompleteTextView emailInput;

    public final Button submitButton;

    public final ProgressBar progressBar;

    public final TextView statusText;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public LogDetailsBinding(FrameLayout rootView, AutoCompleteTextView emailInput, Button submitButton, LinearLayout formLayout, ProgressBar progressBar, TextView statusText, int kind) {
        // The form layout is the fourth constructor argument, after the button, though it is
        // declared as the first field; arguments are matched by position, not by name.
        this.rootView = rootView;
        this.formLayout = formLayout;
        this.emailInput = emailInput;
        this.submitButton = submitButton;
        this.progressBar = progressBar;
        this.statusText = statusText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
