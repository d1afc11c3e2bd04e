/*
 * Stand-in for the native library "motion" (libmotion.so, not to be had; System.loadLibrary can't load it here):
 * a Robolectric shadow of MotionTeller's JNI methods that the app calls (start, fill, dynamic matching, pause,
 * go on, stop). It matches the course script's motion model against the acceleration samples it is filled with:
 * once as many samples as the model has points have come, the window's mean distance to the model gives the score
 * (1 = the same curve); a score reaching the model's needScore counts one and starts a new window. Each fill also
 * reports the stream's figures (package size, lost packages by index, intervals) as DebugInfo.
 */
package standin.motion;

import com.elmetra.jni.motion.DebugInfo;
import com.elmetra.jni.motion.DynamicModel;
import com.elmetra.jni.motion.DynamicResult;
import com.elmetra.jni.motion.MotionTeller;
import com.elmetra.jni.motion.SensorPoint;
import com.elmetra.jni.motion.demo.AGSensorPoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Implements(value = MotionTeller.class, isInAndroidSdk = false)
public class MotionNative {
    @RealObject private MotionTeller teller;

    private DebugInfo debug;
    private DynamicModel model;
    private DynamicResult result;
    private boolean paused;
    private final LinkedList<AGSensorPoint> window = new LinkedList<>();
    private final List<Long> intervals = new ArrayList<>();
    private long startedAt;
    private long lastFillAt;
    private int lastIndex = -1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void JNIStart(DebugInfo debug) {
        this.debug = debug;
        startedAt = System.currentTimeMillis();
        lastFillAt = 0;
        lastIndex = -1;
        intervals.clear();
    }

    @Implementation
    protected void JNIStartDynamic(DynamicModel model, DynamicResult action) {
        this.model = model;
        this.result = action;
        window.clear();
        paused = false;
    }

    @Implementation
    protected void JNIPause() {
        paused = true;
    }

    @Implementation
    protected void JNIGoOn() {
        paused = false;
    }

    @Implementation
    protected void JNIStop() {
        model = null;
        debug = null;
        window.clear();
    }

    @Implementation
    protected void JNIFill(List<AGSensorPoint> list, int index) {
        if (debug == null) return;
        report(list.size(), index);
        if (model == null || paused || model.pointList == null || model.pointList.isEmpty()) return;
        int n = model.pointList.size();
        for (AGSensorPoint point : list) {
            window.add(point);
            if (window.size() > n) window.removeFirst();
        }
        float score = window.size() == n ? score(model.pointList) : 0f;
        result.progress = model.needScore > 0 ? Math.min(1f, score / model.needScore) : score;
        result.countAdd = window.size() == n && score >= model.needScore;
        result.timeCost = window.size() * 1000f / (model.currHz > 0 ? model.currHz : 50f);
        result.powerScore = meanMagnitude();
        result.currState = result.countAdd ? 2 : result.progress >= 0.5f ? 1 : 0;
        if (result.countAdd) window.clear();
        teller.JNIDynamicCallBack(result);
    }

    /** 1 less the mean distance between the window and the model, relative to the model's mean magnitude. */
    private float score(List<SensorPoint> points) {
        float distance = 0f, size = 0f;
        int i = 0;
        for (AGSensorPoint p : window) {
            SensorPoint m = points.get(i++);
            distance += (float) Math.sqrt(sq(p.ax - m.x) + sq(p.ay - m.y) + sq(p.az - m.z));
            size += (float) Math.sqrt(sq(m.x) + sq(m.y) + sq(m.z));
        }
        return Math.max(0f, 1f - distance / Math.max(size, 1e-3f));
    }

    private float meanMagnitude() {
        float sum = 0f;
        for (AGSensorPoint p : window) sum += (float) Math.sqrt(sq(p.ax) + sq(p.ay) + sq(p.az));
        return window.isEmpty() ? 0f : sum / window.size();
    }

    private static float sq(float v) {
        return v * v;
    }

    private void report(int size, int index) {
        long now = System.currentTimeMillis();
        if (lastFillAt > 0) intervals.add(now - lastFillAt);
        lastFillAt = now;
        if (lastIndex >= 0 && index - lastIndex > 1) debug.totalLoss += index - lastIndex - 1;
        lastIndex = index;
        debug.pSize = size;
        debug.wSize = window.size();
        debug.runTime = now - startedAt;
        float hz = model != null && model.currHz > 0 ? model.currHz : 50f;
        debug.stdMs = (int) (size * 1000f / hz);
        long sum = 0;
        for (long v : intervals) sum += v;
        debug.avgMs = intervals.isEmpty() ? 0 : (int) (sum / intervals.size());
        double var = 0;
        for (long v : intervals) var += (v - debug.avgMs) * (v - debug.avgMs);
        debug.hStdMs = intervals.isEmpty() ? 0f : (float) Math.sqrt(var / intervals.size());
        teller.JNIDebugInfoCallBack(debug);
    }
}
