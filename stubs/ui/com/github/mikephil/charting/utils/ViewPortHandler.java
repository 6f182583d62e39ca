// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: added for
// app/chart/AxisRenderer, which reads the content area and the vertical zoom from it. The content
// area starts empty and the zoom at 1 (not zoomed).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    protected float mScaleY = 1f;
    protected float mMinScaleY = 1f;

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getMinScaleY() {
        return mMinScaleY;
    }
}
