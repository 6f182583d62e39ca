/*
 * Inflates activity_sign, whose root is a CoordinatorLayout, and keeps that root with a
 * SignaturePad held as dividerView. inflate can attach the root to a given parent; bind looks the
 * pad up by id and hands it to the private constructor.
 */
package com.braneto.gooddealgps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braneto.gooddealgps.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public final class ActivitySignBinding implements ViewBinding {
    private final CoordinatorLayout rootView;

    public final CoordinatorLayout mainLayout;

    public final SignaturePad dividerView;

    private ActivitySignBinding(CoordinatorLayout rootView, CoordinatorLayout mainLayout, SignaturePad dividerView) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.dividerView = dividerView;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static ActivitySignBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; the root is added to it below when
        // attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_sign, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    private static ActivitySignBinding bind(View rootView) {
        // The root is passed twice, so mainLayout and getRoot() are the same object; a missing
        // dividerView id leaves the field null.
        return new ActivitySignBinding((CoordinatorLayout) rootView,
                (CoordinatorLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.dividerView));
    }
}
