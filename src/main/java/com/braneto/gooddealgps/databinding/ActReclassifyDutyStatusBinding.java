/*
 * Inflates act_reclassify_duty_status, whose root is a CoordinatorLayout, and keeps its views: a
 * LineChart, start and end time texts, three header and button pairs, personal conveyance and yard
 * move layouts, and location and note inputs. Only inflate is public; bind looks up each view by
 * id and passes all of them to the private constructor in parameter order.
 */
package com.braneto.gooddealgps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.github.mikephil.charting.charts.LineChart;

public final class ActReclassifyDutyStatusBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final LineChart chartDay1;

    public final TextView tvStartTime;

    public final TextView tvEndTime;

    public final TextView firstStatusHeader;

    public final Button firstStatusButton;

    public final TextView secondStatusHeader;

    public final Button secondStatusButton;

    public final TextView thirdStatusHeader;

    public final Button thirdStatusButton;

    public final LinearLayout personalConveyanceLayout;

    public final LinearLayout yardMovesLayout;

    public final EditText locationInput;

    public final EditText noteInput;

    /**
     * The parameter list alternates TextView and Button for the three status pairs, so the order
     * here has to match the argument order in bind exactly.
     */
    private ActReclassifyDutyStatusBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, LineChart chartDay1, TextView tvStartTime, TextView tvEndTime, TextView firstStatusHeader, Button firstStatusButton, TextView secondStatusHeader, Button secondStatusButton, TextView thirdStatusHeader, Button thirdStatusButton, LinearLayout personalConveyanceLayout, LinearLayout yardMovesLayout, EditText locationInput, EditText noteInput) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.chartDay1 = chartDay1;
        this.tvStartTime = tvStartTime;
        this.tvEndTime = tvEndTime;
        this.firstStatusHeader = firstStatusHeader;
        this.firstStatusButton = firstStatusButton;
        this.secondStatusHeader = secondStatusHeader;
        this.secondStatusButton = secondStatusButton;
        this.thirdStatusHeader = thirdStatusHeader;
        this.thirdStatusButton = thirdStatusButton;
        this.personalConveyanceLayout = personalConveyanceLayout;
        this.yardMovesLayout = yardMovesLayout;
        this.locationInput = locationInput;
        this.noteInput = noteInput;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActReclassifyDutyStatusBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, so the caller still has to attach the root, for
        // example through setContentView.
        return bind(inflater.inflate(R.layout.act_reclassify_duty_status, null, false));
    }

    private static ActReclassifyDutyStatusBinding bind(View rootView) {
        // findChildViewById takes its type from the parameter it fills, so putting a header id
        // where a button is expected still compiles and throws ClassCastException at run time; two
        // ids of the same view type swapped fail silently. The root is passed twice, so layoutMain
        // and getRoot() are the same object. An id absent from the layout leaves its field null.
        return new ActReclassifyDutyStatusBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.chartDay1),
                ViewBindings.findChildViewById(rootView, R.id.tvStartTime),
                ViewBindings.findChildViewById(rootView, R.id.tvEndTime),
                ViewBindings.findChildViewById(rootView, R.id.firstStatusHeader),
                ViewBindings.findChildViewById(rootView, R.id.firstStatusButton),
                ViewBindings.findChildViewById(rootView, R.id.secondStatusHeader),
                ViewBindings.findChildViewById(rootView, R.id.secondStatusButton),
                ViewBindings.findChildViewById(rootView, R.id.thirdStatusHeader),
                ViewBindings.findChildViewById(rootView, R.id.thirdStatusButton),
                ViewBindings.findChildViewById(rootView, R.id.personalConveyanceLayout),
                ViewBindings.findChildViewById(rootView, R.id.yardMovesLayout),
                ViewBindings.findChildViewById(rootView, R.id.locationInput),
                ViewBindings.findChildViewById(rootView, R.id.noteInput));
    }
}
