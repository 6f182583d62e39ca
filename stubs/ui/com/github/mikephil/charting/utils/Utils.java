// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. Number and unit helpers used by the chart stand-in.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {}

    /** Rounds to one significant digit, away from zero: 0.83 gives 0.9, 1234 gives 2000. */
    public static float roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0f;
        }
        double magnitude = Math.pow(10, Math.ceil(Math.log10(Math.abs(number))) - 1);
        return (float) (Math.signum(number) * Math.ceil(Math.abs(number) / magnitude) * magnitude);
    }

    /** Density-independent pixels to pixels of the device display. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
