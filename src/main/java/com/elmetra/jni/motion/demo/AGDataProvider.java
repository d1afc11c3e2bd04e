/*
 * Keeps a time-bounded window of recent accelerometer and gyroscope points for drawing, fed by the
 * BaseDataProvider singleton. Once start installs a callback there, each paced batch passes
 * through the optional low-pass filter, is appended to poolList and is trimmed to maxTime. Its
 * skip count joins a list capped at skipDrawSize. Whole-batch lists go straight to the outer
 * Callback. Readers copy the pool under poolLck, and dataHasChange tells consuming readers whether
 * anything arrived since their last read.
 */
package com.elmetra.jni.motion.demo;

import android.annotation.TargetApi;
import android.os.Build;

import com.elmetra.jni.motion.SensorPoint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AGDataProvider {

    public interface Callback {
        void onList(ArrayList<AGSensorPoint> list, int skip);
    }

    public static AGDataProvider mProvider;

    public static synchronized AGDataProvider getInstance() {
        if (mProvider == null) {
            mProvider = new AGDataProvider();
        }
        return mProvider;
    }

    public boolean running = false;
    public LinkedList<AGSensorPoint> poolList = new LinkedList<AGSensorPoint>();
    public LinkedList<Integer> skipList = new LinkedList<Integer>();

    public int skipDrawSize;

    public final Object poolLck = new Object();

    public final Object skipLck = new Object();

    public BaseDataProvider baseProvider = BaseDataProvider.getInstance();

    public volatile boolean dataHasChange = false;

    public long maxTime = 0;

    public boolean isPaused = false;

    public LHPassWarpper warpper;

    private void onPointCome(ArrayList<AGSensorPoint> list, int skip) {
        updatePointsList(list);
        updateSkipList(skip);
    }

    public MotionListsBean listsBean = new MotionListsBean();

    /**
     * Reads the filter once into a local, so a concurrent setLowPass cannot swap it within one
     * batch.
     */
    private void updatePointsList(ArrayList<AGSensorPoint> list) {
        final LHPassWarpper currentWarpper = warpper;
        if (currentWarpper != null) {
            for (final AGSensorPoint point : list) {
                currentWarpper.fill(point);
            }
        }
        synchronized (poolLck) {
            poolList.addAll(list);
            // Trims from the front while the span from the second point to the newest exceeds
            // maxTime. Take maxTime 1000 and samples every 20 ms up to 1040: the point at 0 goes
            // (1040-20 > 1000), then trimming stops (1040-40 = 1000). The kept span 20..1040 is
            // therefore one sample longer than maxTime.
            while (poolList.size() > 1 && poolList.getLast().time - poolList.get(1).time > maxTime) {
                poolList.removeFirst();
            }
            dataHasChange = true;
        }
    }

    private void updateSkipList(int skip) {
        synchronized (skipLck) {
            skipList.add(skip);
            // With skipDrawSize left at 0, the list is emptied after every add.
            while (skipList.size() > skipDrawSize) {
                skipList.removeFirst();
            }
        }
    }

    /**
     * Returns null when nothing changed since the last call to this method or to
     * getLastPointOrNull, since both share and reset the same flag.
     */
    public ArrayList<AGSensorPoint> getDate() {
        synchronized (poolLck) {
            if (dataHasChange == false) return null;
            dataHasChange = false;
            return new ArrayList<AGSensorPoint>(poolList);
        }
    }

    public ArrayList<AGSensorPoint> getHasDate() {
        synchronized (poolLck) {
            return new ArrayList<AGSensorPoint>(poolList);
        }
    }

    /**
     * Throws NoSuchElementException when the pool is empty, unlike getLastPoint.
     */
    public int getLastPointIndex() {
        synchronized (poolLck) {
            return poolList.getLast().index;
        }
    }

    public AGSensorPoint getLastPoint() {
        synchronized (poolLck) {
            if (poolList.size() > 0) {
                return poolList.getLast();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the shared listsBean itself, the same object for both dynamic and static drawing.
     */
    public MotionListsBean getDynamicListForDraw() {
        synchronized (poolLck) {
            return listsBean;
        }
    }

    public MotionListsBean getStaticListForDraw() {
        synchronized (poolLck) {
            return listsBean;
        }
    }

    public AGSensorPoint getLastPointOrNull() {
        synchronized (poolLck) {
            if (dataHasChange == false) return null;
            dataHasChange = false;
            if (poolList.size() == 0) return null;
            return poolList.getLast();
        }
    }

    public ArrayList<Integer> getSkipList() {
        synchronized (skipLck) {
            return new ArrayList<Integer>(skipList);
        }
    }

    public void goon() {
        this.isPaused = false;
        this.baseProvider.goon();
    }

    public void pause() {
        this.isPaused = true;
        this.baseProvider.pause();
    }

    public void setIsCbList(boolean isCbList) {
        this.baseProvider.setIsCbList(isCbList);
    }

    /**
     * A factor of 0 turns filtering off; any other value replaces the filter with a new one.
     */
    public void setLowPass(float k) {
        if (k != 0) {
            warpper = new LHPassWarpper(false, k);
        } else {
            warpper = null;
        }
    }

    public void setModelForShow(List<SensorPoint> model1) {
        listsBean.list1 = model1;
    }

    public void setOnListCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSkipDrawSize(int skipDrawSize) {
        this.skipDrawSize = skipDrawSize;
    }

    /**
     * maxTime changes only for positive values. The pool is cleared and flagged changed on every
     * call. The base callback is installed only while not running, and the base provider itself is
     * not started here.
     */
    public void start(int pointDrawSize, long maxTime) {
        if (maxTime > 0) {
            this.maxTime = maxTime;
        }
        this.isPaused = false;
        synchronized (poolLck) {
            poolList.clear();
            dataHasChange = true;
        }
        if (!running) {
            running = true;
            baseProvider.setCallback(new BaseDataProvider.Callback() {
                @Override
                public void onList(ArrayList<AGSensorPoint> list, int skip) {
                    if (callback != null) {
                        callback.onList(list, skip);
                    }
                }

                @Override
                public void onPoint(ArrayList<AGSensorPoint> list, int skip) {
                    onPointCome(list, skip);
                }
            });
        }
    }

    public void stop() {
        if (running) {
            running = false;
            this.baseProvider.stop();
        }
    }

    public Callback callback;
}
