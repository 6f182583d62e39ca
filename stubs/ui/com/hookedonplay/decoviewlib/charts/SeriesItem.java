// Stand-in for DecoView (com.hookedonplay.decoviewlib), not the real library: written from the app's
// calls. One arc of a DecoView: colour, width, value range and the value it shows.
package com.hookedonplay.decoviewlib.charts;

public class SeriesItem {
    private final int color;
    private final float minValue;
    private final float maxValue;
    private final float initialValue;
    private final float lineWidth;
    private final boolean showLineBackground;

    private SeriesItem(Builder b) {
        color = b.color;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        lineWidth = b.lineWidth;
        showLineBackground = b.showLineBackground;
    }

    public int getColor() {
        return color;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getInitialValue() {
        return initialValue;
    }

    /** In pixels. */
    public float getLineWidth() {
        return lineWidth;
    }

    public boolean showLineBackground() {
        return showLineBackground;
    }

    public static class Builder {
        private final int color;
        private float minValue = 0f;
        private float maxValue = 100f;
        private float initialValue = 0f;
        private float lineWidth = 30f;
        private boolean showLineBackground;

        public Builder(int color) {
            this.color = color;
        }

        /** The arc covers (initial - min) / (max - min) of the full circle (all of it when max <= min
         * and initial >= max). */
        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        /** With true, a faint full circle of the same colour is drawn under the arc as its track. */
        public Builder setShowLineBackground(boolean show) {
            showLineBackground = show;
            return this;
        }

        /** Stroke width in pixels. */
        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
