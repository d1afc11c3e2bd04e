/*
 * Draws a blue ring arc covering 270 degrees with round caps. While startAnimation's animator
 * runs, the arc's start angle turns through a full circle each second and repeats with no end,
 * until cancelAnimation stops it. The animator's listener writes startAngle and invalidates the
 * view, and onDraw reads that angle.
 */
package com.elmetra.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The loading spinner: a ring arc that turns while the animation runs.
 */
public class ColorfulRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Degrees from 0 to 360. The animator writes it on each frame and onDraw reads it, so the arc
     * stays where it is when the animation is cancelled.
     */
    private float startAngle;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2E7DF6"));
    }

    public void startAnimation() {
        // Cancelling first means a second start replaces the running infinite animator rather than
        // leaving two of them updating the same angle.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, so a 100×80 view gets an 8px stroke. The
        // bounds are inset by the full stroke, so the centred stroke and its caps stay inside the
        // view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, startAngle, 270f, false, paint);
    }
}
