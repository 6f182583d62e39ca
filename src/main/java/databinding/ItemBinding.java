/*
 * Holds direct references to the views of the sign-log layout so a screen can reach them without
 * searching the view tree again. inflate builds the layout with no parent and passes its root to
 * bind. bind casts that root and looks up each child once by id. The binding then keeps those
 * references for as long as it lives.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public final class ItemBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    /**
     * Same object as rootView, because bind passes the root view for both.
     */
    public final CoordinatorLayout mainLayout;

    public final TextView messageText;

    public final SignaturePad signaturePad;

    public final TextView clearText;

    public final Button cancelButton;

    public final Button submitButton;

    private ItemBinding(CoordinatorLayout rootView, CoordinatorLayout mainLayout, TextView messageText, SignaturePad signaturePad, TextView clearText, Button cancelButton, Button submitButton) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.messageText = messageText;
        this.signaturePad = signaturePad;
        this.clearText = clearText;
        this.cancelButton = cancelButton;
        this.submitButton = submitButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ItemBinding inflate(LayoutInflater inflater) {
        // With a null parent and attach false, the root is inflated detached. Its layout
        // parameters are not resolved until the caller adds it somewhere.
        return bind(inflater.inflate(R.layout.activity_sign_log, null, false));
    }

    private static ItemBinding bind(View rootView) {
        // The cast throws ClassCastException if the layout's root is not a CoordinatorLayout.
        // ViewBindings.findChildViewById returns null for an id absent from the layout, so a field
        // can end up null instead of this call failing.
        return new ItemBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.messageText),
                ViewBindings.findChildViewById(rootView, R.id.signaturePad),
                ViewBindings.findChildViewById(rootView, R.id.clearText),
                ViewBindings.findChildViewById(rootView, R.id.cancelButton),
                ViewBindings.findChildViewById(rootView, R.id.submitButton));
    }
}
