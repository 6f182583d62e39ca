/*
 * Gives typed access to a ScrollView screen of text labels, link texts and buttons. There is no
 * inflate method, so the caller inflates the layout itself and passes its root to bind. bind looks
 * up each child by resource id once and keeps the results in final public fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class AboutBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * ScrollView.
     */
    private final ScrollView rootView;

    public final TextView versionText;

    public final TextView copyrightText;

    public final Button documentsButton;

    public final TextView webLink;

    public final Button tutorial1Button;

    public final Button tutorial2Button;

    public final Button tutorial3Button;

    public final Button tutorial4Button;

    public final TextView moreAddressLink;

    public final TextView gdgAddressLink;

    public final TextView branetoAddressLink;

    public final Button facebookButton;

    public final Button linkedinButton;

    public final Button twitterButton;

    public final Button phoneButton;

    public final Button emailButton;

    /**
     * Private, so bind is the only way to build one. Arguments arrive in field order, and because
     * many share a type, swapping two of them would compile but wire the wrong view.
     */
    private AboutBinding(ScrollView rootView, TextView versionText, TextView copyrightText, Button documentsButton, TextView webLink, Button tutorial1Button, Button tutorial2Button, Button tutorial3Button, Button tutorial4Button, TextView moreAddressLink, TextView gdgAddressLink, TextView branetoAddressLink, Button facebookButton, Button linkedinButton, Button twitterButton, Button phoneButton, Button emailButton) {
        this.rootView = rootView;
        this.versionText = versionText;
        this.copyrightText = copyrightText;
        this.documentsButton = documentsButton;
        this.webLink = webLink;
        this.tutorial1Button = tutorial1Button;
        this.tutorial2Button = tutorial2Button;
        this.tutorial3Button = tutorial3Button;
        this.tutorial4Button = tutorial4Button;
        this.moreAddressLink = moreAddressLink;
        this.gdgAddressLink = gdgAddressLink;
        this.branetoAddressLink = branetoAddressLink;
        this.facebookButton = facebookButton;
        this.linkedinButton = linkedinButton;
        this.twitterButton = twitterButton;
        this.phoneButton = phoneButton;
        this.emailButton = emailButton;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * The root cast throws ClassCastException unless the passed view is a ScrollView.
     * findChildViewById searches the root's descendants and returns null for an id it cannot find,
     * so a missing view leaves its field null rather than failing here. A view of another widget
     * class fails with ClassCastException when it is passed to the constructor.
     */
    public static AboutBinding bind(View rootView) {
        return new AboutBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.versionText),
                ViewBindings.findChildViewById(rootView, R.id.copyrightText),
                ViewBindings.findChildViewById(rootView, R.id.documentsButton),
                ViewBindings.findChildViewById(rootView, R.id.webLink),
                ViewBindings.findChildViewById(rootView, R.id.tutorial1Button),
                ViewBindings.findChildViewById(rootView, R.id.tutorial2Button),
                ViewBindings.findChildViewById(rootView, R.id.tutorial3Button),
                ViewBindings.findChildViewById(rootView, R.id.tutorial4Button),
                ViewBindings.findChildViewById(rootView, R.id.moreAddressLink),
                ViewBindings.findChildViewById(rootView, R.id.gdgAddressLink),
                ViewBindings.findChildViewById(rootView, R.id.branetoAddressLink),
                ViewBindings.findChildViewById(rootView, R.id.facebookButton),
                ViewBindings.findChildViewById(rootView, R.id.linkedinButton),
                ViewBindings.findChildViewById(rootView, R.id.twitterButton),
                ViewBindings.findChildViewById(rootView, R.id.phoneButton),
                ViewBindings.findChildViewById(rootView, R.id.emailButton));
    }
}
