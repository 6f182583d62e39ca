package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.animation.ChartAnimator;

/**
 * Subclasses draw their data onto the canvas. The paints are not created by this constructor and
 * stay null until assigned.
 */
public abstract class DataRenderer extends BaseRenderer {
    public ChartAnimator animator;
    public Paint gridPaint;
    public Paint highlightPaint;
    public Paint valuePaint;

    public abstract void draw(Canvas canvas);

    public DataRenderer(Object viewPortHandler) {
        super(viewPortHandler);
    }
}
