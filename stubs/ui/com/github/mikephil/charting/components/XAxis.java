// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. The horizontal axis; LineChart draws its labels above the plot.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
