/*
 * Runs one band's BLE link. processBytes drops frames that are too short, lack the 0xAA header or
 * fail the checksum, then routes the rest by command byte and sub-command byte to DeviceCallback
 * or to the OTA controller. A segment sync starts when a 4/129 reply with op 7 gives the frame
 * count. handleRunFrame then gathers payloads batch by batch into minuteBuffer and asks for more
 * from the committed frame index. Once all frames are in, parseSegments builds the summary.
 * Connection changes go to both the callback and OtaManager, guarded by the shared connected flag.
 */
package ble.throughput;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import app.band.sync.OtaListener;
import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.ota2.OtaManager;
import app.ota2.TimeCodec;
import app.ota2.WatchBandCmdHelper;
import app.skip.HeartRateSummary;
import app.skip.SegmentRecord;
import app.sport.data.BleMessages;
import shoe.model.device.DeviceTime;
import app.util2.ByteUtils;
import app.util2.HexUtils;
import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceSyncManager extends BaseDeviceSyncManager {
    /**
     * Receives each parsed result; it is the same object handed to the base constructor.
     */
    public DeviceCallback deviceCallback;

    public WatchBandCmdHelper commandBuilder;
    /**
     * Holds the committed payload of the current sync. It is emptied while nothing is committed
     * yet and parsed by parseSegments once every frame has arrived.
     */
    public ByteQueue minuteBuffer;
    /**
     * Buffer for one batch. It is replaced whenever pendingCount is zero, so a dropped batch
     * leaves no bytes behind for the next one.
     */
    public ByteQueue runBuffer;
    /**
     * Frame count announced in the 4/129 reply with op 7; the sync finishes when receivedFrames
     * reaches it.
     */
    public int totalFrames;
    /**
     * Frames already committed into minuteBuffer, and also the start index sent with each request
     * for more.
     */
    public int receivedFrames;
    /**
     * Frames held in runBuffer but not yet committed; zero means the next frame opens a new batch.
     */
    public int pendingCount;
    public ThroughputMeter dataCallbackHandler;
    /**
     * A single instance reused for every 4/135 frame; each frame overwrites its four fields.
     */
    public BleMessages.ScanResult2 sportInfo;

    /**
     * Last connection state reported, so a disconnect is only reported after a connect.
     */
    public boolean connected;
    public OtaManager syncController;
    public String deviceId;

    public DeviceSyncManager(Context context, DeviceCallback callback, String deviceId, int battery, OtaListener listener) {
        super(context, callback);
        this.deviceCallback = callback;
        this.deviceId = deviceId;
        commandBuilder = new WatchBandCmdHelper(20);
        minuteBuffer = new ByteQueue(1000, true);
        sportInfo = new BleMessages.ScanResult2();
        // Whatever the meter hands to this function is forwarded to onSportData; the Kotlin Unit
        // result is returned as null from Java.
        dataCallbackHandler = new ThroughputMeter(new Function1<BleMessages.ScanResult2, Unit>() {
            @Override
            public Unit invoke(BleMessages.ScanResult2 scanResult2) {
                deviceCallback.onSportData(scanResult2);
                return null;
            }
        });

        // The OTA controller is built on this manager; cmdId 10 replies and connection changes are
        // forwarded to it.
        syncController = new OtaManager(this, battery);
        syncController.setListener(listener);
    }

    /**
     * Handles one 4/138 data frame. Payloads pile up in runBuffer until a frame without the more
     * flag (bit 7 of byte 5) arrives. The count in bytes 5-6 then decides whether the batch is
     * committed to minuteBuffer or dropped and asked for again. Example: totalFrames 5 and flags
     * 0x80, 0x80, then byte 5 0x00 with byte 6 0x03 give pendingCount 3 and count 3, so
     * receivedFrames becomes 3 and frames are requested from index 3 (bytes 00 03).
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void handleRunFrame(byte[] data) {
        // While nothing is committed (receivedFrames 0), minuteBuffer is emptied, which drops
        // bytes left from an earlier sync.
        if (receivedFrames == 0) {
            //第一帧，读走所有数据
            minuteBuffer.readAll();
        }
        if (pendingCount == 0) {
            //新上报，初始化缓冲区
            runBuffer = new ByteQueue(1000, true);
        }
        // byte 5: flags and frame count
        int flags = data[5] & 0xff;

        int moreFrames = (flags & 0x80) == 0x80 ? 1 : 0;

        // The payload starts at byte 7 and leaves out the final byte. processBytes only calls this
        // method for frames of at least 8 bytes, so an 8-byte frame gives an empty payload.
        byte[] payload = Arrays.copyOfRange(data, 7, data.length - 1);

        runBuffer.write(payload);

        pendingCount++;

        // Whether to wait depends only on the committed count, so once receivedFrames reaches
        // totalFrames every frame ends the batch.
        if (moreFrames == 1 && receivedFrames < totalFrames) {
            //分包数据未结束，且未接收完全部帧，继续等待
            return;
        }

        // Bits 0-5 of byte 5 are the high part of the count and byte 6 the low part. Bit 7 is the
        // more flag and bit 6 is masked out. Example: byte 5 0x81 and byte 6 0x02 give (1 << 8) +
        // 2 = 258.
        int count = ((data[5] & 0xff) & 0x3F) << 8;
        count = count + (data[6] & 0xff);
        // A count above committed plus pending frames drops the batch. Zeroing pendingCount makes
        // the next frame create a fresh runBuffer, and the request restarts at receivedFrames.
        if (count > receivedFrames + pendingCount) {
            //接收包数超过上报包数，丢弃并重新发送请求
            byte[] resendCmd = ByteUtils.intToBytes(receivedFrames, 2, ByteOrder.BIG_ENDIAN);
            if (resendCmd != null) {
                pendingCount = 0;
                writeCommand(commandBuilder.requestCommandResult(resendCmd));
            }
        } else {
            //接收包数小于或等于上报包数
            receivedFrames += pendingCount;
            // The batch is drained in one go and appended after the earlier batches, so
            // minuteBuffer keeps frame order.
            byte[] result = runBuffer.readAll();
            minuteBuffer.write(result);

            // Asks for the next batch. The start index is receivedFrames as two big-endian bytes,
            // e.g. 300 becomes 01 2C.
            if (receivedFrames < totalFrames) {
                //读取下一次数据
                byte[] startIndexBytes = ByteUtils.intToBytes(receivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (startIndexBytes != null) {
                    pendingCount = 0;
                    writeCommand(commandBuilder.requestCommandResult(startIndexBytes));
                }
            } else {

                // All frames are in: the whole buffer is parsed and reported, then the first
                // packet of the setPrivacyMode(0x07) command is sent.
                HeartRateSummary heartRateSummary = parseSegments(minuteBuffer);
                deviceCallback.onSyncResult(heartRateSummary);
                writeCommand(commandBuilder.setPrivacyMode(0x07).get(0));
            }
        }
    }

    /**
     * Splits the buffered bytes into segments through their hex text. Each segment is five 0xFE
     * bytes, five start-time bytes (year counted from 2000, month, day, hour, minute), a 16-bit
     * big-endian count, 16-bit values, five 0xFD bytes and five end-time bytes. The method works
     * on byteQueue.clone() rather than on the queue itself. It sets deviceAddress even when no
     * segment parses.
     */
    public HeartRateSummary parseSegments(ByteQueue byteQueue) {

        HeartRateSummary heartRateSummaryData = new HeartRateSummary();
        heartRateSummaryData.segments = new ArrayList<>();
        String s = HexUtils.toHexStringCompact(byteQueue.clone().readAll());
        String[] segment = HexUtils.splitAligned(s, "fefefefefe");
        for (int i = 0; i < segment.length; i++) {
            String[] eachSegment = HexUtils.splitAligned(segment[i], "fdfdfdfdfd");
            // Pieces without the end marker are skipped, and so is any piece that does not split
            // into exactly a start part and an end part.
            if (!segment[i].contains("fdfdfdfdfd")) {
                continue;
            }
            if (eachSegment.length != 2) {
                continue;
            }
            String startPartHex = eachSegment[0];
            String endPartHex = eachSegment[1];
            // The start part needs 10 hex digits of time plus whole 4-digit words, at least one of
            // them for the count: 14 digits passes, 16 fails (6 is not a multiple of 4). The end
            // part needs its 10 time digits.
            if (startPartHex.length() - 10 < 4 || (startPartHex.length() - 10) % 4 != 0 || endPartHex.length() < 10) {
                continue;
            }
            ByteQueue segmentByteQueue = new ByteQueue(ByteUtils.hexStringToBytes(startPartHex));
            // Only the first five bytes of the end part are used; anything after them is ignored.
            ByteQueue endTimeQueue = new ByteQueue(ByteUtils.hexStringToBytes(endPartHex.substring(0, 10)));
            SegmentRecord segmentRecord = new SegmentRecord();
            List<Integer> heartArray = new ArrayList<>();
            //取出每个分段开头
            DeviceTime deviceTime = new DeviceTime();
            //年
            deviceTime.year = (segmentByteQueue.readByte() & 0xff) + 2000;
            deviceTime.month = (segmentByteQueue.readByte() & 0xff);
            deviceTime.day = (segmentByteQueue.readByte() & 0xff);
            deviceTime.hour = (segmentByteQueue.readByte() & 0xff);
            deviceTime.minute = (segmentByteQueue.readByte() & 0xff);
            deviceTime.second = 0;
            segmentRecord.startTime = deviceTime;

            segmentRecord.count = ByteUtils.bytesToIntUnsigned(segmentByteQueue.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
            while (segmentByteQueue.getSize() >= 2) {
                int heartRate = ByteUtils.bytesToIntUnsigned(segmentByteQueue.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                // A value above count is stored as 1: with count 16, values 5 and 32 become [5,
                // 1].
                heartRate = heartRate > segmentRecord.count ? 1 : heartRate;

                // Only the first 14 values are kept, but the loop still reads the rest so the
                // queue is fully consumed.
                if (heartArray.size() < 14) {
                    heartArray.add(heartRate);
                }
            }
            segmentRecord.values = heartArray;
            DeviceTime endTime = new DeviceTime();
            endTime.year = (endTimeQueue.readByte() & 0xff) + 2000;
            endTime.month = (endTimeQueue.readByte() & 0xff);
            endTime.day = (endTimeQueue.readByte() & 0xff);
            endTime.hour = (endTimeQueue.readByte() & 0xff);
            endTime.minute = (endTimeQueue.readByte() & 0xff);
            endTime.second = 0;
            segmentRecord.endTime = endTime;

            heartRateSummaryData.segments.add(segmentRecord);

        }
        heartRateSummaryData.deviceAddress = deviceId;
        return heartRateSummaryData;
    }

    /**
     * Walks the raw bytes in the same segment layout but treats the values as parts that add up to
     * count. Reading stops when the running sum equals count, or when it exceeds count, in which
     * case the last value is dropped. With count 10, values 4 then 6 give [4, 6], while 4 then 7
     * give [4]. Parsing ends at the first piece that does not start with five 0xFE bytes.
     */
    public HeartRateSummary parseDayRecords(ByteQueue byteQueue) {
        HeartRateSummary heartRateSummaryData = new HeartRateSummary();
        heartRateSummaryData.segments = new ArrayList<>();
        while (byteQueue.getSize() > 0) {
            SegmentRecord segmentRecord = new SegmentRecord();
            List<Integer> heartArray = new ArrayList<>();
            //分段头不匹配则结束
            if (!app.ota.ByteUtils.startsWith(byteQueue.read(5), new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE})) {
                break;
            }
            int heartRate;
            //取出每个分段开头
            DeviceTime deviceTime = new DeviceTime();
            //年
            deviceTime.year = (byteQueue.read(1)[0] & 0xff) + 2000;
            deviceTime.month = (byteQueue.read(1)[0] & 0xff);
            deviceTime.day = (byteQueue.read(1)[0] & 0xff);
            deviceTime.hour = (byteQueue.read(1)[0] & 0xff);
            deviceTime.minute = (byteQueue.read(1)[0] & 0xff);
            deviceTime.second = 0;
            segmentRecord.startTime = deviceTime;
            //获取总长

            segmentRecord.count = ByteUtils.bytesToIntUnsigned(byteQueue.read(2), 0, 2, ByteOrder.BIG_ENDIAN);

            heartRate = ByteUtils.bytesToIntUnsigned(byteQueue.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
            // The first value is added without a check; if it alone equals count, the loop below
            // never runs.
            heartArray.add(heartRate);
            int totalLengthInc = 0;
            totalLengthInc += heartRate;
            //每两个为一组读取
            while (totalLengthInc != segmentRecord.count) {
                heartRate = ByteUtils.bytesToIntUnsigned(byteQueue.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                totalLengthInc += heartRate;
                //每次比较累计和与总长值
                if (totalLengthInc > segmentRecord.count) {
                    break;
                } else if (totalLengthInc == segmentRecord.count) {
                    //累计和等于总长，添加后结束
                    heartArray.add(heartRate);
                } else {
                    //如果小于则继续读取
                    heartArray.add(heartRate);
                }
            }

            //读取结束头
            if (app.ota.ByteUtils.startsWith(byteQueue.read(5), new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD})) {
                DeviceTime endTime = new DeviceTime();
                //年
                endTime.year = (byteQueue.read(1)[0] & 0xff) + 2000;
                endTime.month = (byteQueue.read(1)[0] & 0xff);
                endTime.day = (byteQueue.read(1)[0] & 0xff);
                endTime.hour = (byteQueue.read(1)[0] & 0xff);
                endTime.minute = (byteQueue.read(1)[0] & 0xff);
                segmentRecord.endTime = endTime;
            }
            // Only segments with both times are kept. In this method endTime is set only when the
            // five 0xFD bytes matched, so a segment without them is dropped while the outer loop
            // goes on.
            if (segmentRecord.startTime != null && segmentRecord.endTime != null) {
                long startTime = segmentRecord.startTime.toMillis() / 1000;
                long endTime = segmentRecord.endTime.toMillis() / 1000;
                // Equal start and end seconds would make a zero-length segment, so the end is
                // moved one minute (60000 ms) later.
                if (startTime == endTime) {
                    segmentRecord.endTime = DeviceTime.fromMillis(segmentRecord.endTime.toMillis() + 60000);
                }
                segmentRecord.values = heartArray;
                // deviceAddress is set only once at least one segment is kept.
                heartRateSummaryData.deviceAddress = deviceId;
                heartRateSummaryData.segments.add(segmentRecord);
            }


        }


        return heartRateSummaryData;
    }


    @Override
    public BaseBleManager createBleManager() {
        bleManager = new SyncBleProfile(context);
        bleManager.setOpCallbackValue(this);
        bleManager.setCallback(this);
        return bleManager;
    }


    /**
     * The base handling runs first. A connect is reported on every STATE_CONNECTED event, but a
     * disconnect only when connected was set, so repeated disconnect events are reported once.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int status, int newState) {
        super.onDeviceFound(device, status, newState);
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                connected = true;
                deviceCallback.onConnectionChanged(true);
                syncController.onConnectionStateChanged(true);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                if (connected) {
                    connected = false;
                    deviceCallback.onConnectionChanged(false);
                    syncController.onConnectionStateChanged(false);
                }
                break;
        }
    }

    /**
     * Each time the base reports the link open, cancelOta is called on syncController.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        syncController.cancelOta();
    }

    /**
     * Byte 1 of a frame selects the command and byte 2 the sub-command; fields are read big-endian
     * from byte 7 on.
     */
    @Override
    public void processBytes(byte[] bytes) {
        if (bytes == null || bytes.length < 6) return;
        if ((bytes[0] & 0xff) != 170) return;
        if (!TimeCodec.verifyChecksum(bytes)) return;

        int cmdId = bytes[1] & 0xff;
        int subCmd = bytes[2] & 0xff;
        int last = bytes[5] >> 7;
        // True when byte 5 is zero; it is only used in the delete-reply log.
        boolean isResult = (bytes[5] & 0xff) == 0;
        switch (cmdId) {
            case 10: {
                syncController.handleResponse(bytes);
                break;
            }
            case 1: {
                if (subCmd == 129) {
                    if (bytes.length >= 11) {
                        // Step count comes from bytes 7-8 and floor count from bytes 9-10, which
                        // is why 11 bytes are required.
                        deviceCallback.onStepCount(ByteUtils.bytesToIntUnsigned(bytes, 7, 2, ByteOrder.BIG_ENDIAN), ByteUtils.bytesToIntUnsigned(bytes, 9, 2, ByteOrder.BIG_ENDIAN));
                    }
                }
                else if (subCmd == 130) {
                    deviceCallback.onGetDeviceInfo(TimeCodec.parseVersion(bytes));
                }
                else if (subCmd == 131) {
                    // The progress value reported is the battery field of the parsed mode info.
                    deviceCallback.onProgress(TimeCodec.parseModeInfo(bytes).battery);
                }
                break;
            }
            case 4: {
                if (subCmd == 129) {
                    if (bytes.length < 9) {
                        break;
                    }
                    int count = ByteUtils.bytesToIntUnsigned(bytes, 7, 2, ByteOrder.BIG_ENDIAN);
                    // A count of zero means there is nothing to sync, and it is reported as a null
                    // result.
                    if (count == 0) {
                        deviceCallback.onSyncResult(null);
                        break;
                    }
                    if (bytes.length < 10) {
                        break;
                    }
                    int op = bytes[9] & 0xff;
                    // Op 7 starts a sync: the counters are reset and the first request asks for
                    // frames from index 0.
                    if (op == 7) {
                        totalFrames = count;
                        pendingCount = 0;
                        receivedFrames = 0;
                        //同步数据
                        byte[] startIndexBytes = ByteUtils.intToBytes(receivedFrames, 2, ByteOrder.BIG_ENDIAN);
                        if (startIndexBytes != null) {
                            writeCommand(commandBuilder.requestCommandResult(startIndexBytes));
                        }
                    }
                }
                else if (subCmd == 193) {
                    BleLog.debug("BaseDeviceSyncManager", "CMD_DATA_DELETE_RES" + isResult);
                }
                else if (subCmd == 135) {
                    // Needs 16 bytes for four 16-bit fields at offsets 8, 10, 12 and 14, plus byte
                    // 7 equal to 4; only the first field goes to the meter.
                    if (bytes.length >= 16 && bytes[7] == 4) {

                        sportInfo.first = ByteUtils.bytesToIntUnsigned(bytes, 8, 2, ByteOrder.BIG_ENDIAN);
                        sportInfo.second = ByteUtils.bytesToIntUnsigned(bytes, 10, 2, ByteOrder.BIG_ENDIAN);
                        sportInfo.third = ByteUtils.bytesToIntUnsigned(bytes, 12, 2, ByteOrder.BIG_ENDIAN);
                        sportInfo.fourth = ByteUtils.bytesToIntUnsigned(bytes, 14, 2, ByteOrder.BIG_ENDIAN);
                        dataCallbackHandler.update(sportInfo.first);
                    }
                }
                else if (subCmd == 138) {
                    // handleRunFrame reads bytes 5 and 6 and copies from byte 7 on, so 8 bytes is
                    // the minimum.
                    if (bytes.length >= 8) {
                        handleRunFrame(bytes);
                    }
                }
                break;
            }
        }
    }


}
