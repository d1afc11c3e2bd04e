/*
 * Connects the app to a wrist device over Bluetooth LE and passes traffic both ways. App requests
 * become command byte lists built by commandBuilder and written by protocolSender. Parsed device
 * replies arrive as this object's listener methods and are forwarded to callback or posted as
 * handler messages. Most requests go through sendCommand, which writes at once only while
 * connected and idle; otherwise the command waits in pendingCommands until flushPendingCommands
 * replays it after a sync or file transfer ends. Long jobs (AGPS, sport data, firmware and two
 * more file slots) are serialised in taskQueue: canRunTask admits only the head task, and
 * dealNextTask drops a finished head and restarts the next one.
 */
package app.ble.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import device.protocol.ConnectionListener;
import device.connector.AbstractDeviceConnector;
import accessory.sync2.DeviceStateChecker;
import accessory.sync2.HealthDataListener;
import accessory.sync2.ResultListener;
import accessory.sync2.SwitchListener;
import accessory.sync2.SyncStatus;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.AppPlatform;
import app.skip.DailySteps;
import app.skip.AllDayTemperature;
import app.skip.DeviceInfo;
import app.skip.HeartRateSummary;
import app.skip.SyncDataProgress;
import app.skip.SyncType;
import app.skip.TimeInfo;
import app.ota2.OtaManager;
import app.ota2.WatchBandCmdHelper;
import app.band.sync.OtaListener;
import app.band.sync.WatchBandSyncManager2;
import app.ota.ByteUtils;
import app.ota.ForceUpdatePrefs;
import app.ota.OtaManager2;
import app.device.frame.ProtocolListener;
import shoes.sync.BleDeviceSearchManager;
import shoes.sync.HealthDeviceFilter;
import ble.util2.HexUtils2;
import app.sport.data.BleMessages;
import app.core.device.bean.data.RecordDetail;
import app.core.device.bean.data.RecordSummary;
import app.cache.proto.WeatherHourly;
import app.core.device.bean.info.SportRecordInfo;
import shoe.model.SyncPayload;
import shoe.model.device.DeviceTime;
import shoe.model.device.WorkoutBundle;
import app.training.TrainingData;
import app.cache.proto.EquipMusicControl;
import app.cache.proto.EquipTakePhoto;
import app.sport.proxy.SportInfoProxy;
import app.device.config.sport.BaseSportRecord;
import ble.frequency.FreqData;
import app.core.device.feature.AccessoryFeatures;
import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.device.util.ByteUtils2;
import app.device.util.CollectionUtils;
import app.device.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 手表连接器
 *
 */
public class WatchBandConnector extends AbstractDeviceConnector implements ResultListener, ProtocolListener, DeviceStateChecker, ConnectionListener, HealthDeviceFilter, HealthDataListener, SyncStatus, OtaListener, SwitchListener {
    public static final String TAG = "WatchBandConnector";
    /**
     * Task ids kept in taskQueue; dealNextTask has one restart branch for each of these five
     * values.
     */
    public static final int TASK_AGPS = 1;
    public static final int TASK_SPORT_DATA = 2;
    public static final int TASK_OTA = 3;
    public static final int TASK_BP = 4;
    public static final int TASK_TP = 5;
    public static final int PACKET_SIGNATURE = 286332929;
    /**
     * Window in milliseconds for onResult: a training record equal to the last one sent is dropped
     * if it comes sooner than this after it.
     */
    public static final long SCREEN_DATA_MIN_INTERVAL = 3000L;
    public static final ForceUpdatePrefs forceUpdatePrefs = ForceUpdatePrefs.INSTANCE;
    public long lastSyncTimeMs = 0L;
    /**
     * FIFO of task ids whose head is the job allowed to run; canRunTask never adds an id that is
     * already present, so each id appears at most once.
     */
    public Queue<Integer> taskQueue = new LinkedList<>();
    /**
     * Read by isConnected and canOperate; changed only through setConnectionState, so callback
     * hears about each transition once.
     */
    public ConnectionStatus connectionState2 = ConnectionStatus.DISCONNECTED;
    /**
     * Receives this object as its listeners in the constructor, so the device's parsed replies
     * come back into this class's callback methods.
     */
    public WatchBandSyncManager2 protocolSender;
    public WatchBandCmdHelper commandBuilder;
    /**
     * Scan results from this helper come back through onSearch and onSearchTimeOut, which pass
     * them on to searchCallback.
     */
    public BleDeviceSearchManager bluetoothAdapterHelper;
    public WatchBandConnectorCallback callback;
    /**
     * Tracks the multi-part data sync; each data callback reports its part through
     * processSingleTaskSyncResult so the sync can advance.
     */
    public SyncDataHelper syncManager;
    public String deviceId;
    public int channel;
    /**
     * Set to the device time taken from the last three bytes of each marked packet in
     * onRealTimeLog, and kept between calls so unmarked packets are logged with the last time
     * seen.
     */
    public String lastRealTimeLog = ""; // 实时日志，第一次连接时，因为没有记录，所以取当前系统时间
    /**
     * Last training record sent and when it was sent; both are used by onResult to suppress
     * repeats and cleared by onConnectionChanged.
     */
    public BaseSportRecord lastScreenData;
    public long lastScreenDataTime;
    /**
     * Type and percentage of the transfer in progress; addHandler and getSyncProgress report them
     * only while the value is between 0 and 99.
     */
    public SyncType currentTransferType = SyncType.DATA;
    public int transferProgress = 0;
    /**
     * Outside filter for scan results; while it is null, onSearch and onSearchTimeOut both return
     * false.
     */
    public HealthDeviceFilter searchCallback;
    public String imei;
    public String imsi;
    /**
     * Entries keep insertion order and an entry with the same tag and bytes is stored only once;
     * every access synchronizes on the list, and a disconnect clears it.
     */
    public List<PendingCommand> pendingCommands = new ArrayList<>(); // 最原始的定制队列，可以避免在升级和同步中间，丢掉其他指令。比如升级的确认指令。
    public SparseArray<String> otaPaths = new SparseArray<>();
    /**
     * Last file path for each transfer type, kept so that dealNextTask can restart a queued
     * transfer with the same file.
     */
    public SparseArray<String> otaFilePaths = new SparseArray<>();
    public String otaFilePath;
    public String deviceAddress;
    public boolean hasPendingSync;
    /**
     * While any of these four transfer flags is set, canSendNow returns false and commands wait in
     * pendingCommands.
     */
    public boolean isUpgradingAgps;
    public boolean isUpgradingBp;
    public boolean isUpgradingTp;
    public boolean isInOta;
    public boolean isSportSyncPending;
    public boolean isSyncingDialPlate;
    public ActionCallback actionCallback;
    /**
     * Region type of the flash dump in progress, passed back unchanged to callback.onReadFlash
     * with the data.
     */
    public DataType syncMode = DataType.SPORT;
    /**
     * Packet size for flash reads; readFlash subtracts 9 from it and multiplies by
     * flashBlockMultiplier to get the chunk size, e.g. (155 - 9) * 3 = 438 bytes.
     */
    public int blockSize = 155;
    public int flashAddress = 0;
    /**
     * Nonzero while a flash dump is running; readFlash refuses to start a second dump until
     * onFlashData sets it back to 0.
     */
    public int flashTotalSize = 0;
    public int flashChunkSize = 0;
    /**
     * Chunks still to be received in the current dump; onFlashData counts it down and finishes the
     * dump when it reaches 0.
     */
    public int flashChunkCount = 0;
    public int flashBlockMultiplier = 3;
    /**
     * Bytes received within the current chunk; flashBytesRead counts bytes across the whole dump
     * and gives the offset for the next chunk's address.
     */
    public int flashChunkOffset = 0;
    public int flashBytesRead = 0;
    public int flashChunkBytes = 0;
    /**
     * Collects the bytes of the dump as they arrive; readFlash empties it before starting and
     * onFlashData hands its contents to the callback.
     */
    public ByteQueue flashBuffer = new ByteQueue(80 * 1024, true);
    /**
     * A command held back by sendCommand: its packets, plus the reason tag used in logs and in
     * duplicate checks.
     */
    public class PendingCommand {
        public List<byte[]> data;
        public String tag;

        public PendingCommand(List<byte[]> data, String tag) {
            this.data = data;
            this.tag = tag;
        }
    }

    /**
     * Builds protocolSender with this object as its listeners, and makes this object the scan
     * listener. messageHandler is assigned in initialize(), and connect posts to it.
     */
    public WatchBandConnector(Context context, String deviceId, int channel, @NotNull
            WatchBandConnectorCallback callback) {
        super(context);
        this.deviceId = deviceId;
        this.channel = channel;
        protocolSender = new WatchBandSyncManager2(context, this, channel, deviceId, this, this, this);
        commandBuilder = new WatchBandCmdHelper(channel);
        bluetoothAdapterHelper = new BleDeviceSearchManager(context.getApplicationContext());
        bluetoothAdapterHelper.setScanListener(this);
        syncManager = new SyncDataHelper(this, deviceId);
        this.callback = callback;
    }

