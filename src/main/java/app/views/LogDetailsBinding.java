/*
 * Holds the views of a layout rooted in a ScrollView: two text and button pairs split by a
 * separator view. The caller finds every view itself and hands it in, since there is no inflate or
 * bind here; getRoot returns that ScrollView.
 */
package app.views;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class LogDetailsBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView firstTextView;

    public final Button firstButton;

    public final View separatorView;

    public final TextView secondTextView;

    public final Button secondButton;

    /**
     * kind is the number the caller passes for this layout; nothing reads it here.
     */
    public LogDetailsBinding(ScrollView rootView, Button firstButton, Button secondButton, View separatorView, TextView firstTextView, TextView secondTextView, int kind) {
        // Fields are set by name, so the parameter order (buttons first, then separator, then
        // texts) is what callers must follow; swapping the two buttons or the two text views still
        // compiles.
        this.rootView = rootView;
        this.firstTextView = firstTextView;
        this.firstButton = firstButton;
        this.separatorView = separatorView;
        this.secondTextView = secondTextView;
        this.secondButton = secondButton;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
