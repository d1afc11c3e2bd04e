/*
 * Singleton front end to the native motion library. Sensor samples go in through fill, detection
 * is started per mode, and results come back through the JNI*CallBack methods to one registered
 * callback per mode. The first start* call starts the native worker pool and stopAll tears it
 * down; poolRunning gates fill and debug registration. The paused flag silences dynamic, static
 * and boxing results but not debug info, and nullLock keeps a callback from being cleared while it
 * is being invoked.
 */
package com.elmetra.jni.motion;

import com.elmetra.jni.motion.demo.AGSensorPoint;
import com.elmetra.jni.motion.dyngame.BoxingModel;
import com.elmetra.jni.motion.dyngame.BoxingResult;

import java.util.ArrayList;
import java.util.List;

public class MotionTeller {
    public static MotionTeller mTellAction;

    public static synchronized MotionTeller getInstance() {
        if (mTellAction == null) {
            mTellAction = new MotionTeller();
        }
        return mTellAction;
    }

    public boolean poolRunning = false;
    public boolean paused = false;

    /**
     * Drops input unless a detection is running. Rows are paired by position and pairing stops at
     * the shorter array, so 10 accelerometer rows and 8 gyroscope rows yield 8 points. Each row
     * must hold at least x, y and z.
     */
    public void fill(float[][] a, float[][] g, int index) {
        if (!poolRunning) return;
        if (a == null) return;
        if (g == null) return;
        final int max = Math.min(a.length, g.length);
        final ArrayList<AGSensorPoint> list = new ArrayList<AGSensorPoint>();
        for (int i = 0; i < max; i++) {
            final AGSensorPoint point = new AGSensorPoint();
            point.ax = a[i][0];
            point.ay = a[i][1];
            point.az = a[i][2];
            point.gx = g[i][0];
            point.gy = g[i][1];
            point.gz = g[i][2];
            list.add(point);
        }
        this.JNIFill(list, index);
    }

    /**
     * Widens each int to float, so {3, 5} becomes {3.0f, 5.0f}, because the native lookups take
     * float arrays.
     */
    private float[] toFloatArray(int[] in) {
        final float[] out = new float[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i];
        }
        return out;
    }

    public int getDynamicGameHzIndex(int[] ahs) {
        return JNIGetDynamicGameHzIndex(toFloatArray(ahs));
    }

    public int getDynamicHzIndex(DynamicModel model, int[] ahs) {
        return JNIGetDynamicHzIndex(model, toFloatArray(ahs));
    }

    public int getStaticHzIndex(StaticModel model, int[] ahs) {
        return JNIGetStaticHzIndex(model, toFloatArray(ahs));
    }

    public synchronized void pause() {
        paused = true;
        JNIPause();
    }

    public synchronized void goOn() {
        paused = false;
        JNIGoOn();
    }

    /**
     * Ignored while the pool is not running, so call it after a start* method. stopAll clears it
     * again.
     */
    public synchronized void registerDebugInfo(MotionCallback<DebugInfo> callback) {
        if (!poolRunning) return;
        debugCb = callback;
    }

    /**
     * The callback is stored before the pool and detection start, so a result delivered during
     * startup already finds it. The pool starts only once across all modes.
     */
    public synchronized void startDynamic(DynamicModel model, MotionCallback<DynamicResult> callback) {
        dynamicCb = callback;
        if (!poolRunning) {
            startPool();
            poolRunning = true;
        }
        JNIStartDynamic(model, new DynamicResult());
        paused = false;
    }

    /**
     * 游戏检测
     */
    public synchronized void startGameBoxing(int hzindex, float power, MotionCallback<BoxingResult> dynamicGameCb) {
        boxingCb = dynamicGameCb;
        if (!poolRunning) {
            startPool();
            poolRunning = true;
        }
        // hzindex and power go unchanged into the model's direction and currHz fields.
        BoxingModel model = new BoxingModel();
        model.direction = hzindex;
        model.currHz = power;
        JNIStartDynamicGame(model, new BoxingResult());
        paused = false;
    }

    public synchronized void startStatic(StaticModel model, MotionCallback<Boolean> callback) {
        staticCb = callback;
        if (!poolRunning) {
            startPool();
            poolRunning = true;
        }
        JNIStartStatic(model);
        paused = false;
    }

    /**
     * The callbacks are cleared even when the pool was not running. This happens under nullLock so
     * that no callback disappears in the middle of a delivery.
     */
    public synchronized void stopAll() {
        if (poolRunning) {
            poolRunning = false;
            JNIStop();
            paused = false;
        }
        synchronized (nullLock) {
            dynamicCb = null;
            staticCb = null;
            boxingCb = null;
            debugCb = null;
        }
    }

    public void JNIBoxingCallBack(BoxingResult action) {
        // While paused, results are discarded, not queued.
        if (paused) return;
        synchronized (nullLock) {
            if (boxingCb != null) {
                boxingCb.on(action);
            }
        }
    }

    /**
     * Debug info is delivered even while paused.
     */
    public void JNIDebugInfoCallBack(DebugInfo debug) {
        synchronized (nullLock) {
            if (debugCb != null) {
                debugCb.on(debug);
            }
        }
    }

    public void JNIDynamicCallBack(DynamicResult action) {
        if (paused) return;
        synchronized (nullLock) {
            if (dynamicCb != null) {
                dynamicCb.on(action);
            }
        }
    }

    public void JNIStaticCallBack(boolean janDudu) {
        if (paused) return;
        synchronized (nullLock) {
            if (staticCb != null) {
                staticCb.on(janDudu);
            }
        }
    }

    private void startPool() {
        JNIStart(new DebugInfo());
    }

    public MotionCallback<DynamicResult> dynamicCb;
    public MotionCallback<Boolean> staticCb;
    public MotionCallback<BoxingResult> boxingCb;
    public MotionCallback<DebugInfo> debugCb;
    /**
     * Guards all four callback fields between stopAll and the delivery methods.
     */
    public final Object nullLock = new Object();

    public native void JNIFill(List<AGSensorPoint> list, int index);

    public native int JNIGetDynamicGameHzIndex(float[] ahs);

    public native int JNIGetDynamicHzIndex(DynamicModel model, float[] ahs);

    public native int JNIGetStaticHzIndex(StaticModel model, float[] ahs);

    public native void JNIGoOn();

    public native void JNIPause();

    public native void JNIStart(DebugInfo debug);

    public native void JNIStartDynamic(DynamicModel model, DynamicResult action);

    public native void JNIStartDynamicGame(BoxingModel model, BoxingResult action);

    public native void JNIStartStatic(StaticModel model);

    public native void JNIStop();

    static {
        System.loadLibrary("motion");
    }

    public interface MotionCallback<T> {
        void on(T v);
    }
}
