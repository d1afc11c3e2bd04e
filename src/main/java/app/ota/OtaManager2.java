/*
 * Runs a firmware update over BLE for one device. A main-looper handler delivers progress, timeout
 * and result callbacks, while OtaHandler on a background HandlerThread runs each protocol step
 * named by a CMD_ code. startOta leads to a file-info packet, and the device's 0x81 reply, which
 * carries the MTU, leads to building and sending the config packets. A 0x87 reply then loads the
 * image, either as single frames or as percent-sized groups that each close with a CRC packet, and
 * ACK, 0x83 and 0x84 replies advance or end the transfer. The state and the subCount, subIndex and
 * configIndex indexes are shared by onReceive, the worker's senders and the timeout handler, and
 * the senders and onReceive take lock around them.
 */
package app.ota;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.ble.connector.WatchBandConnector;
import app.device.util.BleLog;
import shoes.sync.BaseDeviceSyncManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * OTA升级管理类
 */
public abstract class OtaManager2 {
    public static final int MAX_PACKET_SIZE = 512;

    /**
     * OTA空闲状态
     */
    public static final int STATE_IDLE = 0X00;

    /**
     * OTA开始
     */
    public static final int STATE_START = 0X01;

    /**
     * 蓝牙已连接
     */
    public static final int CONN_CONNECTED = 0X01;

    /**
     * OTA配置状态
     */
    public static final int STATE_CONFIG = 0X02;

    /**
     * OTA升级固件状态
     */
    public static final int STATE_OTA = 0X03;

    /**
     * OTA开始
     */
    public static final int MSG_START = 0X05;

    /**
     * OTA错误
     */
    public static final int MSG_ERROR = 0X06;

    /**
     * OTA升级完成（耗时与字节数）
     */
    public static final int MSG_SUCCESS = 0X07;

    /**
     * OTA失败
     */
    public static final int MSG_FAILED = 0X08;

    /**
     * 读取OTA文件
     */
    public static final int CMD_LOAD_FILE = 0X82;

    /**
     * 读取文件完成
     */
    public static final int CMD_FILE_LOADED = 0X83;

    /**
     * 发送数据
     */
    public static final int CMD_SEND_DATA = 0X84;

    /**
     * 开始升级
     */
    public static final int CMD_START_OTA = 0X85;

    /**
     * 进入OTA
     */
    public static final int CMD_ENTER_OTA = 0X86;

    /**
     * 重发
     */
    public static final int CMD_RESEND = 0X88;

    /**
     * 保留没用
     */
    public static final int CMD_UNUSED = 0X89;

    /**
     * MTU改变
     */
    public static final int CMD_MTU = 0X90;

    /**
     * 配置文件读取完成
     */
    public static final int CMD_CONFIG_DONE = 0X91;

    /**
     * 发送配置文件
     */
    public static final int CMD_SEND_CONFIG = 0X92;

    public static final int TYPE_NONE = 0X00;

    public static final int TYPE_ONE = 0X01;

    public static final int TYPE_TWO = 0X02;

    public static final int PROFILE_NONE = 0X00;

    public static final int PROFILE_A = 0X01;

    public static final int PROFILE_B = 0X02;

    public static final int PROFILE_C = 0X03;

    /**
     * Negative failure codes carried in arg1 of MSG_FAILED or MSG_ERROR; getErrorMessage maps each
     * one to a user-facing message, and any other value falls to its default text.
     */
    public static final int ERROR_CRC_FAILED = -1717987583;
    public static final int ERROR_CONFIG_FAILED = -1717987582;
    public static final int ERROR_DISCONNECTED = -1717987581;
    public static final int ERROR_CONFIG_LOAD_FAILED = -1717987580;
    public static final int ERROR_FILE_LOAD_FAILED = -1717987579;
    public static final int ERROR_TIMEOUT = -1717987578;
    public static final int ERROR_SEARCH_FAILED = -1717987577;
    public static final int ERROR_SEARCH_TIMEOUT = -1717987576;
    public static final int ERROR_FILE_NOT_FOUND = -1717987575;
    public static final int ERROR_FILE_READ = -1717987574;
    public static final int ERROR_LOW_BATTERY = -1717987573;
    public static final int ERROR_DOWNLOAD_FAILED = -1717987572;
    public static final int ERROR_NETWORK = -1717987571;
    public static final int ERROR_BLUETOOTH_OFF = -1717987570;
    public static final int ERROR_SYNCING = -1717987569;
    public static final int ERROR_FRAME_CHECK = -1717987568;
    public static final int ERROR_SPORT_RUNNING = -1717987567;
    public static final int ERROR_UPGRADING_OTHER = -1717987566;

    /**
     * 设备回复：当前数据包成功，继续下一包
     */
    public static final byte[] ACK_OK_BYTES = new byte[]{0x11, 0x22};

    /**
     * 设备回复：重发当前数据包
     */
    public static final byte[] ACK_FAIL_BYTES = new byte[]{0x33, 0x44};

    /**
     * 主线程消息：OTA进度
     */
    private static final int MSG_OTA_PROGRESS = 1;

    /**
     * 主线程消息：发送数据超时
     */
    private static final int MSG_SEND_DATA_TIME_OUT = 2;

    /**
     * 主线程消息：发送文件信息超时
     */
    private static final int MSG_SEND_INFO_TIME_OUT = 3;

    private static final String TAG = OtaManager2.class.getSimpleName();

