// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. The data sets a LineChart shows; the bounds are worked out from them on each call.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Smallest x over all entries; Float.MAX_VALUE when there are none. */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) if (s != null && s.getEntryCount() > 0) min = Math.min(min, s.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) if (s != null && s.getEntryCount() > 0) max = Math.max(max, s.getXMax());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) if (s != null && s.getEntryCount() > 0) min = Math.min(min, s.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet s : dataSets) if (s != null && s.getEntryCount() > 0) max = Math.max(max, s.getYMax());
        return max;
    }
}
