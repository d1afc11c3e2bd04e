/*
 * Uploads an image to a device over a BLE command channel as a state machine spread over a work
 * thread, the main looper and the caller's thread. loadFile reads the image and startFileTransfer
 * sends a start command. The device's 0x81 reply supplies the frame size, frames per group and a
 * timeout, after which the work thread cuts the image into framed groups and otaNextStep writes
 * them one item per call. Each group ends with a CRC command that must be answered by 0x82 before
 * the next group starts, and a whole-image CRC answered by 0x83 ends the run. Results reach the
 * OtaListener through mainHandler, while mState, the indices and otaData are shared by all three
 * threads.
 */
package app.ota2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.device.util.FileUtils;
import java.io.File;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.ota.ByteUtils;
import app.ota.OtaManager2;
import app.band.sync.OtaListener;
import shoes.sync.BaseDeviceSyncManager;

import java.io.IOException;
import java.nio.ByteOrder;

public class OtaManager {
    /**
     * Used both as the log tag and as the work thread's name.
     */
    public static final String TAG = "a";

    /**
     * What codes for mainHandler; MSG_TIMEOUT and what 3 share one branch that reads arg2 to
     * choose between another step and a failure.
     */
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_TIMEOUT = 2;

    /**
     * Values for mState, where 0 means idle: startFileTransfer leaves STATE_READY, an accepted
     * 0x81 reply moves to STATE_TRANSFER, and completion or failure returns to 0.
     */
    public static final int STATE_READY = 1;
    public static final int STATE_WAIT = 2;
    public static final int STATE_TRANSFER = 3;

    public static final int MSG_FILE_LOADED = 5;
    public static final int MSG_SEND_STEP = 6;
    public static final int MSG_STATUS = 7;
    public static final int MSG_FAILED = 8;
    /**
     * Also a WorkHandler code that runs otaNextStep, and the arg2 marker that turns an expired
     * timeout into another step.
     */
    public static final int MSG_OTA_TIMEOUT = 9;


    /**
     * Values for dataType; onOtaOver only tells TYPE_FIRMWARE and TYPE_EPHEMERIS apart from every
     * other type when logging.
     */
    public static int TYPE_FIRMWARE = 0;
    public static int TYPE_SLOT_1 = 1;
    public static int TYPE_EPHEMERIS = 2;
    public static int TYPE_SLOT_3 = 3;
    public static int TYPE_SLOT_4 = 4;

    /**
     * FLAG_NONE fills arg1 of the timeout messages; FLAG_CLEAR as arg2 marks a timeout that fails
     * the run instead of stepping.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    public static final int FLAG_WAIT = 3;
    public static final int FLAG_CLEAR = 0;


    /**
     * Touched from the work thread, the main thread and whichever thread calls the public methods,
     * so it is volatile.
     */
    public volatile int mState = 0;
    public int dataType = 0;

    /**
     * 1 after onConnectionStateChanged(true) and 2 after a disconnect; only 1 lets otaNextStep
     * send.
     */
    public volatile int mConnectionState = 0;

