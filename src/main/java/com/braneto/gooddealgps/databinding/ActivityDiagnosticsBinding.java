/*
 * Inflates activity_diagnostics, whose root is a ScrollView, and keeps its seven text views for
 * the driver and co-driver log, ELD type and connection, VIN, odometer and location. Only inflate
 * is public; bind looks each view up by id and passes them to the private constructor.
 */
package com.braneto.gooddealgps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivityDiagnosticsBinding implements ViewBinding {
    private final ScrollView rootView;

    public final TextView driverLogText;

    public final TextView coDriverLogText;

    public final TextView eldTypeText;

    public final TextView eldConnectedText;

    public final TextView vinText;

    public final TextView odometerText;

    public final TextView locationText;

    /**
     * All seven views are TextView, so only the position of each argument in bind decides which
     * field gets which view.
     */
    private ActivityDiagnosticsBinding(ScrollView rootView, TextView driverLogText, TextView coDriverLogText, TextView eldTypeText, TextView eldConnectedText, TextView vinText, TextView odometerText, TextView locationText) {
        this.rootView = rootView;
        this.driverLogText = driverLogText;
        this.coDriverLogText = coDriverLogText;
        this.eldTypeText = eldTypeText;
        this.eldConnectedText = eldConnectedText;
        this.vinText = vinText;
        this.odometerText = odometerText;
        this.locationText = locationText;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityDiagnosticsBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller still has to attach the root, for
        // example through setContentView.
        return bind(inflater.inflate(R.layout.activity_diagnostics, null, false));
    }

    private static ActivityDiagnosticsBinding bind(View rootView) {
        // Unlike the CoordinatorLayout screens, the ScrollView root is passed once; an id absent
        // from the layout leaves its field null.
        return new ActivityDiagnosticsBinding((ScrollView) rootView,
                ViewBindings.findChildViewById(rootView, R.id.driverLogText),
                ViewBindings.findChildViewById(rootView, R.id.coDriverLogText),
                ViewBindings.findChildViewById(rootView, R.id.eldTypeText),
                ViewBindings.findChildViewById(rootView, R.id.eldConnectedText),
                ViewBindings.findChildViewById(rootView, R.id.vinText),
                ViewBindings.findChildViewById(rootView, R.id.odometerText),
                ViewBindings.findChildViewById(rootView, R.id.locationText));
    }
}
