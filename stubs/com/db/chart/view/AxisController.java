// Stand-in for williamchart: a plain line chart view, written for this app; only the members the app calls.
package com.db.chart.view;

/**
 * Holds the label positions of an axis.
 */
public final class AxisController {

    public enum LabelPosition {
        NONE
    }

    private AxisController() {}
}
