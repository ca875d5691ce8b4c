/*
 * Draws a 270° arc whose start angle comes from a ValueAnimator running 0 to 360 over one second,
 * repeating forever at constant speed. Each animator tick stores the angle and invalidates, and
 * onDraw paints the arc at that angle. Attach, detach and visibility callbacks all go through
 * updateAnimation, which starts the animator only while the view is attached and shown and cancels
 * it otherwise.
 */
package com.apps.mainpage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.seltevex.weather.italy.R;

/**
 * Loading spinner: a three-quarter ring that turns once a second. It turns only while it is
 * shown (attached and visible); hiding it with setVisibility stops the animation.
 */
public class CustomLoader extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final ValueAnimator rotation;
    private float angle = 0;

    public CustomLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke of 4 dp in pixels, so the ring keeps the same thickness on any density.
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        rotation = ValueAnimator.ofFloat(0, 360);
        rotation.setDuration(1000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the arc is inset by half the stroke; without it the
        // outer half of the ring would spill past the padding and be cut at the view edge when
        // padding is zero.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // The start angle is in degrees clockwise from 3 o'clock; a sweep of 270 leaves a quarter
        // gap, and useCenter false draws only the arc, not a wedge.
        canvas.drawArc(ringBounds, angle, 270, false, ringPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so the animator stops invalidating a view that has left the
        // window.
        rotation.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also called when an ancestor's visibility changes, so hiding a parent stops the spinner;
        // isShown checks the whole parent chain.
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Runs from the super constructor too, before the animator exists.
        if (rotation == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            // The isStarted guard avoids calling start again on a running animator, which would
            // jump the ring back to 0°.
            if (!rotation.isStarted()) {
                rotation.start();
            }
        } else {
            rotation.cancel();
        }
    }
}
