/*
 * Plots recent accelerometer and gyroscope samples from AGDataProvider as six line graphs on a
 * SurfaceView, drawn from a background thread. start() launches that thread only after the first
 * layout has recorded the size, and the thread loops buildPath() and draw() until surfaceDestroyed
 * clears mIsDrawing. The upper half shows ax, ay and az, and the lower half shows gx, gy and gz,
 * each axis in its own color around a grey base line with dashed grid lines. drawScaleX sets
 * pixels per sample, drawScaleY sets pixels per unit, and progressX picks which window of the data
 * is shown.
 */
package com.elmetra.jni.motion.demo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public class MotionTestSensorView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static final int NUM = 2;

    public boolean hasInitSize = false;
    public Canvas mCanvas;
    public SurfaceHolder mHolder;
    public int realHeight;
    public int realWidth;

    public MotionTestSensorView(Context context) {
        super(context);
        initView();
    }

    public MotionTestSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MotionTestSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Indexed [band][axis]: band 0 is acceleration and band 1 is gyroscope, with axis 0 to 2 for
     * x, y and z. paint[axis] gives an axis the same color in both bands.
     */
    public Path[][] path = new Path[2][3];
    public Paint[] paint = new Paint[3];
    public Paint paintbase;
    public Paint paintMark0;
    public Paint paintMark1;
    public int[] baseY = new int[2];
    public int ySplit = 0;

    private void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        setKeepScreenOn(true);
        //设置背景为透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);


        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                path[i][j] = new Path();
            }
        }

        paint[0] = new Paint();
        paint[0].setARGB(255, 238, 119, 119);
        paint[0].setStrokeWidth(3);
        paint[0].setStyle(Paint.Style.STROKE);
        paint[1] = new Paint();
        paint[1].setARGB(255, 85, 204, 85);
        paint[1].setStrokeWidth(3);
        paint[1].setStyle(Paint.Style.STROKE);
        paint[2] = new Paint();
        paint[2].setARGB(255, 119, 119, 238);
        paint[2].setStrokeWidth(3);
        paint[2].setStyle(Paint.Style.STROKE);

        paintbase = new Paint();
        paintbase.setARGB(255, 170, 170, 170);
        paintbase.setStrokeWidth(3);
        paintbase.setStyle(Paint.Style.STROKE);

        paintMark0 = new Paint();
        paintMark0.setARGB(255, 205, 149, 12);
        paintMark0.setStrokeWidth(1);
        paintMark0.setStyle(Paint.Style.STROKE);
        paintMark0.setPathEffect(new DashPathEffect(new float[]{50, 80}, 0));

        paintMark1 = new Paint();
        paintMark1.setARGB(255, 159, 121, 238);
        paintMark1.setStrokeWidth(1);
        paintMark1.setStyle(Paint.Style.STROKE);
        paintMark1.setPathEffect(new DashPathEffect(new float[]{50, 80}, 0));
    }

    /**
     * Each band's base line sits at the middle of its half: a height of 800 gives baseY 200 and
     * 600, and ySplit 400. Only the first layout is measured, so later size changes keep these
     * values.
     */
    private void onGetSize() {
        realHeight = getMeasuredHeight();
        realWidth = getMeasuredWidth();

        for (int i = 0; i < 2; ++i) {
            baseY[i] = realHeight/2 * i + realHeight/2/2;
        }

        ySplit = (baseY[0] + baseY[1]) / 2;

        hasInitSize = true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!hasInitSize) {
            onGetSize();
        }
    }

    public int drawScaleY;
    public float drawScaleX;

    public List<AGSensorPoint> listLowShowing = new ArrayList<>();
    /**
     * Picks up to realWidth / drawScaleX samples, starting at progressX * (dataSize - windowSize).
     * Width 1000 and scale 5 give a 200-point window, so with 500 samples and progressX 1.0 it
     * shows indices 300 to 499, the newest. With fewer samples than the window, the start clamps
     * to 0 and all samples are shown. A null list leaves the previous paths untouched.
     */
    private void buildPath() {
        magList = AGDataProvider.getInstance().getDate();
        if (magList == null) {
            return;
        }
        int dataWidthSize = magList.size();
        int viewWidthSize = (int) (realWidth / drawScaleX);

        int indexStart = (int) (progressX * (dataWidthSize - viewWidthSize));
        if (indexStart < 0) {
            indexStart = 0;
        }

        if (viewWidthSize > dataWidthSize) {
            viewWidthSize = dataWidthSize;
        }

        listLowShowing.clear();
        for (int i = 0; i < viewWidthSize; ++i) {
            if (indexStart + i >= dataWidthSize) {
                break;
            }
            listLowShowing.add(magList.get(indexStart + i));
        }

        if (listLowShowing.size() > 0) {
            path[0][0].reset();
            path[0][1].reset();
            path[0][2].reset();
            path[1][0].reset();
            path[1][1].reset();
            path[1][2].reset();

            // Values are negated because canvas y grows downward, so positive readings plot above
            // the base line. The gyroscope traces use a quarter of the vertical scale.
            path[0][0].moveTo(0, -listLowShowing.get(0).ax * drawScaleY + baseY[0]);
            path[0][1].moveTo(0, -listLowShowing.get(0).ay * drawScaleY + baseY[0]);
            path[0][2].moveTo(0, -listLowShowing.get(0).az * drawScaleY + baseY[0]);

            path[1][0].moveTo(0, -listLowShowing.get(0).gx * drawScaleY/4 + baseY[1]);
            path[1][1].moveTo(0, -listLowShowing.get(0).gy * drawScaleY/4 + baseY[1]);
            path[1][2].moveTo(0, -listLowShowing.get(0).gz * drawScaleY/4 + baseY[1]);



            int pos = -1;
            for (AGSensorPoint point : listLowShowing) {
                ++pos;
                if (pos == 0) {
                    continue;
                }
                path[0][0].lineTo(pos * drawScaleX, -point.ax * drawScaleY + baseY[0]);
                path[0][1].lineTo(pos * drawScaleX, -point.ay * drawScaleY + baseY[0]);
                path[0][2].lineTo(pos * drawScaleX, -point.az * drawScaleY + baseY[0]);

                path[1][0].lineTo(pos * drawScaleX, -point.gx * drawScaleY/4 + baseY[1]);
                path[1][1].lineTo(pos * drawScaleX, -point.gy * drawScaleY/4 + baseY[1]);
                path[1][2].lineTo(pos * drawScaleX, -point.gz * drawScaleY/4 + baseY[1]);
            }
        }
    }

    private void draw() {
        try {
            mCanvas = mHolder.lockCanvas();

            //清空画布
            mCanvas.drawColor(Color.WHITE);

            // Draws five dashed grid lines on each side of every base line, drawScaleY apart, and
            // skips lines that would cross ySplit into the other band. With scale 30 and ySplit
            // 400 all of them fit, but with scale 50 the top band's line at 200 + 250 = 450 is
            // dropped.
            for (int i = 1; i < 6; ++i) {
                    int y0 = baseY[0] - i *  drawScaleY;   // max draw
                    int y1 = baseY[0] + i *  drawScaleY;   // min draw
                    mCanvas.drawLine(0, y0, realWidth, y0, paintMark0);
                    if (y1 <= ySplit) {
                        mCanvas.drawLine(0, y1, realWidth, y1, paintMark0);
                    }

                    y0 = baseY[1] - i *  drawScaleY;   // max draw
                    y1 = baseY[1] + i *  drawScaleY;   // min draw
                    if (y0 >= ySplit) {
                        mCanvas.drawLine(0, y0, realWidth, y0, paintMark1);
                    }
                    mCanvas.drawLine(0, y1, realWidth, y1, paintMark1);
            }

            for (int i = 0; i < 2; ++i) {
                // draw base
                mCanvas.drawLine(0, baseY[i], realWidth, baseY[i], paintbase);
                // draw line
                for (int j = 0; j < 3; ++j) {
                    mCanvas.drawPath(path[i][j], paint[j]);
                }
            }
        } catch (Exception e) {

        } finally {
            // The canvas is posted back only when lockCanvas returned one. Exceptions from drawing
            // are caught and dropped so the render loop keeps going.
            if (mCanvas != null) {
                //将绘制的图像展示
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    /**
     * Volatile so the render thread sees the write from surfaceDestroyed and leaves its loop.
     */
    public volatile boolean mIsDrawing;

    @Override
    public void run() {
        while (mIsDrawing) {
            buildPath();
            draw();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceCreated(SurfaceHolder holder) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsDrawing = false;
    }


    // =======================================================
    public ArrayList<AGSensorPoint> magList = new ArrayList<>();

    /**
     * Takes an int, so it overloads rather than overrides View.setScaleX(float). An int argument
     * selects this version, which only sets pixels per sample and leaves the view's own scaling
     * alone.
     */
    public void setScaleX(int factor) {
        drawScaleX = factor;
    }

    /**
     * An int overload like setScaleX. It sets pixels per unit for acceleration; the gyroscope
     * traces use a quarter of this value.
     */
    public void setScaleY(int factor) {
        drawScaleY = factor;
    }

    /**
     * 1.0 shows the newest window, and 0 would show the oldest.
     */
    public float progressX = 1.0f;

    /**
     * Does nothing before the size is known; each call made after that starts a new drawing
     * thread.
     */
    public void start() {
        if (hasInitSize) {
            mIsDrawing = true;
            new Thread(this).start();
        }
    }
}
