/*
 * Typed view holder for a team-driver screen rooted at a ScrollView. It holds two name and email
 * text pairs, two images and a change button and an exit button. Callers go through inflate, which
 * builds the view tree and hands its root to the private bind. bind looks up each child, and the
 * constructor stores them.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class DriverInfoBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView driverName;

    public final TextView driverEmail;

    public final ImageView driverToCoDriverImage;

    public final ImageView coDriverToDriverImage;

    public final TextView secondDriverName;

    public final TextView secondDriverEmail;

    public final Button changeTeamDriverButton;

    public final Button exitTeamDriverButton;

    private DriverInfoBinding(ScrollView rootView, TextView driverName, TextView driverEmail, ImageView driverToCoDriverImage, ImageView coDriverToDriverImage, TextView secondDriverName, TextView secondDriverEmail, Button changeTeamDriverButton, Button exitTeamDriverButton) {
        this.rootView = rootView;
        this.driverName = driverName;
        this.driverEmail = driverEmail;
        this.driverToCoDriverImage = driverToCoDriverImage;
        this.coDriverToDriverImage = coDriverToDriverImage;
        this.secondDriverName = secondDriverName;
        this.secondDriverEmail = secondDriverEmail;
        this.changeTeamDriverButton = changeTeamDriverButton;
        this.exitTeamDriverButton = exitTeamDriverButton;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false even when attaching, so the inflater still uses parent to
     * build layout params while returning the layout root rather than the parent. The root is then
     * added by hand. parent may be null only when attachToParent is false, because addView is
     * called on it otherwise.
     */
    public static DriverInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_team_drivers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Private, so only inflate reaches it, and the root must be a ScrollView. Missing children
     * come back null from findChildViewById rather than raising an error.
     */
    private static DriverInfoBinding bind(View rootView) {
        return new DriverInfoBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.driverName),
                ViewBindings.findChildViewById(rootView, R.id.driverEmail),
                ViewBindings.findChildViewById(rootView, R.id.driverToCoDriverImage),
                ViewBindings.findChildViewById(rootView, R.id.coDriverToDriverImage),
                ViewBindings.findChildViewById(rootView, R.id.secondDriverName),
                ViewBindings.findChildViewById(rootView, R.id.secondDriverEmail),
                ViewBindings.findChildViewById(rootView, R.id.changeTeamDriverButton),
                ViewBindings.findChildViewById(rootView, R.id.exitTeamDriverButton));
    }
}