    /**
     * OTA配置文件名
     */
    public final String configFileName = "ota_config";
    /**
     * 整体升级是否为新格式
     */
    public boolean newProfileSupported = false;
    /**
     * 获取配置信息
     */
    public OtaConfig config;
    /**
     * Set to CONN_CONNECTED (1) by onConnected and to 2 on disconnect or connect failure; it
     * starts at 0, so both packet senders send nothing until onConnected has run.
     */
    public volatile int connectionState = 0;
    /**
     * Goes from STATE_IDLE to STATE_START in startOta, then to STATE_CONFIG and STATE_OTA as the
     * worker reaches each phase; onOtaOver, onOtaFailed, resetOta and a final timeout put it back
     * to idle, and startOta refuses to run unless it is idle.
     */
    public volatile int state = STATE_IDLE;
    public BaseDeviceSyncManager syncManager;
    public DeviceCallback callback;
    /**
     * Set by startOta; the elapsed seconds in the success and failure reports are measured from
     * it.
     */
    public long startTime;
    /**
     * Stamped when the first data packet goes out, then turned by onOtaOver into the whole seconds
     * the data phase took.
     */
    public long endTime;
    public long resendCount = 0;
    /**
     * Full file length, including the four trailing bytes kept out of the image; set by
     * sendFileInfo and reported as arg2 of MSG_SUCCESS.
     */
    public long totalBytes = 0;
    public volatile boolean otaFinished = false;

    /**
     * Worker thread whose looper runs OtaHandler; initialize creates it and releaseHandlers quits
     * it.
     */
    public HandlerThread handlerThread;

    /**
     * Taken by the config and data senders, scheduleResend and onReceive, so that handling a reply
     * never interleaves with a send that reads or moves subCount, subIndex and configIndex.
     */
    public Object lock = new Object();

    /**
     * 最大重试次数
     */
    public final int MAX_RETRY = 5;
    /**
     * 超时时间，单位ms
     */
    public final int TIMEOUT_MS = 3000;
    public String deviceAddress;

    /**
     * 尝试更新重试当前索引
     */
    public int tempCount = 0;

    /**
     * Index of the current group in dataPackets; only a positive reply in onReceive advances it,
     * and progress is reported as subCount*100/dataPackets.length.
     */
    public int subCount = 0;
    /**
     * Next packet within the current group; every reply resets it to 0, so a group that is resent
     * starts again from its first packet.
     */
    public int subIndex = 0;

    /**
     * 配置信息索引
     */
    public int configIndex = 0;
    /**
     * Indexed [group][packet][bytes]. loadFile builds one single-frame group per 256-byte chunk;
     * loadFileForNewProfile builds percent-sized groups that each end with a CRC packet, plus a
     * last group holding a single 0x88 byte.
     */
    public byte[][][] dataPackets;
    /**
     * Built by loadOtaConfig and set to null when building fails; sendNextConfigPacket sends
     * nothing while it is null.
     */
    public byte[][] configPackets;
    /**
     * Set only by loadFileForNewProfile, to the number of data packets not counting the CRC and
     * end packets, and used only in logging.
     */
    public int totalPacketCount = 0;
    /**
     * 升级次数统计
     */
    public int totalCount = 0;
    public int failCount = 0;
    /**
     * Runs on the main looper, so every DeviceCallback method is invoked on the main thread;
     * worker code reaches it through the post helpers, sendTimeout and sendFileInfo.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OTA_PROGRESS:
                    // OTA进度
                    if (callback != null) {
                        callback.onProgress(msg.arg1);
                    }
                    break;
                // A data timeout falls through into the info-timeout case, and both are decided by
                // arg2.
                case MSG_SEND_DATA_TIME_OUT:
                    // 发送数据超时
                case MSG_SEND_INFO_TIME_OUT:
                    BleLog.debug(TAG, "MSG_SEND_INFO_TIME_OUT|MSG_SEND_INFO_TIME_OUT time out");
                    // arg2 CMD_RESEND marks a mid-group timeout armed by sendNextOtaPacket;
                    // instead of failing, the worker re-queues CMD_SEND_DATA and sending carries
                    // on from the current subIndex.
                    if (msg.arg2 == CMD_RESEND) {
                        sendCommand(msg.arg2, 0);
                    } else {
                        // 超时未收到回复，结束OTA
                        if (callback != null) {
                            // Any other arg2 ends the run as a timeout: 0 after a group or the
                            // config ends, or CMD_LOAD_FILE from sendFileInfo.
                            state = STATE_IDLE;
                            callback.onTimeout();
                        }
                    }
                    break;
                case MSG_START:
                    if (callback != null) {
                        callback.onStart();
                    }
                    break;
                case MSG_ERROR:
                    if (callback != null) {
                        callback.onError(msg.arg1);
                    }
                    break;
                case MSG_SUCCESS:
                    if (callback != null) {
                        callback.onSuccess(msg.arg1, msg.arg2);
                    }
                    break;
                case MSG_FAILED:
                    if (callback != null) {
                        callback.onFailed(msg.arg1);
                    }
                    break;
            }
        }
    };
    /**
     * Created in initialize; sendCommand routes every CMD_ message to it, so protocol steps run
     * one at a time on handlerThread.
     */
    public OtaHandler workHandler;

    /**
     * 上一包数据是否已写出
     */
    public volatile boolean written = true;
    /**
     * -1 means no MTU is known yet, and getDefaultMtu is used instead; the device's 0x81 reply
     * sets it.
     */
    public int mtu = -1;

    public OtaManager2(BaseDeviceSyncManager syncManager, String deviceAddress) {
        this.syncManager = syncManager;
        this.deviceAddress = deviceAddress;
        // initialize starts the worker and calls the abstract createConfig during this
        // constructor, so a subclass's own instance fields are not yet initialised while
        // createConfig runs.
        initialize(deviceAddress);
    }

    public static DeviceCallback getCallback(OtaManager2 otaManager2) {
        return otaManager2.callback;
    }

    /**
     * Runs loadOtaConfig on the calling thread; OtaHandler calls it for CMD_MTU once the device's
     * MTU is known.
     */
    public static void startLoadOtaConfig(OtaManager2 otaManager2) {
        otaManager2.loadOtaConfig();
    }

    public static String getTag() {
        return TAG;
    }

