/*
 * Runs BLE scans for one consumer and turns raw advertisement results into parsed items of type T.
 * Public calls post messages to eventHandler, whose handler runs on the main looper and starts,
 * periodically restarts, times out, retries or stops the scan through FilterBleScanner.INSTANCE.
 * Each scan result goes into pendingResults, guarded by queueLock; submitSearch drains that queue
 * on the executor one result at a time, parses each with parser, and posts parsed items back to
 * the main looper for the optional ItemMatcher and searchCallback. searchState (1 while scanning,
 * 0 otherwise), stopped, searchId and currentTask are the state these paths share, and destroy
 * ends everything with release.
 */
package app.ble.search;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.ble.search.FilterBleScanner.FilterCompat;
import app.device.util.AccessoryUtils;
import app.device.util.CollectionUtils;
import app.device.util.MacFormatter;
import app.util2.FixedSizeList;
import app.util2.Log2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广播搜索相关操作。
 */
public class BleSearchManager<T> {
    public static final String TAG = "Search";
    public static final int MSG_START_SEARCH = 1;
    public static final int MSG_STOP_SEARCH = 2;
    public static final int MSG_SCAN_TIMEOUT = 3;
    public static final int MSG_RELEASE = 4;
    public static final int MSG_SCAN_DELAY = 5;
    public static final int MSG_START_LE_SCAN = 6;
    /**
     * 默认在搜索开始60秒之后自动重启搜索。
     */
    public static final long SCAN_PERIOD_MS = 60 * 1000;
    /**
     * Delay in milliseconds before MSG_SCAN_TIMEOUT fires for an autoRestart task; the default of
     * 20000 is 20 s. It is read each time a timeout is scheduled, so setTimeout only affects
     * timeouts scheduled later.
     */
    public int timeoutMs = 20000;

    public static final int MODE_CONTINUOUS = 1;
    public static final int MODE_NONE = 0;
    public static final int MODE_ONCE = 1;

    /**
     * handleTimeout treats this id as matching any search; nextSearchId never returns it because
     * generated ids start at 1.
     */
    public static final int SEARCH_ID_ANY = -1;

    /**
     * With a limit of 1, only one parsing task is submitted at a time, so queued results are
     * parsed one after another from the head of the queue.
     */
    public final int maxTaskNum = 1;

    /**
     * True only when the API level is at least 18 and the constructor got a non-null context;
     * otherwise postStartSearch and postStopSearch return without posting anything.
     */
    public boolean bluetoothSupported;
    public ExecutorService executor;
    public BluetoothAdapter bluetoothAdapter;
    public BleSearchCallback searchCallback;
    public BleSearchManager.SearchScanCallback scanCallback;
    /**
     * Set only when a start succeeds and never cleared on stop; handleTimeout reads it to choose
     * between a retry and onFinish.
     */
    public SearchTask currentTask;
    /**
     * Passed to the scanner on every start and periodic restart; a null list is replaced by an
     * empty one at those points.
     */
    public List<FilterCompat> filters = new ArrayList<>();
    /**
     * 最大尝试次数，默认为0次，搜索失败只回调一次。
     */
    public int maxRetryCount = 0;

    /**
     * Id of the task most recently handled by handleStartSearch, assigned even when that start
     * fails; restart and timeout messages carrying another id are ignored.
     */
    public int searchId;
    public ScanRecordParser<T> parser;

    /**
     * 用于统一处理线程数量，方式线程数过多。
     */
    public AtomicInteger taskNum = new AtomicInteger(0);
    public HandlerThread handlerThread;
    public Handler eventHandler;
    public Handler mainHandler;
    public AtomicInteger searchState;
    /**
     * Set to true on the caller's thread by postStopSearch before the stop message is handled, so
     * match deliveries already posted are dropped at once; only a successful start sets it back to
     * false.
     */
    public AtomicBoolean stopped = new AtomicBoolean(true);
    public AtomicInteger searchIdGenerator = new AtomicInteger(0);
    /**
     * Guards add, poll, size check and clear on pendingResults, which are reached from scanner
     * callbacks, executor threads and the main looper.
     */
    public Object queueLock = new Object();
    /**
     * 等待进行处理的搜索结果队列。
     */
    public List<ScanResultCompat> pendingResults = new FixedSizeList<>(30, FixedSizeList.OverflowPolicy.NO_PUT);
    /**
     * Optional second check on each parsed item, run on the main looper before onMatch; when null
     * every parsed item reaches the callback.
     */
    public ItemMatcher<T> filter;