    /**
     * Runs on the main looper, so every listener callback fires on the main thread; each case
     * checks for a null listener.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (listener != null) {
                        listener.onConfirmPair(dataType, msg.arg1);
                    }
                    break;
                case MSG_TIMEOUT:
                case 3:
                    // arg2 is the information value given to sendTimeout: MSG_OTA_TIMEOUT asks the
                    // work thread for another otaNextStep, which resends the current item after a
                    // failed write or sends the next one; any other value means a CRC command went
                    // unanswered in time.
                    if (msg.arg2 == MSG_OTA_TIMEOUT) {
                        BleLog.warn(TAG, "MSG_SEND_INFO_TIME_OUT|MSG_SEND_INFO_TIME_OUT time out, sendCmdDelayed");
                        scheduleMessage(msg.arg2, 0);
                    } else {
                        if (listener != null) {
                            BleLog.warn(TAG, "MSG_SEND_INFO_TIME_OUT|MSG_SEND_INFO_TIME_OUT time out, onFileTimeout, dataType=" + dataType);
                            mState = 0;
                            listener.onUpgradeFailed(dataType);
                        }
                    }
                    break;
                case MSG_FILE_LOADED:
                    if (listener != null) {
                        listener.onSetFlag(dataType);
                    }
                    break;
                case MSG_SEND_STEP:
                    if (listener != null) {
                        listener.onReportPair(dataType, msg.arg1);
                    }
                    break;
                case MSG_STATUS:
                    if (listener != null) {
                        // arg1 holds elapsed seconds and arg2 the image size, as sent by
                        // onOtaOver.
                        listener.onSetValues(dataType, msg.arg1, msg.arg2);
                    }
                    break;
                case MSG_FAILED:
                    if (listener != null) {
                        // arg1 is the error code given to onOtaFailed.
                        listener.onUpdatePair(dataType, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public OtaListener listener;


    /**
     * startTime marks startFileTransfer; otaStartTime marks the first frame, and onOtaOver
     * overwrites it with the transfer's length in seconds.
     */
    public long startTime;
    public long otaStartTime;
    public byte[] imageBytes;
    public int imageSize;

    /**
     * Sent as byte 8 of the start command; the constructor replaces the 0x9b default.
     */
    public int mode = 0x9b;
    /**
     * frameSize, framesPerGroup and timeoutSeconds come from the 0x81 reply; loadFileForNewProfile
     * later overwrites framesPerGroup with the last group's frame count.
     */
    public int frameSize;
    public int totalGroupCount;
    public int framesPerGroup;
    /**
     * Cursor into otaData: the row is the group, the column the next item to write in it.
     */
    public int currentGroupIndex;
    public int currentFrameIndex;
    public long timeoutSeconds;
    /**
     * Rows of framed chunks each ending in a group CRC command, plus one last row for the image
     * CRC; null until message 10 has been handled.
     */
    public byte[][][] otaData;
    public BaseDeviceSyncManager syncManager;
    public HandlerThread workThread;
    public WorkHandler workHandler;

    /**
     * Starts the work thread at once; release quits it.
     */
    public OtaManager(BaseDeviceSyncManager syncManager, int mode) {
        this.syncManager = syncManager;
        setMode(mode);
        initWorkThread();
    }