    public static String getErrorMessage(int error) {
        switch (error) {
            case ERROR_CRC_FAILED:
                return "OTA数据CRC校验失败";
            case ERROR_CONFIG_FAILED:
                return "OTA配置文件CRC校验失败";
            case ERROR_DISCONNECTED:
                return "蓝牙连接断开";
            case ERROR_CONFIG_LOAD_FAILED:
                return "加载OTA配置失败";
            case ERROR_FILE_LOAD_FAILED:
                return "加载OTA数据失败";
            case ERROR_TIMEOUT:
                return "OTA超时";
            case ERROR_SEARCH_FAILED:
                return "搜索失败";
            case ERROR_SEARCH_TIMEOUT:
                return "搜索超时";
            case ERROR_FILE_NOT_FOUND:
                return "OTA文件未找到";
            case ERROR_FILE_READ:
                return "OTA文件读取异常";
            case ERROR_LOW_BATTERY:
                return "电量低，请充电后升级";
            case ERROR_DOWNLOAD_FAILED:
                return "升级文件下载失败";
            case ERROR_NETWORK:
                return "固件升级失败，请检查网络连接";
            case ERROR_BLUETOOTH_OFF:
                return "蓝牙未开启";
            case ERROR_SYNCING:
                return "同步数据中，请稍后再试";
            case ERROR_FRAME_CHECK:
                return "帧校验失败";
            case ERROR_SPORT_RUNNING:
                return "升级失败，请先在手表上结束运动";
            case ERROR_UPGRADING_OTHER:
                return "正在升级其他数据";
            default:
                return "未知原因：" + error;
        }
    }

