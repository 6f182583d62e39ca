// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. While enabled, LineChart draws a colour box and label per labelled data set below the
// plot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
