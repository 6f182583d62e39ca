/*
 * Binds the change-password layout, whose root is a ScrollView, to its current, new and
 * confirmation password fields. inflate builds the layout without a parent and bind looks up each
 * field once by id. Callers then read the entered text through the fields instead of searching the
 * view tree.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ChangePasswordBinding implements ViewBinding {
    private final ScrollView rootView;

    public final EditText currentPassword;

    public final EditText newPassword;

    public final EditText confirmPassword;

    private ChangePasswordBinding(ScrollView rootView, EditText currentPassword, EditText newPassword, EditText confirmPassword) {
        this.rootView = rootView;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ChangePasswordBinding inflate(LayoutInflater inflater) {
        // The root comes back unattached; the caller must add getRoot() to a window or parent for
        // it to appear.
        return bind(inflater.inflate(R.layout.activity_change_password, null, false));
    }

    private static ChangePasswordBinding bind(View rootView) {
        // A missing id gives a null field rather than an exception. A root that is not a
        // ScrollView throws ClassCastException.
        return new ChangePasswordBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.currentPassword),
                ViewBindings.findChildViewById(rootView, R.id.newPassword),
                ViewBindings.findChildViewById(rootView, R.id.confirmPassword));
    }
}
