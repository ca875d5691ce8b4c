/*
 * Configures the shared hourly chart to show plain blue values and animates how much of it is
 * drawn. The constructor clears the label suffix and the caption and starts the visible share at
 * zero. startAnimation drives setChartPercentage through an ObjectAnimator, and each call stores
 * the share and requests a redraw. onDetachedFromWindow ends a running animation so it does not
 * outlive the view.
 */
package com.apps.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.seltevex.weather.italy.R;

/**
 * The hourly line chart for humidity and precipitation values: plain numbers in the circles, no
 * temperature caption, blue. It starts hidden and is revealed from left to right by
 * startAnimation(), from the share set by setChartPercentage().
 */
public class HumidityChartView extends HourlyChartView {

    /**
     * The latest reveal animation; it stays null until startAnimation is first called, so both
     * uses check it first.
     */
    private ObjectAnimator animator;

    public HumidityChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelSuffix = "";
        showCaption = false;
        chartPercentage = 0;
        int blue = ContextCompat.getColor(context, R.color.blue_color);
        setColors(blue, blue, Color.WHITE);
    }

    /**
     * Reveals the chart over 1.5 s, from the current share (from 0 when it is already whole).
     * A call while the reveal runs does nothing.
     */
    public void startAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // A partly shown chart continues from where it is, so 0.4 runs from 0.4 to 1. A whole
        // chart (1) restarts from 0 so the reveal can be seen again.
        float from = chartPercentage < 1 ? chartPercentage : 0;
        // The animator calls setChartPercentage by the property name "chartPercentage".
        animator = ObjectAnimator.ofFloat(this, "chartPercentage", from, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1500);
        animator.start();
    }

    /**
     * The share of the width shown, from the left (0 to 1).
     */
    public void setChartPercentage(float percent) {
        this.chartPercentage = percent;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ending the animator leaves the chart whole and stops it calling the setter.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