    /**
     * Static access used from the anonymous handler in initialize to change state and read the
     * stored address.
     */
    public static void setStateOf(WatchBandConnector watchBandConnector, ConnectionStatus state) {
        watchBandConnector.setConnectionState(state);
    }

    public static String getDeviceAddress(WatchBandConnector watchBandConnector) {
        return watchBandConnector.deviceAddress;
    }

    /**
     * Decides whether a task may run now. With an empty queue the task is added and runs; if it is
     * already the head it runs; if it is queued further back it waits; otherwise it is appended
     * and waits. Example: queue [1]; canRunTask(3) gives [1,3] and returns false. After
     * dealNextTask(true) removes 1, the head is 3, so the restarted transfer's own call to
     * canRunTask(3) returns true.
     */
    private boolean canRunTask(int taskId) {
        boolean dealCurrentTask = true;
        if (taskQueue.peek() == null) {
            taskQueue.offer(taskId);
            BleLog.debug(TAG, "isDealCurrentTask() offer" + taskId + "task");
        } else {
            if (taskQueue.peek() == taskId) {
                BleLog.debug(TAG, "isDealCurrentTask() current head element is  " + taskId + ",so just do execute it");
            } else {
                if (taskQueue.contains(taskId)) {
                    BleLog.debug(TAG, "isDealCurrentTask() current has " + taskId + " task,so wait last task execute");
                    dealCurrentTask = false;
                } else {
                    taskQueue.offer(taskId);
                    BleLog.debug(TAG, "isDealCurrentTask() offer" + taskId + "task");
                    dealCurrentTask = false;
                }
            }
        }
        return dealCurrentTask;
    }

    private void scheduleConnect() {
        BleLog.debug(TAG, "sendConnMsg(): ");
        messageHandler.removeMessages(61937);
        messageHandler.sendEmptyMessageDelayed(61937, 100L);
    }

    /**
     * Posts through the inherited dispatchMessage with both integer arguments set to 0.
     */
    private void sendMessage(int what, Object obj) {
        this.dispatchMessage(what, 0, 0, obj);
    }

    /**
     * Marks the link disconnected first, then stop() clears sync state and closes the BLE
     * connection.
     */
    private void handleDisconnect() {
        setConnectionState(ConnectionStatus.DISCONNECTED);
        stop();
    }

    private void handleConnected() {
        setConnectionState(ConnectionStatus.CONNECTED);
    }

    /**
     * Replays queued commands in the order they were added, and only when canSendNow passes; if
     * the device is still busy or disconnected the queue is kept for a later call. Holding the
     * list lock stops sendCommand from adding entries while the loop runs.
     */
    private void flushPendingCommands() {
        synchronized (pendingCommands) {
            if (canSendNow("popPendingCmds") && pendingCommands.size() > 0) {
                for (PendingCommand pendingCommand : pendingCommands) {
                    BleLog.error(TAG, "重新发送缓存中的指令，" + pendingCommand.tag);
                    protocolSender.writeAll(pendingCommand.data);
                }
                pendingCommands.clear();
            }
        }
    }

    /**
     * Clears every transfer flag and the task queue so a new connection starts with no task at the
     * head; it also removes a pending connect message.
     */
    private void resetSyncState() {
        syncManager.reset();
        connectionState = -1;
        messageHandler.removeMessages(61937);
        isSportSyncPending = false;
        isUpgradingAgps = false;
        isUpgradingBp = false;
        isUpgradingTp = false;
        taskQueue.clear();
    }

    /**
     * Sends the start-up set of commands in order: an alarm query (only when sequential is false
     * and the type supports it), time, battery, user profile, then device info. writeAll bypasses
     * the pending queue, while setUserInfo goes through sendCommand. Some device types also get an
     * AGPS query. It ends with dealNextTask(false), which retries the head task without removing
     * it.
     */
    private void syncDeviceInfo(boolean sequential) {
        if (!sequential && AccessoryFeatures.isFeatureSupported(this.getDeviceType())) {
            protocolSender.writeAll(commandBuilder.queryAlarmInfo());
        }
        // 同步时间
        protocolSender.writeAll(commandBuilder.syncTime());
        // 查询电量
        protocolSender.writeAll(commandBuilder.queryBattery());
        // 设置（同步）手表数据
        TimeInfo userInfo = new TimeInfo();
        // The cast to int drops the fractional part of the step length.
        userInfo.stepLength = (int) SportInfoProxy.INSTANCE.getStepLength();
        userInfo.weight = SportInfoProxy.INSTANCE.getWeight();
        userInfo.gender = SportInfoProxy.INSTANCE.getGender();
        userInfo.age = SportInfoProxy.INSTANCE.getAge();
        setUserInfo(true, userInfo);

        protocolSender.writeAll(commandBuilder.queryDeviceInfo());
        if (AccessoryUtils.isHiddenType(AccessoryUtils.parseTypePrefix(deviceId))) {
            isSyncingDialPlate = true;
            this.getAGPS();
        }
        dealNextTask(false);
    }

    /**
     * Ignores a state equal to the current one, so listeners are not told about the same state
     * twice.
     */
    private void setConnectionState(ConnectionStatus status) {
        if (status != connectionState2) {
            connectionState2 = status;
            callback.onConnectionStatusChange(status);
        }
    }

    /**
     * Sets isInOta before a firmware transfer starts; until an OTA result callback clears it,
     * canSendNow holds commands back.
     */
    @Override
    public void onStop() {
        isInOta = true;
    }

    /**
     * Sends the system info request; while the device is busy it is queued like any other command.
     */
    public void testConnect() { // 连接测试
        sendCommand("doConnectTest", commandBuilder.getSystemInfo());
    }

    @Override
    public void onCheckAGPS(boolean flag, int count) {
        callback.onCheckAGPS(flag);
    }

    /**
     * Forwards a record for the device screen. Training records that equal the last one sent and
     * arrive within SCREEN_DATA_MIN_INTERVAL are dropped; all other records are always sent.
     */
    @Override
    public void onResult(BaseSportRecord data) {
        if (data instanceof TrainingData) {
            // Example: an equal record at t=0 and again at t=2000 ms is dropped the second time;
            // at t=3500 ms it is sent again.
            if (lastScreenData != null && lastScreenData.equals(data) && System.currentTimeMillis() - lastScreenDataTime < SCREEN_DATA_MIN_INTERVAL) {
                BleLog.debug(TAG, "doToupingData, but nothing changed and less than 3s, " + "data=" + data + ", preToupingData=" + lastScreenData);
                return;
            }
            // Keeps the duplicate() result and the time it was sent, for the next comparison.
            this.lastScreenData = ((TrainingData) data).duplicate();
            this.lastScreenDataTime = System.currentTimeMillis();
        }
        sendCommand("setScreenData", commandBuilder.setHealthData(data, deviceId));
    }

    @Override
    public void onDailySteps(List<DailySteps> steps) {
        callback.onGetAllDayStepData(steps);
        // Reports this data part of the sync as finished so syncManager can move on to the next
        // part.
        syncManager.processSingleTaskSyncResult(1, true);
    }

    /**
     * Runs when a data sync ends: it replays the queued commands, notifies the handler and
     * callback, then removes the sync task from the queue head and starts the next task.
     */
    @Override
    public void onSyncResult(boolean success, String reason) {
        BleLog.error(TAG, "onSyncResult, success=" + success + ", reason=" + reason);
        flushPendingCommands();
        sendMessage(5, null);
        applyTimeout(System.currentTimeMillis());
        callback.onSyncDataFinished();
        dealNextTask(true);
    }

    /**
     * Ignored during an AGPS upload. Otherwise it records whether status equals 1 and passes true
     * to the AGPS check callback.
     */
    @Override
    public void onStatus(int status) {
        if (isUpgradingAgps) {
            return;
        }
        isSyncingDialPlate = status == 1;
        onCheckAGPS(true, 0);
    }

    /**
     * Stores the identifiers, then sends the reply the device expects for this notification.
     */
    @Override
    public void onNotifyImei(String imei, String imsi) {
        onGetImei(imei, imsi);
        sendCommand("response2notifyIMEI", commandBuilder.replyImeiImsi());
    }

    @Override
    public void onGetImei(String imei, String imsi) {
        BleLog.error(TAG, "onGetIMEI(): imei=" + imei + ", imsi" + imsi);
        this.imei = imei;
        this.imsi = imsi;
    }

    private void cancelIfSyncing() {
        if (isSyncing2()) {
            BleLog.debug(TAG, "cancelIfIsSyncing(): cancel sync");
            syncManager.cancelSync();
        }
    }

    @Override
    public boolean isSyncing2() {
        BleLog.debug(TAG, "id=" + deviceId + ", isSyncing=" + syncManager.isSyncing());
        return syncManager.isSyncing();
    }

    @Override
    public void onCountValue(int offset) {
    }

    /**
     * Returns false when no searchCallback is set, so the timeout is then treated as not handled.
     */
    @Override
    public boolean onSearchTimeOut() {
        BleLog.error(TAG, "onSearchTimeOut");
        HealthDeviceFilter callback = searchCallback;
        return callback != null && callback.onSearchTimeOut();
    }

