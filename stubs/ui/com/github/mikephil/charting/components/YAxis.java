// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. A vertical axis, left or right of the plot; the data is plotted against the left one.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** Ends taken from the data get 10% of the range as room above and below. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        float room = Math.abs(dataMax - dataMin) * 0.1f;
        super.calculate(isAxisMinCustom() ? dataMin : dataMin - room,
                isAxisMaxCustom() ? dataMax : dataMax + room);
    }
}
