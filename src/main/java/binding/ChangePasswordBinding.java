/*
 * Inflates activity_main, whose root is a DrawerLayout, and keeps that root with its toolbar and
 * navigation view. Callers use inflate only; bind does the lookups and the private constructor
 * stores them.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.google.android.material.navigation.NavigationView;

public final class ChangePasswordBinding implements ViewBinding {
    private final DrawerLayout rootView;

    public final DrawerLayout drawerLayout;

    public final Toolbar toolbar;

    public final NavigationView navigationView;

    private ChangePasswordBinding(DrawerLayout rootView, DrawerLayout drawerLayout, Toolbar toolbar, NavigationView navigationView) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.navigationView = navigationView;
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ChangePasswordBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller still has to attach the root, for
        // example through setContentView.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    private static ChangePasswordBinding bind(View rootView) {
        // The root is cast to DrawerLayout and passed twice, so drawerLayout and getRoot() are the
        // same object; a root of another class throws ClassCastException.
        return new ChangePasswordBinding((DrawerLayout) rootView,
                (DrawerLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.toolbar),
                ViewBindings.findChildViewById(rootView, R.id.navigationView));
    }
}
