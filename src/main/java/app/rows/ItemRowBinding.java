package app.rows;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Row of LogAdapter, built by the adapter from upcoming_reminder (ConstraintLayout root, three
 * TextViews) or from missing_locations (RelativeLayout root, a Button and two TextViews). Fields
 * are typed View because the two rows put different widgets in them; callers cast.
 */
public final class ItemRowBinding implements ViewBinding {
    private final View rootView;

    public final View first;

    public final View second;

    public final View third;

    /**
     * The views come in the order the adapter looks them up, last field first: in
     * upcoming_reminder the date is third and the title first. kind is the number the caller
     * passes for this layout; nothing reads it here.
     */
    public ItemRowBinding(ConstraintLayout rootView, TextView third, TextView second, TextView first, int kind) {
        this.rootView = rootView;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ItemRowBinding(RelativeLayout rootView, Button third, TextView second, TextView first, int kind) {
        this.rootView = rootView;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
