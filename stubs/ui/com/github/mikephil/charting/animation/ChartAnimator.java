// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: added for
// app/chart/DataRenderer, which holds one as a field type. No animation runs in the stand-in.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
}
