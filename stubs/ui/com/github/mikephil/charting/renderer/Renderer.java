// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: added for the
// renderer copies in app/chart (AxisRenderer, DataRenderer), which extend it. Base of a renderer
// that draws within the view port it is given.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {
    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
