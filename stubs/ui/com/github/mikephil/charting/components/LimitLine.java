// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. A line across the plot at one axis value: horizontal on a Y axis, vertical on the X axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public class LimitLine extends ComponentBase {
    private final float limit;
    private final String label;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = Utils.convertDpToPixel(2f);

    public LimitLine(float limit) {
        this(limit, "");
    }

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** Width in dp (0.2 to 12); getLineWidth returns pixels. */
    public void setLineWidth(float widthDp) {
        lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(12f, widthDp)));
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
