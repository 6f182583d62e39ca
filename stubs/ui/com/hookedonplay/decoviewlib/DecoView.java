// Stand-in for DecoView (com.hookedonplay.decoviewlib), not the real library: written from the app's
// calls. A View that draws each added series as a ring arc around its centre, starting at the top and
// running clockwise, over a faint full-circle track where the series asks for one. No animation.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context) {
        super(context);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a series on top of the others; returns its index. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Removes every series. */
    public void deleteAll() {
        series.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (SeriesItem item : series) {
            // The stroke is centred on the oval, so the oval is inset by half the width.
            float radius = Math.min(w, h) / 2f - item.getLineWidth() / 2f;
            if (radius <= 0) {
                continue;
            }
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setStrokeWidth(item.getLineWidth());
            if (item.showLineBackground()) {
                int c = item.getColor();
                paint.setColor(Color.argb(Color.alpha(c) / 4, Color.red(c), Color.green(c), Color.blue(c)));
                canvas.drawArc(oval, 0f, 360f, false, paint);
            }
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range > 0f ? (item.getInitialValue() - item.getMinValue()) / range
                    : (item.getInitialValue() >= item.getMaxValue() ? 1f : 0f);
            fraction = Math.max(0f, Math.min(1f, fraction));
            if (fraction > 0f) {
                paint.setColor(item.getColor());
                canvas.drawArc(oval, -90f, 360f * fraction, false, paint);
            }
        }
    }
}
