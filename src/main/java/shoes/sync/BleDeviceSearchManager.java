/*
 * Runs a BLE scan through FilterBleScanner using a shared list of name and address filters. Each
 * advertisement is parsed on a background SearchThread into an ElmetraHealthDevice and handed to a
 * HealthDeviceFilter, which stops the scan by returning true. A CountdownTimer guards the session:
 * its onRetry callback stops the scan and restarts it 500 ms later on the main handler, and its
 * onTimeout callback stops everything and notifies the listener. startSearch2 and stopSearch2
 * bracket a session by creating or quitting the thread, arming or stopping the timer and starting
 * or stopping the scanner, and both the first start and each retry read the current filters.
 */
package shoes.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.ble.search.BleSearchManager;
import app.ble.search.FilterBleScanner;
import app.device.util.BleLog;
import app.device.util.CollectionUtils;
import accessory.advert.AdvertParser;
import ble.scan.DeviceTypeResolverKt;
import device.protocol.CountdownTimer;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import java.util.ArrayList;
import java.util.List;

/*
 * 搜索管理器,用于搜索周围已广播的BLE设备.
 * 放在{@link #isSearching}中判断是否正在搜索中.
 * <p>
 * 搜索回调结果为{@link BluetoothAdapter.LeScanCallback#onLeScan(BluetoothDevice, int, byte[])}
 */
@SuppressLint("NewApi")
public class BleDeviceSearchManager {
    /**
     * Appends only filters that contains() does not already find, so a filter repeated in the
     * argument is added once. Because setFilters stores the caller's list itself, additions here
     * also land in that list.
     */
    public void addFilters(List<FilterBleScanner.FilterCompat> filters) {
        for (FilterBleScanner.FilterCompat filterCompat : filters) {
            if (!this.filters.contains(filterCompat)) {
                this.filters.add(filterCompat);
            }
        }
    }

    public boolean isSearching() {
        return this.isSearching;
    }

    public List<FilterBleScanner.FilterCompat> getFilters() {
        return this.filters;
    }

    /**
     * An empty argument clears the current list in place. A non-empty list replaces the field by
     * reference and is not copied.
     */
    public void setFilters(List<FilterBleScanner.FilterCompat> paramList) {
        if (CollectionUtils.isListEmpty(paramList)) {
            this.filters.clear();
            return;
        }
        this.filters = paramList;
    }

    /**
     * Builds one filter with resolve(filterName, null) and passes it to setFilters. The list is
     * never empty, so the old filters are always replaced.
     */
    public void setFilterName(String filterName) {
        List<FilterBleScanner.FilterCompat> filterList = new ArrayList();
        FilterBleScanner.FilterCompat filter = DeviceTypeResolverKt.resolve(filterName, null);
        filterList.add(filter);
        this.setFilters(filterList);
    }

    /**
     * Each name becomes a filter with the address slot null, so two names give two filters. An
     * empty argument clears the existing list instead.
     */
    public void setFilterNames(List<String> paramList) {
        List<FilterBleScanner.FilterCompat> filterList;
        if (!CollectionUtils.isListEmpty(paramList)) {
            filterList = new ArrayList();
            for (String name : paramList) {
                filterList.add(new FilterBleScanner.FilterCompat(null, name));
            }
            filters = filterList;
        } else {
            this.filters.clear();
        }
    }

    /**
     * Mirrors setFilterNames, but puts each address in the first slot and leaves the name slot
     * null.
     */
    public void setFilterAddresses(List<String> paramList) {
        List<FilterBleScanner.FilterCompat> filterList;
        if (!CollectionUtils.isListEmpty(paramList)) {
            filterList = new ArrayList();
            for (String address : paramList) {
                filterList.add(new FilterBleScanner.FilterCompat(address, null));
            }
            filters = filterList;
        } else {
            this.filters.clear();
        }
    }

    /**
     * Replaces the filters with a single filter that has neither address nor name set.
     */
    public void setAnyDeviceFilter() {
        List<FilterBleScanner.FilterCompat> filterList = new ArrayList();
        filterList.add(new FilterBleScanner.FilterCompat(null, null));
        setFilters(filterList);
    }

    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        /*
         * 搜索的回调
         * 根据过滤条件
         * {@link #filters}去查找设备
         *
         * @param device 找到的设备信息
         * @param rssi    rssi
         * @param scanRecord 广播包信息
         */
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Null devices are ignored before lastScanTime is touched.
            if (device == null) {
                return;
            }