    // Splits the image into groups of frames; each group ends with its CRC command,
    // and one extra group holds the CRC command for the whole image.
    private void loadFileForNewProfile() {
        BleLog.warn(TAG, "loadFileForNewProfile");
        // Each frame spends 2 bytes on its header (0xAB and the frame index), which is why the
        // 0x81 handler demands frameSize above 2.
        int dataSize = frameSize - 2;
        // Ceiling divisions. Example: imageSize 1000, frameSize 182 and framesPerGroup 4 give
        // dataSize 180, 6 frames and 2 groups.
        int totalFrames = (imageSize + dataSize - 1) / dataSize;
        totalGroupCount = (totalFrames + framesPerGroup - 1) / framesPerGroup;
        otaData = new byte[totalGroupCount + 1][][];
        int offset = 0;
        BleLog.error(TAG, "profile imgeSize: " + imageSize + "; totalFrameCount " + totalFrames + "; totalGroupCount " + totalGroupCount);
        for (int i = 0; i < totalGroupCount; i++) {
            int currentImageSize = imageSize;
            // The last group takes only what remains and recomputes framesPerGroup; in the example
            // group 0 holds 720 bytes in 4 frames and group 1 the remaining 280 bytes in 2 frames.
            if (i == totalGroupCount - 1) {
                currentImageSize -= offset;
                framesPerGroup = (currentImageSize + dataSize - 1) / dataSize;
            } else {
                currentImageSize = dataSize * framesPerGroup;
            }

            otaData[i] = new byte[framesPerGroup + 1][];
            for (int k = 0; k < framesPerGroup; k++) {
                int packetLength = dataSize;
                // Only the image's final frame can be short: 280 % 180 gives 100 bytes in the
                // example, while an exact multiple keeps a full dataSize.
                if (k == framesPerGroup - 1 && i == totalGroupCount - 1) {
                    packetLength = currentImageSize % dataSize;
                    if (packetLength == 0) {
                        packetLength = dataSize;
                    }
                }

                otaData[i][k] = new byte[packetLength + 2];
                System.arraycopy(imageBytes, offset, otaData[i][k], 2, packetLength);
                otaData[i][k][0] = (byte) 0xAB;
                // k fits one byte because framesPerGroup came from one unsigned byte of the reply.
                otaData[i][k][1] = (byte) k;
                offset += packetLength;
            }

            // offset now points past this group, so subtracting currentImageSize yields its first
            // byte; in the example group 1 covers bytes 720 to 999.
            long groupCrc = ByteUtils.crc32(imageBytes, offset - currentImageSize, currentImageSize);
            // groupBuffer repeats the command's leading bytes so ByteUtils.sumUnsigned can derive
            // the trailing checksum byte; byte 2 holds 2 here and 3 in the image CRC command.
            byte[] groupBuffer = new byte[12];
            groupBuffer[0] = (byte) 0xAA;
            groupBuffer[1] = (byte) 10;
            groupBuffer[2] = 2;
            groupBuffer[3] = 0;
            groupBuffer[4] = 7;
            groupBuffer[5] = 0;
            groupBuffer[6] = 0;
            groupBuffer[7] = (byte) ((int) (groupCrc >> 24));
            groupBuffer[8] = (byte) ((int) (groupCrc >> 16));
            groupBuffer[9] = (byte) ((int) (groupCrc >> 8));
            groupBuffer[10] = (byte) ((int) groupCrc);
            groupBuffer[11] = (byte) dataType;
            otaData[i][framesPerGroup] = new byte[]{(byte) 0xAA, (byte) 10, 2, 0,
                    7, 0, 0,
                    (byte) ((int) (groupCrc >> 24)),
                    (byte) ((int) (groupCrc >> 16)),
                    (byte) ((int) (groupCrc >> 8)),
                    (byte) ((int) groupCrc),
                    (byte) dataType,
                    (byte) ByteUtils.sumUnsigned(groupBuffer, 0, groupBuffer.length - 1)};
        }

        // Same layout as the group command, but the CRC spans the whole image; handleResponse
        // treats the reply as 0x83.
        long crc = ByteUtils.crc32(imageBytes, 0, imageSize);
        byte[] buffer = new byte[12];
        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x0A;
        buffer[2] = 0x03;
        buffer[3] = 0;
        buffer[4] = 7;
        buffer[5] = 0;
        buffer[6] = 0;
        buffer[7] = (byte) (crc >> 24);
        buffer[8] = (byte) (crc >> 16);
        buffer[9] = (byte) (crc >> 8);
        buffer[10] = (byte) crc;
        buffer[11] = (byte) dataType;
        byte[] otaSubmitCrcMsg = new byte[]{(byte) 0xAA, (byte) 0x0A, 0x03, 0,
                7, 0, 0,
                (byte) (crc >> 24),
                (byte) (crc >> 16),
                (byte) (crc >> 8),
                (byte) crc,
                (byte) dataType,
                (byte) ByteUtils.sumUnsigned(buffer, 0, buffer.length - 1)};
        // The final row holds only the image CRC command.
        otaData[totalGroupCount] = new byte[1][];
        otaData[totalGroupCount][0] = otaSubmitCrcMsg;
        if (otaData == null) {
            onOtaFailed(MSG_FAILED);
        } else {
            onLoadFileSuccessfully();
        }
    }

