// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. Axes take a subclass of this to turn axis values into label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    /** The text for a value; subclasses override this or getAxisLabel. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The label an axis shows at value; by default the formatted value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
