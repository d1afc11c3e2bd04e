/*
 * Singleton that receives accelerometer and gyroscope batches from a watch through BleCenter and
 * turns them into evenly timed points. Each batch reaches dealPoint through onSensorData. In list
 * mode the raw batch goes straight to Callback.onList; otherwise the points are stamped with a
 * running index and time and queued in cacheList. A CacheThread started by start drains that queue
 * about once per sample period and hands points to Callback.onPoint, so the consumer sees a steady
 * stream. start and stop bracket the whole flow and also register and unregister the BLE callback
 * for productId.
 */
package com.elmetra.jni.motion.demo;

import android.annotation.TargetApi;
import android.os.Build;

import app.ble2.BleCenter;
import app.ble.connector.ConnectionStatus;
import app.ble.connector.DataType;
import app.ble.connector.ModuleType;
import app.ble.connector.TransferAction;
import app.ble.connector.WatchBandConnectorCallback;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.DeviceInfo;
import app.sport.data.BleMessages;
import shoe.model.SyncPayload;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BaseDataProvider {

    public interface Callback {
        void onPoint(ArrayList<AGSensorPoint> list, int skip);

        void onList(ArrayList<AGSensorPoint> list, int skip);
    }

    public static BaseDataProvider mProvider;

    public static synchronized BaseDataProvider getInstance() {
        if (mProvider == null) {
            mProvider = new BaseDataProvider();
        }
        return mProvider;
    }

    /**
     * Sample period in milliseconds and rate in hertz, kept in step by setHz; the defaults match
     * 50 Hz.
     */
    public int HZms = 20;
    public float HZ = 50;
    /**
     * Static, and reset to -1 by start. The first batch after start sets it to that batch's
     * length, and the CacheThread then uses it as its backlog threshold.
     */
    public static int CACHE_SIZE = -1;

    public static final int FORM_RANDOM = 0;
    public static final int FORM_IWATCH = 1;
    public static final int FORM_CDWATCH = 2;

    public int lastBufferSize = 0;

    public int dataFrom = FORM_IWATCH;

    public boolean running = false;
    public LinkedList<AGSensorPoint> cacheList = new LinkedList<AGSensorPoint>();

    public final Object cacheLck = new Object();

    public long pointTime = 0;

    public boolean isPaused = false;

    public boolean isCbList = false;

    public int mIndex = 0;

    private void addIndex() {
        this.mIndex++;
    }

    /**
     * mLastIndex is the batch number seen last; mPointIndex is the index given to the next queued
     * point.
     */
    public int mLastIndex = -1;
    public int mPointIndex = 0;

    public MotionTestInfo testInfo = MotionTestInfo.getInstance();
    public long lastTimeStamp = 0;//java 系统毫秒

    private void dealPoint(float[][] a, float[][] g, int skip) {
        // While paused or without a callback, batches are dropped, not buffered. Later batch
        // numbers then show a gap, which advances index and time.
        if (callback != null && !isPaused) {
            final int len = a.length;
            if (CACHE_SIZE == -1) {
                CACHE_SIZE = len;
                mLastIndex = skip;
                if (MotionTestInfo.ENABLE) {
                    this.testInfo.setStdPSize(len);
                    this.testInfo.setStdMs(this.getHzms() * len);
                    lastTimeStamp = System.currentTimeMillis();
                }
            } else {
                if (MotionTestInfo.ENABLE) {
                    long nowTime = System.currentTimeMillis();
                    // Counts the lost batches between two numbers: last 3 and skip 6 give gap 2,
                    // and consecutive or repeated numbers give 0.
                    int gap = (skip - mLastIndex);
                    if (gap > 1) {
                        gap--;
                    } else {
                        gap = 0;
                    }
                    this.testInfo.update((int) (nowTime - lastTimeStamp), len, gap);
                    lastTimeStamp = nowTime;
                }
            }
            if (isCbList) {
                final ArrayList<AGSensorPoint> list = new ArrayList<AGSensorPoint>();
                for (int i = 0; i < len; i++) {
                    // List mode leaves time at 0 and index unset, and does not touch the cache.
                    list.add(new AGSensorPoint(a[i], g[i], 0));
                }
                mLastIndex = skip;
                this.callback.onList(list, skip);
            } else {
                synchronized (cacheLck) {
                    // Advances index and time as if each missing batch had the previous batch's
                    // size. With HZms 20, lastBufferSize 5, mLastIndex 3 and skip 6, two batches
                    // are missing, so mPointIndex grows by 10 and pointTime by 200 ms.
                    for (int i = 0; i < (skip - mLastIndex - 1); i++) {
                        mPointIndex += lastBufferSize;
                        pointTime += (HZms * lastBufferSize);
                    }
                    mLastIndex = skip;
                    for (int i = 0; i < len; i++) {
                        final AGSensorPoint point = new AGSensorPoint(a[i], g[i], pointTime);
                        point.setIndex(mPointIndex);
                        cacheList.add(point);
                        mPointIndex++;
                        // Each point is stamped HZms after the previous one, so timestamps are
                        // derived from the rate, not from arrival time.
                        pointTime += HZms;
                    }
                    lastBufferSize = len;
                    // Wakes the CacheThread that waits on an empty cache.
                    cacheLck.notifyAll();
                }
            }
        }
    }

    public float getHz() {
        return HZ;
    }

    public int getHzms() {
        return HZms;
    }

    public void goon() {
        this.isPaused = false;
    }

    public void pause() {
        this.isPaused = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    //每秒sensor个数
    public void setHz(float hz) {
        // Truncates to whole milliseconds: 50 Hz gives 20 and 60 Hz gives 16.
        this.HZms = (int) (1000 / hz);
        this.HZ = hz;
    }

    public String productId = "";

    public void setId(String id) {
        this.productId = id;
    }

    public void setIsCbList(boolean isCbList) {
        this.isCbList = isCbList;
    }

    /**
     * Does nothing while already running. productId must be set through setId first, since it
     * selects the device whose sensor transfer is started. Each effective call starts a fresh
     * CacheThread.
     */
    public void start(int from) {
        if (!running) {
            running = true;
            this.dataFrom = from;
            isPaused = false;
            mPointIndex = 0;
            mLastIndex = 0;
            lastBufferSize = 0;
            CACHE_SIZE = -1;
            synchronized (cacheLck) {
                cacheList.clear();
            }
            new CacheThread().start();
            BleCenter.INSTANCE.addWatchBandConnectorCallback(productId, watchBandConnectorCallback);
            BleCenter.INSTANCE.startSensorDataTrans(productId);
        }
    }

    public void stop() {
        if (running) {
            synchronized (cacheLck) {
                // running is cleared under cacheLck and all waiters are notified, so a CacheThread
                // blocked in wait wakes, sees false and exits.
                running = false;
                cacheLck.notifyAll();
            }
        }
        // Unregistering and stopping the transfer happen even when not running.
        BleCenter.INSTANCE.removeWatchBandConnectorCallback(productId, watchBandConnectorCallback);
        BleCenter.INSTANCE.stopSensorDataTrans(productId);
    }

    public class AutoThread extends Thread {
        public Random random = new Random();
        public float[][] ftemp = new float[5][3];

        @Override
        public void run() {

        }
    }

    public Callback callback;

    public class CacheThread extends Thread {

        private CacheThread() {
        }

        @Override
        public void run() {
            while (running) {
                ArrayList<AGSensorPoint> list = new ArrayList<AGSensorPoint>();
                int skip = 0;
                synchronized (cacheLck) {
                    // Loops on the condition because wait can return spuriously, or on a notify
                    // while the cache is still empty.
                    while (running && cacheList.isEmpty()) {
                        try {
                            cacheLck.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!running) {
                        break;
                    }
                    // With at most CACHE_SIZE points queued, one point goes out with skip 0. Above
                    // that, the loop drains until fewer than CACHE_SIZE remain and reports how
                    // many were taken. With CACHE_SIZE 5 and 8 queued, 4 points go out with skip
                    // 4.
                    if (cacheList.size() <= CACHE_SIZE) {
                        list.add(cacheList.pollFirst());
                    } else {
                        while (cacheList.size() >= CACHE_SIZE) {
                            skip++;
                            list.add(cacheList.pollFirst());
                        }
                    }
                }
                // Called outside the lock so the consumer cannot hold up dealPoint. callback must
                // be non-null here.
                callback.onPoint(list, skip);
                try {
                    // Sleeping one millisecond less than the period paces the output at roughly
                    // one point per sample.
                    Thread.sleep(HZms-1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only onSensorData acts; every other event from the band is ignored.
     */
    public WatchBandConnectorCallback watchBandConnectorCallback = new WatchBandConnectorCallback() {

        @Override
        public void onCheckAGPS(boolean downloadRequired) {

        }

        @Override
        public void onSetSleepDetectResult(int result) {

        }

        @Override
        public void onBindDevice(boolean bindSuccess) {

        }

        @Override
        public void onGetSportData(@Nullable SyncPayload sportInfo) {

        }

        @Override
        public void onSyncDataFinished() {

        }

        @Override
        public void onGetDeviceInfo(@NotNull DeviceInfo info) {

        }

        @Override
        public void onGetBattery(@NotNull BleMessages.BatteryStatus status) {

        }

        @Override
        public void onSetRaiseToWake(int result) {

        }

        @Override
        public void onSetMsgPush(int result) {

        }

        @Override
        public void onSetSportsAutoPause(int result) {

        }

        @Override
        public void onConnectionStatusChange(@NotNull ConnectionStatus connectionStatus) {

        }

        @Override
        public void onSensorData(@NotNull BleMessages.MotionMatrix matrix) {
            float[][] a = matrix.accelerometer;
            float[][] g = matrix.gyroscope;
            // The matrix count is treated as the batch number that dealPoint compares with
            // mLastIndex to find lost batches.
            int skip = matrix.count;
            dealPoint(a, g, skip);
        }

        @Override
        public void onSportOrTrainingControlReq(@NotNull TransferAction action) {

        }

        @Override
        public void onEndPhoneCallReq() {

        }

        @Override
        public void onSetDialPlate(int result) {

        }

        @Override
        public void onGetDialPlate(int maxDialPlateSupport, int dialPlateSupport) {

        }

        @Override
        public void onSetLimitedHeart(int result) {

        }

        @Override
        public void onGetAllDayStepData(@Nullable List<? extends DailySteps> list) {

        }

        @Override
        public void onGetAllDayHeartData(@Nullable List<? extends AllDayHeartRate> list) {

        }

        @Override
        public void onGetSleepData(@Nullable List<? extends AllDaySleep> list) {

        }

        @Override
        public void onSetAlarmClock(int result) {

        }

        @Override
        public void onMaxMtuResult(int deviceMaxMtu, int useMtu) {

        }

        @Override
        public void onSetSportsBtnFunc(int resultCode) {

        }

        @Override
        public void onSportDataProcessError(int errCode, @NotNull String message) {

        }

        @Override
        public void onSetSitLong(int result) {

        }

        @Override
        public void onOtaResult(@NotNull ModuleType moduleType, int result) {

        }

        @Override
        public void onReadFlash(@NotNull DataType dataType, @NotNull byte[] data) {

        }

        @Override
        public void onSetSportsNotify(int result) {

        }

        @Override
        public void onSetAllDayHeartDetectResult(int result) {

        }
    };

    public Random random = new Random();
}
