// Stand-in for williamchart: a plain line chart view, written for this app; only the members the app calls.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.db.chart.model.LineSet;
import com.db.chart.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its line sets across the whole view, the Y range set by setAxisBorderValues, once
 * show() was called. Axes and labels are not drawn.
 */
public class LineChartView extends View {

    private final List<LineSet> mData = new ArrayList<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mMinValue = 0f;
    private float mMaxValue = 1f;
    private boolean mShown = false;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /**
     * Y range of the plot. The step only matters for the axis labels, which are not drawn.
     */
    public void setAxisBorderValues(int minValue, int maxValue, int step) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        invalidate();
    }

    public void setXLabels(AxisController.LabelPosition position) {
        // Labels are not drawn.
    }

    public void setYLabels(AxisController.LabelPosition position) {
        // Labels are not drawn.
    }

    public void setXAxis(boolean visible) {
        // The axis is not drawn.
    }

    public void setYAxis(boolean visible) {
        // The axis is not drawn.
    }

    public void addData(LineSet set) {
        mData.add(set);
    }

    /**
     * Shows the data at once; the entry animation is not played.
     */
    public void show(Animation animation) {
        mShown = true;
        invalidate();
    }

    public void updateValues(int setIndex, float[] values) {
        mData.get(setIndex).updateValues(values);
    }

    public void notifyDataUpdate() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (!mShown || width <= 0 || height <= 0 || mMaxValue <= mMinValue) {
            return;
        }

        for (LineSet set : mData) {
            float[] values = set.getValues();
            if (values.length == 0) {
                continue;
            }
            float step = values.length > 1 ? width / (values.length - 1) : 0;

            Path line = new Path();
            float x = left;
            float y = toY(values[0], top, height);
            line.moveTo(x, y);
            for (int i = 1; i < values.length; i++) {
                float nextX = left + i * step;
                float nextY = toY(values[i], top, height);
                if (set.isSmooth()) {
                    line.cubicTo(x + step / 2, y, nextX - step / 2, nextY, nextX, nextY);
                } else {
                    line.lineTo(nextX, nextY);
                }
                x = nextX;
                y = nextY;
            }

            if (set.hasFill()) {
                Path fill = new Path(line);
                fill.lineTo(x, top + height);
                fill.lineTo(left, top + height);
                fill.close();
                mFillPaint.setColor(set.getFillColor());
                canvas.drawPath(fill, mFillPaint);
            }

            mLinePaint.setColor(set.getLineColor());
            mLinePaint.setStrokeWidth(set.getLineThickness());
            canvas.drawPath(line, mLinePaint);
        }
    }

    private float toY(float value, float top, float height) {
        return top + height - (value - mMinValue) / (mMaxValue - mMinValue) * height;
    }
}
