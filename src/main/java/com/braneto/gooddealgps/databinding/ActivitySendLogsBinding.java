/*
 * Inflates activity_send_logs, whose root is a CoordinatorLayout, and keeps its message text,
 * email input and send button. Unlike the parentless inflate methods, inflate here takes a parent
 * and can attach the root to it; bind then looks each view up by id.
 */
package com.braneto.gooddealgps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;

public final class ActivitySendLogsBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout layoutMain;

    public final TextView messageView;

    public final AutoCompleteTextView emailInput;

    public final Button sendButton;

    private ActivitySendLogsBinding(CoordinatorLayout rootView, CoordinatorLayout layoutMain, TextView messageView, AutoCompleteTextView emailInput, Button sendButton) {
        this.rootView = rootView;
        this.layoutMain = layoutMain;
        this.messageView = messageView;
        this.emailInput = emailInput;
        this.sendButton = sendButton;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySendLogsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching gives the root layout params fitting that
        // parent; attaching happens below only when asked. The parent may be null only when
        // attachToParent is false, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_send_logs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private static ActivitySendLogsBinding bind(View rootView) {
        // The root is cast to CoordinatorLayout and passed as both rootView and layoutMain; an id
        // absent from the layout leaves its field null.
        return new ActivitySendLogsBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.messageView),
                ViewBindings.findChildViewById(rootView, R.id.emailInput),
                ViewBindings.findChildViewById(rootView, R.id.sendButton));
    }
}