    @Override
    public boolean onSearch(ElmetraHealthDevice device, byte[] genkey) {
        // Logs only devices that carry an id; the device is still offered to searchCallback.
        if (!TextUtils.isEmpty(device.id)) {
            BleLog.debug(TAG, "onSearch(): " + device);
        }
        HealthDeviceFilter callback = searchCallback;
        return callback != null && callback.onSearch(device, genkey);
    }

    @Override
    public void onCodePair(int step, int id) {
    }

    @Override
    public void onSetAccount(boolean isBound, int length, String name, String days) {
    }

    @Override
    public void onPairStatus(BleMessages.PairStatus status) {
        sendMessage(69907, status);
    }

    @Override
    public void onReset() {
        sendCommand("unbindDevice", commandBuilder.queryVersion());
    }

    @Override
    public void onCallAction(int category) {
        if (category == 2) {
            callback.onEndPhoneCallReq();
        }
    }

    /**
     * Maps action 1, 2 and 3 to pause, resume and finish; any other value is ignored.
     */
    @Override
    public void onAction(int action) {
        if (action == 1) {
            callback.onSportOrTrainingControlReq(TransferAction.PAUSE);
        } else if (action == 2) {
            callback.onSportOrTrainingControlReq(TransferAction.RESUME);
        } else if (action == 3) {
            callback.onSportOrTrainingControlReq(TransferAction.FINISH);
        }
    }

    /**
     * Ignores its argument and only requests device info from the watch.
     */
    @Override
    public void syncData(ElmetraHealthDevice device) {
        BleLog.debug(TAG, "getDeviceInfo(): ");
        sendCommand("getVersionCommand", commandBuilder.queryDeviceInfo());
    }

    @Override
    public void onGetDeviceInfo(DeviceInfo device) {
        callback.onGetDeviceInfo(device);
    }

    @Override
    public void onGetBattery(BleMessages.BatteryStatus battery) {
        callback.onGetBattery(battery);
    }

    @Override
    public void onGetDialPlate(int type, int index) {
        sendMessage(276, index);
        callback.onGetDialPlate(type, index);
    }

    @Override
    public void onSetLanguage(int language) {
    }

    @Override
    public void onSetUnit(int unit) {
        sendMessage(304, unit);
    }

    /**
     * A handler added during a running transfer or sync at once gets one progress message with the
     * current type and percentage.
     */
    @Override
    public void addHandler(Handler handler) {
        super.addHandler(handler);
        if ((isUpgradingAgps || isUpgradingBp || isUpgradingTp || isSyncing2()) && isConnected()) {
            // A value of 100 is left out because the transfer is then complete; negative values
            // are left out too.
            if (transferProgress >= 0 && transferProgress < 100) {
                SyncDataProgress progress = new SyncDataProgress(currentTransferType, transferProgress);
                handler.sendMessage(Message.obtain(handler, 231, progress));
            }
        }
    }

    @Override
    @Nullable
    public SyncDataProgress getSyncProgress() {
        if ((isUpgradingAgps || isUpgradingBp || isUpgradingTp || isSyncing2()) && isConnected()) {
            if ((transferProgress >= 0 && transferProgress < 100)) {
                return new SyncDataProgress(currentTransferType, transferProgress);
            }
        }
        return null;
    }

    /**
     * Sets the current transfer type to data sync, so later progress replays show sync progress.
     */
    @Override
    public void onSyncTotalProgress(int progress) {
        BleLog.error(TAG, "onSyncTotalProgress, progress=" + progress);
        currentTransferType = SyncType.DATA;
        transferProgress = progress;
        sendMessage(231, new SyncDataProgress(SyncType.DATA, transferProgress));
    }

    @Override
    public void onBindDevice(boolean success) {
        BleLog.debug(TAG, "onBindDevice, isSuccess=" + success);
        // Only a successful bind sends the sport key config 0; the callback is told in both cases.
        if (success) {
            setSportKeyConfig(0);
        }
        callback.onBindDevice(success);
    }

    @Override
    public void onRange(int range, int value) {
        sendCommand("setHardwareLog", commandBuilder.setHardwareLogSwitch(new byte[]{(byte) range, (byte) value, 0, 0}));
    }

    /**
     * Payload of 3 bytes: the enabled flag, then the interval as 2 big-endian bytes; an interval
     * of 300 becomes 01 01 2C.
     */
    public void setAutoRecord(BleMessages.SwitchSetting setting) {
        ByteQueue q = new ByteQueue(3, true);
        q.write(new byte[]{(byte) (setting.enabled ? 1 : 0)});
        q.write(ByteUtils2.intToBytes(setting.interval, 2, ByteOrder.BIG_ENDIAN));
        sendCommand("setAutoRecordSport", commandBuilder.setAutoSportRecord(q.readAll()));
    }

    /**
     * Writes 3 bytes per entry in list order, so n entries give a 3n-byte payload.
     */
    public void setSleepTimes(List<BleMessages.TripleValue> list) {
        ByteQueue queue = new ByteQueue(100, true);
        for (BleMessages.TripleValue value : list) {
            queue.write(new byte[]{(byte) value.first});
            queue.write(new byte[]{(byte) value.second});
            queue.write(new byte[]{(byte) value.third});
        }
        sendCommand("setSleepTime", commandBuilder.setSleepPeriod(queue.readAll()));
    }

    /**
     * The set path packs age, gender, weight and step length into one byte each, so values above
     * 255 wrap (300 becomes 44); the fifth byte of the array is left 0. The get path only sends a
     * query.
     */
    @Override
    public void setUserInfo(boolean isSetting, TimeInfo info) {
        if (isSetting) {
            byte[] payload = new byte[5];
            payload[0] = (byte) info.age;
            payload[1] = (byte) info.gender;
            payload[2] = (byte) info.weight;
            payload[3] = (byte) info.stepLength;
            sendCommand("setUserInfo", commandBuilder.setUserInfo(payload));
        } else {
            sendCommand("getUserInfo", commandBuilder.queryUserInfo());
        }
    }

    /**
     * False while a sync runs, while any transfer flag is set, or while not connected; in those
     * cases it logs each condition so the log shows why the command was held back.
     */
    private boolean canSendNow(String reason) {
        if (isSyncing2() || isInOta || isUpgradingAgps || isUpgradingBp || isUpgradingTp || !isConnected()) {
            BleLog.error(TAG, reason + ", but " + "isSyncing()=" + isSyncing2() + ", isInOtaing=" + isInOta + ", isUpGradeAGPSing=" + isUpgradingAgps + ", isUpGradeBPing=" + isUpgradingBp + ", isUpGradeTPing=" + isUpgradingTp + ", isConned=" + isConnected() + "， 先缓存");
            return false;
        }

        return true;
    }

    /**
     * Writes at once when canSendNow allows it; otherwise it queues the command for
     * flushPendingCommands unless an identical entry is already waiting.
     */
    private void sendCommand(String reason, List<byte[]> data) {
        if (this.canSendNow(reason)) {
            this.protocolSender.writeAll(data);
        } else {
            synchronized (this.pendingCommands) {
                PendingCommand newItem = new PendingCommand(data, reason);
                if (!this.isDuplicate(newItem)) {
                    this.pendingCommands.add(newItem);
                }

            }
        }

    }

