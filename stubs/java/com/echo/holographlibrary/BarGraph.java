// Stand-in for the HoloGraphLibrary (not served here), written from its callers.
package com.echo.holographlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A bar chart: bars side by side, heights in proportion to the largest value, each with its
 * value above it and its name below it.
 */
public class BarGraph extends View {
    private ArrayList<Bar> bars = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long duration = 300;
    private Interpolator interpolator;
    private int precision;

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars != null ? bars : new ArrayList<Bar>();
        invalidate();
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Decimals shown in the value above each bar. */
    public void setValueStringPrecision(int precision) {
        this.precision = Math.max(0, precision);
        invalidate();
    }

    /** Moves every bar from its value to its goal value over the duration. */
    public void animateToGoalValues() {
        for (Bar b : bars) {
            b.startValue = b.value;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                for (Bar b : bars) {
                    b.value = b.startValue + (b.goalValue - b.startValue) * f;
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = bars.size();
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (n == 0 || width <= 0) {
            return;
        }
        float max = 0;
        for (Bar b : bars) {
            max = Math.max(max, b.value);
        }
        float line = textPaint.getFontSpacing();
        float chartTop = getPaddingTop() + line;
        float chartBottom = bottom - line;
        float chartHeight = Math.max(0, chartBottom - chartTop);
        float slot = width / n;
        float gap = slot * 0.15f;
        String format = "%." + precision + "f";
        for (int i = 0; i < n; i++) {
            Bar b = bars.get(i);
            float x0 = left + i * slot + gap;
            float x1 = left + (i + 1) * slot - gap;
            float top = chartBottom - (max > 0 ? chartHeight * Math.max(0, b.value) / max : 0);
            barPaint.setColor(b.color);
            canvas.drawRect(x0, top, x1, chartBottom, barPaint);
            float cx = (x0 + x1) / 2;
            canvas.drawText(String.format(Locale.getDefault(), format, b.value), cx, top - textPaint.descent(), textPaint);
            canvas.drawText(b.name, cx, bottom - textPaint.descent(), textPaint);
        }
    }
}
