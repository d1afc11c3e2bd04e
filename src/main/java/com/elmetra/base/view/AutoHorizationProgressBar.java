/*
 * Draws a horizontal progress bar as a full-size background rectangle with a filled rectangle over
 * it, starting at the left edge and `progress` pixels wide. One ValueAnimator at a time moves
 * `progress` from its current pixel width to a target. The target can be a count fraction of the
 * measured width, the full width, or a pixel value the caller passes in. `percent` records how far
 * the fill has moved toward that target, and `isReset` hides the fill until the next animation
 * starts. Targets come from getMeasuredWidth(), so the animation calls only produce a visible fill
 * after layout.
 */
package com.elmetra.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * 横向进度条,可以自定义进度, 也可以设置百分比的进度,并且进度条动画有效
 */
public class AutoHorizationProgressBar extends View
{
    /**
     * Target width in pixels of the most recent animation; animateWithDuration and
     * animateToPercent divide by it to keep `percent` current.
     */
    public float totalValue;

    /**
     * Current fill width in pixels, read by onDraw and used as the start value of every new
     * animation, so the bar moves on from where it is rather than from zero.
     */
    public float progress;

    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ValueAnimator objectAnimator;

    /**
     * Fraction of the fill reached so far; animateToPercent multiplies it by a new target to work
     * out its starting width.
     */
    public float percent;

    /**
     * Denominator for setCurrentCount, so it must be set before that call.
     */
    public long totalCount;

    /**
     * While true, onDraw paints only the background; each animation method clears it.
     */
    public boolean isReset;

    /**
     * Reported by isStopped; animateWithDuration and animateToPercent clear it, cancelAnimation
     * sets it, and setCurrentCount leaves it unchanged.
     */
    public boolean isAnimationStop = true;

    public int bgColor = Color.WHITE;

    public AutoHorizationProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AutoHorizationProgressBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoHorizationProgressBar(Context context)
    {
        super(context);
    }

    public void reset()
    {
        // The animator is cancelled before zeroing, so a running update listener cannot write a
        // width back after the reset.
        cancelAnimation();
        isReset = true;
        progress = 0;
        percent = 0;
        invalidate();
    }

    public float getProgress(){
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        mPaint.setColor(bgColor);
        // The background covers the whole view on every draw, which erases the previous fill
        // before the new one is painted.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);

        if(!isReset)
        {
            mPaint.setColor(Color.parseColor("#00BC71"));
            if (progress > 0)
            {
                canvas.drawRect(0, 0, progress, getMeasuredHeight(), mPaint);
            }
        }
    }

    public void setBgColor(int bgColor){
        this.bgColor = bgColor;
        invalidate();
    }

    /**
     * Example: totalCount 200, count 50, width 400 gives 0.25, a target of 100 px, reached
     * linearly in 500 ms; the local `percent` shadows the field, which the listener updates
     * instead.
     */
    public void setCurrentCount(long count)
    {
        if(objectAnimator != null)
        {
            objectAnimator.cancel();
        }
        isReset = false;
        float percent = (float) count * 1.0f / totalCount;
        totalValue = percent * getMeasuredWidth();
        objectAnimator = ValueAnimator.ofFloat(progress, totalValue);
        objectAnimator.setDuration(500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                progress = ((float) animator.getAnimatedValue());
                AutoHorizationProgressBar.this.percent = progress / getMeasuredWidth();
                invalidate();
            }
        });
        objectAnimator.start();
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
        invalidate();
    }

    public void setTotalCount(long totalCount)
    {
        this.totalCount = totalCount;
    }

    /**
     * The argument goes to setDuration, which takes milliseconds; e.g. from progress 100 on a 400
     * px bar with 3000, the fill grows 300 px over 3000 ms.
     */
    public void animateWithDuration(long second)
    {
        isAnimationStop = false;
        if(objectAnimator != null)
        {
            objectAnimator.cancel();
        }
        isReset = false;
        totalValue = getMeasuredWidth();
        objectAnimator = ValueAnimator.ofFloat(progress, totalValue);
        objectAnimator.setDuration(second);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                progress = ((float) animator.getAnimatedValue());
                percent = progress / totalValue;
                invalidate();
            }
        });
        objectAnimator.start();
    }

    /**
     *  从当前比例对应的位置开始，在给定时长内动画到totalValue
     * */
    public void animateToPercent(long second, float totalValue)
    {
        isAnimationStop = false;
        if (objectAnimator != null)
        {
            objectAnimator.cancel();
        }
        isReset = false;
        this.totalValue = totalValue;
        // Rescales the saved fraction onto the new target: percent 0.5 with totalValue 600 starts
        // the fill at 300 px and animates it to 600.
        progress = totalValue * percent;

        objectAnimator = ValueAnimator.ofFloat(progress, this.totalValue);
        objectAnimator.setDuration(second);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                float value = ((float) animator.getAnimatedValue());
                progress = value;
                percent = progress / AutoHorizationProgressBar.this.totalValue;
                invalidate();
            }
        });
        objectAnimator.start();
    }



    /**
     *  恢复之前的动画
     * */
    public void restartAnimation(long second, float totalValue){
        // Cancelling keeps `percent`, so animateToPercent resumes from the same fraction of the
        // new target.
        cancelAnimation();
        animateToPercent(second, totalValue);
    }


    public void cancelAnimation(){
        isAnimationStop = true;
        if(objectAnimator != null)
        {
            // The listeners are removed first, so the discarded animator can no longer change
            // `progress` or `percent`.
            objectAnimator.removeAllListeners();
            objectAnimator.removeAllUpdateListeners();
            objectAnimator.cancel();
        }
    }

    public boolean isStopped(){
        return isAnimationStop;
    }
}