    /**
     * 加载OTA配置文件并分包
     */
    private void loadOtaConfig() {
        BleLog.error(TAG, "loadOtaConfig");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(config.filePath);
            // Reads all of config.filePath, but only its tail is used: the bytes at length-4 to
            // length-2 go into record bytes 4 to 6. A file shorter than four bytes throws, and the
            // catch below turns that into a config failure.
            byte[] data = new byte[fis.available()];
            fis.read(data, 0, data.length);
            // Builds a fixed 92-byte record: byte 0 is 'X', bytes 4-6 come from the file tail,
            // byte 8 holds flags, 12-43 name A, 44-75 name B, 76-81 MAC A, 82-87 MAC B, and 88-91
            // a CRC32 of bytes 0-87.
            byte[] configData = new byte[92];
            configData[0] = 'X';
            configData[1] = 0;
            configData[2] = 0;
            configData[3] = 0;
            configData[4] = data[data.length - 4];
            configData[5] = data[data.length - 3];
            configData[6] = data[data.length - 2];
            configData[7] = 0;
            byte check = 0;
            // Flag bits are bit0 enabled, bit1 name A, bit2 name B, bit3 MAC A and bit4 MAC B; for
            // example, enabled with only name A gives 0x03.
            check |= config.enabled ? 1 : 0;
            check |= config.hasMacA ? 1 << 3 : 0;
            check |= config.hasNameA ? 1 << 1 : 0;
            check |= config.hasMacB ? 1 << 4 : 0;
            check |= config.hasNameB ? 1 << 2 : 0;
            configData[8] = check;
            configData[9] = 0;
            configData[10] = 0;
            configData[11] = 0;
            if (config.hasNameA) {
                // Names are encoded with the platform default charset and cut to 32 bytes; a
                // shorter name leaves the rest of its field zero.
                byte[] nameA = config.nameA.getBytes();
                int length = nameA.length;
                if (length > 32) {
                    length = 32;
                }
                for (int i = 0; i < length; i++) {
                    configData[12 + i] = nameA[i];
                }
            }
            if (config.hasNameB) {
                byte[] nameB = config.nameB.getBytes();
                int length = nameB.length;
                if (length > 32) {
                    length = 32;
                }
                for (int i = 0; i < length; i++) {
                    configData[44 + i] = nameB[i];
                }
            }
            if (config.hasMacA) {
                String macA = config.macA;
                // MAC bytes are parsed as hex and stored in reverse order, so the first parsed
                // byte lands at 81 (or 87 for MAC B); a malformed string throws and is caught
                // below as a config failure.
                for (int i = 0; i < 6; i++) {
                    configData[81 - i] = Integer.valueOf(macA.substring(i, i * 2 + 2), 16).byteValue();
                }
            }
            if (config.hasMacB) {
                String macB = config.macB;
                for (int i = 0; i < 6; i++) {
                    configData[87 - i] = Integer.valueOf(macB.substring(i, i * 2 + 2), 16).byteValue();
                }
            }
            // The CRC is stored little-endian in the last four bytes, so the device can check the
            // 88 bytes before it.
            long crc32 = ByteUtils.crc32(configData, 0, configData.length - 4);
            configData[88] = (byte) crc32;
            configData[89] = (byte) (crc32 >> 8);
            configData[90] = (byte) (crc32 >> 16);
            configData[91] = (byte) (crc32 >> 24);

            // Each packet is one 0x86 lead byte plus up to mtu-1 record bytes. For example, mtu 23
            // gives 22-byte chunks and (92+21)/22 = 5 packets holding 22, 22, 22, 22 and 4 bytes,
            // or 23 and 5 bytes on the wire.
            int packetSize = (mtu > 0 ? mtu : getDefaultMtu()) - 1;
            int packetCount = (configData.length + packetSize - 1) / packetSize;
            configPackets = new byte[packetCount][];
            int index = 0;
            for (int i = 0; i < packetCount; i++) {
                // Only the last chunk is shortened, to whatever remains of the record.
                if (index + packetSize > configData.length) {
                    packetSize = configData.length - index;
                }
                configPackets[i] = new byte[packetSize + 1];
                configPackets[i][0] = (byte) 0x86;
                System.arraycopy(configData, index, configPackets[i], 1, packetSize);
                index += packetSize;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            configPackets = null;
        } catch (IOException e) {
            e.printStackTrace();
            configPackets = null;
        } catch (Exception e) {
            e.printStackTrace();
            configPackets = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Success queues CMD_CONFIG_DONE on the worker; failure reports ERROR_CONFIG_LOAD_FAILED
        // through onOtaFailed.
        if (configPackets != null) {
            onLoadOtaConfigSuccessfully();
        } else {
            onLoadOtaConfigFailed();
        }
    }

    /**
     * 取消Ota
     */
    private void cancelOta() {
        removeTimeout();
        handler.removeMessages(MSG_SEND_INFO_TIME_OUT);
        otaFinished = true;
    }

    public void setFilePath(String filePath) {
        // Does nothing when createConfig returned null.
        if (config != null) {
            config.filePath = filePath;
        }
    }

    public void onLoadFileFailed() {
        BleLog.debug(TAG, "onLoadFileFailed");
        onOtaFailed(ERROR_FILE_LOAD_FAILED);
    }

    public void onLoadFileSuccessfully() {
        BleLog.debug(TAG, "onLoadFileSuccessfully");
        // Queues CMD_FILE_LOADED, which moves the worker into STATE_OTA and starts sending data.
        sendCommand(CMD_FILE_LOADED, 0);
    }

    public void onLoadOtaConfigFailed() {
        BleLog.debug(TAG, "onLoadOtaConfigFailed");
        onOtaFailed(ERROR_CONFIG_LOAD_FAILED);
    }

    public void onLoadOtaConfigSuccessfully() {
        BleLog.debug(TAG, "onLoadOtaConfigSuccessfully");
        sendCommand(CMD_CONFIG_DONE, 0);
    }

    public void resetOta() {
        // Reached when the device's 0x87 reply is not 1: drops the built config and posts
        // ERROR_CONFIG_FAILED directly, without going through onOtaFailed or its counters.
        configPackets = null;
        configIndex = 0;
        configIndex = 0;
        state = STATE_IDLE;
        postFailed(ERROR_CONFIG_FAILED);
    }

    /**
     * 升级完成
     */
    public void onOtaOver() {
        // Success path, reached from the old-format sender after its last frame or from a success
        // reply in onReceive. It posts 100% progress and then success, after resetting the indexes
        // and returning to idle.
        BleLog.debug(TAG, "onOtaOver");
        totalCount++;
        String info = "升级统计结果：总升级次数 = " + totalCount + "  失败次数 = " + failCount;
        // Whole seconds since startTime, passed as arg1 of MSG_SUCCESS; for example, 42.9 s gives
        // 42.
        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        endTime = (int) ((System.currentTimeMillis() - endTime) / 1000);
        String time1 = "升级成功 耗时 " + time + " s 重发包数 " + resendCount + " 速度 :" + totalBytes / (time == 0 ? totalBytes : time) + " B/s";
        time1 = "升级成功 耗时 " + time + " s  OTA 耗时 " + endTime + " s 速度 :" + totalBytes / (time == 0 ? totalBytes : time) + " B/s";
        BleLog.debug(TAG, time1);
        postProgress(100);
        subCount = 0;
        subIndex = 0;
        configIndex = 0;
        state = STATE_IDLE;
        postSuccess(time, (int) totalBytes);
    }

    public void sendNextConfigPacket() {
        synchronized (lock) {
            // Writes one config packet per call, and returns without sending when disconnected,
            // outside STATE_CONFIG, with no packets, or once the last packet has gone.
            if (!isConnected2() || state != STATE_CONFIG || configPackets == null) {
                BleLog.debug(TAG, "otaConfigNext mState != STATE_OTA_CONFIG || mOtaConfigData == null");
                return;
            }
            if (configIndex == configPackets.length) {
                BleLog.debug(TAG, "otaConfigNext mOtaConfigPacketCount == mOtaConfigData.length");
                return;
            }

            BleLog.debug(TAG, "otaConfigNext " + configIndex + "; " + configPackets.length + " mWritten = " + written);
            if (!writePacket(configPackets[configIndex])) {
                BleLog.error(TAG, "otaConfigNext write failed");
                // A refused write retries the same configIndex after 10 ms, because the index
                // advances only when a write succeeds.
                sendCommand(CMD_SEND_CONFIG, 10);
            } else {
                if (++configIndex == configPackets.length) {
                    // After the last config packet, a 10 s timeout with arg2 0 waits for the
                    // device's 0x87 reply; if none arrives, the run ends through onTimeout.
                    sendTimeout(0, 0, 10 * 1000);
                }
            }
        }
    }

    public void sendNextOtaPacket() {
        synchronized (lock) {
            // Writes one packet of the current group per call, and does nothing when disconnected,
            // outside STATE_OTA, without packets, or once subCount has moved past the last group.
            if (!isConnected2() || state != STATE_OTA || dataPackets == null) {
                BleLog.debug(TAG, "otaNext  -> !isConnected() || mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }

            if (subCount == dataPackets.length) {
                BleLog.debug(TAG, "otaNext -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }

            BleLog.debug(TAG, "otaNext totalPacketCount = " + totalPacketCount + " ; subCount " + subCount + "; " + subIndex + "; " + dataPackets[subCount].length);
            // The first packet of the run stamps endTime, so onOtaOver can time the data phase on
            // its own.
            if (subCount == 0 && subIndex == 0) {
                endTime = System.currentTimeMillis();
            }

            // The old format waits until onWritten has confirmed the previous write; the grouped
            // format does not wait.
            if (!newProfileSupported && !written) {
                BleLog.debug(TAG, "otaNext  -> (mSupportNewOtaProfile || mWritten) is false  " + newProfileSupported + " ;" + written);
                return;
            }
            if (subIndex < dataPackets[subCount].length) {
                if (!writePacket(dataPackets[subCount][subIndex])) {
                    BleLog.debug(TAG, "otaNext write failed , try to resend");
                    // A refused write retries the same subIndex after 40 ms.
                    sendCommand(CMD_SEND_DATA, 40);
                } else {
                    // The old format expects no reply after its last frame, so a successful write
                    // of the last group ends the run at once.
                    if (!newProfileSupported && subCount == dataPackets.length - 1) {
                        onOtaOver();
                    } else {
                        // After a group's last packet, the device has 30 s to send its verdict to
                        // onReceive before the run fails by timeout; inside a group, a 10 s
                        // CMD_RESEND timeout instead resumes sending at the next packet.
                        if (++subIndex == dataPackets[subCount].length) {
                            removeTimeout();
                            sendTimeout(0, 0, 30 * 1000);
                        } else {
                            removeTimeout();
                            sendTimeout(0, CMD_RESEND, 10 * 1000);
                        }
                    }
                }
            }
        }
    }

    public void releaseHandlers() {
        // Cancels pending timeouts and queued sends, then quits the worker; after that,
        // sendCommand posts are not handled because the worker looper has stopped.
        if (handler != null) {
            handler.removeMessages(MSG_SEND_INFO_TIME_OUT);
            handler.removeMessages(MSG_SEND_DATA_TIME_OUT);
        }
        if (workHandler != null) {
            workHandler.removeMessages(CMD_SEND_DATA);
            workHandler.removeMessages(CMD_SEND_CONFIG);
        }
        if (handlerThread != null && handlerThread.isAlive()) {
            handlerThread.quit();
        }
    }

    private boolean isConnected2() {
        return connectionState == CONN_CONNECTED;
    }

    public void removeTimeout() {
        BleLog.debug(TAG, "removeTimeout");
        // Removes only data and group timeouts; the file-info timeout is cleared by the 0x81
        // reply, by onOtaFailed or by releaseHandlers.
        handler.removeMessages(MSG_SEND_DATA_TIME_OUT);
    }

    public void sendFileInfo() {
        BleLog.debug(TAG, "sendFileInfo MSG_SEND_INFO_TIME_OUT");
        FileInputStream fis = null;
        try {
            // Runs on the worker for CMD_START_OTA. The last four bytes of the file are kept out
            // of the image, and the image length and CRC32 are sent little-endian after a 0x80
            // lead byte and four fixed bytes, 13 bytes in all; for example, a 10004-byte file
            // sends a length of 10000 as 0x10 0x27 0x00 0x00.
            fis = new FileInputStream(config.filePath);
            int totalLength = fis.available();
            totalBytes = totalLength;
            int imgLength = totalLength - 4;
            byte[] data = new byte[imgLength];
            fis.read(data, 0, data.length);
            long crc = ByteUtils.crc32(data, 0, imgLength);
            // A 5 s info timeout with arg2 CMD_LOAD_FILE is armed before the write; the device's
            // 0x81 reply removes it, and otherwise the run ends through onTimeout.
            Message msg = handler.obtainMessage(MSG_SEND_INFO_TIME_OUT);
            msg.arg2 = CMD_LOAD_FILE;
            handler.sendMessageDelayed(msg, 5000);
            writePacket(new byte[]{(byte) 0x80, 0x42, 0x45, 0x53, 0x54,
                    (byte) imgLength, (byte) (imgLength >> 8), (byte) (imgLength >> 16), (byte) (imgLength >> 24),
                    (byte) crc, (byte) (crc >> 8), (byte) (crc >> 16), (byte) (crc >> 24)});
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing or unreadable file is reported directly through postFailed, leaving the
            // counters untouched.
            state = STATE_IDLE;
            postFailed(ERROR_FILE_NOT_FOUND);
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_IDLE;
            postFailed(ERROR_FILE_READ);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startOta() {
        BleLog.debug(TAG, "startOta " + newProfileSupported);
        // Ignored unless idle; otherwise it resets counters and indexes, queues CMD_START_OTA for
        // the worker and posts onStart to the main thread.
        if (state != STATE_IDLE) {
            BleLog.error(TAG, "startOta, but is in ota state " + state);
            return;
        }
        startTime = System.currentTimeMillis();
        state = STATE_START;
        totalCount = 0;
        failCount = 0;
        tempCount = 0;
        subCount = 0;
        subIndex = 0;
        configIndex = 0;
        sendCommand(CMD_START_OTA, 0);
        postStart();
    }

    public void startOtaConfig() {
        BleLog.error(TAG, "startOtaConfig " + state);
        // The state must be set before CMD_SEND_CONFIG runs, because sendNextConfigPacket sends
        // nothing outside STATE_CONFIG.
        state = STATE_CONFIG;
        sendCommand(CMD_SEND_CONFIG, 0);
    }

    public void startOtaData() {
        // Likewise, STATE_OTA must be in place before CMD_SEND_DATA reaches sendNextOtaPacket.
        state = STATE_OTA;
        sendCommand(CMD_SEND_DATA, 0);
    }

    /**
     * handler转移到子线程完成
     */
    public class OtaHandler extends Handler {

        public OtaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Maps each CMD_ code to one protocol step. The chain is START_OTA, then MTU after the
            // device's 0x81 reply, CONFIG_DONE, SEND_CONFIG, then LOAD_FILE or ENTER_OTA after a
            // 0x87 reply, FILE_LOADED and SEND_DATA; RESEND re-queues SEND_DATA.
            switch (msg.what) {
                case CMD_START_OTA:
                    sendFileInfo();
                    break;
                case CMD_LOAD_FILE:
                    loadFile();
                    break;
                case CMD_FILE_LOADED:
                    startOtaData();
                    break;
                case CMD_SEND_DATA:
                    BleLog.error(TAG, "after time " + System.currentTimeMillis());
                    sendNextOtaPacket();
                    break;
                case CMD_CONFIG_DONE:
                    startOtaConfig();
                    break;
                case CMD_MTU:
                    startLoadOtaConfig(OtaManager2.this);
                    break;
                case CMD_SEND_CONFIG:
                    sendNextConfigPacket();
                    break;
                case CMD_RESEND:
                    BleLog.debug(TAG, "resend the msg");
                    sendCommand(CMD_SEND_DATA, 0);
                    break;
                case CMD_ENTER_OTA:
                    loadFileForNewProfile();
                    break;
            }
        }
    }

    private void postFailed(int error) {
        Message message = handler.obtainMessage(MSG_FAILED);
        message.arg1 = error;
        handler.sendMessage(message);
    }

    private void postProgress(int progress) {
        Message msg = handler.obtainMessage(MSG_OTA_PROGRESS);
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    private void postError(int error) {
        Message message = handler.obtainMessage(MSG_ERROR);
        message.arg1 = error;
        handler.sendMessage(message);
    }

    private void postStart() {
        handler.sendEmptyMessage(MSG_START);
    }

    private void postSuccess(int totalTime, int totalByte) {
        Message msg = handler.obtainMessage(MSG_SUCCESS);
        msg.arg1 = totalTime;
        msg.arg2 = totalByte;
        handler.sendMessage(msg);
    }

    private boolean writePacket(byte[] data) {
        // Returns syncManager.sendCommand's result. The packet senders treat false as a refused
        // write and retry, and every write fails while syncManager is null.
        if (syncManager != null) {
            return syncManager.sendCommand(data);
        } else {
            BleLog.error(TAG, "mSyncManager is null");
            return false;
        }
    }

    public boolean isOtaRunning() {
        return state != STATE_IDLE;
    }

    /**
     * 加载OTA文件并分包
     */
    public void loadFile() {
        BleLog.debug(TAG, "loadFile");

        newProfileSupported = false;
        int packetCount;
        int packetSize;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(config.filePath);
            int totalLength = fis.available();
            int imgLength = totalLength - 4;
            packetSize = mtu > 0 ? mtu : getDefaultMtu();

            // Old-format frames carry a fixed 256-byte payload whatever the MTU.
            packetSize = 256;
            // For example, a 1004-byte file gives imgLength 1000 and (1000+255)/256 = 4 frames
            // with payloads of 256, 256, 256 and 232 bytes.
            packetCount = (imgLength + packetSize - 1) / packetSize;

            dataPackets = new byte[packetCount][][];

            BleLog.error(TAG, "totalLength: " + totalLength + " packetCount " + packetCount + " packet payload 256");
            int index = 0;

            for (int i = 0; i < packetCount; i++) {

                if (index + packetSize > imgLength) {
                    packetSize = imgLength - index;
                }

                // Each group holds one frame: a 16-byte header followed by a payload read straight
                // from the file, so reads follow file order and the four trailing bytes are never
                // read.
                dataPackets[i] = new byte[1][];
                dataPackets[i][0] = new byte[packetSize + 16];
                fis.read(dataPackets[i][0], 16, packetSize);
                long crc32 = ByteUtils.crc32(dataPackets[i][0], 16, packetSize);
                // The header holds 0xBE 0x64, the frame count (16-bit LE), the payload size
                // (32-bit LE), the payload CRC32 (LE), the frame index (16-bit LE) and a zero
                // byte. Byte 15 is the complement of ByteUtils.xorPrefix(frame, 15), so it must be
                // written after bytes 0-14.
                dataPackets[i][0][0] = (byte) 0xBE;
                dataPackets[i][0][1] = (byte) 0x64;
                dataPackets[i][0][2] = (byte) packetCount;
                dataPackets[i][0][3] = (byte) (packetCount >> 8);
                dataPackets[i][0][4] = (byte) (packetSize);
                dataPackets[i][0][5] = (byte) (packetSize >> 8);
                dataPackets[i][0][6] = (byte) (packetSize >> 16);
                dataPackets[i][0][7] = (byte) (packetSize >> 24);
                dataPackets[i][0][8] = (byte) crc32;
                dataPackets[i][0][9] = (byte) (crc32 >> 8);
                dataPackets[i][0][10] = (byte) (crc32 >> 16);
                dataPackets[i][0][11] = (byte) (crc32 >> 24);
                dataPackets[i][0][12] = (byte) i;
                dataPackets[i][0][13] = (byte) (i >> 8);
                dataPackets[i][0][14] = 0;
                dataPackets[i][0][15] = (byte) ~ByteUtils.xorPrefix(dataPackets[i][0], 15);

                index += packetSize;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dataPackets = null;
        } catch (IOException e) {
            e.printStackTrace();
            dataPackets = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Success queues CMD_FILE_LOADED; null reports ERROR_FILE_LOAD_FAILED through onOtaFailed.
        if (dataPackets == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }
    }

    /**
     * 加载文件进行升级操作
     */
    public void loadFileForNewProfile() {
        BleLog.debug(TAG, "loadFileForNewProfile");
        newProfileSupported = true;
        int packetSize;
        int packetCount;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(config.filePath);
            int totalLength = fis.available();
            int imgLength = totalLength - 4;
            int mtu = (this.mtu > 0 ? this.mtu : getDefaultMtu());
            // The payload per packet comes from PacketSizer.sizeFor and the bytes per group from
            // PacketSizer.percentBytes; the number of groups is imgLength divided by the group
            // size, rounded up.
            packetSize = PacketSizer.sizeFor(imgLength, mtu, isNewProfileSupported());
            packetCount = (imgLength + packetSize - 1) / packetSize;
            int onePercent = PacketSizer.percentBytes(imgLength);

            int numberCountOfOnePercent = (imgLength + onePercent - 1) / onePercent;
            totalPacketCount = packetCount;
            // One extra slot holds the closing group, a single 0x88 packet.
            dataPackets = new byte[numberCountOfOnePercent + 1][][];
            BleLog.error(TAG, "new profile imgeSize: " + imgLength + "; totalPacketCount " + packetCount + "; onePercentBytes " + onePercent + "; crcCount " + numberCountOfOnePercent);
            byte[] candidate;
            candidate = new byte[imgLength];
            fis.read(candidate, 0, imgLength);
            int index = 0;
            int globalIndex = 0;
            while (index < numberCountOfOnePercent) {
                if (packetSize == 0) {
                    BleLog.error(TAG, ">>");
                }
                // Packets per group are rounded up. For example, imgLength 1000, group size 100
                // and payload 30 give 10 groups of packets holding 30, 30, 30 and 10 bytes, each
                // group followed by its CRC packet, and 11 entries in dataPackets.
                int number = (onePercent + packetSize - 1) / packetSize;
                int crcNumber = onePercent;
                // The last group takes whatever bytes remain, which may be fewer than the group
                // size.
                if ((numberCountOfOnePercent - 1) == index) {
                    crcNumber = imgLength - globalIndex;
                    number = (crcNumber + packetSize - 1) / packetSize;
                }
                BleLog.debug(TAG, "CRC BYTES = " + crcNumber);
                dataPackets[index] = new byte[number + 1][];

                for (int i = 0; i < number; i++) {
                    int realPacketBytes = packetSize;
                    // Only a group's last packet may be short; it holds crcNumber % packetSize
                    // bytes when that is not zero.
                    if (i == number - 1) {
                        if ((crcNumber % packetSize) != 0) {
                            realPacketBytes = (crcNumber % packetSize);
                        }
                    }
                    dataPackets[index][i] = new byte[realPacketBytes + 1];
                    System.arraycopy(candidate, globalIndex, dataPackets[index][i], 1, realPacketBytes);

                    // Each data packet is one 0x85 lead byte followed by its slice of the image;
                    // globalIndex tracks the overall read position.
                    dataPackets[index][i][0] = (byte) 0x85;
                    globalIndex += realPacketBytes;
                }
                // globalIndex - crcNumber is where this group starts, so the CRC covers exactly
                // the bytes just packed; it is sent little-endian after 0x82 and four fixed bytes.
                long crc32 = ByteUtils.crc32(candidate, (globalIndex - crcNumber), crcNumber);
                //crc
                dataPackets[index][number] = new byte[]{
                        (byte) 0x82, 0x42, 0x45, 0x53, 0x54,
                        (byte) crc32, (byte) (crc32 >> 8), (byte) (crc32 >> 16), (byte) (crc32 >> 24)
                };
                index++;
            }
            dataPackets[numberCountOfOnePercent] = new byte[1][];
            dataPackets[numberCountOfOnePercent][0] = new byte[]{
                    (byte) 0x88
            };
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dataPackets = null;
        } catch (IOException e) {
            e.printStackTrace();
            dataPackets = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (dataPackets == null) {
            onLoadFileFailed();
        } else {
            onLoadFileSuccessfully();
        }
    }

    public void onConnectFailed() {
        BleLog.debug(TAG, "onConnectFailed " + ((System.currentTimeMillis() - startTime) / 1000));
        // Marks the connection as lost and fails the run even when idle, unlike
        // onConnectionStateChanged.
        connectionState = 2;
        onOtaFailed(ERROR_DISCONNECTED);
    }

    public void initialize(String deviceAddress) {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        workHandler = new OtaHandler(handlerThread.getLooper());
        config = createConfig(deviceAddress);
    }

    public abstract OtaConfig createConfig(String deviceAddress);

    public abstract int getDefaultMtu();

    /**
     * Decides, on a successful 0x87 reply, between the grouped loader and the single-frame loader;
     * it is also passed to PacketSizer.sizeFor.
     */
    public abstract boolean isNewProfileSupported();

    public abstract void onMtuChanged(int mtu);

    public void scheduleResend(long delay) {
        // Re-queues the sender that matches the current phase after delay, and does nothing in
        // idle or start state; sendCommand replaces any pending copy, so only the latest delay
        // counts.
        synchronized (lock) {
            if (state == STATE_OTA) {
                sendCommand(CMD_SEND_DATA, delay);
            } else if (state == STATE_CONFIG) {
                sendCommand(CMD_SEND_CONFIG, delay);
            }
        }
    }

    public void onWritten(int error) {
        // Lets the old-format sender go on to its next frame.
        written = true;
        BleLog.debug(TAG, "onWritten mWritten = true");
    }

    public boolean onReceive(byte[] data) {
        // Returns false for empty or unrecognised data and true once a known reply has been
        // handled; exact ACK matches are checked first, then the 0x81 header, then the lead byte.
        if (data == null || data.length == 0) {
            return false;
        }
        BleLog.debug(TAG, "onReceive data = " + ByteUtils.toHexString(data));
        synchronized (lock) {
            BleLog.error(TAG, "onReceive " + ByteUtils.toHexString(data));
            if (ByteUtils.equalsArray(ACK_OK_BYTES, data)) {
                // 发送数据成功，开始发送下一条数据
                removeTimeout();
                // ACK_OK accepts the current group. Progress is subCount*100/dataPackets.length
                // after the increment, for example 5 of 11 groups gives 45, and sending resumes at
                // the next group's first packet.
                subIndex = 0;
                int percent = ++subCount * 100 / dataPackets.length;
                postProgress(percent);
                sendCommand(CMD_SEND_DATA, 0);
            } else if (ByteUtils.equalsArray(ACK_FAIL_BYTES, data)) {
                // 重发该条数据
                removeTimeout();
                // ACK_FAIL leaves subCount as it is and sets subIndex to 0, so the whole current
                // group is sent again.
                subIndex = 0;
                sendCommand(CMD_SEND_DATA, 0);
            } else if (data.length >= 11 && ByteUtils.startsWith(data, new byte[]{(byte) 0x81, 0x42, 0x45, 0x53, 0x54})) {
                // 设备正常准备
                WatchBandConnector.forceUpdatePrefs.setForceUpdate(deviceAddress, true);
                handler.removeMessages(MSG_SEND_INFO_TIME_OUT);
                int softwareVersion = (data[5] & 0xff) | (data[6] & 0xff) << 8;
                int hardwareVersion = (data[7] & 0xff) | (data[8] & 0xff) << 8;
                BleLog.error(TAG, "softwareVersion " + Integer.toHexString(softwareVersion) + "; hardwareVersion " + Integer.toHexString(hardwareVersion));
                int lt = (data[9] & 0xff);
                int lh = (data[10] & 0xff) << 8;
                // For example, bytes 0xF4 0x01 give an MTU of 500; a value of 0 or 1 sets mtu to
                // -1, so getDefaultMtu is used.
                int reportedMtu = (lt | lh);
                mtu = reportedMtu > 1 ? reportedMtu : -1;
                BleLog.debug(TAG, "mMtu" + mtu);
                sendCommand(CMD_MTU, 0);
            } else if ((data[0] & 0xff) == 0x83 && data.length >= 2) {
                // A four-byte 0x83 reply with 0x84 at index 2 is the final verdict: 1 ends in
                // success and 0 in ERROR_CRC_FAILED.
                if (data.length == 4 && (data[2] & 0xff) == 0x84) {
                    removeTimeout();
                    if ((data[3] & 0xff) == 1) {
                        onOtaOver();
                    } else if ((data[3] & 0xff) == 0) {
                        onOtaFailed(ERROR_CRC_FAILED);
                    }
                    subIndex = 0;
                } else {
                    removeTimeout();
                    // Otherwise data[1] is a verdict on the group. 1 advances subCount and
                    // progress; 0 or any other value keeps subCount, so the same group is sent
                    // again.
                    if ((data[1] & 0xff) == 1) {
                        int percent = ++subCount * 100 / dataPackets.length;
                        postProgress(percent);
                    } else if ((data[1] & 0xff) == 0) {
                        int percent = subCount * 100 / dataPackets.length;
                        postProgress(percent);
                    }
                    subIndex = 0;
                    BleLog.error("test", "befor time " + System.currentTimeMillis());
                    sendCommand(CMD_SEND_DATA, 0);
                }
            } else if ((data[0] & 0xff) == 0x84 && data.length >= 2) {
                // 0x84 carries the final verdict, and success also clears the forced-update mark
                // set by the 0x81 reply.
                removeTimeout();
                if ((data[1] & 0xff) == 1) {
                    // OTA升级成功
                    //清除
                    WatchBandConnector.forceUpdatePrefs.setForceUpdate(deviceAddress, false);
                    onOtaOver();
                } else if ((data[1] & 0xff) == 0) {
                    onOtaFailed(ERROR_CRC_FAILED);
                }
                subIndex = 0;
            } else if ((data[0] & 0xff) == 0x87 && data.length >= 2) {
                // 0x87 answers the config packets, so the 10 s timeout armed after the last one is
                // cleared first.
                removeTimeout();
                if ((data[1] & 0xff) == 1) {
                    // With 1, CMD_ENTER_OTA starts loadFileForNewProfile, or CMD_LOAD_FILE starts
                    // loadFile when the new profile is unsupported. Other values go through
                    // resetOta, which reports ERROR_CONFIG_FAILED.
                    if (isNewProfileSupported()) {
                        sendCommand(CMD_ENTER_OTA, 0);
                    } else {
                        sendCommand(CMD_LOAD_FILE, 0);
                    }
                } else {
                    resetOta();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void onConnectionStateChanged(boolean connected) {
        BleLog.debug(TAG, "onConnectionStateChanged " + connected + "; " + connectionState);
        if (connected) {
            onConnected();
        } else {
            removeTimeout();
            connectionState = 2;
            // Only a drop during an active run reports ERROR_DISCONNECTED; while idle, the lost
            // connection is only recorded.
            if (state != STATE_IDLE) {
                onOtaFailed(ERROR_DISCONNECTED);
            }
        }
    }

    public void sendCommand(int command, long delay) {
        // Removing any queued copy first keeps at most one pending message per command, so a new
        // call replaces an earlier delayed one; for example, a CMD_SEND_DATA queued for 40 ms is
        // replaced by an immediate one after a reply.
        workHandler.removeMessages(command);
        if (delay == 0) {
            workHandler.sendEmptyMessage(command);
        } else {
            workHandler.sendEmptyMessageDelayed(command, delay);
        }
    }

    public void sendTimeout(int type, int self, long delay) {
        BleLog.debug(TAG, "sendTimeout info " + type + " ; cmd " + self + " ; millis " + delay);
        // Arms MSG_SEND_DATA_TIME_OUT on the main handler, where self decides the outcome:
        // CMD_RESEND means resume and anything else means the run ends by timeout. type travels in
        // arg1, which that case does not read.
        Message msg = handler.obtainMessage(MSG_SEND_DATA_TIME_OUT);
        msg.arg1 = type;
        msg.arg2 = self;
        handler.sendMessageDelayed(msg, delay);
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void onConnected() {
        BleLog.debug(TAG, "onConnected");
        // Must run before any packet is sent, because both senders check connectionState.
        connectionState = CONN_CONNECTED;
    }

    public void onOtaFailed(int error) {
        BleLog.debug(TAG, "onOtaFailed");
        // Common failure path: counts the failure, logs elapsed time and speed, resets the
        // indexes, returns to idle and posts MSG_FAILED, so onFailed runs on the main thread.
        totalCount++;
        failCount++;
        String info = "升级统计结果：总升级次数 = " + totalCount + "  失败次数 = " + failCount;
        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        // Math.max keeps the divisor above zero when the run took under a second.
        String time1 = "升级失败 耗时 " + time + " s 重发包数 " + resendCount + " 速度 :" + totalBytes / (time == 0 ? Math.max(totalBytes, 1) : time) + " B/s";
        time1 = "升级失败 耗时 " + time + " s" + " 速度 :" + totalBytes / (time == 0 ? Math.max(totalBytes, 1) : time) + " B/s";
        BleLog.debug(TAG, time1);
        tempCount = 0;
        subCount = 0;
        subIndex = 0;
        configIndex = 0;
        // The info timeout is removed so it cannot fire onTimeout after the failure has been
        // reported.
        handler.removeMessages(MSG_SEND_INFO_TIME_OUT);
        state = STATE_IDLE;
        postFailed(error);
    }
}