    /**
     * Sends one item from otaData per call, then arms a timeout on mainHandler whose arg2 decides
     * what happens if nothing removes it first.
     */
    private void otaNextStep() {
        synchronized (lock) {
            // Returns quietly when disconnected, not transferring or before the table exists, so
            // steps after a failure or a 0x83 reply send nothing.
            if (!isConnected() || mState != STATE_TRANSFER || otaData == null) {
                BleLog.warn(TAG, "otaNext  -> !isConnected() || mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }
            BleLog.debug(TAG, "otaNext totalGroupCount = " + totalGroupCount + "  perGroupFrameCount = " + framesPerGroup);
            BleLog.debug(TAG, "otaNext currentGroupIndex = " + currentGroupIndex + "  currentFrameIndex = " + currentFrameIndex);
            // The first frame of group 0 starts the transfer clock reported by onOtaOver.
            if (currentGroupIndex == 0 && currentFrameIndex == 0) {
                otaStartTime = System.currentTimeMillis();
            }
            // Guards against a group index past the last row, such as after an extra 0x82 reply.
            if (currentGroupIndex >= otaData.length) {
                BleLog.warn(TAG, "otaNext -> mState != STATE_OTA_ING || mOtaData == null ");
                return;
            }
            if (otaData[currentGroupIndex] != null && currentFrameIndex < otaData[currentGroupIndex].length) {
                byte[] byteData = otaData[currentGroupIndex][currentFrameIndex];
                boolean setCharacteristic = sendPacket(byteData);
                // The indices stay put, so when this MSG_OTA_TIMEOUT timeout fires the same item
                // is written again.
                if (!setCharacteristic) {
                    BleLog.warn(TAG, "otaNext write failed , try to resend");
                    removeTimeout();
                    sendTimeout(FLAG_NONE, MSG_OTA_TIMEOUT, timeoutSeconds * 1000);
                } else {
                    if (currentGroupIndex == totalGroupCount + 1) {
                        onOtaOver();
                        return;
                    }
                    // Reaching the row's end means its CRC command just went out: the timeout
                    // carries FLAG_CLEAR and fails the run unless a reply removes it.
                    if (++currentFrameIndex == otaData[currentGroupIndex].length) {
                        removeTimeout();
                        sendTimeout(FLAG_NONE, FLAG_CLEAR, timeoutSeconds * 1000);
                    } else {
                        // Mid-row, the next frame goes out when this delayed message fires and
                        // routes MSG_OTA_TIMEOUT back to the work thread.
                        removeTimeout();
                        sendTimeout(FLAG_NONE, MSG_OTA_TIMEOUT, timeoutSeconds * 1000);
                    }
                }
            }
        }
    }

    /**
     * Returns false without a sync manager, which otaNextStep handles as a failed write.
     */
    private boolean sendPacket(byte[] data) {
        if (syncManager != null) {
            return syncManager.sendCommand(data);
        }
        BleLog.warn(TAG, "mSyncManager is null");
        return false;
    }

    private void removeTimeout() {
        BleLog.warn(TAG, "removeTimeout");
        mainHandler.removeMessages(MSG_TIMEOUT);
    }

    private void onConnectFailed() {
        BleLog.warn(TAG, "onConnectFailed " + (System.currentTimeMillis() - startTime) / 1000);
        mConnectionState = 2;
        onOtaFailed(OtaManager2.ERROR_DISCONNECTED);
    }

    private void onOtaFailed(int errorCode) {
        BleLog.warn(TAG, "onOtaFailed");
        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        // With time 0 the divisor becomes imageSize, so the logged speed is 1 B/s.
        int speed = imageSize / (time == 0 ? imageSize : time);
        String info = "升级失败 耗时 " + time + " s 速度 :" + speed + " B/s";
        BleLog.warn(TAG, info);
        // Resetting the cursor and mState lets loadFile and startFileTransfer run again.
        framesPerGroup = 0;
        currentFrameIndex = 0;
        currentGroupIndex = 0;
        mState = 0;
        dispatchOnOtaFailed(errorCode);
    }

    private void onLoadFileSuccessfully() {
        BleLog.warn(TAG, "onLoadFileSuccessfully");
        // Code 129 makes WorkHandler call otaNextStep, which sends the first frame.
        scheduleMessage(129, 0);
    }

    private void onConnected() {
        BleLog.warn(TAG, "onConnected");
        mConnectionState = 1;
    }

    private void onOtaOver() {
        BleLog.warn(TAG, "onOtaOver");
        int time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        otaStartTime = (int) ((System.currentTimeMillis() - otaStartTime) / 1000);
        String info;
        if (dataType == TYPE_FIRMWARE) {
            info = "升级成功 耗时 " + time + " s  OTA 耗时 " + otaStartTime + " s 速度 :" + (imageSize / ((time == 0 ? imageSize : time))) + " B/s";
            BleLog.warn(TAG, info);
        } else if (dataType == TYPE_EPHEMERIS) {
            info = "星历升级成功 耗时 " + time + " s  OTA 耗时 " + otaStartTime + " s 速度 :" + (imageSize / ((time == 0 ? imageSize : time))) + " B/s";
            BleLog.warn(TAG, info);
        } else {
            info = "表盘升级成功 耗时 " + time + " s  OTA 耗时 " + otaStartTime + " s 速度 :" + (imageSize / ((time == 0 ? imageSize : time))) + " B/s";
            BleLog.warn(TAG, info);
        }
        dispatchOnProgress(100);
        framesPerGroup = 0;
        currentFrameIndex = 0;
        currentGroupIndex = 0;
        mState = 0;
        // Reaches listener.onSetValues through MSG_STATUS with elapsed seconds and image size.
        dispatchOnStatus(time, imageSize);
    }

    private void startOta() {
        mState = STATE_TRANSFER;
        // Code 10 runs loadFileForNewProfile on the work thread, outside the lock.
        scheduleMessage(10, 0);
    }

    private void dispatchOnStatus(int progress, int current) {
        Message msg = mainHandler.obtainMessage(MSG_STATUS);
        msg.arg1 = progress;
        msg.arg2 = current;
        mainHandler.sendMessage(msg);
    }

    private void dispatchOnProgress(int progress) {
        Message msg = mainHandler.obtainMessage(MSG_PROGRESS);
        msg.arg1 = progress;
        mainHandler.sendMessage(msg);
    }

    private void dispatchOnOtaFailed(int errorCode) {
        BleLog.warn(TAG, "dispatchOnOtaFailed:" + errorCode);
        Message msg = mainHandler.obtainMessage(MSG_FAILED);
        msg.arg1 = errorCode;
        mainHandler.sendMessage(msg);
    }

    private void dispatchFileLoaded() {
        mainHandler.sendEmptyMessage(MSG_FILE_LOADED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OtaListener listener) {
        this.listener = listener;
    }

    public void startFileTransfer() {
        BleLog.warn(TAG, "startFileTransfer ");
        // Refuses while any run is active, and does nothing until loadFile has produced bytes.
        if (mState != 0) {
            BleLog.warn(TAG, "startFileTransfer, but is in ota state " + mState);
            return;
        }
        if (imageBytes == null) {
            return;
        }
        // mState ends as STATE_READY, so otaNextStep stays idle until the 0x81 reply switches it.
        mState = STATE_TRANSFER;
        startTime = System.currentTimeMillis();
        mState = STATE_READY;
        framesPerGroup = 0;
        currentFrameIndex = 0;
        currentGroupIndex = 0;
        // The last run's frame table goes, so no step before message 10 sends its frames.
        otaData = null;
        // buffer mirrors the start command's leading bytes so ByteUtils.sumUnsigned can compute
        // the trailing checksum; bytes 9 to 12 carry imageSize big-endian, so 1000 becomes 00 00
        // 03 E8.
        byte[] buffer = new byte[14];
        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x0A;
        buffer[2] = 0x01;
        buffer[3] = (byte) 0x00;
        buffer[4] = 0x09;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x00;
        buffer[8] = (byte) mode;
        buffer[9] = (byte) (imageSize >> 24);
        buffer[10] = (byte) (imageSize >> 16);
        buffer[11] = (byte) (imageSize >> 8);
        buffer[12] = (byte) imageSize;
        buffer[13] = (byte) dataType;
        byte[] startOtaMsg = new byte[]{(byte) 0xAA, (byte) 0x0A, 0x01, (byte) 0x00,
                0x09, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) mode,
                (byte) (imageSize >> 24), (byte) (imageSize >> 16), (byte) (imageSize >> 8), (byte) imageSize,
                (byte) dataType,
                (byte) ByteUtils.sumUnsigned(buffer, 0, buffer.length - 1), // 校验和
        };
        // The device's 0x81 reply to this command drives the next stage.
        sendPacket(startOtaMsg);
        dispatchFileLoaded();
    }

    /**
     * Serializes otaNextStep, handleResponse and scheduleNext; Java monitors are reentrant, so
     * handleResponse can call otaNextStep while holding it.
     */
    public final Object lock = new Object();

    /**
     * Only stores the image and its type; nothing is sent until startFileTransfer, and a read
     * error goes to listener.onUpdatePair.
     */
    public void loadFile(String fileName, int type) {
        try {
            if (mState != 0) {
                BleLog.warn(TAG, "startFileTransfer, but is in ota state " + mState);
                return;
            }
            dataType = type;
            imageBytes = FileUtils.readFileBytes(new File(fileName));
            // A null read leaves imageSize unchanged, and startFileTransfer then returns early.
            if (imageBytes != null) {
                imageSize = imageBytes.length;
            }
        } catch (IOException e) {
            listener.onUpdatePair(type, -1717987574);
            e.printStackTrace();
        }
    }

    /**
     * Clears pending timeouts and stops the work thread; work messages scheduled afterwards are
     * not processed.
     */
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeMessages(3);
            mainHandler.removeMessages(MSG_TIMEOUT);
        }
        if (workThread != null && workThread.isAlive()) {
            workThread.quit();
        }
    }

