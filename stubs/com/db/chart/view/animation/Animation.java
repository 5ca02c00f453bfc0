// Stand-in for williamchart: a plain line chart view, written for this app; only the members the app calls.
package com.db.chart.view.animation;

import com.db.chart.view.animation.easing.cubic.CubicEaseOut;

/**
 * Entry animation of a chart. The stand-in chart draws its data at once, so it only keeps the
 * easing.
 */
public class Animation {

    private CubicEaseOut mEasing;

    public Animation setEasing(CubicEaseOut easing) {
        mEasing = easing;
        return this;
    }
}
