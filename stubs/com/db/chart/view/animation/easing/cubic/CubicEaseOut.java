// Stand-in for williamchart: a plain line chart view, written for this app; only the members the app calls.
package com.db.chart.view.animation.easing.cubic;

/**
 * Cubic ease-out curve of an animation: fast at first, slow at the end.
 */
public class CubicEaseOut {
}
