/*
 * Runs a two-phase history sync with a shoe over BLE and turns its replies into listener
 * callbacks. processBytes routes 0xaa command replies to handleCommand and 0xbX packets to
 * onRunFrame; step frames arrive as command 0x91 and go to onStepFrame. A run or step count reply
 * sets the total and requests the last framesPerBlock-sized block, and each block that arrives
 * complete requests the block before it, so frames are collected from the end toward index 0. Run
 * frames report progress 0–50 and step frames 50–100; once the step phase ends, run data then step
 * data are parsed and the indexes reset to -1.
 */
package shoes.sync;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.SparseArray;

import app.cache.proto.SportRecord2;
import app.common.core.bean.data.DeviceReport;
import app.sport.data.SessionData;
import accessory.sync.ScanDispatcher;
import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.device.util.StringUtils;
import app.ble.sensor.MotionDataParser;
import app.ota.NotifyDescriptorWriter;
import app.elmetra.shoe.DefaultDataParser;
import app.elmetra.shoe.ShoeCommandHelper;
import app.device.frame.PacketBuilder;
import app.device.frame.ProtocolParser;
import ble.util2.BitCodec;
import ble.util2.HexUtils2;
import app.util2.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShoesSyncManager extends BaseDeviceSyncManager {

    /**
     * Decoded step bytes from the latest parseStepData call; replaced on each call and not cleared
     * by resetIndexes or clearPending.
     */
    public ByteArrayOutputStream stepOutput;

    /**
     * Builds the step-frame request packets (id 0x11); run-frame requests are built by
     * ShoeCommandHelper instead.
     */
    public PacketBuilder commandBuilder;

    // <索引，帧数据>
    public SparseArray<byte[]> runFrames;
    /**
     * Step payloads keyed by frame index, like runFrames; a repeated index overwrites its slot
     * without changing size().
     */
    public SparseArray<byte[]> stepFrames;

    /**
     * Set from createParser in the constructor; turns joined run payloads into SessionData lists
     * and 0x03/0x9c payloads into a DeviceReport.
     */
    public ProtocolParser dataParser;
    /**
     * Must not be null: most handlers below call it without a null check.
     */
    public final HealthDeviceCallback listener;

    public static final String TAG2 = "ElmetraShoesSyncManager";

    /**
     * 每次请求的帧数
     */
    public int framesPerBlock = 16;

    // 总帧数
    public int totalRunFrames;
    /**
     * Step frame total from the 0x8c reply; after resetIndexes it is -1, which makes onStepFrame
     * drop every frame until a new total is known.
     */
    public int totalStepFrames;

    //当前需要同步数据的帧索引
    public int runSyncIndex;
    /**
     * First index of the step block being requested; moves down by framesPerBlock after each
     * complete block and is clamped at 0.
     */
    public int stepSyncIndex;

    /**
     * 跑步数据的结束帧索引
     */
    public int lastRunFrame = -1;

    /**
     * Totals start at 0 here and lastRunFrame at -1 until resetIndexes runs. createParser is
     * called from this constructor, so an override runs before any subclass field initializers.
     */
    public ShoesSyncManager(Context context, HealthDeviceCallback listener) {
        super(context, listener);
        this.listener = listener;
        commandBuilder = new PacketBuilder();
        runFrames = new SparseArray<>();
        stepFrames = new SparseArray<>();
        dataParser = createParser();
    }

    /**
     * 建立蓝牙连接管理器
     */
    @Override
    public BaseBleManager createBleManager() {
        // Registers this object for both callback kinds; bindListeners repeats the same two calls
        // on an existing manager.
        bleManager = new NotifyDescriptorWriter(context);
        bleManager.setCallback(this);
        bleManager.setOpCallbackValue(this);
        return bleManager;
    }

    /**
     * 解析数据
     */
    @Override
    public void processBytes(byte[] response) {
        // Dispatch is on the first byte: 0xaa marks a command reply, any value 0xb0–0xbf a run
        // data frame; replies shorter than two bytes are dropped without a log.
        if (response != null && response.length >= 2) {
            int cmdType = response[0] & 0xff;
            if (cmdType == 0xaa) {
                handleCommand(response);
            } else if ((response[0] & 0xf0) == 0xb0) {
                onRunFrame(response);
            } else {
                BleLog.warn(TAG2, "dealResponse(): ignore this response command: " + HexUtils2.toHexString(response));
            }
        }
    }

    @Override
    public void writeCommand(byte[] data) {
        // The timer is started with 7000 before every outgoing command, including each block
        // request during a sync.
        timer.start(7000);
        super.writeCommand(data);
    }

    @Override
    public void clearPending() {
        super.clearPending();
        // With frames cleared and totals at -1, frames still in flight are rejected by the range
        // checks until a new total arrives.
        runFrames.clear();
        stepFrames.clear();
        resetIndexes();
    }

    public void handleCommand(byte[] response) {
        if (response.length < 3) {
            BleLog.warn(TAG2, "dealResCommand(): response too short: " + HexUtils2.toHexString(response));
            return;
        }
        // Reply layout: byte 0 is 0xaa, byte 1 the command id, byte 2 the data length, and data
        // from byte 3.
        int cmdId = response[1] & 0xff;
        if (cmdId == 0x91 && response.length < 5) {
            BleLog.warn(TAG2, "dealResCommand(): response too short: " + HexUtils2.toHexString(response));
            return;
        }
        int dataLength = response[2] & 0xff;
        byte[] dataBytes = null;
        if (dataLength > 0) {
            // Step data carries a two-byte frame index at bytes 3–4 that is counted in the length,
            // so its payload starts at byte 5; 0x97 always copies the 12 bytes at 3–14.
            if (cmdId == 0x91) {
                dataBytes = Arrays.copyOfRange(response, 5, 3 + dataLength);
            } else if (cmdId == 0x97) {
                dataBytes = Arrays.copyOfRange(response, 3, 15);
            } else {
                dataBytes = Arrays.copyOfRange(response, 3, 3 + dataLength);
            }
        }

        // A length byte of 0 leaves dataBytes null; commands whose requiredDataLength is 0 pass
        // this check and so must not index into it.
        int availableLength = dataBytes == null ? 0 : dataBytes.length;
        if (availableLength < requiredDataLength(cmdId)) {
            BleLog.warn(TAG2, "dealResCommand(): data too short for command: " + HexUtils2.toHexString(response));
            return;
        }

        switch (cmdId) {
            // Data byte 0 is skipped. Example: length 5 with data 00 02 07 01 04 gives
            // "2.7.0_1.4.0"; any length other than 3, 5 or 7 reports an empty string.
            case 0x82://code Version
                String version = "";
                if (dataLength == 3) {
                    String softVersion = String.format(Locale.getDefault(), "%d.%d.0", toUnsigned(dataBytes[1]), toUnsigned(dataBytes[2]));
                    String hardwares = "1.3.0";
                    version = softVersion + "_" + hardwares;
                } else if (dataLength == 5) {
                    String softVersion = String.format(Locale.getDefault(), "%d.%d.0", toUnsigned(dataBytes[1]), toUnsigned(dataBytes[2]));
                    String hardwares = String.format(Locale.getDefault(), "%d.%d.0", toUnsigned(dataBytes[3]), toUnsigned(dataBytes[4]));
                    version = softVersion + "_" + hardwares;
                } else if (dataLength == 7) {
                    String softVersion = String.format(Locale.getDefault(), "%d.%d.%d", toUnsigned(dataBytes[1]), toUnsigned(dataBytes[2]), toUnsigned(dataBytes[3]));
                    String hardwares = String.format(Locale.getDefault(), "%d.%d.%d", toUnsigned(dataBytes[4]), toUnsigned(dataBytes[5]), toUnsigned(dataBytes[6]));
                    version = softVersion + "_" + hardwares;
                }
                listener.onVersion(version);
                break;
            case 0x90:
                // Data byte 1 is the status; 0 is reported as success.
                listener.onSettingResult((dataBytes[1] & 0xff) == 0);
                break;
            case 0xa0:
                listener.onSyncStep(dataBytes[0] & 0xff);
                break;
            case 0x89:
                listener.onErrorCode(0xff & dataBytes[0]);
                break;
            case 0xe5:
                listener.onAckFlag((dataBytes[0] & 0xff) == 0);
                break;
            case 0x8c:
                // Data layout: byte 0 frame size, bytes 1–2 the big-endian step frame count.
                totalStepFrames = (((dataBytes[1] & 0xff)) << 8) + ((dataBytes[2] & 0xff));
                stepFrames.clear();
                int frameSize = (dataBytes[0] & 0xff);
                BleLog.debug(TAG2, "dealResCommand(): [RES_TOTAL_STEP_FRAME], total frame=" + totalStepFrames + ",frame's length=" + frameSize);
                if (totalStepFrames > 0) {
                    // Picks the start of the last block so that it holds the final frame: 40
                    // frames gives 40 - 8 = 32, and 32 frames gives 32 - 16 = 16.
                    if (totalStepFrames % framesPerBlock == 0) {
                        stepSyncIndex = totalStepFrames - framesPerBlock;
                    } else {
                        stepSyncIndex = totalStepFrames - (totalStepFrames % framesPerBlock);
                    }
                    stepSyncIndex = stepSyncIndex >= 0 ? stepSyncIndex : 0;
                    requestStepFrame(stepSyncIndex);
                    break;
                } else {
                    // With no step frames, this is where completed run data is parsed;
                    // parseStepData(null) then reports onExport(null, null).
                    if (runFrames != null && runFrames.size() > 0 && runFrames.size() == totalRunFrames) {
                        parseRunData(runFrames, 0, lastRunFrame);
                    }
                    parseStepData(null);
                    resetIndexes();
                }
                break;
            case 0x94:
                listener.onDeviceTime();
                break;
            case 0x85:
                int height = dataBytes[0] & 0xff;
                int weight = dataBytes[1] & 0xff;
                int age = dataBytes[2] & 0xff;
                int gender = dataBytes[3] & 0xff;
                BleLog.info("ble_receive", String.format(" height %d, weight %d, age %d, gender %d ", height, weight, age, gender));
                listener.onUserInfoSet();
                break;
            case 0x91://data enter
                onStepFrame(response);
                break;
            case 0x8a:
                listener.onCleared();
                break;
            case 0x8d:
                listener.onBound();
                break;
            case 0xe9:
                // The four data bytes fill the low half of an 8-byte buffer, so the big-endian
                // long is their unsigned 32-bit value: 00 00 01 00 gives 256.
                byte[] arr = new byte[8];
                for (int i = 0; i < arr.length; i++) {
                    if (i < 4) {
                        arr[i] = 0x00;
                    } else {
                        arr[i] = dataBytes[i - 4];
                    }
                }
                ByteBuffer wrapped = ByteBuffer.wrap(arr).order(ByteOrder.BIG_ENDIAN);
                long time = wrapped.getLong();
                listener.onTimeSync(time);
                break;

            case 0xc1:
                listener.onReset();
                break;
            case 0x84:
                listener.onSensorData(MotionDataParser.getInstance().parse(dataBytes));
                break;
            case 0xe8:
                listener.onExtraData(DefaultDataParser.parseExtraData(dataBytes));
                break;
            case 0x97:
                //将byte[]转换为响应的数据类型

                ByteBuffer bb = ByteBuffer.wrap(dataBytes).order(ByteOrder.BIG_ENDIAN);
                // Six big-endian signed 16-bit values read in order; a raw value above 0x7fff
                // comes out negative.
                short tmc_cnt = bb.getShort();
                short tar_step = bb.getShort();
                short step_cnt = bb.getShort();
                short calorie = bb.getShort();
                short distance = bb.getShort();
                short duration = bb.getShort();

                listener.onSportData(tmc_cnt, tar_step, step_cnt, calorie, distance, duration);
                break;
            case 0x92:
                listener.onFinish();
                break;
            //run
            case 0xe6:
                // dataLength is reused to hold the frame size from data byte 0, and is only
                // logged.
                dataLength = 0xff & dataBytes[0];
                totalRunFrames = ((dataBytes[1] & 0xff) << 8) + (dataBytes[2] & 0xff);
                // lastRunFrame becomes the exclusive end passed to parseRunData, so frames 0
                // through total-1 are all parsed.
                lastRunFrame = totalRunFrames;
                runFrames.clear();
                BleLog.debug(TAG2, "dealResCommand(): [RES_RUN_DATA_TOTAL_FRAME], total frame=" + totalRunFrames + ",frame's length=" + dataLength);
                if (totalRunFrames > 0) {
                    // Same last-block choice as for step frames: 20 frames starts at 16.
                    if (totalRunFrames % framesPerBlock == 0) {
                        runSyncIndex = totalRunFrames - framesPerBlock;
                    } else {
                        runSyncIndex = totalRunFrames - (totalRunFrames % framesPerBlock);
                    }
                    runSyncIndex = runSyncIndex >= 0 ? runSyncIndex : 0;
                    requestRunFrame(runSyncIndex);
                } else {
                    // No run records: progress jumps to 50, a null record list is reported and
                    // onSyncStart follows, as when all run frames have arrived.
                    listener.onCodeAction(50);
                    listener.onRecordList(null);
                    if (listener != null) {
                        listener.onSyncStart();
                    }
                    resetIndexes();
                }
                break;
            case 0xe4:
                // Logged state codes: 0 success, 1 time lost, 2 storage full, 3 low battery,
                // anything else printed as its number.
                int i = 0xff & dataBytes[0];
                BleLog.debug(TAG2, "dealResCommand(): [RES_START_RUN], state=" +
                        (i == 0 ? "成功" :
                                (i == 1 ? "时间丢失"
                                        : (i == 2 ? "存储空间满"
                                        : (i == 3 ?
                                        "电量低"
                                        : "其它" + i)))));
                listener.onStartRunState(i);
                break;
            case 0x03:
            case 0x9c:
                // Both ids share the parser's result format.
                DeviceReport deviceInfo = dataParser.parseResult(dataBytes);
                listener.onResult(deviceInfo);
                break;

            default:
                // Unknown ids are passed on whole, header included.
                listener.onRawData(response);
                break;
        }
    }

    /**
     * 处理跑步帧数据
     */
    private void onRunFrame(byte[] response) {
        if (response.length < 3) {
            BleLog.warn(TAG2, "dealRunDataContent(): frame too short: " + HexUtils2.toHexString(response));
            return;
        }
        // The low nibble of byte 0 is the payload length minus one (0xbf means 16 bytes); bytes
        // 1–2 are the big-endian frame index.
        int frameLength = (response[0] & 0x0f) + 1;
        int frameIndex = ((response[1] & 0xff) << 8) + (response[2] & 0xff);
        // totalRunFrames is -1 after resetIndexes, so every run frame is dropped until the 0xe6
        // count reply arrives.
        if (frameIndex < 0 || frameIndex >= totalRunFrames) {
            BleLog.warn(TAG2, "dealRunDataContent(): ignore run frame out of range " + frameIndex);
            return;
        }
        byte[] bytes = null;
        if (frameLength > 0) {
            bytes = Arrays.copyOfRange(response, 3, 3 + frameLength);
        }

        // A resent index overwrites its slot, so it does not advance progress.
        runFrames.put(frameIndex, bytes);

        // Run frames fill the first half of progress: 8 of 40 frames gives 10.
        float runProgress = (runFrames.size() / (float) totalRunFrames) * 50;
        listener.onCodeAction((int) runProgress);

        BleLog.info(TAG2, "dealRunDataContent(): received run frame " + frameIndex);

        if (runFrames.size() == totalRunFrames) { // 已收到全部帧数据
            BleLog.debug(TAG2, "dealRunDataContent(): ==========all run data has received");
            // Only onSyncStart is signalled here; the collected run frames are parsed later, when
            // the step sync completes or reports zero frames.
            listener.onSyncStart();
        } else {
            // A block ends at its 16th index or at the final frame. With 40 frames, block 32 ends
            // at 39, then block 16 at 31 and block 0 at 15.
            if (frameIndex == runSyncIndex + framesPerBlock - 1 || frameIndex == totalRunFrames - 1) {// 同步一块数据结束
                BleLog.debug(TAG2, "dealRunDataContent(): ----------already synced blocks [" + runSyncIndex + ", " + frameIndex + "]");
                // Checks indexes runSyncIndex through frameIndex-1; frameIndex itself was stored
                // just above. On a gap the timer is triggered instead of requesting the next
                // block.
                if (hasFramesInRange(runFrames, runSyncIndex, frameIndex)) { // 该段帧没问题
                    // 查找下一个同步段
                    runSyncIndex -= framesPerBlock;
                    runSyncIndex = runSyncIndex < 0 ? 0 : runSyncIndex;

                    // 读取
                    requestRunFrame(runSyncIndex);
                } else {
                    timer.trigger();
                }
            } else {
                BleLog.debug(TAG2, "dealRunDataContent(): waiting for next run frame");
            }
        }
    }

    /**
     * 读取跑步数据
     *
     * @param beginIndex 起始帧数
     */
    public void requestRunFrame(int beginIndex) {
        BleLog.info(TAG2, "getRunFromFrame(): [读取跑步帧数数据] " + beginIndex + " to " + (beginIndex + framesPerBlock - 1));
        // The begin index is sent as two big-endian bytes, e.g. 272 becomes 01 10, framed by
        // ShoeCommandHelper with id 0xaa.
        writeCommand(new ShoeCommandHelper().commandWithData(0xaa, new byte[]{(byte) ((beginIndex >> 8) & 0xFF), (byte) (beginIndex & 0xFF)}));
    }

    public void onStepFrame(byte[] response) {
        if (response.length < 5) {
            BleLog.warn(TAG2, "dealStepDataContent(): frame too short: " + HexUtils2.toHexString(response));
            return;
        }
        // Byte 2 is a length that includes the two index bytes at 3–4, so a length of 18 yields a
        // 16-byte payload from byte 5.
        int frameLength = (response[2] & 0xff);
        int frameIndex = ((response[3] & 0xff) << 8) + (response[4] & 0xff);
        if (frameIndex < 0 || frameIndex >= totalStepFrames) {
            BleLog.warn(TAG2, "dealStepDataContent(): ignore step frame out of range " + frameIndex);
            return;
        }
        byte[] bytes = Arrays.copyOfRange(response, 5, 3 + frameLength);
        stepFrames.put(frameIndex, bytes);


        // Step frames fill the second half of progress: 20 of 40 gives 25 + 50 = 75.
        float stepProgress = (stepFrames.size() / (float) totalStepFrames) * 50;
        listener.onCodeAction((int) stepProgress + 50);

        BleLog.info(TAG2, "dealStepDataContent(): received step frame " + frameIndex);

        if (stepFrames.size() == totalStepFrames) { // 已收到全部帧数据
            BleLog.debug(TAG2, "dealStepDataContent(): ==========all step data has received");
            if (listener != null) {
                listener.onCodeAction(100);
            }
            // Run frames are parsed before step frames, and only when every one of them has
            // arrived.
            if (runFrames != null && runFrames.size() > 0 && runFrames.size() == totalRunFrames) {
                parseRunData(runFrames, 0, lastRunFrame);
            }
            parseStepData(stepFrames);
            resetIndexes();
        } else {
            // Same block-end and gap handling as onRunFrame, applied to the step indexes.
            if (frameIndex == totalStepFrames - 1 || frameIndex == stepSyncIndex + framesPerBlock - 1) {// 同步一块数据结束
                BleLog.debug(TAG2, "dealStepDataContent(): ----------already synced blocks [" + stepSyncIndex + ", " + frameIndex + "]");
                if (hasFramesInRange(stepFrames, stepSyncIndex, frameIndex)) { // 该段帧没问题
                    // 查找下一个同步段
                    stepSyncIndex -= framesPerBlock;
                    stepSyncIndex = stepSyncIndex < 0 ? 0 : stepSyncIndex;

                    // 读取
                    requestStepFrame(stepSyncIndex);
                } else {
                    timer.trigger();
                }
            } else {
                BleLog.debug(TAG2, "dealStepDataContent(): waiting for next step frame");
            }
        }
    }

    /**
     * 解析步行数据
     *
     * @param frames 帧的数据结构
     */
    public void parseStepData(SparseArray<byte[]> frames) {
        BleLog.info(TAG2, "dealStepData(): origin data size=" + (frames == null ? "0" : frames.size()));

        if (frames == null) {
            if (listener != null) {
                listener.onExport(null, null);
            }
            return;
        }

        HashMap<String, SportRecord2> sportRecord2map;
        ByteArrayOutputStream sportOutput = new ByteArrayOutputStream();
        stepOutput = new ByteArrayOutputStream();

        byte[] frame;
        // Every index from 0 to totalStepFrames-1 must be stored; onStepFrame calls this only
        // after size() equals the total, and it accepts only indexes below the total.
        for (int i = 0; i < totalStepFrames; i++) {
            frame = frames.get(i);
            BleLog.debug(TAG2, "dealStepData(): [" + i + "] = " + HexUtils2.toHexString(frame));
            for (byte byt : frame) {
                // The BitCodec position is the decoded length so far mod 6, so it cycles 0–5
                // across frame boundaries rather than restarting for each frame.
                stepOutput.write(BitCodec.decode(byt, stepOutput.size() % 6));
            }
            // The raw bytes go to onExport; the record parser gets the decoded ones.
            sportOutput.write(frame, 0, frame.length);
        }
        // Records are parsed from the decoded bytes and tagged with the connected device's
        // address.
        sportRecord2map = ScanDispatcher.INSTANCE.parseBytes(stepOutput.toByteArray(), device.getAddress());
        HashMap<String, SportRecord2> finalResultMap = new HashMap<>();
        for (Map.Entry<String, SportRecord2> item : sportRecord2map.entrySet()) {
            long keyTime = item.getValue().time;
            // Keeps only records whose millisecond time is newer than now minus 604,800,000, i.e.
            // the last 7 days.
            if (keyTime > System.currentTimeMillis() - 7 * 24 * 3600 * 1000L) {
                finalResultMap.put(item.getKey(), item.getValue());
            }
        }
        if (listener != null) {
            listener.onExport(finalResultMap, sportOutput);
        }
        // Emptied after onExport returns, so the listener must read the stream during the call.
        sportOutput.reset();
    }

    /**
     * 解析跑步数据
     *
     * @param frames 原始数据
     * @param begin  起始帧
     * @param end    结束帧
     */
    public boolean parseRunData(SparseArray<byte[]> frames, int begin, int end) {
        BleLog.info(TAG2, "dealRunData(): origin data size=" + frames.size());
        boolean parsedReuslt = false;
        // end is exclusive and every index from begin to end-1 must be stored; an empty range
        // still parses an empty array.
        if (end < begin) {
            return parsedReuslt;
        } else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] frame;
            for (int i = begin; i < end; i++) {
                frame = frames.get(i);
                BleLog.debug(TAG2, "dealRunData(): [" + i + "] = " + HexUtils2.toHexString(frame));
                output.write(frame, 0, frame.length);
            }
            final List<SessionData> list = dataParser.parseRecords(output.toByteArray());
            if (listener != null) {
                listener.onRecordList(list);
            }
            output.reset();
            // Returns true only when at least one record was parsed; the list is reported either
            // way, null included.
            if (list != null && list.size() > 0) {
                parsedReuslt = true;
            }
        }

        return parsedReuslt;
    }

    /**
     * 判断两个序号之间的帧是否连续完整性
     *
     * @param start 起始序号
     * @param end 结束序号
     */
    public boolean hasFramesInRange(SparseArray<byte[]> frames, int start, int end) {
        // end is exclusive.
        for (int i = start; i < end; i++) {
            // indexOfKey is negative for an absent key, so one gap returns false; an empty range
            // (start >= end) returns true.
            if (frames.indexOfKey(i) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 配置连接设备
     */
    @Override
    public void startDevice2(final BluetoothDevice blueDevice) {
        // Indexes are reset before connecting, so frames from an earlier session are rejected; the
        // timer is started with 14000 for the connect attempt.
        resetIndexes();
        timer.start(14000);
        super.startDevice2(blueDevice);
    }

    public void bindListeners() {
        // Does nothing while bleManager is null.
        if (bleManager != null) {
            bleManager.setCallback(this);
            bleManager.setOpCallbackValue(this);
        }
    }

    public void resetIndexes() {
        // -1 is the idle state: totals of -1 make both frame handlers drop every frame, and
        // lastRunFrame -1 makes parseRunData return false.
        runSyncIndex = -1;
        stepSyncIndex = -1;
        lastRunFrame = -1;
        totalRunFrames = -1;
        totalStepFrames = -1;
    }


    public ProtocolParser createParser() {
        // Override to supply another ProtocolParser; it is called from the constructor.
        return new DefaultDataParser();
    }

    /**
     * 从文本获取数据
     * 格式（\n分割）
     */
    public void parseHexText(String text) {
        // Each line keeps its text from the first "bf " onward; non-blank lines without it are
        // blanked and skipped below.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!StringUtils.isBlankString(lines[i])) {
                int startIndex = lines[i].indexOf("bf ");
                if (startIndex >= 0) {
                    lines[i] = lines[i].substring(startIndex);
                } else {
                    lines[i] = "";
                }
            }
        }

        ArrayList<Frame> frames = new ArrayList<ShoesSyncManager.Frame>();

        for (int i = 0; i < lines.length; i++) {
            if (!StringUtils.isBlankString(lines[i])) {
                lines[i] = lines[i].replace(" ", "");

                // Each 40-character chunk, i.e. 20 bytes, is treated as one frame with its index
                // at bytes 1–2, as in onRunFrame.
                String[] hexDoubleStrings = StringUtils.splitByLength(lines[i], 40);

                for (int j = 0; j < hexDoubleStrings.length; j++) {
                    byte[] data = ByteUtils.hexStringToBytes(hexDoubleStrings[j]);
                    if (data != null && data.length > 0) {
                        // The frame index is read from bytes 1–2, big-endian. The payload is taken
                        // from byte 3 onward.
                        int index = ByteUtils.bytesToIntUnsigned(data, 1, 2, ByteOrder.BIG_ENDIAN);
                        frames.add(new Frame(index, ByteUtils.subBytes(data, 3, data.length - 1)));
                    }
                }
            }
        }

        // 排序
        Collections.sort(frames, new Comparator<Frame>() {
            @Override
            public int compare(Frame o1, Frame o2) {
                // Indexes are 0–65535, so the subtraction cannot overflow; Collections.sort is
                // stable, so frames with the same index keep their text order and all are kept.
                return o1.index - o2.index;
            }
        });
        // Payloads are joined in index order and parsed as one run-record stream.
        final ByteQueue queue = new ByteQueue(100, true);
        for (Frame p1 : frames) {
            queue.write(p1.data);
        }
        List<SessionData> list = dataParser.parseRecords(queue.readAll());


        if (listener != null) {
            listener.onHistoryList(list);
        }
    }

    public void parseHexRecord(String hex) {
        // Parses one hex string as a whole record stream, with no frame headers or reordering.
        List<SessionData> list = dataParser.parseRecords(ByteUtils.hexStringToBytes(hex));
        if (listener != null) {
            listener.onHistoryList(list);
        }
    }

    /**
     * Pairs a frame index with its payload so frames loaded from text can be sorted.
     */
    public class Frame {
        public int index;
        public byte[] data;

        public Frame(int index, byte[] data) {
            this.index = index;
            this.data = data;
        }
    }

    /**
     * Maps a byte to 0–255, e.g. (byte) 0xff to 255.
     */
    private int toUnsigned(byte num) {
        return num & 0xFF;
    }

    /**
     * Minimum data bytes a reply must carry before handleCommand reads its fields; 0 skips the
     * check, as for 0x82 and 0x91.
     */
    private int requiredDataLength(int cmdId) {
        switch (cmdId) {
            case 0xa0:
            case 0x89:
            case 0xe5:
            case 0xe4:
                return 1;
            case 0x90:
                return 2;
            case 0x8c:
            case 0xe6:
                return 3;
            case 0x85:
            case 0xe9:
                return 4;
            case 0x97:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * 读取步行数据
     *
     * @param beginIndex 起始帧数
     */
    public void requestStepFrame(int beginIndex) {
        BleLog.info(TAG2, "getStepFromFrame(): [读取计步帧数据] " + beginIndex + " to " + (beginIndex + framesPerBlock - 1));
        byte[] data = new byte[2];

        // Big-endian begin index, e.g. 272 becomes 01 10.
        data[0] = (byte) ((beginIndex >> 8) & 0xFF);
        data[1] = (byte) (beginIndex & 0xFF);

        // Unlike run requests, step requests are built by PacketBuilder with id 0x11.
        byte[] command = commandBuilder.buildPacket(0x11, data);
        writeCommand(command);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int mode, int state) {
        // Only the connected and disconnected states are reported; other states change nothing.
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            listener.onSwitchState(false);
        } else if (state == BluetoothProfile.STATE_CONNECTED) {
            listener.onSwitchState(true);
        }
    }
}