    /**
     * Matches only when the tags are equal (two nulls count as equal), both packet lists are
     * non-null and the same length, and every packet is byte-for-byte equal. The inner loop stops
     * at the first packet that differs.
     */
    private boolean isDuplicate(PendingCommand candidate) {
        Iterator<PendingCommand> itr = this.pendingCommands.iterator();
        while (itr.hasNext()) {
            PendingCommand pending = itr.next();
            if (StringUtils.equalsNullable(pending.tag, candidate.tag) && pending.data != null && candidate.data != null && pending.data.size() == candidate.data.size()) {
                int size = pending.data.size();
                int i = 0;
                while (i < size && ByteUtils.equalsArray(pending.data.get(i), candidate.data.get(i))) {
                    ++i;
                }
                // only an identical command counts as a duplicate
                if (i == size) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goes through sendCommand, so while disconnected or busy the query is queued under this tag.
     */
    @Override
    public void onDisconnected() {
        sendCommand("GetSportStatus", commandBuilder.queryAlarmSetting());
    }

    @Override
    public void setMsgPushSetting(boolean isSetting, BleMessages.FeatureFlags settings) {
        // The set path builds 3 bytes: flags as 2 big-endian bytes, then the version as one byte.
        // If the conversion returns null, the first two bytes stay 0.
        if (isSetting) {
            byte[] payload = new byte[3];
            byte[] appBytes = ByteUtils2.intToBytes(settings.flags, 2, ByteOrder.BIG_ENDIAN);
            if (appBytes != null) {
                payload[0] = appBytes[0];
                payload[1] = appBytes[1];
            }
            payload[2] = (byte) settings.version;
            sendCommand("setMsgPush", commandBuilder.setBindInfo(payload));
        } else {
            sendCommand("getMsgPushSetting", commandBuilder.queryHeartSensor());
        }
    }

    /**
     * Each onSet callback like this one posts the value to the handlers under its own message code
     * and, in most cases, also tells callback.
     */
    @Override
    public void onSetSportsNotify(int category) {
        sendMessage(279, category);
        callback.onSetSportsNotify(category);
    }

    @Override
    public void setSportsNotify(boolean isSetting, BleMessages.AlarmFlag alarmFlag) {
        if (isSetting) {
            sendCommand("setEquipSportsNotify", commandBuilder.setReminderSegment(alarmFlag));
        } else {
            sendCommand("getEquipSportsNotify", commandBuilder.queryReminderSegment());
        }
    }

    @Override
    public void onSetSportsBtnFunc(int key) {
        sendMessage(281, key);
        callback.onSetSportsBtnFunc(key);
    }

    @Override
    public void onSetWristMode(int mode) {
        sendMessage(69920, mode);
    }

    @Override
    public void onSetPage(int len) {
        sendMessage(289, len);
    }

    @Override
    public void onSetRaiseToWake(int value) {
        sendMessage(69911, value);
        callback.onSetRaiseToWake(value);
    }

    @Override
    public void onSetSportsAutoPause(int value) {
        sendMessage(277, value);
        callback.onSetSportsAutoPause(value);
    }

    @Override
    public void onFinish() {
        sendCommand("getDeviceElectric", commandBuilder.queryBattery());
    }

    /**
     * The set path sends the chosen key; the get path queries all shortcut keys.
     */
    public void setSportsBtnFunc(boolean isSetting, int key) {
        if (isSetting) {
            sendCommand("setSportsBtnFunc", commandBuilder.setShortcutKey(key));
        } else {
            sendCommand("getSportsBtnFunc", commandBuilder.queryShortcutKeys());
        }
    }

    /**
     * true maps to config 1 and false to config 2; onBindDevice uses config 0.
     */
    public void setSportKeyEnabled(boolean enabled) {
        setSportKeyConfig(enabled ? 1 : 2);
    }

    /**
     * Writes directly, so the pending queue and the busy checks are skipped, and only device types
     * that pass isSupportedType get the command.
     */
    public void setSportKeyConfig(int config) {
        if (AccessoryUtils.isSupportedType(AccessoryUtils.parseTypePrefix(deviceId))) {
            protocolSender.writeAll(commandBuilder.setSportKeyConfig(config));
        }
    }

    @Override
    public void setHeartCheck(int value) {
        sendCommand("setHeartCheck", commandBuilder.setDeviceMode(new byte[]{(byte) value}));
    }

    @Override
    public void setPowerSavingMode(int mode) {
        sendCommand("setPowerSavingMode", commandBuilder.setSportPowerMode(mode));
    }

    @Override
    public void setSleepCheck(int value) {
        // The value is followed by the two fixed bytes 21 and 9 in the payload.
        sendCommand("setSleepCheck", commandBuilder.setSleepPeriod(new byte[]{(byte) value, 21, 9}));
    }

    /**
     * Does nothing for a null device or when already connected. It stores the id and address, then
     * either reports DISCONNECTED when there is no Bluetooth adapter or posts the connect message
     * that the handler from initialize acts on.
     */
    @Override
    public void connect(ElmetraHealthDevice device) {
        BleLog.debug(TAG, "startBindDevice(): ");
        if (device == null || isConnected()) {
            return;
        }
        this.device = device;
        this.deviceId = device.id;
        this.deviceAddress = device.address;
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            setConnectionState(ConnectionStatus.DISCONNECTED);
        } else {
            messageHandler.sendEmptyMessage(61937);
        }
    }

    @Override
    public void onUpdate() {
        BleLog.debug(TAG, "onConnectSucceed(): ");
        handleConnected();
    }

    /**
     * Any failure goes through handleDisconnect, which also stops the link and resets sync state.
     */
    public void onConnectResult(boolean connected, int status, int reason) {
        if (connected) {
            handleConnected();
        } else {
            handleDisconnect();
        }
    }

    /**
     * Any connection change clears the last screen record, so the first training record after
     * reconnecting is always sent. A disconnect also drops every queued command instead of
     * replaying it later.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        lastScreenData = null;
        if (!connected) {
            synchronized (pendingCommands) {
                pendingCommands.clear();
            }
            setConnectionState(ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Builds the main-looper handler. On the connect message it sets CONNECTING, resolves the
     * device from the stored address and starts the link. deviceAddress must hold a valid address,
     * which connect sets, because getRemoteDevice rejects invalid ones.
     */
    @Override
    public void initialize() {
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 61937) {
                    setStateOf(WatchBandConnector.this, ConnectionStatus.CONNECTING);
                    BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(getDeviceAddress(WatchBandConnector.this));
                    protocolSender.startDevice2(remoteDevice);
                }
            }
        };
    }

    /**
     * Supported types get the user's contact name and number as a text pair; others get the
     * initial packets. Both are written directly.
     */
    @Override
    public void onStart() {
        if (AccessoryUtils.isSupportedType(AccessoryUtils.parseTypePrefix(deviceId))) {
            String contactNumber = SportInfoProxy.INSTANCE.getPhoneNumber();
            String contactName = SportInfoProxy.INSTANCE.getName();
            protocolSender.writeAll(commandBuilder.setTextPair(contactName, contactNumber));
        } else {
            protocolSender.writeAll(commandBuilder.initPackets());
        }
    }

    public void sendContactInfo(String name, String number) {
        protocolSender.writeAll(commandBuilder.setTextPair(name, number));
    }

    public void getSleepTime() {
        sendCommand("getSleepTime", commandBuilder.querySleepPeriod());
    }

    public void requestSync(int protocol) {
        protocolSender.writeAll(commandBuilder.queryFrameLength(protocol));
    }

    public void getBattery() {
        sendCommand("getBattery", commandBuilder.queryBattery());
    }

    public void applySettings(ElmetraHealthDevice device) {
        syncDeviceInfo(true);
    }

    /**
     * Queued like other commands while a sync or transfer is running.
     */
    public void getAGPS() {
        sendCommand("getAGPS", commandBuilder.queryFrameLength());
    }

    public int getDeviceType() {
        return AccessoryUtils.parseTypePrefix(deviceId);
    }

    /**
     * Clears the OTA and sport flags and releases the file transfer controller, without closing
     * the connection as stop() does.
     */
    @Override
    public void release() {
        isSportSyncPending = false;
        isInOta = false;
        protocolSender.rawDataController.release();
    }

    /**
     * Maps the flag to real-time sync state 0 when true and 1 when false, for data type 3.
     */
    @Override
    public void onSwitchChanged(boolean flag) {
        setRealtimeSync(3, flag ? 0 : 1);
    }

    /**
     * Cancels a running sync first, then caps the rate at 50, so a request for 100 is sent as 50.
     * It always returns true, whether the command was sent or queued.
     */
    @Override
    public boolean getSensorData(int seconds, int freq) {
        cancelIfSyncing();
        if (freq > 50) {
            freq = 50;
        }
        sendCommand("getSensorData", commandBuilder.setAlarmPair(seconds, freq));
        return true;
    }

    @Override
    public FreqData querySensorCapability() {
        protocolSender.writeAll(commandBuilder.querySensorCapability());
        return null;
    }

    /**
     * True only while a connection attempt is in progress, not once connected.
     */
    @Override
    public boolean canOperate() {
        return connectionState2 == ConnectionStatus.CONNECTING;
    }

    @Override
    public void sendParams(ElmetraHealthDevice device, int[] val) {
    }

    @Override
    public void requestParams(ElmetraHealthDevice device, int[] val) {
    }

    public void setDistanceUnit(int unit) {
        sendCommand("setDistanceUnit", commandBuilder.setMetricUnits(new byte[]{(byte) unit}));
    }

    public void setTime(long time) {
        sendCommand("setTime", commandBuilder.setTime(time));
    }

    public void getTime() {
        sendCommand("getTime", commandBuilder.queryAlarmSwitch());
    }

    public void queryDeviceStatus() {
        protocolSender.writeAll(commandBuilder.queryDeviceState());
    }

    /**
     * An empty or null sunrise string means nothing is sent.
     */
    public void setLocationInfo(double latitude, double longitude, int angleInt, String sunrise) {
        if (TextUtils.isEmpty(sunrise)) {
            return;
        }
        sendCommand("setLocationInfo", commandBuilder.setLocationInfo(latitude, longitude, angleInt, sunrise));
    }

    @Override
    public void setRestHeart(int high) {
        // 静息心率
        sendCommand("setRestHeart", commandBuilder.setStaticHeartRate(new byte[]{(byte) high}));
    }

    @Override
    public void setLimitedHeart(int high) {
        sendCommand("setLimitedHeartRate", commandBuilder.setMaxHeartRate(new byte[]{(byte) high}));
    }

    /**
     * Removes, in place, every event whose kind is 0 or below. It walks backwards so a removal
     * does not shift indices still to be visited. Sessions left with no events are kept.
     */
    private void filterEmptyRecords(SyncPayload payload) {
        if (payload == null || CollectionUtils.isListEmpty(payload.sessions)) {
            return;
        }
        for (int i = payload.sessions.size() - 1; i >= 0; --i) {
            WorkoutBundle workout = payload.sessions.get(i);
            if (!CollectionUtils.isListEmpty(workout.events)) {
                for (int j = workout.events.size() - 1; j >= 0; --j) {
                    if (workout.events.get(j).kind <= 0) {
                        workout.events.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Filters first, so the callback sees only valid events. A null payload is still reported as
     * done but is not acknowledged; a non-null one is acknowledged to the device with type 5.
     */
    @Override
    public void onGetSportData(SyncPayload payload) {
        filterEmptyRecords(payload);
        callback.onGetSportData(payload);
        if (payload == null) {
            syncManager.processSingleTaskSyncResult(5, true);
            return;
        }
        syncManager.processSingleTaskSyncResult(5, true);
        confirmData(5);
    }

    /**
     * Writes the acknowledgement directly, bypassing the pending queue.
     */
    private void confirmData(int type) {
        protocolSender.writeAll(commandBuilder.setPrivacyMode(type));
    }

    @Override
    public void onReportPair(int confirm, int error) {
    }

    /**
     * Open and closed states go out under two different message codes with no payload.
     */
    @Override
    public void onFlagChanged(boolean isOpen) {
        sendMessage(isOpen ? 274 : 273, null);
    }

    @Override
    public void onSetDialPlate(int index) {
        sendMessage(69908, index);
        callback.onSetDialPlate(index);
    }

    @Override
    public void onSetAlarmClock(int flag) {
        sendMessage(294, flag);
        callback.onSetAlarmClock(flag);
    }

    @Override
    public void onSetMsgPush(int flag) {
        sendMessage(288, flag);
        callback.onSetMsgPush(flag);
    }

    @Override
    public void onSetSitLong(int flag) {
        sendMessage(293, flag);
        callback.onSetSitLong(flag);
    }

    @Override
    public void onSetLimitedHeart(int flag) {
        sendMessage(292, flag);
        callback.onSetLimitedHeart(flag);
    }

    @Override
    public void onHeartRateSummary(HeartRateSummary data) {
        callback.onGetHeartRateSummary(data);
        syncManager.processSingleTaskSyncResult(7, true);
    }

    @Override
    public void onSetRemind(int flag) {
        sendMessage(295, flag);
    }

    @Override
    public void onSetScreen(int mode) {
        sendMessage(280, mode);
    }

    @Override
    public void onDayTemperatures(List<AllDayTemperature> temperatures) {
        callback.onGetTemperatureData(temperatures);
        syncManager.processSingleTaskSyncResult(8, true);
    }

    /**
     * Duplicates are removed before the callback sees the list.
     */
    @Override
    public void onGetSleepData(List<AllDaySleep> data) {
        callback.onGetSleepData(removeDuplicates(data));
        syncManager.processSingleTaskSyncResult(2, true);
    }

    @Override
    public void onReceiveText(String text) {
        syncManager.processSingleTaskSyncResult(10, true);
    }

    @Override
    public void onSetBrightness(int flag) {
        sendMessage(69913, flag);
        callback.onSetSleepDetectResult(flag);
    }

    /**
     * Keeps the first of each set of equal entries (by equals) in their original order; a null
     * list gives null. Each contains call scans the result so far.
     */
    private List<AllDaySleep> removeDuplicates(List<AllDaySleep> data) {
        if (data == null) {
            return null;
        }
        List<AllDaySleep> result = new ArrayList<>();
        for (AllDaySleep sleep : data) {
            if (!result.contains(sleep)) {
                result.add(sleep);
            }
        }
        return result;
    }

    /**
     * Drops samples whose swimPosture is 0 or below, then drops entries left with no samples.
     * Entries whose samples list is null are kept untouched. Both loops run backwards so removals
     * do not skip elements.
     */
    @Override
    public void onAllDayHeartRate(List<AllDayHeartRate> data) {
        if (data != null) {
            for (int i = data.size() - 1; i >= 0; --i) {
                AllDayHeartRate entry = data.get(i);
                if (entry.samples == null) {
                    continue;
                }
                for (int j = entry.samples.size() - 1; j >= 0; --j) {
                    if (entry.samples.get(j).swimPosture <= 0) {
                        entry.samples.remove(j);
                    }
                }
                if (entry.samples.size() == 0) {
                    data.remove(i);
                }
            }
        }
        callback.onGetAllDayHeartData(data);
        syncManager.processSingleTaskSyncResult(3, true);
    }

    /**
     * Disconnects whatever the status value is.
     */
    @Override
    public void onStateChanged(boolean status) {
        BleLog.debug(TAG, "onTimeOut(): isConn=" + status);
        handleDisconnect();
    }

    /**
     * Starts a firmware transfer from the given path. The path is stored first so that, if another
     * task is at the head, dealNextTask can restart this one later. With Bluetooth off it posts an
     * error; if the task is admitted and no OTA is running, it sets isInOta through onStop and
     * starts the transfer, but only while connected.
     */
    @Override
    public void pair(ElmetraHealthDevice device, String address) {
        otaFilePath = address;
        otaFilePaths.put(OtaManager.TYPE_FIRMWARE, address);
        cancelIfSyncing();
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            this.sendMessage(OtaManager2.ERROR_BLUETOOTH_OFF, null);
            BleLog.debug(TAG, "startUpGrade, but !adapter.isEnabled()");
        } else if (canRunTask(TASK_OTA)) {
            if (isInOta) {
                this.sendMessage(-1717987569, null);
                BleLog.debug(TAG, "startUpGrade, but is isInOtaing");
            } else {
                if (isConnected()) {
                    onStop();
                    protocolSender.rawDataController.loadFile(address, OtaManager.TYPE_FIRMWARE);
                    protocolSender.rawDataController.startFileTransfer();
                }
            }
        }
    }

    private void startUpgrade(int type, String path) {
        if (TextUtils.isEmpty(otaPaths.get(type, ""))) {
            return;
        }
        cancelIfSyncing();
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            this.sendMessage(OtaManager2.ERROR_BLUETOOTH_OFF, null);
            BleLog.debug(TAG, "startUpGrade, but !adapter.isEnabled()");
        } else if (canRunTask(TASK_OTA)) {
            if (isInOta) {
                this.sendMessage(-1717987569, null);
                BleLog.debug(TAG, "startUpGrade, but is isInOtaing");
            } else {
                if (isConnected()) {
                    onStop();
                    protocolSender.rawDataController.loadFile(path, OtaManager.TYPE_FIRMWARE);
                    protocolSender.rawDataController.startFileTransfer();
                }
            }
        }
    }

    /**
     * Stores the path before the queue check so a waiting AGPS task can be restarted with it. A
     * repeat call during an upload does nothing. A new upload announces 0% progress.
     */
    @Override
    public void onAgpsFile(String path) {
        otaFilePaths.put(OtaManager.TYPE_EPHEMERIS, path);
        if (!canRunTask(TASK_AGPS)) {
            return;
        }
        if (isUpgradingAgps) {
            return;
        }
        isUpgradingAgps = true;
        protocolSender.rawDataController.loadFile(path, OtaManager.TYPE_EPHEMERIS);
        protocolSender.rawDataController.startFileTransfer();
        currentTransferType = SyncType.AGPS;
        transferProgress = 0;
        sendMessage(231, new SyncDataProgress(currentTransferType, transferProgress));
    }

    /**
     * Same flow as onAgpsFile, for file slot 3 with the BP flag and progress type.
     */
    @Override
    public void onMessageText(String path) {
        otaFilePaths.put(OtaManager.TYPE_SLOT_3, path);
        if (!canRunTask(TASK_BP)) {
            return;
        }
        if (isUpgradingBp) {
            return;
        }
        isUpgradingBp = true;
        protocolSender.rawDataController.loadFile(path, OtaManager.TYPE_SLOT_3);
        protocolSender.rawDataController.startFileTransfer();
        currentTransferType = SyncType.BP;
        transferProgress = 0;
        sendMessage(231, new SyncDataProgress(currentTransferType, transferProgress));
    }

    /**
     * Same flow as onAgpsFile, for file slot 4 with the TP flag and progress type.
     */
    @Override
    public void onAddress(String path) {
        otaFilePaths.put(OtaManager.TYPE_SLOT_4, path);
        if (!canRunTask(TASK_TP)) {
            return;
        }
        if (isUpgradingTp) {
            return;
        }
        isUpgradingTp = true;
        protocolSender.rawDataController.loadFile(path, OtaManager.TYPE_SLOT_4);
        protocolSender.rawDataController.startFileTransfer();
        currentTransferType = SyncType.TP;
        transferProgress = 0;
        sendMessage(231, new SyncDataProgress(currentTransferType, transferProgress));
    }

    /**
     * Firmware progress is posted with the progress and 100 as its two integer arguments. The
     * other three types update the stored type and percentage and post a progress object; any
     * other type is ignored.
     */
    @Override
    public void onConfirmPair(int type, int progress) {
        BleLog.warn(TAG, "升级进度:" + progress);
        if (type == OtaManager.TYPE_FIRMWARE) {
            this.dispatchMessage(225, progress, 100, null);
        } else if (type == OtaManager.TYPE_EPHEMERIS) {
            currentTransferType = SyncType.AGPS;
            transferProgress = progress;
            sendMessage(231, new SyncDataProgress(SyncType.AGPS, progress));
        } else if (type == OtaManager.TYPE_SLOT_3) {
            currentTransferType = SyncType.BP;
            transferProgress = progress;
            sendMessage(231, new SyncDataProgress(SyncType.BP, progress));
        } else if (type == OtaManager.TYPE_SLOT_4) {
            currentTransferType = SyncType.TP;
            transferProgress = progress;
            sendMessage(231, new SyncDataProgress(SyncType.TP, progress));
        }
    }

    /**
     * The set path writes 6 bytes per record: enabled, hour, minute, the fixed value 200, type and
     * duration; two records give 12 bytes.
     */
    @Override
    public void onItemsFlagged(boolean isSetting, List<BleMessages.ReminderSetting> recordList) {
        if (isSetting) {
            byte[] data = new byte[(6 * recordList.size())];
            for (int i = 0; i < recordList.size(); i++) {
                data[6 * i] = (byte) (recordList.get(i).enabled ? 1 : 0);
                data[6 * i + 1] = (byte) recordList.get(i).hour;
                data[6 * i + 2] = (byte) recordList.get(i).minute;
                data[6 * i + 3] = (byte) 200;
                data[6 * i + 4] = recordList.get(i).type;
                data[6 * i + 5] = (byte) recordList.get(i).duration;
            }
            sendCommand("setSitLong", commandBuilder.setDataSyncConfig(data));
        } else {
            sendCommand("getSitLong", commandBuilder.queryRecordLength());
        }
    }

    /**
     * The duration goes out as 2 big-endian bytes, so 500 becomes 01 F4.
     */
    @Override
    public void onNameFlagged(boolean isSetting, int setting) {
        if (isSetting) {
            sendCommand("setVibrateTime", commandBuilder.setVibrationDuration(ByteUtils2.intToBytes(setting, 2, ByteOrder.BIG_ENDIAN)));
        } else {
            sendCommand("getVibrateTime", commandBuilder.queryVibrationTime());
        }
    }

    @Override
    public void onMessageFlagged(boolean isSetting, int setting) {
        if (isSetting) {
            sendCommand("setEquipAutoPauseSport", commandBuilder.setAutoPauseEnabled(setting));
        } else {
            sendCommand("getEquipAutoPauseSport", commandBuilder.queryAutoPauseEnabled());
        }
    }

    @Override
    public void onAlarmList(List<BleMessages.AlarmRecord> records) {
        sendMessage(291, records);
    }

    /**
     * The set path writes 5 bytes per alarm: hours, minutes, repeat, type and on/off. An empty or
     * null list sends an empty payload through the same builder call.
     */
    @Override
    public void setAlarms(boolean isSetting, List<BleMessages.AlarmRecord> list) {
        if (isSetting) {
            if (CollectionUtils.isListEmpty(list)) {
                sendCommand("setAlarm", commandBuilder.queryVibrationTime(new byte[0]));
            } else {
                byte[] data = new byte[(5 * list.size())];
                for (int i = 0; i < list.size(); i++) {
                    data[5 * i] = (byte) list.get(i).hours;
                    data[5 * i + 1] = (byte) list.get(i).minite;
                    data[5 * i + 2] = (byte) list.get(i).repeat;
                    data[5 * i + 3] = (byte) list.get(i).type;
                    data[5 * i + 4] = (byte) list.get(i).isOpen;
                }
                sendCommand("setAlarm", commandBuilder.queryVibrationTime(data));
            }
        } else {
            sendCommand("getAlarm", commandBuilder.queryMotionState());
        }
    }

    /**
     * Builds a 2-byte big-endian type followed by the text as UTF-16LE, cut to the device type's
     * byte limit. Example: type 0x0102 with "Hi" gives 01 02 48 00 69 00. A null info sends
     * nothing.
     */
    @Override
    public void doNotifySetting(BleMessages.NotifyInfo info) {
        BleLog.debug(TAG, "doNotifySetting, info=" + info);
        if (info == null) {
            return;
        }

        byte[] nameBytes = new byte[0];
        try {
            // UTF-16LE is a charset every Java platform must support; if the exception were
            // thrown, the name would stay empty.
            nameBytes = info.data.getBytes("utf-16le");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int maxDeviceNameLen = AccessoryFeatures.maxNameBytes(getDeviceType());
        // Only longer text is cut; the copy keeps the first maxDeviceNameLen bytes.
        if (nameBytes.length > maxDeviceNameLen) {
            byte[] nameBytes1 = new byte[maxDeviceNameLen];
            System.arraycopy(nameBytes, 0, nameBytes1, 0, maxDeviceNameLen);
            nameBytes = nameBytes1;
        }

        byte[] value = new byte[2];
        value[0] = (byte) ((info.type) >> 8);
        value[1] = (byte) ((info.type));

        byte[] sendData = new byte[2 + nameBytes.length];
        System.arraycopy(value, 0, sendData, 0, 2);
        System.arraycopy(nameBytes, 0, sendData, 2, nameBytes.length);

        sendCommand("setNotifySetting", commandBuilder.parseHeartRateResponseList(sendData));
    }

    /**
     * Sends the profile from the record through the same byte packing as setUserInfo. App info is
     * added only for device types that support it.
     */
    public void onSportRecordInfo(SportRecordInfo record) {
        TimeInfo info = new TimeInfo();
        info.gender = record.getGender();
        info.weight = (int) record.getWeight();
        info.stepLength = (int) record.getStepLength();
        info.age = record.getAge();
        setUserInfo(true, info);
        if (AccessoryFeatures.supportsAppInfo(this.getDeviceType())) {
            sendCommand("setAppInfo", commandBuilder.setNotificationText(record.getAppInfo()));
        }
    }

    /**
     * Only the set path sends anything. Each setting takes 7 bytes: enabled, hour, minute, snooze,
     * type, duration and repeat. The loop sends the payload when index reaches the list size, so
     * an empty list sends an empty payload.
     */
    @Override
    public void setDrinkNotify(boolean isSetting, List<BleMessages.AlarmSetting> settings) {
        if (!isSetting) {
            return;
        }


        byte[] payload = new byte[7 * settings.size()];
        int index = 0;

        while (true) {
            int i = settings.size();
            if (index >= i) {
                sendCommand("setDrinkNotify", commandBuilder.setDeviceMode(payload));
                return;
            }

            payload[index * 7] = ((byte) (settings.get(index).enabled ? 1 : 0));
            payload[index * 7 + 1] = ((byte) settings.get(index).hour);
            payload[index * 7 + 2] = ((byte) settings.get(index).minute);
            payload[index * 7 + 3] = ((byte) settings.get(index).snooze);
            payload[index * 7 + 4] = settings.get(index).type;
            payload[index * 7 + 5] = ((byte) settings.get(index).duration);
            payload[index * 7 + 6] = ((byte) settings.get(index).repeat);
            ++index;
        }

    }

    public void sendDataByCode(int code) {
        protocolSender.writeCommand(commandBuilder.getDataByCode(code));
    }

    public void requestMtu(int value) {
        protocolSender.requestMtu(value);
    }

    public void startSingleTaskSync(int taskType) {
        syncManager.startSingleSync(taskType);
    }

    /**
     * Starts a chunked dump of flashSize bytes from address. A dump already in progress is refused
     * with a toast. Example: blockSize 155 and size 1000 give chunks of 438 bytes, a count of 3,
     * and a first request for 438 bytes.
     */
    public void readFlash(DataType type, int blockSize, int address, int flashSize) {
        if (flashTotalSize != 0) {
            Toast.makeText(context, "正在dump其他flash", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reading everything empties the buffer, so no bytes from an earlier dump are mixed in.
        flashBuffer.readAll();
        syncMode = type;
        flashTotalSize = flashSize;
        this.blockSize = blockSize;
        flashAddress = address;
        flashBytesRead = 0;
        flashChunkOffset = 0;
        flashChunkBytes = (blockSize - 9) * flashBlockMultiplier;
        // Rounds up: (1000 + 437) / 438 = 3 chunks.
        flashChunkCount = (flashTotalSize + flashChunkBytes - 1) / flashChunkBytes;
        // A dump smaller than one chunk requests only its own size.
        flashChunkSize = Math.min(flashChunkBytes, flashTotalSize);
        protocolSender.writeAll(commandBuilder.setAlarmEvent(type, this.blockSize, address, flashChunkSize));
    }

    /**
     * Adds each received block to the buffer. When a chunk is complete it requests the next one at
     * flashAddress + flashBytesRead. Example with 1000 bytes: after 438 the count is 2 and the
     * next request is at +438; after 876 the count is 1 and the size drops to 1000 % 438 = 124;
     * after 124 more bytes the count is 0.
     */
    @Override
    public void onFlashData(boolean success, int index, byte[] data) {
        if (success) {
            flashBuffer.write(data);
            flashChunkOffset += data.length;
            flashBytesRead += data.length;
            if (flashChunkSize == flashChunkOffset) {
                flashChunkCount--;
                flashChunkOffset = 0;
                if (flashChunkCount > 0) {
                    // the last chunk may be shorter than the others
                    if (flashChunkCount == 1 && flashTotalSize % flashChunkBytes != 0) {
                        flashChunkSize = flashTotalSize % flashChunkBytes;
                    }
                    protocolSender.writeAll(commandBuilder.setAlarmEvent(syncMode, blockSize, flashAddress + flashBytesRead, flashChunkSize));
                }
            }
        }
        // A failure hands over whatever was collected so far. Resetting flashTotalSize lets
        // readFlash start a new dump.
        if (!success || flashChunkCount == 0) {
            callback.onReadFlash(syncMode, flashBuffer.readAll());
            flashTotalSize = 0;
        }
    }

    @Override
    public void triggerSos(int key, int value) {
        protocolSender.writeAll(commandBuilder.triggerSos());
    }

    @Override
    public void onResultValue(boolean isSetting, int result) {
        if (isSetting) {
            sendCommand("setDialPlate", commandBuilder.setScreenStatus(result));
        } else {
            sendCommand("getDialPlateIndex", commandBuilder.queryVibrationSwitch());
        }
    }

    /**
     * Keeps the stored channel, the command builder and the sender on the same size.
     */
    public void updateChannel(int channel) {
        this.channel = channel;
        commandBuilder.setMtu(channel);
        this.protocolSender.applyMtu(channel);
    }

    /**
     * The write MTU, not the read MTU, sets the channel size for outgoing commands.
     */
    @Override
    public void onMaxMtu(int readMtu, int writeMtu) {
        BleLog.debug(TAG, "READ_MTU:" + readMtu + "WRITE_MTU" + writeMtu);
        updateChannel(writeMtu);
        callback.onMaxMtuResult(readMtu, writeMtu);
    }

    public void sendTestPattern(int style) {
        protocolSender.writeCommand(commandBuilder.sendTestPattern(style));
    }

    /**
     * 处理实时日志
     */
    @Override
    public void onRealTimeLog(BleMessages.RawPacket rawPacket) {
        if (rawPacket.mode == BleMessages.DeviceMode.RAW_HEART) {
            List<byte[]> packets = splitPackets(rawPacket.payload);
            if (TextUtils.isEmpty(lastRealTimeLog)) {
                // Before any marked packet has been seen, the phone's current time is used as the
                // label.
                lastRealTimeLog = DeviceTime.now().format2("HH:mm:ss");
            }
            byte[] signature = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xbb, 0x12};
            for (byte[] packet : packets) {
                int packetSize = packet.length;
                // The first six signature bytes are zero, like the six-byte header that
                // splitPackets adds, so in effect this tests the first two payload bytes of the
                // packet.
                if (ByteUtils.startsWith(packet, signature)) {
                    lastRealTimeLog = formatTwoDigits(packet[(packetSize - 3)])
                            + ":"
                            + formatTwoDigits(packet[(packetSize - 2)])
                            + ":"
                            + formatTwoDigits(packet[(packetSize - 1)]);
                }

                BleLog.warn(TAG, "onRealTimeLog, log=" + lastRealTimeLog + " " + HexUtils2.toHexString(packet));
            }
        } else {
            BleLog.warn(TAG, "onRealTimeLog, log=" + new String(rawPacket.payload, kotlin.text.Charsets.US_ASCII));
        }
    }

    /**
     * Cuts the data into 20-byte pieces and puts six zero bytes in front of each. A trailing piece
     * shorter than 20 bytes is dropped: 45 bytes give two 26-byte packets and the last 5 bytes are
     * ignored. Null or empty input gives an empty list.
     */
    private List<byte[]> splitPackets(byte[] data) {
        List<byte[]> packets = new ArrayList<>();
        if (data != null && data.length > 0) {
            byte[] header = new byte[6];
            ByteQueue queue = new ByteQueue(data);
            while (queue.getSize() >= 20) {
                ByteQueue packet = new ByteQueue(26);
                packet.write(header);
                packet.write(queue.read(20));
                packets.add(packet.readAll());
            }
        }
        return packets;
    }

    /**
     * Adds a leading zero for values 0 to 9, so 7 becomes "07" and 23 stays "23".
     */
    private String formatTwoDigits(byte value) {
        if (value <= 9) {
            return 0 + "" + value;
        } else {
            return value + "";
        }
    }

    /**
     * Cancels a running sync, then writes directly, bypassing the pending queue; it always returns
     * true.
     */
    @Override
    public boolean setRealtimeSync(int dataType, int state) {
        cancelIfSyncing();
        protocolSender.writeAll(commandBuilder.setRealtimeSync(dataType, state));
        return true;
    }

    /**
     * Posts the length only when it is positive.
     */
    @Override
    public void onSensorRange(BleMessages.SensorRange range) {
        int length = range.first;
        if (length > 0) {
            sendMessage(35, length);
        }
    }

    /**
     * Filters in place before both the handler message and the callback; the handler also gets a
     * null message when data is null.
     */
    @Override
    public void onSensorData(BleMessages.MotionMatrix data) {
        filterSensorData(data);
        sendMessage(275, data);
        if (data != null) {
            callback.onSensorData(data);
        }
    }

    /**
     * Keeps only positive indexes, in order: [3, 0, -1, 5] becomes [3, 5]. A null index array is
     * left as it is.
     */
    private void filterSensorData(BleMessages.MotionMatrix data) {
        if (data != null && data.indexes != null) {
            List<Integer> list = new ArrayList<>();
            for (int value : data.indexes) {
                if (value > 0) {
                    list.add(value);
                }
            }
            int size = list.size();
            int[] values = new int[size];
            for (int i = 0; i < size; i++) {
                values[i] = list.get(i);
            }
            data.indexes = values;
        }
    }

    @Override
    public void onGetSensorCapability(BleMessages.SensorCapability capability) {
        BleLog.debug(TAG, "onGetSensorCapability() capability=" + capability);
    }

    @Override
    public void setPhoneNotifyDelay(int delay) {
        sendCommand("setPhoneNotifyDelay", commandBuilder.setSensorMode(delay));
    }

    @Override
    public void setStepCountTarget(int target) {
        sendCommand("setStepCountTarget", commandBuilder.setTimestamp(target));
    }

    @Override
    public void sendPhoneCallStatus(int status) {
        sendCommand("sendPhoneCallStatus", commandBuilder.setCallStatus(status));
    }

    /**
     * When needRemoveOld is true, the finished head is removed first. The new head is then
     * restarted through its entry method, which calls canRunTask again and passes because the task
     * is at the head. Firmware, BP and TP restart only when a non-blank path was stored for them.
     */
    private void dealNextTask(boolean needRemoveOld) {
        if (needRemoveOld) {
            taskQueue.poll();
        }
        if (taskQueue.peek() == null) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue is empty");
            return;
        }
        int task = taskQueue.peek();
        if (task == TASK_AGPS) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue head element is agps");
            onCheckAGPS(true, 0);
        } else if (task == TASK_SPORT_DATA) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue head element is SPORST_DATA");
            startMeasure(null);
        } else if (task == TASK_OTA) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue head element is ota");
            if (!StringUtils.isBlankString(otaFilePaths.get(OtaManager.TYPE_FIRMWARE))) {
                this.pair(new ElmetraHealthDevice(deviceId), otaFilePaths.get(OtaManager.TYPE_FIRMWARE));
            }
        } else if (task == TASK_BP) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue head element is bp");
            if (!StringUtils.isBlankString(otaFilePaths.get(OtaManager.TYPE_SLOT_3))) {
                this.onMessageText(otaFilePaths.get(OtaManager.TYPE_SLOT_3));
            }
        } else if (task == TASK_TP) {
            BleLog.debug(TAG, "dealNextTask() current taskQueue head element is tp");
            if (!StringUtils.isBlankString(otaFilePaths.get(OtaManager.TYPE_SLOT_4))) {
                this.onAddress(otaFilePaths.get(OtaManager.TYPE_SLOT_4));
            }
        }
    }

    /**
     * When not connected it starts a connection instead of a sync; the sport task stays at the
     * queue head for a later dealNextTask.
     */
    @Override
    public void startMeasure(ElmetraHealthDevice device) {
        if (!canRunTask(TASK_SPORT_DATA)) {
            return;
        }
        if (!isConnected()) {
            setDevice(device);
            return;
        }
        syncManager.startSync();
    }

    @Override
    public void onPairResult(int step, int pairValue) {
    }

    @Override
    public void onAlarmFlag(BleMessages.AlarmFlag flag) {
        sendMessage(278, flag);
    }

    @Override
    public void doRealTimeLog(BleMessages.ModeRequest request) {
        sendCommand("doRealTimeLog", commandBuilder.setLogData(request));
    }

    @Override
    public void onReminderSettings(int type, List<BleMessages.ReminderSetting> settings) {
        if (type == 0) {
            sendMessage(290, settings);
        }
    }

    /**
     * Extended types get 4 bytes per item: condition, temperature and a 2-byte big-endian air
     * quality value. Other types get 3 bytes per item. An air quality of 300 is sent as 01 2C in
     * the first format and as FF in the second.
     */
    @Override
    public void onItems(List<WeatherHourly> items) {
        boolean isExtended = AccessoryUtils.isExtendedType(this.getDeviceType());
        int i;
        if (isExtended) {
            ByteQueue queue = new ByteQueue(155, true);
            for (i = 0; i < items.size(); i++) {
                queue.write(new byte[]{(byte) items.get(i).condition});
                queue.write(new byte[]{(byte) items.get(i).temperature});
                queue.write(ByteUtils2.intToBytes(items.get(i).aqi, 2, ByteOrder.BIG_ENDIAN));
            }
            sendCommand("setWeatherNew", commandBuilder.syncNewWeatherData(queue.readAll()));
        } else {
            byte[] data = new byte[3 * items.size()];
            for (i = 0; i < items.size(); i++) {
                data[3 * i] = (byte) items.get(i).condition;
                data[3 * i + 1] = (byte) items.get(i).temperature;
                // Values above 255 would wrap when cast to a byte, so they are capped at 0xFF
                // instead.
                if (items.get(i).aqi > 255) {
                    data[3 * i + 2] = (byte) 0xff;
                } else {
                    data[3 * i + 2] = (byte) items.get(i).aqi;
                }
            }
            sendCommand("setWeather", commandBuilder.syncWeatherData(data));
        }
    }

    /**
     * 是否连接状态
     *
     * @return flag
     */
    @Override
    public boolean isConnected() {
        return connectionState2 == ConnectionStatus.CONNECTED;
    }

    @Override
    public void onTripleInfos(List<BleMessages.TripleInfo> triples) {
        sendMessage(69909, triples);
    }

    @Override
    public void onQuality(int quality) {
        sendCommand("setEmergencyContact", commandBuilder.setEmergencyContact(new byte[]{(byte) quality}));
    }

    @Override
    public void setDevice(ElmetraHealthDevice device) {
        BleLog.debug(TAG, "justDoConnect(): ");
        connect(device);
    }

    @Override
    public void start() {
        cancelIfSyncing();
    }

    /**
     * Resets the sync state before releasing the sender and closing the BLE manager.
     */
    @Override
    public void stop() {
        resetSyncState();
        protocolSender.release();
        protocolSender.getBleManager().close();
    }

    @Override
    public void onFlagValue(boolean len, int stick) {
    }

    /**
     * Packs enabled, sensitivity and threshold into one byte each.
     */
    @Override
    public void setUpArmLightScreen(BleMessages.GoalSetting goal) {
        byte[] data = new byte[3];
        data[0] = (byte) (goal.enabled ? 1 : 0);
        data[1] = (byte) goal.sensitivity;
        data[2] = (byte) goal.threshold;
        sendCommand("setUpArmLightScreen", commandBuilder.setTargetConfig(data));
    }

    /**
     * A transfer of the given type finished: its flag is cleared and the progress value reported.
     * Queued commands are replayed and the next task starts. An unknown type still triggers the
     * replay and the next task.
     */
    @Override
    public void onUpdatePair(int type, int progress) {
        if (type == OtaManager.TYPE_FIRMWARE) {
            this.isInOta = false;
            callback.onOtaResult(ModuleType.FIRMWARE, progress);
        } else if (type == OtaManager.TYPE_EPHEMERIS) {
            this.isUpgradingAgps = false;
            callback.onOtaResult(ModuleType.AGPS, progress);
        } else if (type == OtaManager.TYPE_SLOT_3) {
            this.isUpgradingBp = false;
            callback.onOtaResult(ModuleType.BP, progress);
        } else if (type == OtaManager.TYPE_SLOT_4) {
            this.isUpgradingTp = false;
            callback.onOtaResult(ModuleType.TP, progress);
        }
        flushPendingCommands();
        dealNextTask(true);
    }

    /**
     * Same cleanup as onUpdatePair, but the result reported is the timeout error code.
     */
    @Override
    public void onUpgradeFailed(int type) {
        if (type == OtaManager.TYPE_FIRMWARE) {
            this.isInOta = false;
            callback.onOtaResult(ModuleType.FIRMWARE, OtaManager2.ERROR_TIMEOUT);
        } else if (type == OtaManager.TYPE_EPHEMERIS) {
            this.isUpgradingAgps = false;
            callback.onOtaResult(ModuleType.AGPS, OtaManager2.ERROR_TIMEOUT);
        } else if (type == OtaManager.TYPE_SLOT_3) {
            this.isUpgradingBp = false;
            callback.onOtaResult(ModuleType.BP, OtaManager2.ERROR_TIMEOUT);
        } else if (type == OtaManager.TYPE_SLOT_4) {
            this.isUpgradingTp = false;
            callback.onOtaResult(ModuleType.TP, OtaManager2.ERROR_TIMEOUT);
        }
        flushPendingCommands();
        dealNextTask(true);
    }

    /**
     * The fractional part of the progress is dropped before it is passed on.
     */
    @Override
    public void onProgressValue(int type, float progress) {
        syncManager.processSingleTaskSyncProgress(type, (int) progress);
    }

    /**
     * Same cleanup as onUpdatePair, reporting a result of 0 for the finished type.
     */
    @Override
    public void onSetValues(int type, int offset, int errorCode) {
        if (type == OtaManager.TYPE_FIRMWARE) {
            this.isInOta = false;
            callback.onOtaResult(ModuleType.FIRMWARE, 0);
        } else if (type == OtaManager.TYPE_EPHEMERIS) {
            this.isUpgradingAgps = false;
            callback.onOtaResult(ModuleType.AGPS, 0);
        } else if (type == OtaManager.TYPE_SLOT_3) {
            this.isUpgradingBp = false;
            callback.onOtaResult(ModuleType.BP, 0);
        } else if (type == OtaManager.TYPE_SLOT_4) {
            this.isUpgradingTp = false;
            callback.onOtaResult(ModuleType.TP, 0);
        }
        flushPendingCommands();
        dealNextTask(true);
    }

    @Override
    public void onSportDataError(int error, String message) {
        callback.onSportDataProcessError(error, message);
    }

    @Override
    public void onIntText(int error, String message) {
    }

    @Override
    public void onSetMode(int mode) {
        sendMessage(69912, mode);
        callback.onSetAllDayHeartDetectResult(mode);
    }

    @Override
    public void onSetVersion(int result) {
        sendMessage(296, result);
    }

    @Override
    public void onPair(int state, int error) {
    }

    @Override
    public void onSyncComplete() {
    }

    @Override
    public void bind(ElmetraHealthDevice elmetraHealthDevice) {
    }

    public void queryAlarmInfo() {
        protocolSender.writeAll(commandBuilder.queryAlarmInfo());
    }

    @Override
    public void onAddress2(String mac) {
    }

    /**
     * Tears down the connection state and closes the link.
     */
    @Override
    public void onAck() {
        stop();
    }

    @Override
    public void onConnectFailed() {
    }

    @Override
    public void onReset2() {
    }

    public void onRecordSummary(RecordSummary summary) {
    }

    public void onRecordDetail(RecordDetail detail) {
    }

    @Override
    public void onFlagValues(boolean flag, int key, int value) {
    }

    @Override
    public void onFlagPair(boolean flag, int key, int value) {
    }

    public void onDeviceFound(ElmetraHealthDevice device) {
    }

    @Override
    public void onSetHeartMode(int level) {
    }

    @Override
    public void onFlag(boolean result) {
    }

    @Override
    public void onAlarmListResult(List<BleMessages.AlarmRecord> records) {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onSetGoal(int target) {
    }

    /**
     * Delegates to setAutoRecord with the same payload layout.
     */
    public void setAutoRecordSport(BleMessages.SwitchSetting setting) {
        setAutoRecord(setting);
    }

    public void setAppInfo(@NotNull AppPlatform platform, @NotNull String info) {
        sendCommand("setAppInfo", commandBuilder.setNotificationSource(platform, info));
    }

    @Override
    public void onMusicControl(EquipMusicControl control) {
    }

    @Override
    public void onTakePhoto(EquipTakePhoto photo) {
    }

    @Override
    public void onFlagRange(boolean flag, int start, int end) {
    }

    @Override
    public void onResultFlag(boolean flag, int param) {
    }

    @Override
    public void cancelPairing(ElmetraHealthDevice device) {
    }

    @Override
    public void onIntRange(int start, int end) {
    }

    @Override
    public void onSetCode(int result) {
    }

    @Override
    public void onSetFlag(int result) {
    }

    /**
     * Shape of the object held in actionCallback: a cancel notice, or a result with a success
     * flag.
     */
    public interface ActionCallback {
        void onCancel();

        void onResult(boolean success);
    }

}
