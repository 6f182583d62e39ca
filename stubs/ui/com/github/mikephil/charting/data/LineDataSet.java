// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. A list of entries drawn as one line with one colour, width and style.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    /** LINEAR joins the points directly; STEPPED goes across to the next x, then up or down. */
    public enum Mode { LINEAR, STEPPED }

    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = Utils.convertDpToPixel(2.5f);
    private Mode mode = Mode.LINEAR;
    private DashPathEffect dashPathEffect;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public float getXMin() {
        // These bounds are rescanned from the list on every call, where MPAndroidChart caches them
        // when the set is built or changed through its own methods.
        float min = Float.MAX_VALUE;
        for (Entry e : entries) min = Math.min(min, e.getX());
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) max = Math.max(max, e.getX());
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : entries) min = Math.min(min, e.getY());
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : entries) max = Math.max(max, e.getY());
        return max;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    /** Width in dp (0.2 to 10). */
    public void setLineWidth(float widthDp) {
        lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, widthDp)));
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Mode here has only LINEAR and STEPPED, while MPAndroidChart's LineDataSet.Mode also has
     * CUBIC_BEZIER and HORIZONTAL_BEZIER.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    /** Dashes of lineLength and gaps of spaceLength, in dp, starting phase into the pattern. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        // The dash and gap lengths are converted from dp here but the phase is not, whereas
        // MPAndroidChart passes all three values unchanged.
        dashPathEffect = new DashPathEffect(new float[]{
                Utils.convertDpToPixel(lineLength), Utils.convertDpToPixel(spaceLength)}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
