/*
 * Computes the tick values for one chart axis and holds the paints used to draw it.
 * computeAxisRange may replace the given min and max with the values shown between the content
 * area's top and bottom edges, then passes them to computeAxisValues. That method picks a rounded
 * interval and fills the AxisBase entries, entry count and decimal count. Drawing is left to
 * subclasses.
 */
package app.chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.renderer.Renderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer extends Renderer {
    public final AxisBase axisSettings;
    public final Transformer transformer;
    public Paint fillPaint;
    public Paint gridPaint;
    public Paint axisLinePaint;
    public Paint borderPaint;

    public AxisRenderer(ViewPortHandler viewPort, Transformer trans, AxisBase axisSettings) {
        super(viewPort);
        this.transformer = trans;
        this.axisSettings = axisSettings;
        // Without a viewport no paint is created, so all four paint fields stay null.
        if (viewPort != null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            gridPaint = new Paint();
            gridPaint.setColor(Color.GRAY);
            gridPaint.setStrokeWidth(1f);
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setAlpha(90);

            axisLinePaint = new Paint();
            axisLinePaint.setColor(Color.BLACK);
            axisLinePaint.setStrokeWidth(1f);
            axisLinePaint.setStyle(Paint.Style.STROKE);

            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    public void computeAxisRange(float min, float max) {
        ViewPortHandler viewPort = mViewPortHandler;
        // Pixels are converted back to values only when the content area is wider than 10 pixels
        // and Y is zoomed past its minimum scale, or that minimum exceeds 1. Otherwise the
        // caller's bounds are used unchanged.
        if (viewPort != null && viewPort.getContentRect().width() > 10
                && (viewPort.getScaleY() > viewPort.getMinScaleY() || viewPort.getMinScaleY() > 1f)) {
            RectF contentRect = viewPort.getContentRect();
            float bottom = contentRect.bottom;
            float left = contentRect.left;

            Transformer trans = this.transformer;
            // The points come from a pool and are recycled once read. The bottom pixel gives min
            // and the top pixel gives max.
            MPPointD posD = MPPointD.getInstance(0.0, 0.0);
            posD.x = 0.0;
            posD.y = 0.0;
            trans.pixelsToValue(left, contentRect.top, posD);
            MPPointD posDInverted = MPPointD.getInstance(0.0, 0.0);
            posDInverted.x = 0.0;
            posDInverted.y = 0.0;
            trans.pixelsToValue(left, bottom, posDInverted);
            min = (float) posDInverted.y;
            max = (float) posD.y;
            MPPointD.recycleInstance(posD);
            MPPointD.recycleInstance(posDInverted);
        }
        computeAxisValues(min, max);
    }

    public void computeAxisValues(float min, float max) {
        AxisBase axis = this.axisSettings;
        int labelCount = axis.getLabelCount();

        double range = Math.abs(max - min);

        // Zero labels, equal bounds or an infinite span leave the axis with no entries.
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            axis.mEntries = new float[]{};
            axis.mEntryCount = 0;
            return;
        }

        // For example, min 0, max 97 and 6 labels give a raw interval of 16.17, which rounds to
        // 20.
        double rawInterval = range / labelCount;
        double interval = Utils.roundToNextSignificant(rawInterval);

        if (axis.isGranularityEnabled()) {
            if (interval < axis.getGranularity()) {
                interval = axis.getGranularity();
            }
        }

        // A leading digit above 5 jumps to the next power of ten, so 70 has magnitude 10 and digit
        // 7 and becomes 100, while 50 stays.
        double intervalMagnitude = Utils.roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        int intervalSigDigit = (int) (interval / intervalMagnitude);
        if (intervalSigDigit > 5) {
            interval = Math.floor(intervalMagnitude * 10);
        }

        // Ticks start and end at multiples of the interval inside the range. With interval 20 over
        // 0 to 97, they run from 0 to 80.
        double first = interval == 0.0 ? 0.0 : Math.ceil(min / interval) * interval;
        double last = interval == 0.0 ? 0.0 : (Math.floor(max / interval) * interval);

        // step one ulp past the last value so that it is still counted
        if (interval != 0.0 && last != Double.POSITIVE_INFINITY) {
            last = Math.nextUp(last + 0.0);
        }

        int count = 0;
        if (interval != 0.0) {
            double value = first;
            // This yields 0, 20, 40, 60 and 80, so count is 5.
            while (value <= last) {
                value += interval;
                ++count;
            }
        }

        axis.mEntryCount = count;
        // A longer array is kept, so mEntryCount, not the array length, marks the valid entries.
        if (axis.mEntries.length < count) {
            axis.mEntries = new float[count];
        }

        double position = first;
        for (int i = 0; i < count; ++i) {
            // turn -0.0 into 0.0
            if (position == 0.0) {
                position = 0.0;
            }
            axis.mEntries[i] = (float) position;
            position += interval;
        }

        if (interval < 1) {
            // An interval of 0.05 gives 2 decimals; intervals of 1 and above give 0.
            axis.mDecimals = (int) Math.ceil(-Math.log10(interval));
        } else {
            axis.mDecimals = 0;
        }
    }
}
