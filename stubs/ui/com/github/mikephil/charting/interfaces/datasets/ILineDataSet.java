// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. What LineChart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    /** In pixels. */
    float getLineWidth();

    LineDataSet.Mode getMode();

    /** Null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isDrawCirclesEnabled();

    boolean isDrawValuesEnabled();
}
