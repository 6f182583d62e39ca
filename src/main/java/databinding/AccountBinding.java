/*
 * Gives the login screen typed access to its views, so the calling code does no lookups of its
 * own. A caller gets an instance from inflate, which builds the activity_login tree and hands it
 * to bind. bind finds each child view by id once and passes them all to the private constructor.
 * The fields then keep those same view objects for the life of the binding, and getRoot returns
 * the top of the tree, which the caller must attach itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class AccountBinding implements ViewBinding {
    /**
     * Top of the inflated tree. bind casts it to FrameLayout, so a layout whose root is any other
     * type throws ClassCastException there.
     */
    private final FrameLayout rootView;

    public final LinearLayout progressLayout;

    public final TextView statusText;

    public final ScrollView formScroll;

    public final AutoCompleteTextView emailInput;

    public final EditText passwordInput;

    public final Button loginButton;

    public final TextView forgotPasswordLink;

    public final TextView createAccountLink;

    public final TextView supportLink;

    public final TextView helpLink;

    /**
     * Private, so instances come only from bind. It only stores the views, and none of them is
     * checked for null.
     */
    private AccountBinding(FrameLayout rootView, LinearLayout progressLayout, TextView statusText, ScrollView formScroll, AutoCompleteTextView emailInput, EditText passwordInput, Button loginButton, TextView forgotPasswordLink, TextView createAccountLink, TextView supportLink, TextView helpLink) {
        this.rootView = rootView;
        this.progressLayout = progressLayout;
        this.statusText = statusText;
        this.formScroll = formScroll;
        this.emailInput = emailInput;
        this.passwordInput = passwordInput;
        this.loginButton = loginButton;
        this.forgotPasswordLink = forgotPasswordLink;
        this.createAccountLink = createAccountLink;
        this.supportLink = supportLink;
        this.helpLink = helpLink;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and attachToRoot false, so the tree is attached to nothing. The
     * root's layout_ attributes that need a parent are not applied, and the caller must place
     * getRoot itself.
     */
    public static AccountBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_login, null, false));
    }

    /**
     * Each lookup searches only below the root and returns null for an id absent from the layout,
     * leaving that field null. A view found with the wrong type throws ClassCastException at this
     * call.
     */
    private static AccountBinding bind(View rootView) {
        return new AccountBinding((FrameLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.progressLayout),
                ViewBindings.findChildViewById(rootView, R.id.statusText),
                ViewBindings.findChildViewById(rootView, R.id.formScroll),
                ViewBindings.findChildViewById(rootView, R.id.emailInput),
                ViewBindings.findChildViewById(rootView, R.id.passwordInput),
                ViewBindings.findChildViewById(rootView, R.id.loginButton),
                ViewBindings.findChildViewById(rootView, R.id.forgotPasswordLink),
                ViewBindings.findChildViewById(rootView, R.id.createAccountLink),
                ViewBindings.findChildViewById(rootView, R.id.supportLink),
                ViewBindings.findChildViewById(rootView, R.id.helpLink));
    }
}