    /**
     * While a run is active this posts MSG_OTA_TIMEOUT to the work thread after 10 ms, which calls
     * otaNextStep.
     */
    public void cancelOta() {
        if (isOtaRunning()) {
            scheduleNext();
        }
    }

    private boolean isOtaRunning() {
        return mState != 0;
    }

    private void scheduleNext() {
        synchronized (lock) {
            scheduleMessage(MSG_OTA_TIMEOUT, 10L);
        }
    }

    /**
     * Runs under the lock on the caller's thread. A reply needs at least 6 bytes: byte 2 is the
     * command and byte 5 a status where 0 means success.
     */
    public void handleResponse(byte[] data) {
        synchronized (lock) {
            if (data == null || data.length < 6) {
                BleLog.warn(TAG, "handleResponse, response too short");
                return;
            }
            int cmd = data[2] & 0xFF;
            boolean success = (data[5] & 0xFF) == 0;
            switch (cmd) {
                case 0x81: // 开始升级响应
                    BleLog.warn(TAG, "CMD_START_OTA_RES");
                    if (data.length < 11) {
                        BleLog.warn(TAG, "OTA START response too short");
                        onOtaFailed(-1717987568);
                        return;
                    }
                    // A bad checksum or nonzero status fails the run, with byte 7 or the status
                    // value choosing the code passed to onOtaFailed.
                    if (!TimeCodec.verifyChecksum(data) || !success) {
                        BleLog.warn(TAG, "OTA START SUM CHECK FAIL");
                        // 响应的不对 或者 检验不成功 ota失败
                        if (data[7] == 0x02) {
                            onOtaFailed(-1717987573);
                        } else if (data[7] == 0x03) {
                            onOtaFailed(-1717987567);
                        } else {
                            if ((data[5] & 0xFF) == 0x40) {
                                onOtaFailed(-1717987567);
                            } else {
                                onOtaFailed(-1717987568);
                            }
                        }
                        return;
                    }

                    removeTimeout();
                    // Bytes 7-8 give the frame size big-endian, byte 9 frames per group and byte
                    // 10 the timeout in seconds; 00 B6 04 05 yields 182, 4 and 5.
                    frameSize = ByteUtils2.bytesToUnsignedInt(data, 7, 2, ByteOrder.BIG_ENDIAN);
                    framesPerGroup = data[9] & 0xFF;
                    timeoutSeconds = data[10] & 0xFF;
                    // Rejecting these keeps dataSize and the group divisor in
                    // loadFileForNewProfile above zero.
                    if (frameSize <= 2 || framesPerGroup <= 0) {
                        BleLog.warn(TAG, "OTA START invalid frameSize " + frameSize + " or framesPerGroup " + framesPerGroup);
                        onOtaFailed(-1717987568);
                        return;
                    }
                    startOta();
                    listener.onSetFlag(dataType);
                    break;
                case 0x82: // ota, 一组打包包 CRC 检查
                    BleLog.warn(TAG, "CMD_RES_START_OTA_GROUP_CRC");
                    if (!TimeCodec.verifyChecksum(data) || !success) {
                        BleLog.warn(TAG, "GROUP OTA CRC START SUM CHECK FAIL");
                        onOtaFailed(-1717987583);
                        return;
                    }
                    removeTimeout();
                    // The acknowledged group is done; stepping now sends the next group's first
                    // frame, or the image CRC command after the last group.
                    currentFrameIndex = 0;
                    currentGroupIndex++;
                    otaNextStep();
                    // With 2 groups the first acknowledgement reports 50 and the second 100.
                    if (currentGroupIndex <= totalGroupCount) {
                        dispatchOnProgress(currentGroupIndex * 100 / totalGroupCount);
                    }
                    break;
                case 0x83:
                    BleLog.warn(TAG, "CMD_START_TOTAL_OTA_CRC");
                    // Clearing the state first stops any further otaNextStep whatever the outcome.
                    mState = 0;
                    if (data.length < 7 || !TimeCodec.verifyChecksum(data)) {
                        BleLog.warn(TAG, "TOTAL OTA START SUM CHECK FAIL");
                        onOtaFailed(-1717987583);
                        return;
                    }
                    removeTimeout();
                    // Bytes 5-6, read as one big-endian value, must be 0 for success.
                    if (ByteUtils2.bytesToUnsignedInt(data, 5, 2, ByteOrder.BIG_ENDIAN) == 0) {
                        BleLog.warn(TAG, "TOTAL OTA CRC CHECK SUCCESS");
                        onOtaOver();
                    } else {
                        BleLog.warn(TAG, "TOTAL OTA CRC CHECK FAIL");
                        onOtaFailed(-1717987583);
                    }
                    break;
            }
        }
    }

