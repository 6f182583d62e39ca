/*
 * Inflates activity_account, whose root is a CoordinatorLayout, and keeps its account form views:
 * name, phone and license number inputs, driver id, email and license type texts, and country and
 * state spinners. Only inflate is public; bind looks each view up by id and hands them to the
 * private constructor in one fixed order.
 */
package com.braneto.gooddealgps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class AccountBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final EditText firstName;

    public final EditText lastName;

    public final TextView driverId;

    public final TextView email;

    public final EditText phone;

    public final TextView licenseType;

    public final EditText licenseNumber;

    public final Spinner countrySpinner;

    public final Spinner stateSpinner;

    private AccountBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, EditText firstName, EditText lastName, TextView driverId, TextView email, EditText phone, TextView licenseType, EditText licenseNumber, Spinner countrySpinner, Spinner stateSpinner) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.firstName = firstName;
        this.lastName = lastName;
        this.driverId = driverId;
        this.email = email;
        this.phone = phone;
        this.licenseType = licenseType;
        this.licenseNumber = licenseNumber;
        this.countrySpinner = countrySpinner;
        this.stateSpinner = stateSpinner;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static AccountBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller still has to attach the root, for
        // example through setContentView.
        return bind(inflater.inflate(R.layout.activity_account, null, false));
    }

    private static AccountBinding bind(View rootView) {
        // The root is cast to CoordinatorLayout and passed as both rootView and layoutMain.
        // Arguments are matched by position: swapping countrySpinner and stateSpinner, or two of
        // the EditText ids, still compiles and binds the wrong view. An id absent from the layout
        // leaves its field null.
        return new AccountBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.firstName),
                ViewBindings.findChildViewById(rootView, R.id.lastName),
                ViewBindings.findChildViewById(rootView, R.id.driverId),
                ViewBindings.findChildViewById(rootView, R.id.email),
                ViewBindings.findChildViewById(rootView, R.id.phone),
                ViewBindings.findChildViewById(rootView, R.id.licenseType),
                ViewBindings.findChildViewById(rootView, R.id.licenseNumber),
                ViewBindings.findChildViewById(rootView, R.id.countrySpinner),
                ViewBindings.findChildViewById(rootView, R.id.stateSpinner));
    }
}
