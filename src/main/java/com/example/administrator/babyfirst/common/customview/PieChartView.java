/*
 * Draws a pie chart from a list of values and colours. setData swaps in the list and triggers a
 * redraw. onDraw sums the values, fits the largest circle inside the padding, and draws each value
 * as a wedge. The wedges go clockwise from the top, each sized by its share of the total.
 */
package com.example.administrator.babyfirst.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each value gets a slice in its colour, sized by its share of the total.
 */
public class PieChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * setData stores the caller's list as given, without copying it, so later changes to that list
     * show up on the next draw.
     */
    private List<CakeValue> values = new ArrayList<>();

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<CakeValue> values) {
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (CakeValue value : values) {
            total += value.value;
        }
        // An empty list, or values that sum to zero or less, draws nothing.
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius comes from the smaller side left after padding, so the pie fits inside the
        // padding and is centred there.
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of -90 degrees points to twelve o'clock, and arcs sweep clockwise from there.
        float start = -90;
        for (CakeValue value : values) {
            // For values 1 and 3, the total is 4, so the slices sweep 90 and 270 degrees. The
            // first runs from -90 to 0.
            float sweep = value.value / total * 360f;
            // The colour is parsed on every draw and must be a string that Color.parseColor
            // accepts, such as "#RRGGBB". Otherwise parseColor throws.
            paint.setColor(Color.parseColor(value.colour));
            // useCenter set to true closes each arc through the centre, which produces a wedge.
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }

    public static class CakeValue {
        private final String text;
        private final float value;
        private final String colour;

        public CakeValue(String text, float value, String colour) {
            this.text = text;
            this.value = value;
            this.colour = colour;
        }
    }
}
