// Stand-in for williamchart: a plain line chart view, written for this app; only the members the app calls.
package com.db.chart.model;

/**
 * One line of a chart: its points (label + value) and its look.
 */
public class LineSet {

    private String[] mLabels = new String[0];
    private float[] mValues = new float[0];
    private int mLineColor = 0xFF000000;
    private int mFillColor = 0;
    private boolean mHasFill = false;
    private float mLineThickness = 1f;
    private boolean mSmooth = false;

    public void addPoints(String[] labels, float[] values) {
        if (labels.length != values.length) {
            throw new IllegalArgumentException("labels and values differ in length");
        }
        // This stub replaces any points set before, whereas williamchart's addPoints appends the
        // given points to those already in the set.
        mLabels = labels.clone();
        mValues = values.clone();
    }

    public void updateValues(float[] values) {
        if (values.length != mValues.length) {
            throw new IllegalArgumentException("the number of points cannot change");
        }
        mValues = values.clone();
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setFill(int color) {
        mFillColor = color;
        mHasFill = true;
    }

    public void setLineThickness(float thickness) {
        mLineThickness = thickness;
    }

    public void setLineSmooth(boolean smooth) {
        mSmooth = smooth;
    }

    public float[] getValues() {
        return mValues;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public boolean hasFill() {
        return mHasFill;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public float getLineThickness() {
        return mLineThickness;
    }

    public boolean isSmooth() {
        return mSmooth;
    }
}
