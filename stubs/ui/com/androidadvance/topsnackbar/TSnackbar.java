// Stand-in for TopSnackbar (com.androidadvance.topsnackbar), not the real library: written from the
// app's calls. A message bar put at the top of the nearest CoordinatorLayout (or the window content
// FrameLayout) above the given view; it removes itself after its duration via a main-thread Handler.
// No slide animation and no swipe-to-dismiss.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class TSnackbar {
    /** Shown until dismiss() is called. */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final ViewGroup parent;
    private final SnackbarLayout view;
    private final int duration;
    private final Runnable hide = this::dismiss;

    private TSnackbar(ViewGroup parent, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new SnackbarLayout(parent.getContext());
        // The layout params match the parent's type, so callers can cast them (to
        // CoordinatorLayout.LayoutParams) and change the gravity before show().
        int top = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = top;
            view.setLayoutParams(lp);
        } else {
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, top));
        }
    }

    /**
     * A snackbar with text for the nearest CoordinatorLayout above view, else the window content
     * view, else the outermost FrameLayout. duration is LENGTH_INDEFINITE, LENGTH_LONG (2.75 s) or a
     * time in milliseconds.
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No CoordinatorLayout or FrameLayout found above the given view");
        }
        TSnackbar snackbar = new TSnackbar(parent, duration);
        snackbar.view.getMessageView().setText(text);
        return snackbar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public SnackbarLayout getView() {
        return view;
    }

    /**
     * Shows an action button with text; a click runs listener and then dismisses the snackbar. Empty
     * text hides the button.
     */
    public TSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        Button action = view.getActionView();
        if (TextUtils.isEmpty(text) || listener == null) {
            action.setVisibility(View.GONE);
            action.setOnClickListener(null);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setText(text);
            action.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
        return this;
    }

    /** Adds the bar to its parent (drawn above the other children) and starts its timer. */
    public void show() {
        if (view.getParent() == null) {
            parent.addView(view);
        }
        view.bringToFront();
        HANDLER.removeCallbacks(hide);
        if (duration != LENGTH_INDEFINITE) {
            long millis = duration > 0 ? duration : 2750L;
            HANDLER.postDelayed(hide, millis);
        }
    }

    /** Removes the bar from the screen. */
    public void dismiss() {
        HANDLER.removeCallbacks(hide);
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
    }

    /** True from show() until dismissed or timed out. */
    public boolean isShown() {
        return view.getParent() != null;
    }

    /** The bar: the message (id snackbar_text) and an action button (id snackbar_action, hidden). */
    public static class SnackbarLayout extends LinearLayout {
        private final TextView messageView;
        private final Button actionView;

        public SnackbarLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
            float dp = context.getResources().getDisplayMetrics().density;
            messageView = new TextView(context);
            messageView.setId(com.google.android.material.R.id.snackbar_text);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            messageView.setMaxLines(2);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setPadding((int) (16 * dp), (int) (14 * dp), (int) (16 * dp), (int) (14 * dp));
            addView(messageView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            actionView = new Button(context);
            actionView.setId(com.google.android.material.R.id.snackbar_action);
            actionView.setVisibility(GONE);
            addView(actionView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public TextView getMessageView() {
            return messageView;
        }

        public Button getActionView() {
            return actionView;
        }
    }
}
