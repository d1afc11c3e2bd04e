/*
 * Plots a live chart on a translucent SurfaceView from the data held by the MotionTestInfo
 * singleton. On the first layout it measures the view, works out how many samples fit across it
 * and passes that count to MotionTestInfo and AGDataProvider. start() does nothing until that has
 * happened; after it, start() launches a thread that repeats three steps: sleep for twice stdMs,
 * rebuild three paths from getAll(), then draw them. The ms path is drawn around a middle
 * reference line, and the loss and skip paths rise from a bottom line. While building the paths
 * the code also writes min, max, average, deviation, skip and current-sample stats back into
 * MotionTestInfo.
 */
package com.elmetra.jni.motion.demo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MotionTestStateView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    /**
     * Set once by onGetSize on the first layout; start() refuses to run until it is true, and
     * later layouts never measure again.
     */
    public boolean hasInitSize = false;

    public SurfaceHolder mHolder;
    public Canvas mCanvas;

    /**
     * Volatile because surfaceDestroyed clears it on the UI thread while the drawing thread reads
     * it on every pass of the loop.
     */
    public volatile boolean mIsDrawing;
    /**
     * Pixels between neighbouring samples. It must be set through setScaleX before the first
     * layout, because onGetSize divides the width by it.
     */
    public float drawScaleX;
    /**
     * Vertical multiplier shared by all three paths.
     */
    public int drawScaleY;

    public int realHeight;
    public int realWidth;
    public Path pathMs = new Path();
    public Path pathLoss = new Path();
    public Path pathSkip = new Path();
    public Paint paintMs = new Paint();
    public Paint paintLoss = new Paint();
    public Paint paintSkip = new Paint();
    public Paint paintbase = new Paint();

    public MotionTestStateView(Context context) {
        super(context);
        initView();
    }

    public MotionTestStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MotionTestStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        setKeepScreenOn(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        paintMs.setARGB(255, 255, 153, 51);
        paintMs.setStrokeWidth(3);
        paintMs.setStyle(Paint.Style.STROKE);

        paintLoss.setARGB(255, 51, 51, 51);
        paintLoss.setStrokeWidth(3);
        paintLoss.setStyle(Paint.Style.STROKE);

        paintSkip.setARGB(255, 51, 255, 255);
        paintSkip.setStrokeWidth(3);
        paintSkip.setStyle(Paint.Style.STROKE);

        paintbase.setARGB(255, 34, 34, 34);
        paintbase.setStrokeWidth(5);
        paintbase.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!hasInitSize) {
            onGetSize();
        }
    }

    private void onGetSize() {
        realHeight = getMeasuredHeight();
        realWidth = getMeasuredWidth();
        // Number of samples that fit across the view; for example, a width of 1080 with drawScaleX
        // 4 gives 270.
        int drawSiz = (int) (realWidth / drawScaleX);
        MotionTestInfo.getInstance().setDrawSize(drawSiz);
        AGDataProvider.getInstance().setSkipDrawSize(drawSiz);
        hasInitSize = true;
    }

    public void setScaleX(int scaleX) {
        this.drawScaleX = scaleX;
    }

    public void setScaleY(int scaleY) {
        this.drawScaleY = scaleY;
    }

    public void start() {
        if (!hasInitSize) {
            return;
        }
        // Set before the thread starts so that run() does not see false and exit at once.
        mIsDrawing = true;
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The loop stops after its current pass ends, and the thread finishes.
        mIsDrawing = false;
    }

    private void draw() {
        try {
            // If lockCanvas returns null, drawColor throws, the catch swallows the exception and
            // the finally posts nothing.
            mCanvas = mHolder.lockCanvas();
            mCanvas.drawColor(0xffffffee);
            // The middle line is the stdMs reference level for the ms path; the bottom line is the
            // zero level for loss and skip.
            mCanvas.drawLine(0, realHeight / 2, realWidth, realHeight / 2, paintbase);
            mCanvas.drawLine(0, realHeight - 1, realWidth, realHeight - 1, paintbase);
            mCanvas.drawPath(pathMs, paintMs);
            mCanvas.drawPath(pathLoss, paintLoss);
            mCanvas.drawPath(pathSkip, paintSkip);
        } catch (Exception e) {

        } finally {
            if (mCanvas != null)
                mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    /*
    * 绘制 路径信息
    * */
    private void buildPath(MotionTestInfoDraw drawInfo) {
        int stdMs = MotionTestInfo.getInstance().getStdMs(); // 标准点
        int top = realHeight / 2; // 基准线
        int bottom = realHeight - 1;

        // An empty list leaves the paths and the stats as they were. When mss is not empty,
        // indexLoss and indexSkip each need at least one element, because get(0) is read from
        // both.
        if (drawInfo.mss.size() > 0) {
            pathMs.reset();
            pathLoss.reset();
            pathSkip.reset();

            int start = 0;
            // Canvas y grows downward, so samples above stdMs are plotted above the middle line:
            // stdMs 16, ms 20 and drawScaleY 10 give top − 28.
            pathMs.moveTo(start, top + (stdMs - drawInfo.mss.get(start)) * drawScaleY * 0.7f);

            // Counts rise from the bottom line by 15 × drawScaleY pixels per unit, so a loss of 2
            // with drawScaleY 10 is drawn 300 px above it.
            pathLoss.moveTo(start, bottom - drawInfo.indexLoss.get(start) * drawScaleY * 15);

            pathSkip.moveTo(start, bottom - drawInfo.indexSkip.get(start) * drawScaleY * 15);

            int index = -1;
            // Starting values: any sample below 9999 replaces min, and max starts at 0.
            int min = 9999;
            int max = 0;
            int avg = 0;
            for (int ms : drawInfo.mss) {
                index++;
                avg += ms;
                max = (max > ms) ? max : ms;
                min = (min < ms) ? min : ms;
                // Index 0 was already placed by moveTo, so each loop adds segments only from index
                // 1 on, at x = index × drawScaleX.
                if (index == start) {
                    continue; // do nothing
                }
                pathMs.lineTo(index * drawScaleX, top + (stdMs - ms) * drawScaleY * 0.7f);
            }
            MotionTestInfo.getInstance().msMax = max;
            MotionTestInfo.getInstance().msMin = min;

            int std2 = 0;
            // All of this is integer arithmetic: avg is truncated, += narrows each squared
            // deviation to int, and the variance is integer-divided. Samples 10 and 14 give avg
            // 12, variance 4 and std 2.
            avg = avg / drawInfo.mss.size();
            for (int ms : drawInfo.mss) {
                std2 += Math.pow((ms - avg), 2);
            }
            std2 = std2 / drawInfo.mss.size();
            double std = Math.sqrt(std2);
            MotionTestInfo.getInstance().msStd = (float) std;
            MotionTestInfo.getInstance().msAvg = avg;

            index = -1;
            for (int loss : drawInfo.indexLoss) {
                index++;
                if (index == start) {
                    continue; // do nothing
                }
                pathLoss.lineTo(index * drawScaleX, bottom - loss * drawScaleY * 15);
            }

            index = -1;
            int skipM = 0;
            int skipA = 0;
            for (int skip : drawInfo.indexSkip) {
                index++;
                skipM = skipM > skip ? skipM : skip;
                skipA += skip;
                if (index == start) {
                    continue; // do nothing
                }
                pathSkip.lineTo(index * drawScaleX, bottom - skip * drawScaleY * 15);
            }
            MotionTestInfo.getInstance().skipMax = skipM;
            // Float division; skips of 0, 1 and 2 give 1.0.
            MotionTestInfo.getInstance().skipAvg = (skipA * 1.0f / drawInfo.indexSkip.size());
            int msCurr = drawInfo.mss.get(drawInfo.mss.size() - 1);
            // Each pass changes only one of msCurrF and msCurrZ; the other keeps its earlier
            // value.
            if (msCurr <= stdMs) {
                MotionTestInfo.getInstance().msCurrF = msCurr;
            } else {
                MotionTestInfo.getInstance().msCurrZ = msCurr;
            }
        }
    }

    @Override
    public void run() {
        while (mIsDrawing) {
            int s = MotionTestInfo.getInstance().getStdMs();

            try {
                // The frame period is twice stdMs, so 16 gives 32 ms. An interrupt is only logged
                // and the loop carries on.
                Thread.sleep(s * 2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The paths are rebuilt and then drawn on this same thread, in that order, on every
            // pass.
            buildPath(MotionTestInfo.getInstance().getAll());
            draw();
        }
    }
}
