// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: written from the
// app's calls. A View that draws its LineData in onDraw: grid background, grid lines, axis lines and
// labels, limit lines, the data set lines (straight or stepped, solid or dashed), circles, values and
// the legend, all scaled to the axis ranges. The data is plotted against the left axis; the right axis
// shows labels of its own range. There is no touch handling (no zoom, drag or highlight).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private LineData data;
    private boolean drawGridBackground;
    private boolean doubleTapToZoom = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The description is returned for configuration but never drawn, unlike MPAndroidChart, which
     * draws an enabled description's text in a corner of the chart.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Fills the plot area light grey behind the grid. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Kept only: this chart has no touch zooming. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Kept only: this chart has no touch zooming. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data; the chart then shows its no-data text. */
    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        if (data == null || data.getXMin() > data.getXMax()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        float[] xs = entries(xAxis);
        float[] ls = entries(axisLeft);
        float[] rs = entries(axisRight);
        String[] xLabels = labels(xAxis, xs);
        String[] lLabels = labels(axisLeft, ls);
        String[] rLabels = labels(axisRight, rs);

        float pad = 4 * dp;
        float left = getPaddingLeft() + pad + widest(axisLeft, lLabels);
        float right = getWidth() - getPaddingRight() - pad - widest(axisRight, rLabels);
        float top = getPaddingTop() + pad + Math.max(lineHeight(xAxis) + pad,
                Math.max(lineHeight(axisLeft), lineHeight(axisRight)) / 2f);
        float bottom = getHeight() - getPaddingBottom() - pad
                - Math.max(legendHeight(pad), Math.max(lineHeight(axisLeft), lineHeight(axisRight)) / 2f);
        if (right <= left || bottom <= top) {
            return;
        }
        content.set(left, top, right, bottom);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawGridAndAxisLine(canvas, xAxis, xs, true, content.top);
        drawGridAndAxisLine(canvas, axisLeft, ls, false, content.left);
        drawGridAndAxisLine(canvas, axisRight, rs, false, content.right);
        drawLimitLines(canvas, xAxis, true, dp);
        drawLimitLines(canvas, axisLeft, false, dp);
        drawLimitLines(canvas, axisRight, false, dp);

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            if (set != null && set.getEntryCount() > 0) {
                drawDataSet(canvas, set, dp);
            }
        }
        canvas.restore();

        drawLabels(canvas, xAxis, xs, xLabels, pad);
        drawLabels(canvas, axisLeft, ls, lLabels, pad);
        drawLabels(canvas, axisRight, rs, rLabels, pad);
        drawLegend(canvas, pad, dp);
    }

    private float toX(float x) {
        return content.left + (x - xAxis.getAxisMinimum())
                / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    private float toY(float y, AxisBase axis) {
        return content.bottom - (y - axis.getAxisMinimum())
                / (axis.getAxisMaximum() - axis.getAxisMinimum()) * content.height();
    }

    /**
     * Label positions. Forced labels are spread evenly over the range; otherwise the step is
     * range / label count rounded to one significant digit (at least the granularity when that is
     * on, and a leading digit above 5 becomes the next power of ten) and labels sit on its
     * multiples inside the range.
     */
    private static float[] entries(AxisBase axis) {
        double min = axis.getAxisMinimum();
        double max = axis.getAxisMaximum();
        double range = max - min;
        int count = axis.getLabelCount();
        if (!axis.isEnabled() || !(range > 0) || Double.isInfinite(range)) {
            return new float[0];
        }
        if (axis.isForceLabelsEnabled()) {
            float[] out = new float[count];
            for (int i = 0; i < count; i++) {
                out[i] = (float) (min + i * range / (count - 1));
            }
            return out;
        }
        double interval = Utils.roundToNextSignificant(range / count);
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        double magnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5) {
            interval = Math.floor(10 * magnitude);
        }
        double first = Math.ceil(min / interval) * interval;
        double last = Math.nextUp(Math.floor(max / interval) * interval);
        int n = 0;
        for (double v = first; v <= last && n < 1000; v += interval) {
            n++;
        }
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            double v = first + i * interval;
            out[i] = v == 0.0 ? 0f : (float) v;
        }
        return out;
    }

    /** The axis formatter's text, or the number with as many decimals as the label step needs. */
    private static String[] labels(AxisBase axis, float[] values) {
        String[] out = new String[values.length];
        int decimals = 0;
        if (values.length > 1) {
            double step = Math.abs(values[1] - values[0]);
            decimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        DecimalFormat format = new DecimalFormat(pattern.toString());
        for (int i = 0; i < values.length; i++) {
            out[i] = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getAxisLabel(values[i], axis)
                    : format.format(values[i]);
        }
        return out;
    }

    private void useText(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize());
    }

    private float widest(AxisBase axis, String[] labels) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        useText(axis);
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, paint.measureText(label == null ? "" : label));
        }
        return widest + 4 * getResources().getDisplayMetrics().density;
    }

    private float lineHeight(AxisBase axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        paint.setTextSize(axis.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private boolean hasLegendEntries() {
        if (!legend.isEnabled()) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set != null && set.getLabel() != null && !set.getLabel().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private float legendHeight(float pad) {
        if (!hasLegendEntries()) {
            return 0f;
        }
        paint.setTextSize(legend.getTextSize());
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent + 2 * pad;
    }

    private void drawGridAndAxisLine(Canvas canvas, AxisBase axis, float[] values, boolean vertical,
                                     float axisPos) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        if (axis.isDrawGridLinesEnabled()) {
            // Grid lines are always a fixed grey at 1 px here, ignoring the axis's own grid
            // colour, width and dash settings, which MPAndroidChart applies.
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            for (float v : values) {
                if (vertical) {
                    float px = toX(v);
                    canvas.drawLine(px, content.top, px, content.bottom, paint);
                } else {
                    float py = toY(v, axis);
                    canvas.drawLine(content.left, py, content.right, py, paint);
                }
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            if (vertical) {
                canvas.drawLine(content.left, axisPos, content.right, axisPos, paint);
            } else {
                canvas.drawLine(axisPos, content.top, axisPos, content.bottom, paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, AxisBase axis, boolean vertical, float dp) {
        if (!axis.isEnabled()) {
            return;
        }
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth());
            float pos = vertical ? toX(line.getLimit()) : toY(line.getLimit(), axis);
            if (vertical ? pos < content.left || pos > content.right : pos < content.top || pos > content.bottom) {
                continue;
            }
            if (vertical) {
                canvas.drawLine(pos, content.top, pos, content.bottom, paint);
            } else {
                canvas.drawLine(content.left, pos, content.right, pos, paint);
            }
            if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getTextColor());
                paint.setTextSize(line.getTextSize());
                paint.setTextAlign(vertical ? Paint.Align.LEFT : Paint.Align.RIGHT);
                if (vertical) {
                    canvas.drawText(line.getLabel(), pos + 2 * dp, content.top + line.getTextSize(), paint);
                } else {
                    canvas.drawText(line.getLabel(), content.right - 2 * dp, pos - 2 * dp, paint);
                }
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float dp) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        paint.setPathEffect(set.getDashPathEffect());
        path.reset();
        Entry first = set.getEntryForIndex(0);
        // Every entry is scaled against the left axis, unlike MPAndroidChart, which places a data
        // set whose axis dependency is RIGHT on the right axis's scale.
        float prevY = toY(first.getY(), axisLeft);
        path.moveTo(toX(first.getX()), prevY);
        for (int i = 1; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toX(e.getX());
            float py = toY(e.getY(), axisLeft);
            // Only STEPPED changes the shape here: the cubic and horizontal bezier modes are drawn
            // as straight segments, and filled areas under the line are never drawn, unlike
            // MPAndroidChart.
            if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(px, prevY);
            }
            path.lineTo(px, py);
            prevY = py;
        }
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(9 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        DecimalFormat format = new DecimalFormat("#,##0.0");
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = toX(e.getX());
            float py = toY(e.getY(), axisLeft);
            // Circles are drawn filled in the line colour with a fixed 4 dp radius and no hole,
            // ignoring the data set's circle radius, circle colours and hole settings that
            // MPAndroidChart uses.
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(px, py, 4 * dp, paint);
            }
            if (set.isDrawValuesEnabled()) {
                // Values always use the line colour, a fixed 9 dp size and one decimal, ignoring
                // the data set's value formatter, value text size and value text colour, which
                // MPAndroidChart applies.
                canvas.drawText(format.format(e.getY()), px, py - 6 * dp, paint);
            }
        }
    }

    private void drawLabels(Canvas canvas, AxisBase axis, float[] values, String[] labels, float pad) {
        if (!axis.isEnabled()) {
            return;
        }
        useText(axis);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < values.length; i++) {
            if (labels[i] == null) {
                continue;
            }
            if (axis == xAxis) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(labels[i], toX(values[i]), content.top - pad - fm.descent, paint);
            } else {
                float baseline = toY(values[i], axis) - (fm.ascent + fm.descent) / 2f;
                boolean isLeft = axis == axisLeft;
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(labels[i], isLeft ? content.left - pad : content.right + pad, baseline, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float pad, float dp) {
        if (!hasLegendEntries()) {
            return;
        }
        paint.setTextSize(legend.getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = getHeight() - getPaddingBottom() - pad - fm.descent;
        float box = 8 * dp;
        float x = content.left;
        for (ILineDataSet set : data.getDataSets()) {
            if (set == null || set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + pad;
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + 3 * pad;
        }
    }
}
