// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: added for
// app/chart/AxisRenderer, which turns pixel positions back into chart values. The value-to-pixel
// matrix is inverted for that; it starts as the identity.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class Transformer {
    protected final Matrix mMatrixValueToPx = new Matrix();

    public void pixelsToValue(float x, float y, MPPointD outputPoint) {
        Matrix pxToValue = new Matrix();
        mMatrixValueToPx.invert(pxToValue);
        float[] pts = {x, y};
        pxToValue.mapPoints(pts);
        outputPoint.x = pts[0];
        outputPoint.y = pts[1];
    }
}