    private void initWorkThread() {
        workThread = new HandlerThread(TAG);
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
    }

    /**
     * Removing queued messages of the same code first means a repeat request replaces a pending
     * one instead of adding another.
     */
    private void scheduleMessage(int msgId, long delay) {
        workHandler.removeMessages(msgId);
        if (delay == 0) {
            workHandler.sendEmptyMessage(msgId);
        } else {
            workHandler.sendEmptyMessageDelayed(msgId, delay);
        }
    }

    private boolean isConnected() {
        return mConnectionState == 1;
    }

    /**
     * The delay is timeoutSeconds from the 0x81 reply times 1000, so a 0 timeout fires at once.
     */
    private void sendTimeout(int what, int information, long timeout) {
        BleLog.warn(TAG, "sendTimeout info " + what + " ; cmd " + information + " ; millis " + timeout);
        Message msg = mainHandler.obtainMessage(MSG_TIMEOUT);
        msg.arg1 = what;
        msg.arg2 = information;
        mainHandler.sendMessageDelayed(msg, timeout);
    }

    /**
     * A disconnect cancels pending timeouts and, during a run, fails it with
     * OtaManager2.ERROR_DISCONNECTED.
     */
    public void onConnectionStateChanged(boolean connected) {
        BleLog.warn(TAG, "onConnectionStateChanged " + connected + "; " + mConnectionState);
        if (connected) {
            onConnected();
        } else {
            removeTimeout();
            mConnectionState = 2;
            if (mState != 0) {
                onConnectFailed();
            }
        }
    }

    public class WorkHandler extends Handler {
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on workThread: codes 3, 129 and MSG_OTA_TIMEOUT all mean send the next item,
            // and 10 builds the frame table.
            switch (msg.what) {
                case 3:
                case 129:
                case MSG_OTA_TIMEOUT:
                    otaNextStep();
                    break;
                case 10:
                    loadFileForNewProfile();
                    break;
            }
        }
    }
}
