/*
 * Draws a circular ring as a full background circle, then an arc whose sweep is
 * progress/maxProgress of 360 degrees, running clockwise from the top. Stroke width, both colors
 * and the cap style are read from XML attributes in the only constructor, and one Paint is reused
 * with its color changed for each arc. setProgress redraws on the calling thread, while
 * setProgressNotInUiThread posts the redraw instead. The two hint strings are only stored and
 * returned.
 */
package com.elmetra.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elmetra.base.R;

public class CircleProgressView extends View {
	
	
	public static final String TAG = "CircleProgressBar";
	
	public final Context context;
	
	public final Paint paint;
	
	/**
	 * the bounds used to draw the ring
	 */
	public final RectF arcBounds;
	
	/**
	 * the max progress value
	 */
	public int maxProgress = 100;
	
	/**
	 * the current progress
	 */
	public int progress = 0;
	
	/**
	 * stroke width
	 */
	public int strokeWidth = 4;
	
	/**
	 * stroke color
	 */
	public int strokeColor;
	
	/**
	 * stroke line color
	 */
	public int lineColor;
	
	public final int startAngle = 2;
	
	/**
	 * stroke cap, 1 draws round ends
	 */
	public int strokeCap = 0;


    public String txtHint1;

    public String txtHint2;

    public String getmTxtHint1() {
        return txtHint1;
    }

    public void setmTxtHint1(String mTxtHint1) {
        this.txtHint1 = mTxtHint1;
    }

    public String getmTxtHint2() {
        return txtHint2;
    }

    public void setmTxtHint2(String mTxtHint2) {
        this.txtHint2 = mTxtHint2;
    }

    /**
     * Reads the styled attributes and recycles the TypedArray after use; the width default of 4 is
     * in pixels.
     */
    public CircleProgressView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		arcBounds = new RectF();
		paint = new Paint();

		TypedArray ta = this.context.obtainStyledAttributes(attr, R.styleable.CircleProgressView);
		strokeWidth = (int) ta.getDimension(R.styleable.CircleProgressView_strokes_width, 4);
		strokeColor = ta.getColor(R.styleable.CircleProgressView_strokes_color, Color.parseColor("#e2e2e4"));
		lineColor = ta.getColor(R.styleable.CircleProgressView_stoke_line_color, Color.parseColor("#00BC71"));
		strokeCap = ta.getInt(R.styleable.CircleProgressView_stoke_cap, 0);
		ta.recycle();

		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(233, 233, 233));
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		// Only the value 1 gives round ends; any other value keeps the paint's default cap.
		if (strokeCap == 1) {
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

	}
	
	
	/**
	 * Adds to the current maximum rather than replacing it, and does not redraw.
	 */
	public void addMaxProgress(int newMaxProgress)
	{
		this.maxProgress += newMaxProgress;
	}
	
	public int getMaxProgress() {
		return maxProgress;
	}
	
	public int getProgress() {
		return progress;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// The ring sits in a square of the smaller side anchored at the top-left; e.g. 200x120
		// becomes 120x120.
		if (viewWidth != viewHeight) {
			int min = Math.min(viewWidth, viewHeight);
			viewWidth = min;
			viewHeight = min;
		}
		canvas.drawColor(Color.TRANSPARENT);


		// The stroke is centered on the path, so the bounds are inset by half the stroke to keep
		// it inside the view; integer division makes a stroke of 5 inset by 2.
		arcBounds.left = strokeWidth / 2;
		arcBounds.top = strokeWidth / 2;
		arcBounds.right = viewWidth - strokeWidth / 2;
		arcBounds.bottom = viewHeight - strokeWidth / 2;
		
		paint.setColor(strokeColor);
		canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(lineColor);
		// The float cast avoids integer division; e.g. progress 25 of 100 gives a 90-degree sweep,
		// a quarter ring from the top.
		float sw = (float) progress / maxProgress * 360;
		canvas.drawArc(arcBounds, -90, sw, false, paint);
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	/**
	 * postInvalidate queues the redraw on the UI thread, so this can be called from another
	 * thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}
	
	/**
	 * Does not redraw; the new maximum shows on the next invalidate.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
}