    public BleSearchManager(@Nullable Context context, ScanRecordParser<T> parser) {
        // Without API 18 or a context, bluetoothAdapter stays null and bluetoothSupported stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (context != null) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                bluetoothSupported = true;
            }
        }
        searchState = new AtomicInteger(0);
        // Two pooled threads, although maxTaskNum keeps at most one parsing task submitted at
        // once.
        executor = Executors.newScheduledThreadPool(2);
        handlerThread = new HandlerThread("SearchEventHandler");
        handlerThread.start();
        // Built on the main looper, so every MSG_* case below, including scanner start and stop,
        // runs on the main thread in the order messages arrive.
        eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_SEARCH:
                        handleStartSearch((BleSearchManager<T>.SearchTask) msg.obj);
                        break;
                    case MSG_STOP_SEARCH:
                        handleStopSearch();
                        break;
                    case MSG_SCAN_TIMEOUT:
                        handleTimeout(msg.arg1);
                        break;
                    case MSG_RELEASE:
                        release();
                        break;
                    case MSG_START_LE_SCAN:
                        startLeScan(msg.arg1);
                        break;
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper());
        setParser(parser);
    }

    /**
     * Periodic scan restart. The checks drop a restart message left over from an earlier search id
     * or arriving after the state fell back to 0; the same scanCallback is stopped and started
     * again.
     */
    private void startLeScan(int messageSearchId) {
        if (isSearching() && searchId == messageSearchId) {
            boolean success;
            FilterBleScanner.INSTANCE.stopSearch(scanCallback);
            if (filters != null) {
                success = FilterBleScanner.INSTANCE.startSearch(filters, scanCallback);
            } else {
                success = FilterBleScanner.INSTANCE.startSearch(new ArrayList<FilterCompat>(), scanCallback);
            }
            Log2.error(TAG, "startLeScan， started？" + success);
            if (success) {
                // On success the next restart is re-armed, so a running search restarts the scan
                // every SCAN_PERIOD_MS (60 s). On failure onFail(1) is reported and searchState
                // is reset to 0.
                scheduleStartLeScan(searchId);
            } else {
                searchState.set(0);
                if (searchCallback != null) {
                    searchCallback.onFail(1);
                }
            }
        }
    }

    private void scheduleStartLeScan(int searchId) {
        // Removing the earlier message first keeps at most one restart pending.
        eventHandler.removeMessages(MSG_START_LE_SCAN);
        eventHandler.sendMessageDelayed(Message.obtain(eventHandler, MSG_START_LE_SCAN, searchId, 0),
                SCAN_PERIOD_MS);
    }

    private void scheduleSearchTimeout(int searchId) {
        // Likewise keeps at most one timeout pending, so a new schedule replaces the old deadline.
        eventHandler.removeMessages(MSG_SCAN_TIMEOUT);
        eventHandler.sendMessageDelayed(Message.obtain(eventHandler, MSG_SCAN_TIMEOUT, searchId, 0), timeoutMs);
    }

    private void scheduleScanDelay(int searchId) {
        eventHandler.removeMessages(MSG_SCAN_DELAY);
        eventHandler.sendMessageDelayed(Message.obtain(eventHandler, MSG_SCAN_DELAY, searchId, 0), timeoutMs);
    }

    private boolean hasRetryLeft() {
        // Example: with maxRetryCount 0 this is always false, so a timeout goes straight to
        // onFinish.
        return currentTask != null && currentTask.retryCount < maxRetryCount;
    }

    private void removeSearchTimeout() {
        eventHandler.removeMessages(MSG_SCAN_TIMEOUT);
    }

    private void decrementTaskNum() {
        taskNum.decrementAndGet();
    }

    /**
     * Ids run from 1 up to Integer.MAX_VALUE; at the maximum the generator is reset to 0, so the
     * next id is 1 again.
     */
    private int nextSearchId() {
        if (searchIdGenerator.get() == Integer.MAX_VALUE) {
            searchIdGenerator.set(0);
        }
        return searchIdGenerator.incrementAndGet();
    }

    /**
     * 从待处理队列取出搜索结果，交给线程池解析。
     */
    private synchronized void submitSearch() {
        // The check and the increment happen together inside this synchronized method, so two scan
        // callbacks arriving at once cannot both pass the limit.
        if (taskNum.get() >= maxTaskNum) {
            Log2.verbose(TAG, "curTaskNum>=MAX_TASK");
            return;
        }
        incrementTaskNum();

        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Null when the queue is empty, for example after release cleared it; the task
                    // then only frees its slot below.
                    ScanResultCompat result = pollPendingResult();
                    if (result != null) {
                        long startTime = System.currentTimeMillis();
                        // This early path and the null-parse path free the slot and resubmit
                        // themselves before returning, so the shared tail below does not run a
                        // second time.
                        if (parser == null) {
                            Log2.error(TAG, "mParser is null");
                            decrementTaskNum();
                            if (hasPendingResults()) {
                                submitSearch();
                            }
                            return;
                        }
                        final T parsed = parser.parse(result.getDevice(), result.getRssi(),
                                result.getData());
                        if (parsed == null) {
                            decrementTaskNum();
                            if (hasPendingResults()) {
                                submitSearch();
                            }
                            return;
                        }
                        // Delivery happens on the main looper. stopped is checked there, not at
                        // parse time, so items parsed before a stop request are still dropped.
                        post(new Runnable() {
                            @Override
                            public void run() {

                                if (searchCallback != null && !stopped.get()) {
                                    if (filter != null) {
                                        if (!filter.matches(parsed)) {
                                            Log2.verbose(TAG, "not match");
                                            return;
                                        }
                                    }
                                    // onMatch returning true ends the search: the pending timeout
                                    // is removed and a stop request is posted.
                                    boolean shouldStopSearch = searchCallback
                                            .onMatch(parsed, result.getData());
                                    if (shouldStopSearch) {
                                        Log2.verbose(TAG, "match, shouldStopSearch");
                                        removeSearchTimeout();
                                        stopSearch();
                                    }
                                }
                            }
                        });
                    }
                    // The slot must be freed before resubmitting; otherwise taskNum would still
                    // equal maxTaskNum and submitSearch would return, leaving queued results until
                    // the next scan result arrives.
                    decrementTaskNum();
                    if (hasPendingResults()) {
                        submitSearch();
                    }
                }
            });
        } catch (Exception e) {
            // A failed submit is only logged; the result stays queued for the next call.
            e.printStackTrace();
            Log2.verbose(TAG, "mExecutorService.submit error, " + Log.getStackTraceString(e));
        }

    }


    private void handleStopSearch() {
        Log2.error(TAG, "handleStopSearch isSearching?" + isSearching());
        if (scanCallback != null) {
            // Deactivating first makes results still arriving from the scanner be ignored, even if
            // the state is already 0.
            scanCallback.setActive(false);
        }
        removeSearchTimeout();
        // Removing the pending restart keeps a stopped scan from being started again by
        // startLeScan.
        eventHandler.removeMessages(MSG_START_LE_SCAN);
        // onStop is reported only when a scan was actually running.
        if (isSearching()) {
            Log2.error(TAG, "handleStopSearch stopLeScan");
            FilterBleScanner.INSTANCE.stopSearch(scanCallback);
            scanCallback = null;
            searchState.set(0);
            if (searchCallback != null) {
                searchCallback.onStop();
            }
        }
    }

    /**
     * 释放相关资源
     */
    private void release() {
        // Clears the queue under the lock, then stops the thread and executor and drops the
        // references to them.
        synchronized (queueLock) {
            pendingResults.clear();
        }
        handlerThread.quit();
        executor.shutdown();
        handlerThread = null;
        executor = null;
    }

    private boolean hasPendingResults() {
        boolean result = false;
        synchronized (queueLock) {
            if (pendingResults.size() > 0) {
                result = true;
            }
        }
        return result;
    }

    private void incrementTaskNum() {
        taskNum.incrementAndGet();
    }

    /**
     * Removes and returns the oldest queued result, or null when none is queued.
     */
    private ScanResultCompat pollPendingResult() {
        ScanResultCompat result = null;
        synchronized (queueLock) {
            if (pendingResults.size() > 0) {
                result = pendingResults.remove(0);
            }
        }
        return result;
    }


    /**
     * Payload of MSG_START_SEARCH. On retry the same object is sent again, so its searchId is kept
     * and retryCount grows; uuids are carried along with the task.
     */
    public class SearchTask {
        /**
         * 自动重启开关，如果为false，则执行一次。
         */
        public boolean autoRestart;
        public int retryCount = 0;
        public List<UUID> uuids;
        public int searchId;

        public SearchTask(boolean autoRestart, List<UUID> uuids, int searchId) {
            this.autoRestart = autoRestart;
            this.uuids = uuids;
            this.searchId = searchId;
        }

    }

    /**
     * A new instance is made for each start, and its active flag lets a replaced or stopped
     * callback ignore late results.
     */
    public class SearchScanCallback extends ScanCallbackCompat {
        public AtomicBoolean active = new AtomicBoolean(true);

        private boolean isActive() {
            return active.get();
        }

        public void setActive(boolean active) {
            this.active.set(active);
        }

        @Override
        public void onScanResult(int callbackType, @NotNull ScanResultCompat result) {
            if (!isActive()) {
                return;
            }
            // Queue first, then try to start a parsing task; if one is already running, that task
            // picks this result up when it resubmits.
            addPendingResult(result);
            submitSearch();
        }

        @Override
        public void onBatchScanResults(@NotNull List<ScanResultCompat> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log2.error(TAG, "onScanFailed, errorCode=" + errorCode + ", runtime=" + describe());
            setActive(false);
            // The compare-and-set clears the state only if it is 1, so a failure reported after a
            // stop changes nothing.
            searchState.compareAndSet(1, 0);
            if (searchCallback != null) {
                searchCallback.onFail(errorCode);
            }
        }
    }

    private void addPendingResult(ScanResultCompat result) {
        synchronized (queueLock) {
            pendingResults.add(result);
        }
    }

    public void setParser(ScanRecordParser<T> parser) {
        this.parser = parser;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void handleStartSearch(SearchTask task) {
        Log2.error(TAG, "handleStartSearch， isSearching？" + isSearching());
        // A start request that arrives while a scan runs is dropped.
        if (isSearching()) {
            return;
        }
        searchId = task.searchId;
        // The previous callback, if any, is silenced before a fresh one replaces it.
        if (scanCallback != null) {
            scanCallback.setActive(false);
        }
        scanCallback = new BleSearchManager.SearchScanCallback();
        boolean success;
        if (filters != null) {
            success = FilterBleScanner.INSTANCE.startSearch(filters, scanCallback);
        } else {
            success = FilterBleScanner.INSTANCE.startSearch(new ArrayList<FilterCompat>(), scanCallback);
        }
        Log2.error(TAG, "startLeScan， started？" + success);
        if (success) {
            stopped.set(false);
            searchState.set(1);
            currentTask = task;
            // The timeout is armed only for autoRestart tasks; the 60 s restart below is armed for
            // every successful start.
            if (task.autoRestart) {
                scheduleSearchTimeout(searchId);
            }
            scheduleStartLeScan(searchId);
            if (searchCallback != null) {
                searchCallback.onStart();
            }
        } else {
            if (searchCallback != null) {
                // On failure searchState, stopped and currentTask keep their previous values.
                searchCallback.onFail(1);
            }
        }
    }

    private void postStopSearch(int searchId) {
        if (!bluetoothSupported) {
            return;
        }
        // stopped is set right away rather than in handleStopSearch, so pending match deliveries
        // are cut off before the stop message runs.
        stopped.set(true);
        eventHandler.sendMessage(Message.obtain(eventHandler, MSG_STOP_SEARCH, searchId, 0));
    }

    private void handleTimeout(int searchId) {
        Log2.error(TAG, "handleTimeout , searchId=" + searchId + ", mCurSearchId=" + this.searchId + ", isSearching=" + isSearching());
        // The pending restart is removed before the id check, so even a timeout carrying another
        // id cancels it.
        eventHandler.removeMessages(MSG_START_LE_SCAN);
        if (searchId != this.searchId && searchId != SEARCH_ID_ANY) {
            return;
        }
        if (scanCallback != null) {
            scanCallback.setActive(false);
        }
        if (isSearching()) {
            Log2.verbose(TAG, "handleTimeout stopLeScan");
            FilterBleScanner.INSTANCE.stopSearch(scanCallback);
            scanCallback = null;
            searchState.set(0);
        }
        SearchTask task = currentTask;
        // Example with maxRetryCount 2: the first timeout raises retryCount to 1 and reports
        // onRetry(1), the second reports onRetry(2), and the third reports onFinish.
        if (task != null && task.retryCount < maxRetryCount) {
            enqueueSearchTask(task);
            if (searchCallback != null) {
                searchCallback.onRetry(task.retryCount);
            }
        } else if (task != null) {
            if (searchCallback != null) {
                searchCallback.onFinish();
            }
        }
    }

    private void enqueueSearchTask(SearchTask currentTask) {
        // The count is raised before the message is sent, so onRetry receives the new count;
        // handleStartSearch then reuses the task's searchId.
        currentTask.retryCount++;
        eventHandler.sendMessage(Message.obtain(eventHandler, MSG_START_SEARCH, currentTask));
    }


    /**
     * Forwards each scan result to a legacy BluetoothAdapter.LeScanCallback as device, RSSI and
     * raw record bytes.
     */
    @TargetApi(18)
    public static class LeScanCallbackAdapter extends ScanCallbackCompat {
        public BluetoothAdapter.LeScanCallback leCallback;

        public LeScanCallbackAdapter(BluetoothAdapter.LeScanCallback leScanCallback) {
            this.leCallback = leScanCallback;
        }

        @Override
        public void onScanResult(int callbackType, @NotNull ScanResultCompat result) {
            leCallback.onLeScan(result.getDevice(), result.getRssi(), result.getData());
        }

        @Override
        public void onBatchScanResults(@NotNull List<ScanResultCompat> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log2.error(TAG, "onScanFailed errorCode=" + errorCode);
        }
    }

    public void setMaxRetry(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void startSearchWithRestart(boolean autoRestart) {
        // Starts with no UUIDs attached to the task.
        postStartSearch(null, autoRestart);
    }

    /**
     * 将搜索码转换为MAC地址格式，作为唯一的过滤条件。
     */
    public void addAddressFilter(String filters) {
        // An empty conversion result leaves the current filters as they are; otherwise the list is
        // replaced by a single filter built from the converted address and a value derived from
        // the original code.
        String filtersStr = MacFormatter.convertToMac(filters);
        if (TextUtils.isEmpty(filtersStr)) {
            return;
        }
        List<FilterCompat> nameFilters1 = new ArrayList<>();
        FilterCompat nameFilter = new FilterCompat(filtersStr, AccessoryUtils.getCodeByPrefix(filters));
        nameFilters1.add(nameFilter);
        setFilters(nameFilters1);
    }

    /**
     * Appends each filter not already present by equals, so duplicates are skipped. It changes the
     * current list object, which may be a list handed earlier to setFilters.
     */
    public void addFilters(List<FilterCompat> filters) {
        for (FilterCompat filter : filters) {
            if (!this.filters.contains(filter)) {
                this.filters.add(filter);
            }
        }
    }

    public void setSingleNameFilter(String name) {
        List<FilterCompat> nameFilters1 = new ArrayList<>();
        FilterCompat nameFilter = FilterCompat.Companion.ofName(name);
        nameFilters1.add(nameFilter);
        setFilters(nameFilters1);
    }

    /**
     * A null or empty argument clears the current list in place; otherwise the given list object
     * itself becomes the filter list.
     */
    public void setFilters(List<FilterCompat> filters) {
        if (CollectionUtils.isListEmpty(filters)) {
            this.filters.clear();
        } else {
            this.filters = filters;
        }
    }

    /**
     * Each string becomes the first FilterCompat argument with null as the second; a null or empty
     * list clears the current filters.
     */
    public void setAddressFilters(List<String> filterList) {
        if (!CollectionUtils.isListEmpty(filterList)) {
            List<FilterCompat> nameFilters1 = new ArrayList<>();
            for (String filter : filterList) {
                FilterCompat nameFilter = new FilterCompat(filter, null);
                nameFilters1.add(nameFilter);
            }
            filters = nameFilters1;
        } else {
            filters.clear();
        }
    }

    /**
     * Each string becomes the second FilterCompat argument with null as the first; a null or empty
     * list clears the current filters.
     */
    public void setNameFilters(List<String> filterList) {
        if (!CollectionUtils.isListEmpty(filterList)) {
            List<FilterCompat> nameFilters1 = new ArrayList<>();
            for (String filter : filterList) {
                FilterCompat nameFilter = new FilterCompat(null, filter);
                nameFilters1.add(nameFilter);
            }
            filters = nameFilters1;
        } else {
            filters.clear();
        }
    }

    /**
     * Replaces the list with a single filter whose three fields are all null.
     */
    public void resetFilters() {
        List<FilterCompat> nameFilters1 = new ArrayList<>();
        FilterCompat nameFilter = new FilterCompat(null, null, null);
        nameFilters1.add(nameFilter);
        setFilters(nameFilters1);
    }

    public void setTimeout(int searchTimeout) {
        this.timeoutMs = searchTimeout;
    }

    public void startSearch() {
        // Same as startSearchWithRestart(true), so the timeout and retry logic applies.
        startSearchWithRestart(true);
    }

    /**
     * 只是发起一个开始搜索的请求。
     *
     * @param uuids       保存在搜索任务中。
     * @param autoRestart 为true时开始搜索后启动超时计时。
     */
    public void postStartSearch(List<UUID> uuids, boolean autoRestart) {
        if (!bluetoothSupported) {
            return;
        }
        // The id is taken on the caller's thread; the task itself starts later, when the main
        // looper handles the message.
        int sId = nextSearchId();
        eventHandler.sendMessage(Message.obtain(eventHandler, MSG_START_SEARCH, new SearchTask(autoRestart, uuids, sId)));
    }

    public void stopSearch() {
        // Posts a stop with SEARCH_ID_ANY, which clears whatever search is running.
        postStopSearch(SEARCH_ID_ANY);
    }

    public void setCallback(BleSearchCallback<T> callback) {
        this.searchCallback = callback;
    }

    @Nullable
    public List<FilterCompat> getFilters() {
        return filters;
    }

    public String describe() {
        // Used in the onScanFailed log to show scanning state, filters, taskNum and queue size.
        return "[ isSearching ? " + isSearching() + ", filters=" + filtersToString() + ", taskNum=" + taskNum.get() + ", pendingSize=" + pendingResults.size() + ", hash=" + hashCode() + " ]";
    }

    /**
     * Example: two filters a and b give "[a;b;]".
     */
    private String filtersToString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (FilterCompat filter : filters) {
            sb.append(filter).append(";");
        }
        return sb.append("]").toString();
    }

    public boolean isSearching() {
        return searchState.get() == 1;
    }

    public void destroy() {
        // The stop is sent before MSG_RELEASE on the same handler, so it is handled first.
        stopSearch();
        eventHandler.sendEmptyMessage(MSG_RELEASE);
    }

    public void setFilter(ItemMatcher<T> filter) {
        this.filter = filter;
    }

    /**
     * Plain holder for a device, its RSSI and the raw scan record bytes.
     */
    public class ScanResult2 {
        public BluetoothDevice device;
        public int rssi;
        public byte[] scanRecord;

        public ScanResult2(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }
    }
}
