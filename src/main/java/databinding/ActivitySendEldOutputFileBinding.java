/*
 * Binds a screen with a message, an email entry field and two buttons. inflate builds
 * activity_send_eld_output_file unattached and hands the tree to bind. bind looks up the four
 * children by id and stores them with the root through the private constructor. layoutMain refers
 * to the same CoordinatorLayout as the root.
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

public final class ActivitySendEldOutputFileBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final TextView messageText;

    public final EditText emailEditText;

    public final Button firstButton;

    public final Button secondButton;

    private ActivitySendEldOutputFileBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, TextView messageText, EditText emailEditText, Button firstButton, Button secondButton) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.messageText = messageText;
        this.emailEditText = emailEditText;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false for attachToRoot, so the returned tree belongs to no
     * container until the caller adds it.
     */
    public static ActivitySendEldOutputFileBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_send_eld_output_file, null, false));
    }

    /**
     * A root of any type other than CoordinatorLayout throws ClassCastException. The two buttons
     * are the same type, so their argument order alone decides which field gets which view.
     */
    private static ActivitySendEldOutputFileBinding bind(View rootView) {
        return new ActivitySendEldOutputFileBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.messageText),
                ViewBindings.findChildViewById(rootView, R.id.emailEditText),
                ViewBindings.findChildViewById(rootView, R.id.firstButton),
                ViewBindings.findChildViewById(rootView, R.id.secondButton));
    }
}