            // Updated for every non-null result, even one dropped below because the worker thread
            // is not ready.
            lastScanTime = System.currentTimeMillis();
            //新的handler通知scan
            final SearchThread thread = handlerThread;
            // Reads the field into a local once, so a stopSearch2 that nulls handlerThread between
            // the check and the use cannot cause a null dereference. The handler stays null until
            // onLooperPrepared has run on the new thread.
            final Handler handler = thread == null ? null : thread.getHandler();
            if (handler == null) {
                BleLog.warn(TAG, "handlerThread is not completely ready, just return...");
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //广播包解析并封装成Device
                        ElmetraHealthDevice mObject = AdvertParser.parseDevice(device, scanRecord);
                        // Packets that fail to parse or carry no device_type_name are logged and
                        // dropped without reaching the listener.
                        if (mObject == null || mObject.device_type_name == null) {
                            BleLog.debug(TAG, "onLeScan(): [parsed]: " + mObject);
                            return;
                        }
                        //信号强度会根据距离变化,需要设置mObject
                        mObject.rssi = rssi;

                        // The logged value already holds the rssi of this packet.
                        BleLog.debug(TAG, "onLeScan(): [parsed]: " + mObject);

                        // A true return from the listener stops the whole search from the worker
                        // thread itself. stopSearch2 then quits this same thread, discarding any
                        // parse tasks still queued.
                        if (scanListener != null) {
                            //回调要求停止时,停止搜索
                            if (scanListener.onSearch(mObject, scanRecord)) {
                                BleLog.warn(TAG, "needStop == true,so stopSearch");
                                stopSearch2();
                            } else {
                                BleLog.warn(TAG, "needStop == false");
                            }
                        }
                    } catch (Exception e) {
                        // Catches failures from parsing or from the listener, so one bad packet is
                        // logged and does not end the worker looper.
                        BleLog.error(TAG, "onLeScan(): failed because " + e);
                    }
                }
            });
        }
    };
    /**
     * The same wrapper instance is passed to every startSearch and stopSearch call on
     * FilterBleScanner.
     */
    public BleSearchManager.LeScanCallbackAdapter scanCallbackWrapper = new BleSearchManager.LeScanCallbackAdapter(leScanCallback);

    public static final String TAG = "BleDeviceSeartchManager";


    /**
     * True only after FilterBleScanner.startSearch returned true. stopSearch2 resets it.
     */
    public boolean isSearching;
    public BluetoothAdapter bluetoothAdapter;
    //重试
    public CountdownTimer retryTimer;
    //过滤条件:deviceName,deviceMac
    public List<FilterBleScanner.FilterCompat> filters;

    //handler主线程
    public Handler mainHandler;
    //解析扫描结果的handlerThread
    public SearchThread handlerThread;
    /**
     * Receives parsed devices and timeout notices. It may be null, in which case results are only
     * logged.
     */
    public HealthDeviceFilter scanListener;

    /**
     * Default of 8000 ms. setTimeout also falls back to it for values under 1000.
     */
    public int timeout = 8*1000;
    public long lastScanTime;

    public BleDeviceSearchManager(Context context) {
        filters = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        // The adapter is fetched once here and later used by startSearch2 to check whether
        // Bluetooth is on.
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bm.getAdapter();
        CountdownTimer.RetryCallback mRetryCallback = new CountdownTimer.RetryCallback() {
            @Override
            public void onRetry() {
                BleLog.warn(TAG, "onReSend(): timeout, [retry]");
                try {
                    // The old scan is stopped before restarting so the same callback is not
                    // started twice.
                    FilterBleScanner.INSTANCE.stopSearch(scanCallbackWrapper);
                    // The restart runs on the main handler, so stopSearch2 clearing that handler
                    // cancels a pending restart.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FilterBleScanner.INSTANCE.startSearch(filters,scanCallbackWrapper);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed restart ends the session the same way a final timeout
                                // does.
                                onTimeout();
                            }
                        }
                    },500);
                } catch (Exception e) {
                    e.printStackTrace();
                    BleLog.warn(TAG, e.getMessage());
                    onTimeout();
                }
            }

            @Override
            public void onTimeout() {
                BleLog.warn(TAG, "onReceivedFailed(): timeout, [stop]");
                // The search is stopped before the listener hears of the timeout.
                stopSearch2();
                if (scanListener != null) {
                    scanListener.onSearchTimeOut();
                }
            }
        };

        //创建重试计时器
        retryTimer = new CountdownTimer(mRetryCallback);
        // Zero retry interval and no auto restart, with the 8000 ms default timeout.
        retryTimer.setRetryInterval(0);
        retryTimer.setAutoRestart(false);
        retryTimer.setTimeout(this.timeout);
    }

    /**
     * 开始搜索并检查超时
     *
     * @return 开启搜索的结果
     */
    public boolean startSearchWithTimeout() {

        return startSearch2(true);
    }
    /*
     * 开始查询设备
     *
     * @return boolean 开启搜索的结果,true=开启成功,false=开启失败.
     */
    public boolean startSearch2(boolean needCheckTimeout) {
        // Bluetooth must be enabled. If it is off, or a scan is already running, the method
        // returns the current isSearching without touching the timer or the thread, so a second
        // call during a scan returns true.
        boolean isBtEnable = bluetoothAdapter.isEnabled();
        String msg = "startSearch():, ";
        msg += needCheckTimeout ?
                "timeout=" + retryTimer.getTimeout()
                : "with no timeout";
        msg += ", isSearching ? " + isSearching + ", bt is enable ? " + isBtEnable;
        BleLog.warn(TAG, msg);

        if (!isBtEnable || isSearching) {
            return isSearching;
        }

        // Without a timeout the timer is stopped, so one armed by an earlier call cannot fire
        // during this scan.
        if (needCheckTimeout) {
            BleLog.warn(TAG, "needCheckTimeout");
            retryTimer.start();
        } else {
            retryTimer.stop();
        }

        //初始化new handlerThread
        if (null !=handlerThread){
            handlerThread.quit();
            handlerThread=null;
        }
        handlerThread = new SearchThread();
        handlerThread.start();
        //设置mac与device过滤
        if (filters != null) {
            isSearching = FilterBleScanner.INSTANCE.startSearch(filters,scanCallbackWrapper);
        } else {
            isSearching = FilterBleScanner.INSTANCE.startSearch(new ArrayList<FilterBleScanner.FilterCompat>(),scanCallbackWrapper);
        }
        return isSearching;
    }

    /*
     * 停止检索周围设备
     */
    public void stopSearch2() {
        BleLog.warn(TAG, "stopSearch(): isSearching ? " + isSearching);
        //移除handler消息
        mainHandler.removeCallbacksAndMessages(null);
        retryTimer.stop();
        //终止搜索线程与搜索结果监听
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread=null;
        }

        try {
            // The scanner is stopped only while a scan is recorded as active. The flag is cleared
            // first, so it stays false even if stopSearch throws.
            if (isSearching) {
                isSearching = false;
                FilterBleScanner.INSTANCE.stopSearch(scanCallbackWrapper);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BleLog.warn(TAG, e.getMessage());
        }
    }

    /*
     * 设置超时时间,小于1000时使用默认值
     *
     * @param time 传入的超时毫秒数
     */
    public void setTimeout(int time) {

        BleLog.warn(TAG, "setTime_out(): re-set timeout as (" + time + "ms)");

        //这里做限制
        if (time < 1000) {
            // Values below 1000 fall back to the field, so 500 becomes 8000.
            time = this.timeout;
        }
        retryTimer.setTimeout(time);

        // start is called again during an active search so that the running scan uses the new
        // value.
        if (isSearching) {
            retryTimer.start();
        }
    }

    public void setScanListener(HealthDeviceFilter listener) {
        this.scanListener = listener;
    }


    /**
     * A HandlerThread whose handler is created on its own looper once that looper exists.
     */
    public static class SearchThread extends HandlerThread {

        public Handler handler;

        public SearchThread() {
            super("MyHandleThread");
        }

        public Handler getHandler() {
            return handler;
        }

        //当Thread.start()后会紧接着执行这个方法
        @Override
        public void onLooperPrepared() {
            // Runs on the new thread after its looper is prepared. Before this, getHandler returns
            // null.
            this.handler = new Handler(getLooper());
        }

        @Override
        public boolean quit() {
            BleLog.warn(TAG, "quit()");
            // Queued parse tasks are removed before the looper stops, so none run after quit.
            if (handler != null) {
                //清空与本线程关联码message以及其他
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }

        @Override
        public boolean quitSafely() {
            BleLog.warn(TAG, "quitSafely()");
            // Also clears the queue, so quitSafely does not run the pending tasks either.
            if (handler != null) {
                //清空与本线程关联码message以及其他
                handler.removeCallbacksAndMessages(null);
            }
            return super.quitSafely();
        }

        @Override
        public void run() {
            // super.run returns only after the looper quits, so this log marks the thread ending.
            super.run();
            BleLog.warn(TAG, "run() end");
        }
    }
}
