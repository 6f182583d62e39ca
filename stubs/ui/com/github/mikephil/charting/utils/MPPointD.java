// Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: added for
// app/chart/AxisRenderer. A reusable (x, y) pair of doubles; getInstance takes one from a pool and
// recycleInstance puts it back.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class MPPointD {
    private static final ArrayDeque<MPPointD> POOL = new ArrayDeque<>();

    public double x;
    public double y;

    private MPPointD() {
    }

    public static synchronized MPPointD getInstance(double x, double y) {
        MPPointD point = POOL.isEmpty() ? new MPPointD() : POOL.pop();
        point.x = x;
        point.y = y;
        return point;
    }

    public static synchronized void recycleInstance(MPPointD point) {
        POOL.push(point);
    }
}
