/*
 * Collects timing and packet statistics in a shared, lazily created singleton. update() records
 * each packet's forward time, size and loss into bounded history lists. getAll() hands the drawing
 * code snapshots of those lists, together with AGDataProvider's skip list. Both methods run under
 * the object1 lock, so a snapshot never sees a list half-updated.
 */
package com.elmetra.jni.motion.demo;

import java.util.ArrayList;
import java.util.LinkedList;

public class MotionTestInfo {
    public static boolean ENABLE = true;
    public static String TAG = "TestInfo";

    public static MotionTestInfo mInfo;

    public static synchronized MotionTestInfo getInstance() {
        if (mInfo == null) {
            mInfo = new MotionTestInfo();
        }
        return mInfo;
    }

    public MotionTestInfoDraw testInfoDraw = new MotionTestInfoDraw();

    public final Object object1 = new Object();

    /**
     * Returns the same MotionTestInfoDraw instance every time; only its lists are replaced with
     * fresh copies taken under the lock.
     */
    public MotionTestInfoDraw getAll() {
        synchronized (object1) {
            testInfoDraw.mss = new ArrayList<>(mss);
            testInfoDraw.indexLoss = new ArrayList<>(indexLoss);
            testInfoDraw.indexSkip = new ArrayList<>(AGDataProvider.getInstance().getSkipList());
        }
        return testInfoDraw;
    }

    public LinkedList<Integer> mss = new LinkedList<>();
    public LinkedList<Integer> indexLoss = new LinkedList<>();
    public float msStd = 0;
    public int   msAvg = 0;
    public int   msMax = 0;
    public int   msMin = 0;
    public int   msCurrZ = 0;
    public int   msCurrF = 0;
    public int   lossSum = 0;

    public int   getStdMs() { return stdMs; }
    public int   getStdPSize() { return stdPSize; }

    public int stdMs;
    public int stdPSize;
    public int wrongPSize = -1;
    public int skipMax = 0;
    public float skipAvg = 0;

    public int drawSize = 10;

    public void setDrawSize(int size) {
        drawSize = size;
    }

    public void setStdMs(int ms) {
        stdMs = ms;
        String message = "setStdMs " + ms;
    }

    public void setStdPSize(int size) {
        stdPSize = size;
    }

    public MotionTestInfo() {}

    /**
     * wrongPSize keeps the last size that differed from stdPSize and stays -1 until one does. Each
     * history keeps only the newest drawSize entries: with drawSize 10, the eleventh add drops the
     * oldest. lossSum keeps growing and is never trimmed.
     */
    public void update(int forwardTime, int packageSize, int loss) {
        synchronized (object1) {
            if (packageSize != stdPSize) {
                wrongPSize = packageSize;
            }

            indexLoss.add(loss);
            while (indexLoss.size() > drawSize) {
                indexLoss.removeFirst();
            }

            lossSum += loss;

            mss.add(forwardTime);
            while (mss.size() > drawSize) {
                mss.removeFirst();
            }
        }
    }
}
