/*
 * Abstract base for renderers that draw chart data. Subclasses implement draw, and the constructor
 * leaves the animator and all three paints unset.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.renderer.Renderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class DataRenderer extends Renderer {
    public ChartAnimator animator;
    public Paint gridPaint;
    public Paint highlightPaint;
    public Paint valuePaint;

    public abstract void draw(Canvas canvas);

    public DataRenderer(ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }
}
