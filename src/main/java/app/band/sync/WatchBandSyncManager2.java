/*
 * Manages a Bluetooth link to a wrist device: it checks incoming frames, routes them by module and
 * command byte to listener callbacks, and drives paged downloads of step, sleep, heart-rate,
 * sports, temperature, rope and log records. A download starts when the device answers a sync
 * start with a frame count and a data type code. Each type then keeps its own total, accepted and
 * in-batch counters, plus a cache and a batch buffer, and asks for the next page by sending the
 * accepted count as a two-byte big-endian index. Finished data is parsed by WatchBandBleProcessor
 * and either delivered at once (sports) or held until the device answers a follow-up command
 * carrying the type code. Outgoing bytes pass through writeCommand, a Handler with three-second
 * timeouts drives MTU probing, and a disconnect wipes the download state.
 */
package app.band.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import accessory.sync2.DeviceStateChecker;
import accessory.sync2.SyncStatus;
import androidx.annotation.NonNull;
import app.ble.sensor.MotionDataParser;
import app.ble.sensor.SensorDataDecoder;
import app.ble.sensor.SensorFrameParser;
import app.cache.proto.EquipMusicControl;
import app.cache.proto.EquipTakePhoto;
import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.device.util.ByteUtils;
import app.device.util.ByteUtils2;
import app.device.util.RuntimeSwitch;
import app.ota2.OtaManager;
import app.ota2.OtaSyncProfile;
import app.ota2.TimeCodec;
import app.ota2.WatchBandBleProcessor;
import app.ota2.WatchBandCmdHelper;
import app.device.frame.ProtocolListener;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.AllDayTemperature;
import app.skip.HeartRateSummary;
import app.sport.data.BleMessages;
import app.util2.RingBuffer;
import ble.accessory.AccessoryType;
import ble.util2.LogTextUtils;
import shoe.model.SyncPayload;
import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;
import shoes.sync.BleCmdQueue;
import shoes.sync.BleCmdQueueCallback;
import shoes.sync.BleDataCallback;
import shoes.sync.BleStateCallback;
import shoes.sync.ProgressCallback;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as both the sync engine and the ErrorListener handed to its own WatchBandBleProcessor, so
 * parser errors come back through onError; its state sits in public fields shared by processBytes,
 * the per-type frame handlers and the Handler.
 */
@SuppressLint("NewApi")
public class WatchBandSyncManager2 extends BaseDeviceSyncManager implements WatchBandBleProcessor.ErrorListener {
    /**
     * Each data type has a long-lived cache holding every page accepted so far in the current
     * download, and a batch buffer (heartBuffer, stepBuffer and so on) that collects one batch of
     * frames until it passes the gap check and is copied into the cache.
     */
    public RingBuffer heartCache;
    public RingBuffer logBuffer;
    public RingBuffer logCache;
    public RingBuffer ropeBuffer;
    public int temperatureFrameIndex;
    /**
     * Per-type counters: TotalFrames comes from the sync-start answer, ReceivedFrames counts
     * frames accepted into the cache and is sent back as the resume index, and FrameIndex counts
     * frames in the current batch. While TotalFrames is 0 the matching handler drops every frame.
     */
    public int heartTotalFrames;
    public int stepReceivedFrames;
    public RingBuffer stepBuffer;
    public RingBuffer temperatureBuffer;
    public int sportsReceivedFrames;
    public int stepTotalFrames;
    public int logFrameIndex;
    public boolean isConnected;
    /**
     * Parsed step results wait here until the device answers the type 1 follow-up command;
     * onDeleteResponse then delivers and clears them. heartRateList, sleepDataList,
     * temperatureDataList and ropeDataResult work the same way.
     */
    public List<DailySteps> stepDataList;
    public int heartFrameIndex;
    public WatchBandBleProcessor dataParser;
    public int ropeReceivedFrames;
    public HeartRateSummary ropeDataResult;
    public int sleepTotalFrames;
    /**
     * Set by any module 0x0a frame; onOpen reads it to decide whether to cancel the raw-data
     * transfer.
     */
    public boolean rawLinkRequested;
    public SyncStatus userProfile;
    public int heartReceivedFrames;
    public OtaManager rawDataController;
    public WatchBandCmdHelper protocolBuilder;
    public RingBuffer sportsCache;
    public int logReceivedFrames;
    public int ropeTotalFrames;
    public int sportsTotalFrames;
    public DeviceStateChecker deviceManager;
    public RingBuffer stepCache;
    public int temperatureTotalFrames;
    public int temperatureReceivedFrames;
    public int logTotalFrames;
    public RingBuffer sleepCache;
    public int sleepReceivedFrames;
    public int sportsFrameIndex;
    public List<AllDayHeartRate> heartRateList;
    public SyncPayload sportsRecord;
    public int stepFrameIndex;
    /**
     * Used only for raw-link devices: writeCommand puts unrecognized packets here, the queue
     * writes them out through sendBytes, and processBytes feeds it every frame that passes the
     * header and checksum checks.
     */
    public BleCmdQueue sendQueue;
    public int ropeFrameIndex;
    public ProtocolListener listener;
    public List<AllDaySleep> sleepDataList;
    public RingBuffer ropeCache;
    public int sleepFrameIndex;
    public String deviceAddress;
    /**
     * Handler message code for the write-size timeout; the read-size timeout uses the literal code
     * 20.
     */
    public static final int MSG_READ_LENGTH = 60;
    public RingBuffer sportsBuffer;
    public RingBuffer temperatureCache;
    public List<AllDayTemperature> temperatureDataList;
    /**
     * Largest read and write packet sizes learned so far; both start at 20 and only grow, because
     * every update goes through Math.max.
     */
    public int maxReadLength = DEFAULT_PACKET_SIZE;
    public int maxWriteLength = DEFAULT_PACKET_SIZE;
    /**
     * Handler() with no Looper argument binds to the Looper of the constructing thread, so the
     * manager has to be built on a thread that has one.
     */
    public SyncHandler syncHandler = new SyncHandler();
    public WatchBandControlFuncController commandDispatcher = new WatchBandControlFuncController();
    public RingBuffer heartBuffer;
    public RingBuffer sleepBuffer;

    /**
     * Builds the command helper and the raw-data controller with the starting MTU, hands itself to
     * the parser as error listener, and creates the seven per-type caches with room for 1000 bytes
     * each. The send queue's callback goes to sendBytes instead of writeCommand, so a command
     * leaving the queue is written directly rather than being queued a second time.
     */
    public WatchBandSyncManager2(Context context,
                                 ProtocolListener listener2,
                                 int initialMtu,
                                 String address,
                                 OtaListener rawDataListener,
                                 SyncStatus profile,
                                 DeviceStateChecker deviceChecker) {
        super(context, listener2);
        this.listener = listener2;
        this.deviceAddress = address;
        this.userProfile = profile;
        this.deviceManager = deviceChecker;
        this.protocolBuilder = new WatchBandCmdHelper(initialMtu);
        this.dataParser = new WatchBandBleProcessor(address, this);
        stepCache = new RingBuffer(1000, true);
        sleepCache = new RingBuffer(1000, true);
        heartCache = new RingBuffer(1000, true);
        temperatureCache = new RingBuffer(1000, true);
        ropeCache = new RingBuffer(1000, true);
        sportsCache = new RingBuffer(1000, true);
        logCache = new RingBuffer(1000, true);
        this.rawDataController = new OtaManager(this, initialMtu);
        this.rawDataController.setListener(rawDataListener);

        sendQueue = new BleCmdQueue(new BleCmdQueueCallback() {
            @Override
            public void sendCmd(@NonNull byte[] data) {
                sendBytes(data);
            }
        });

    }

    /**
     * Keeps the command helper and the raw-data controller on the same MTU, so both size their
     * packets to the value just negotiated.
     */
    public void applyMtu(int mtu) {
        this.protocolBuilder.setMtu(mtu);
        this.rawDataController.setMode(mtu);
    }

    /**
     * Packet sizes reported below this during MTU probing are ignored.
     */
    public static final int MIN_PACKET_SIZE = 20;

    public static final int DEFAULT_PACKET_SIZE = 20;
    /**
     * Size asked of the device when probing the largest packet in either direction.
     */
    public static final int MAX_MTU_LENGTH = 155;
    public String TAG10 = "WatchBandSyncManager";

    /**
     * Handles one page frame of type code 3. Byte 5 bits 0-5 with byte 6 form a 14-bit frame
     * number, and bytes 7 up to but not including the last byte are payload. Frames gather in
     * heartBuffer until one arrives with status bit 7 clear. Example: 30 frames in total and 10
     * accepted; a batch of 10 closes on frame number 20, 20 is not above 10 + 10, so 20 frames are
     * accepted, progress becomes 66.7 and page 20 is requested next.
     */
    private void onHeartRateFrame(byte[] frame) {
        // Frames that arrive before a sync-start answer has set the total, or after a reset, are
        // dropped here.
        if (heartTotalFrames == 0) {
            BleLog.error(TAG10, "totalHeartFrame == 0, just return ");
            return;
        }
        // At least eight bytes are needed: the status sits at 5, the low frame-number byte at 6
        // and the payload starts at 7.
        if (frame.length < 8) {
            return;
        }
        // First frame of a new download: the result of readAll is discarded so bytes left from an
        // earlier run are not counted again.
        if (heartReceivedFrames == 0) {
            heartCache.readAll();
        }
        // A batch starts with a fresh buffer; a gap re-request sets heartFrameIndex to 0, so on
        // the next frame the partial batch is thrown away here.
        if (heartFrameIndex == 0) {
            heartBuffer = new RingBuffer(1000, true);
        }
        int statusByte = frame[5] & 0xff;
        boolean finished = (statusByte & 0x80) == 0x80;
        // The payload skips the seven header bytes and leaves out the final byte.
        byte[] payload = Arrays.copyOfRange(frame, 7, frame.length - 1);
        heartBuffer.write(payload);
        heartFrameIndex += 1;
        // A batch closes on a frame whose status bit 7 is clear, or at once if the accepted count
        // has already reached the total.
        if (!finished || heartReceivedFrames >= heartTotalFrames) {
            // Example: status byte 0x01 and byte 6 equal to 0x02 give (1 << 8) + 2 = 258.
            int lastFrameIndex = ((statusByte & 0x3f) << 8) + (frame[6] & 0xff);
            // frames are missing: request again from the last confirmed index
            if (lastFrameIndex > heartReceivedFrames + heartFrameIndex) {
                // The resume index is the accepted count as two big-endian bytes, e.g. 10 becomes
                // 00 0A; resetting heartFrameIndex abandons the batch so the device resends it.
                byte[] doneIndex = ByteUtils2.intToBytes(heartReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    heartFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateCommand(doneIndex));
                }
                return;
            }
            // Only a gap-free batch is counted and copied into the cache. Progress is reported
            // under type code 3 as a percentage, e.g. 15 of 60 frames gives 25.0.
            heartReceivedFrames += heartFrameIndex;
            heartCache.write(heartBuffer.readAll());
            listener.onProgressValue(3, heartReceivedFrames * 100.0f / heartTotalFrames);
            if (heartReceivedFrames < heartTotalFrames) {
                byte[] doneIndex = ByteUtils2.intToBytes(heartReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    heartFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateCommand(doneIndex));
                }
            } else {
                // All frames are in: sends the type 3 follow-up command, then parses the cache;
                // the result stays in heartRateList until onDeleteResponse sees the device's type
                // 3 answer.
                writeCommand(protocolBuilder.setPrivacyMode(3).get(0));
                heartRateList = dataParser.parseAllDayHeartRate(heartCache);
            }
        }
    }

    /**
     * Same paging scheme as onHeartRateFrame, for type code 7 with pages requested through
     * requestCommandResult. A RuntimeException while parsing is printed and leaves ropeDataResult
     * unchanged, and the follow-up command is still sent afterwards.
     */
    private void onRopeFrame(byte[] frame) {
        if (ropeTotalFrames == 0) {
            BleLog.error(TAG10, "totalRopeFrame == 0, just return ");
            return;
        }
        if (frame.length < 8) {
            return;
        }
        if (ropeReceivedFrames == 0) {
            ropeCache.readAll();
        }
        if (ropeFrameIndex == 0) {
            ropeBuffer = new RingBuffer(1000, true);
        }
        int statusByte = frame[5] & 0xff;
        boolean finished = (statusByte & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(frame, 7, frame.length - 1);
        ropeBuffer.write(payload);
        ropeFrameIndex += 1;
        if (!finished || ropeReceivedFrames >= ropeTotalFrames) {
            int lastFrameIndex = ((statusByte & 0x3f) << 8) + (frame[6] & 0xff);
            // Gap check as in onHeartRateFrame: the batch is abandoned and the device is asked
            // again from the accepted count.
            if (lastFrameIndex > ropeReceivedFrames + ropeFrameIndex) {
                byte[] doneIndex = ByteUtils2.intToBytes(ropeReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    ropeFrameIndex = 0;
                    writeCommand(protocolBuilder.requestCommandResult(doneIndex));
                }
                return;
            }
            ropeReceivedFrames += ropeFrameIndex;
            ropeCache.write(ropeBuffer.readAll());
            listener.onProgressValue(7, ropeReceivedFrames * 100.0f / ropeTotalFrames);
            if (ropeReceivedFrames < ropeTotalFrames) {
                byte[] doneIndex = ByteUtils2.intToBytes(ropeReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    ropeFrameIndex = 0;
                    writeCommand(protocolBuilder.requestCommandResult(doneIndex));
                }
            } else {
                try {
                    ropeDataResult = dataParser.parseHeartRateSummary(ropeCache);
                } catch (RuntimeException pex) {
                    pex.printStackTrace();
                }
                writeCommand(protocolBuilder.setPrivacyMode(7).get(0));
            }
        }
    }

    /**
     * Same paging scheme for type code 2, with pages requested through parseHeartRateData; here
     * the cache is parsed before the follow-up command is written, and sleepDataList waits for
     * onDeleteResponse.
     */
    private void onSleepFrame(byte[] frame) {
        if (sleepTotalFrames == 0) {
            BleLog.error(TAG10, "totalSleepFrame == 0, just return ");
            return;
        }
        if (frame.length < 8) {
            return;
        }
        if (sleepReceivedFrames == 0) {
            sleepCache.readAll();
        }
        if (sleepFrameIndex == 0) {
            sleepBuffer = new RingBuffer(1000, true);
        }
        int statusByte = frame[5] & 0xff;
        boolean finished = (statusByte & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(frame, 7, frame.length - 1);
        sleepBuffer.write(payload);
        sleepFrameIndex += 1;
        if (!finished || sleepReceivedFrames >= sleepTotalFrames) {
            int lastFrameIndex = ((statusByte & 0x3f) << 8) + (frame[6] & 0xff);
            if (lastFrameIndex > sleepReceivedFrames + sleepFrameIndex) {
                byte[] doneIndex = ByteUtils2.intToBytes(sleepReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    sleepFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateData(doneIndex));
                }
                return;
            }
            sleepReceivedFrames += sleepFrameIndex;
            sleepCache.write(sleepBuffer.readAll());
            listener.onProgressValue(2, sleepReceivedFrames * 100.0f / sleepTotalFrames);
            if (sleepReceivedFrames < sleepTotalFrames) {
                byte[] doneIndex = ByteUtils2.intToBytes(sleepReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (doneIndex != null) {
                    sleepFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateData(doneIndex));
                }
            } else {
                sleepDataList = dataParser.parseAllDaySleepFrames(sleepCache);
                writeCommand(protocolBuilder.setPrivacyMode(2).get(0));
            }
        }
    }

    /**
     * Same paging scheme for type code 5 with one difference: a batch also closes after 10 frames
     * even if the device has not closed it, so no more than ten frames are buffered before a gap
     * check. Once every frame is in, the parsed record goes straight to onGetSportData and no
     * follow-up command is sent from here.
     */
    private void onSportsFrame(byte[] data) {
        if (sportsTotalFrames == 0) {
            BleLog.error(TAG10, "totalSportsFrame == 0, just return ");
            return;
        }
        if (data.length < 8) {
            return;
        }
        if (sportsReceivedFrames == 0) {
            sportsCache.readAll();
        }
        if (sportsFrameIndex == 0) {
            sportsBuffer = new RingBuffer(1000, true);
        }
        int status = data[5] & 0xff;
        boolean end = (status & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(data, 7, data.length - 1);
        sportsBuffer.write(payload);
        sportsFrameIndex += 1;
        // Example: 25 frames in total with status bit 7 kept set: batches close after the 10th and
        // 20th frames, and the last five close only on a frame with bit 7 clear.
        if (sportsFrameIndex == 10 || !end || sportsReceivedFrames >= sportsTotalFrames) {
            int lastFrameIndex = ((status & 0x3f) << 8) + (data[6] & 0xff);
            if (lastFrameIndex > sportsReceivedFrames + sportsFrameIndex) {
                byte[] indexBytes = ByteUtils2.intToBytes(sportsReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    sportsFrameIndex = 0;
                    writeCommand(protocolBuilder.parseSportData(indexBytes));
                }
                return;
            } else {
                sportsReceivedFrames += sportsFrameIndex;
                sportsCache.write(sportsBuffer.readAll());
                listener.onProgressValue(5, sportsReceivedFrames * 100.0f / sportsTotalFrames);
                if (sportsReceivedFrames < sportsTotalFrames) {
                    byte[] indexBytes = ByteUtils2.intToBytes(sportsReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                    if (indexBytes != null) {
                        sportsFrameIndex = 0;
                        writeCommand(protocolBuilder.parseSportData(indexBytes));
                    }
                } else {
                    sportsCache.write(sportsBuffer.readAll());
                    sportsRecord = dataParser.parseSportsData(sportsCache);
                    listener.onGetSportData(sportsRecord);
                    // Cleared right after delivery, so the field does not keep a record that was
                    // already handed over.
                    sportsRecord = null;
                }
            }
        }
    }

    /**
     * Same paging scheme as onSportsFrame, including the ten-frame batch limit, for type code 1
     * with pages requested through parseSportCommand. The finished result waits in stepDataList
     * until the device answers the type 1 follow-up command.
     */
    private void onStepFrame(byte[] data) {
        if (stepTotalFrames == 0) {
            BleLog.error(TAG10, "totalStepFrame == 0, just return ");
            return;
        }
        if (data.length < 8) {
            return;
        }
        if (stepReceivedFrames == 0) {
            stepCache.readAll();
        }
        if (stepFrameIndex == 0) {
            stepBuffer = new RingBuffer(1000, true);
        }
        int statusByte = data[5] & 0xff;
        boolean finished = (statusByte & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(data, 7, data.length - 1);
        stepBuffer.write(payload);
        stepFrameIndex += 1;
        if (stepFrameIndex == 10 || !finished || stepReceivedFrames >= stepTotalFrames) {
            int lastFrameIndex = ((statusByte & 0x3f) << 8) + (data[6] & 0xff);
            if (lastFrameIndex > stepReceivedFrames + stepFrameIndex) {
                byte[] indexBytes = ByteUtils2.intToBytes(stepReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    stepFrameIndex = 0;
                    writeCommand(protocolBuilder.parseSportCommand(indexBytes));
                }
                return;
            }
            stepReceivedFrames += stepFrameIndex;
            stepCache.write(stepBuffer.readAll());
            listener.onProgressValue(1, stepReceivedFrames * 100.0f / stepTotalFrames);
            if (stepReceivedFrames < stepTotalFrames) {
                byte[] indexBytes = ByteUtils2.intToBytes(stepReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    stepFrameIndex = 0;
                    writeCommand(protocolBuilder.parseSportCommand(indexBytes));
                }
            } else {
                stepCache.write(stepBuffer.readAll());
                writeCommand(protocolBuilder.setPrivacyMode(1).get(0));
                stepDataList = dataParser.parseDailySteps(stepCache);
            }
        }
    }

    /**
     * Same scheme as onRopeFrame for type code 8 with pages requested through parseSportOverview:
     * parse errors are printed and the follow-up command is still sent.
     */
    private void onTemperatureFrame(byte[] data) {
        if (temperatureTotalFrames == 0) {
            BleLog.error(TAG10, "totalTemperatureFrame == 0, just return ");
            return;
        }
        if (data.length < 8) {
            return;
        }
        if (temperatureReceivedFrames == 0) {
            temperatureCache.readAll();
        }
        if (temperatureFrameIndex == 0) {
            temperatureBuffer = new RingBuffer(1000, true);
        }
        int statusByte = data[5] & 0xff;
        boolean finished = (statusByte & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(data, 7, data.length - 1);
        temperatureBuffer.write(payload);
        temperatureFrameIndex += 1;
        if (!finished || temperatureReceivedFrames >= temperatureTotalFrames) {
            int lastFrameIndex = ((statusByte & 0x3f) << 8) + (data[6] & 0xff);
            if (lastFrameIndex > temperatureReceivedFrames + temperatureFrameIndex) {
                byte[] indexBytes = ByteUtils2.intToBytes(temperatureReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    temperatureFrameIndex = 0;
                    writeCommand(protocolBuilder.parseSportOverview(indexBytes));
                }
                return;
            }
            temperatureReceivedFrames += temperatureFrameIndex;
            temperatureCache.write(temperatureBuffer.readAll());
            listener.onProgressValue(8, temperatureReceivedFrames * 100.0f / temperatureTotalFrames);
            if (temperatureReceivedFrames < temperatureTotalFrames) {
                byte[] indexBytes = ByteUtils2.intToBytes(temperatureReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    temperatureFrameIndex = 0;
                    writeCommand(protocolBuilder.parseSportOverview(indexBytes));
                }
            } else {
                try {
                    temperatureDataList = dataParser.parseHeartRateRecords(temperatureCache);
                } catch (RuntimeException pex) {
                    pex.printStackTrace();
                }
                writeCommand(protocolBuilder.setPrivacyMode(8).get(0));
            }
        }
    }

    /**
     * Calls the base class writer directly and skips this class's queueing; the send queue
     * callback relies on this so its own output is not queued again.
     */
    private void sendBytes(byte[] data) {
        super.writeCommand(data);
    }

    /**
     * Reads the device's answer to a sync start: bytes 7-8 give the total frame count, big-endian,
     * and byte 9 the data type code; every answer is reported through onCodePair first. A count of
     * 0 reports 100 percent and an empty or null result for that type right away. Otherwise the
     * type's counters are zeroed and the first page is requested from index 0. Example: bytes 00
     * 2D 03 start a type 3 download of 45 frames.
     */
    private void onSyncStartResponse(byte[] data) {
        if (data.length < 10) {
            return;
        }
        int channel = ByteUtils2.bytesToUnsignedInt(data, 7, 2, ByteOrder.BIG_ENDIAN);
        int extra = ByteUtils2.bytesToUnsignedInt(data, 9, 1, ByteOrder.BIG_ENDIAN);
        listener.onCodePair(channel, extra);
        if (channel == 0) {
            // 没有数据
            if (extra == 1) {
                if (AccessoryUtils.isHiddenType(AccessoryUtils.parseTypePrefix(deviceAddress))) {
                    listener.onProgressValue(extra, 100.0f);
                } else {
                    listener.onProgressValue(extra, 100.0f);
                }
                // Empty results: steps, sports and the type 7 summary report null, list types an
                // empty list, and logs an empty string.
                listener.onDailySteps(null);
            } else if (extra == 5) {
                listener.onProgressValue(extra, 100.0f);
                listener.onGetSportData(null);
            } else if (extra == 3) {
                listener.onProgressValue(extra, 100.0f);
                listener.onAllDayHeartRate(new ArrayList<>());
            } else if (extra == 2) {
                listener.onProgressValue(extra, 100.0f);
                listener.onGetSleepData(new ArrayList<>());
            } else if (extra == 8) {
                listener.onProgressValue(extra, 100.0f);
                listener.onDayTemperatures(new ArrayList<>());
            } else if (extra == 7) {
                listener.onProgressValue(extra, 100.0f);
                listener.onHeartRateSummary(null);
            } else if (extra == 10) {
                listener.onProgressValue(extra, 100.0f);
                listener.onReceiveText("");
            }
            return;
        }
        // A type code outside these branches starts no download.
        if (extra == 1) {
            stepTotalFrames = channel;
            stepReceivedFrames = 0;
            stepFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(stepReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.parseSportCommand(s));
        } else if (extra == 2) {
            sleepTotalFrames = channel;
            sleepReceivedFrames = 0;
            sleepFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.parseHeartRateData(s));
        } else if (extra == 3) {
            heartTotalFrames = channel;
            heartReceivedFrames = 0;
            heartFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.parseHeartRateCommand(s));
        } else if (extra == 5) {
            sportsTotalFrames = channel;
            sportsReceivedFrames = 0;
            sportsFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            if (s != null) {
                writeCommand(protocolBuilder.parseSportData(s));
            }
        } else if (extra == 8) {
            temperatureTotalFrames = channel;
            temperatureReceivedFrames = 0;
            temperatureFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.parseSportOverview(s));
        } else if (extra == 7) {
            ropeTotalFrames = channel;
            ropeReceivedFrames = 0;
            ropeFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.requestCommandResult(s));
        } else if (extra == 10) {
            logTotalFrames = channel;
            logReceivedFrames = 0;
            logFrameIndex = 0;
            byte[] s = ByteUtils2.intToBytes(0, 2, ByteOrder.BIG_ENDIAN);
            writeCommand(protocolBuilder.parseHeartRateResponse(s));
        }
    }

    /**
     * Empties every cache and every batch buffer that exists, and zeroes the total, accepted and
     * batch counters of the step, sleep, heart, sports, temperature and rope downloads, so frames
     * from an interrupted download of those types are then dropped by the total == 0 guards.
     */
    private void resetSyncCache() {
        BleLog.error(TAG10, "resetSyncCache");
        stepCache.readAll();
        sleepCache.readAll();
        heartCache.readAll();
        temperatureCache.readAll();
        ropeCache.readAll();
        sportsCache.readAll();
        logCache.readAll();
        if (stepBuffer != null) {
            stepBuffer.readAll();
        }
        if (sleepBuffer != null) {
            sleepBuffer.readAll();
        }
        if (heartBuffer != null) {
            heartBuffer.readAll();
        }
        if (temperatureBuffer != null) {
            temperatureBuffer.readAll();
        }
        if (ropeBuffer != null) {
            ropeBuffer.readAll();
        }
        if (sportsBuffer != null) {
            sportsBuffer.readAll();
        }
        if (logBuffer != null) {
            logBuffer.readAll();
        }
        stepTotalFrames = 0;
        stepFrameIndex = 0;
        stepReceivedFrames = 0;
        sleepTotalFrames = 0;
        sleepReceivedFrames = 0;
        sleepFrameIndex = 0;
        heartTotalFrames = 0;
        heartReceivedFrames = 0;
        heartFrameIndex = 0;
        sportsTotalFrames = 0;
        sportsReceivedFrames = 0;
        sportsFrameIndex = 0;
        temperatureTotalFrames = 0;
        temperatureReceivedFrames = 0;
        temperatureFrameIndex = 0;
        ropeTotalFrames = 0;
        ropeReceivedFrames = 0;
        ropeFrameIndex = 0;
    }

    /**
     * Timeout fallbacks for MTU probing. Code 20 fires when the read-size probe gets no answer:
     * the read size stays at least 20 and the write-size probe goes out with a fresh three-second
     * timeout. MSG_READ_LENGTH fires when no write-size answer comes and reports both sizes as
     * they stand.
     */
    @SuppressLint("HandlerLeak")
    public class SyncHandler extends Handler {
        public SyncHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    BleLog.warn(TAG10, "MAX_WRITE_20");
                    maxReadLength = Math.max(maxReadLength, 20);
                    writeCommand(protocolBuilder.getDataByCode(MAX_MTU_LENGTH));
                    BleLog.warn(TAG10, "SEND_MAX_READ_20");
                    syncHandler.sendEmptyMessageDelayed(MSG_READ_LENGTH, 3000);
                    return;
                case MSG_READ_LENGTH:
                    BleLog.warn(TAG10, "MAX_READ_20");
                    maxWriteLength = Math.max(maxWriteLength, 20);
                    listener.onMaxMtu(maxReadLength, maxWriteLength);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Handles the device's answer to a follow-up command: byte 7 is the type code and picks which
     * held result goes to the listener. Each result field is nulled after delivery, so a repeated
     * answer delivers null. Type 5 is reported through onPairResult with status byte 5 and the
     * type code.
     */
    private void onDeleteResponse(byte[] data) {
        if (data.length < 8) {
            return;
        }
        if (data[7] == 1) {
            listener.onDailySteps(stepDataList);
            stepDataList = null;
        } else if (data[7] == 5) listener.onPairResult(data[5], data[7]);
        else if (data[7] == 3) {
            listener.onAllDayHeartRate(heartRateList);
            heartRateList = null;
        } else if (data[7] == 2) {
            listener.onGetSleepData(sleepDataList);
            sleepDataList = null;
        } else if (data[7] == 8) {
            listener.onDayTemperatures(temperatureDataList);
            temperatureDataList = null;
        } else if (data[7] == 7) {
            listener.onHeartRateSummary(ropeDataResult);
            ropeDataResult = null;
        }
    }

    /**
     * Receives each notification from the device. A frame is dropped unless it is at least two
     * bytes long, starts with 0xaa and passes TimeCodec.verifyChecksum. Raw-link devices then pass
     * every such frame to the send queue, even one too short to route, before byte 1 selects a
     * module and byte 2 a command.
     */
    @Override
    public void processBytes(byte[] byteArray) {
        if (byteArray == null || byteArray.length < 2) {
            return;
        }
        if ((byteArray[0] & 0xff) != 0xaa) {
            return;
        }
        if (!TimeCodec.verifyChecksum(byteArray)) {
            return;
        }
        if (AccessoryType.isRawLinkDevice(AccessoryUtils.parseTypePrefix(deviceAddress))) {
            sendQueue.onRecvCmd(byteArray);
        }
        if (byteArray.length < 6) {
            return;
        }
        // byte 1 is the module, byte 2 the command, byte 5 carries the status flags
        int moduleCode = byteArray[1] & 0xff;
        int featureCode = byteArray[2] & 0xff;
        // Byte 5 is signed, so >> 7 gives -1 when bit 7 is set and 0 otherwise: success means bit
        // 7 is clear, and dataOk means bit 6 is clear. The download handlers read the same bit 7
        // on their own terms.
        boolean success = byteArray[5] >> 7 == 0;
        boolean dataOk = (byteArray[5] & 0x40) == 0;
        switch (moduleCode) {
            case 0x01:
                // Read-size answer: byte 7 is the size the device can send. A value of at least 20
                // cancels the code 20 timeout and starts the write-size probe with its own
                // timeout.
                if (featureCode == 134) {
                    if (byteArray.length < 8) {
                        return;
                    }
                    int value = byteArray[7] & 0xff;
                    if (value < MIN_PACKET_SIZE) {
                        // 小于20就不处理，直接防御
                    } else {
                        maxReadLength = Math.max(maxReadLength, value);
                        syncHandler.removeMessages(20);
                        writeCommand(protocolBuilder.getDataByCode(MAX_MTU_LENGTH));

                        BleLog.warn(TAG10, "SEND_MAX_READ_20");
                        syncHandler.sendEmptyMessageDelayed(MSG_READ_LENGTH, 3000);
                    }
                } else if (featureCode == 198) {
                    // Write-size answer: the big-endian field in bytes 3-4 plus 6, e.g. 149 + 6 =
                    // 155. A result of 20 or more cancels the MSG_READ_LENGTH timeout and reports
                    // both sizes.
                    int value = ByteUtils2.bytesToUnsignedInt(byteArray, 3, 2, ByteOrder.BIG_ENDIAN) + 6;
                    if (value < MIN_PACKET_SIZE) {
                        return;
                    } else {
                        maxWriteLength = Math.max(maxWriteLength, value);
                        syncHandler.removeMessages(MSG_READ_LENGTH);
                        listener.onMaxMtu(maxReadLength, maxWriteLength);
                    }
                } else {
                    // Other module 1 commands go to the static dispatcher on WatchBandSyncManager.
                    WatchBandSyncManager.dispatchSyncResponse(success, dataOk, featureCode, listener, byteArray);
                }
                break;
            case 0x02:
                commandDispatcher.dispatchResponse(success, dataOk, featureCode, listener, byteArray);
                break;
            case 0x03:
                switch (featureCode) {
                    case 6:
                        BleLog.warn(TAG10, "CMD_SPORTS_CONTROL_RES" + dataOk);
                        if (byteArray.length > 7) {
                            listener.onSetHeartMode(byteArray[7]);
                        }
                        writeCommand(new byte[]{});
                        break;
                    case 9:
                        if (byteArray.length > 7) {
                            listener.onAction(byteArray[7]);
                        }
                        break;
                    case 138:
                        listener.onCallAction(byteArray[5]);
                        break;
                    case 11: {
                        if (byteArray.length < 15) {
                            break;
                        }
                        // Bytes 7-10 and 11-14 are read as two big-endian four-byte values and
                        // passed with the later one first.
                        int tailValue = ByteUtils2.bytesToUnsignedInt(byteArray, 11, 4, ByteOrder.BIG_ENDIAN);
                        int headValue = ByteUtils2.bytesToUnsignedInt(byteArray, 7, 4, ByteOrder.BIG_ENDIAN);
                        listener.triggerSos(tailValue, headValue);
                        break;
                    }
                    case 12:
                        if (byteArray.length > 7) {
                            listener.onMusicControl(EquipMusicControl.fromValue(byteArray[7]));
                        }
                        break;
                    case 13:
                        if (byteArray.length > 7) {
                            listener.onTakePhoto(EquipTakePhoto.fromValue(byteArray[7]));
                        }
                        break;
                    case 14: {
                        if (byteArray.length < 10) {
                            break;
                        }
                        int first = ByteUtils2.bytesToUnsignedInt(byteArray, 8, 1, ByteOrder.BIG_ENDIAN);
                        int second = ByteUtils2.bytesToUnsignedInt(byteArray, 9, 1, ByteOrder.BIG_ENDIAN);
                        // Byte 7 equal to 0 becomes the flag; bytes 8 and 9 are passed as unsigned
                        // values.
                        listener.onFlagPair(byteArray[7] == 0, first, second);
                        break;
                    }
                }
                break;
            case 0x04:
                switch (featureCode) {
                    case 129:
                        onSyncStartResponse(byteArray);
                        break;
                    case 193:
                        BleLog.warn(TAG10, "CMD_DATA_DELETE_RES" + dataOk);
                        onDeleteResponse(byteArray);
                        break;
                    case 130:
                        onStepFrame(byteArray);
                        break;
                    case 131:
                        onSleepFrame(byteArray);
                        break;
                    case 132:
                        onHeartRateFrame(byteArray);
                        break;
                    case 150:
                        onTemperatureFrame(byteArray);
                        break;
                    case 138:
                        onRopeFrame(byteArray);
                        break;
                    case 134:
                        // For sport devices, frames that arrive while the profile is not syncing
                        // are dropped, with a short toast only when RuntimeSwitch is enabled.
                        if (AccessoryType.isSportDevice(AccessoryUtils.parseTypePrefix(deviceAddress))) {
                            if (!userProfile.isSyncing2()) {
                                // 非同步模式
                                BleLog.error(TAG10, "CMD_GET_GPS_SPORTS_DATA_RES when app not sync");
                                if (RuntimeSwitch.getEnabled()) {
                                    Toast.makeText(context, "同步数据中途蓝牙断开导致异常，请重新同步", Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                        }
                        onSportsFrame(byteArray);
                        break;
                    case 135:
                        if (byteArray.length < 8) {
                            break;
                        }
                        // Byte 7 picks the parser: 1 goes to MotionDataParser, any other value to
                        // SensorFrameParser, which is handed the listener.
                        if (byteArray[7] == 1) {
                            listener.onSensorData(MotionDataParser.getInstance().parse(byteArray));
                        } else {
                            SensorFrameParser.parse(listener, byteArray);
                        }
                        break;
                    case 146: {
                        // After the seven header bytes come one feature byte, then (type, max
                        // width) byte pairs while at least two bytes remain, so a lone trailing
                        // byte is left unread. Example: remaining 04 01 10 03 20 7F gives feature
                        // 4 and widths 16 and 32 for types 1 and 3. A type outside 1-5 is still
                        // stored but makes the listener receive null.
                        RingBuffer buffer = new RingBuffer(byteArray);
                        buffer.read(7);

                        boolean valid = false;
                        BleMessages.SensorCapability cap = new BleMessages.SensorCapability();
                        if (buffer.getSize() >= 2) {
                            cap.feature = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                            valid = true;
                        }

                        while (buffer.getSize() >= 2) {
                            int type = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                            int max_width = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                            if (type >= 1 && type <= 5) {
                                cap.maxByType.put(type, max_width);
                            } else {
                                valid = false;
                                cap.maxByType.put(type, max_width);
                            }
                        }

                        if (valid) {
                            listener.onGetSensorCapability(cap);
                        } else {
                            listener.onGetSensorCapability(null);
                        }
                        BleLog.warn("paint", cap.toString());
                        break;
                    }
                    case 147: {
                        // Decoding starts at offset 7; a null result is not reported.
                        BleMessages.MotionMatrix matrix = SensorDataDecoder.getInstance().parse(byteArray, 7);
                        if (matrix != null) {
                            listener.onSensorData(matrix);
                        }
                        break;
                    }
                    case 136:
                        listener.onFlag(dataOk);
                        break;
                    case 144:
                        onLogFrame(byteArray);
                        break;
                    case 149: {
                        // At least eight bytes must follow the header: sequence, mode and length
                        // take one byte each, the payload four, and extra takes what remains
                        // except the final byte.
                        RingBuffer buffer2 = new RingBuffer(byteArray);
                        buffer2.read(7);

                        if (buffer2.getSize() > 7) {
                            BleMessages.RawPacket packet = new BleMessages.RawPacket();
                            packet.sequence = ByteUtils.bytesToIntBigEndian(buffer2.read(1));
                            packet.mode = BleMessages.fromModeCode(ByteUtils.bytesToIntBigEndian(buffer2.read(1)));
                            packet.length = ByteUtils.bytesToIntBigEndian(buffer2.read(1));
                            packet.payload = buffer2.read(4);
                            packet.extra = buffer2.read(buffer2.getSize() - 1);
                            listener.onRealTimeLog(packet);
                        }
                        break;
                    }
                }
                break;
            case 0x06:
                WatchBandNotifyController.dispatchNotifyResponse(success, dataOk, featureCode, listener, byteArray);
                break;
            case 0x07:
                WatchBandPowerController.dispatchPowerResponse(success, dataOk, featureCode, listener, byteArray);
                break;
            case 0x0a:
                // Raw-data transfer frames go to OtaManager; the flag lets onOpen cancel that
                // transfer later.
                rawLinkRequested = true;
                rawDataController.handleResponse(byteArray);
                break;
        }
    }

    /**
     * For raw-link devices, packets the command helper does not recognize go through the send
     * queue, which writes them later through sendBytes; known packets, and every packet for other
     * devices, are written at once.
     */
    @Override
    public void writeCommand(byte[] command) {
        if (AccessoryType.isRawLinkDevice(AccessoryUtils.parseTypePrefix(deviceAddress))) {
            if (!protocolBuilder.isKnownPacket(command)) {
                sendQueue.enqueueCmd(command);
                return;
            }
        }
        sendBytes(command);
    }

    /**
     * Re-attaches this manager as the data and state callback of the existing BLE manager; does
     * nothing while bleManager is null.
     */
    public void bindCallbacks() {
        if (bleManager != null) {
            bleManager.setCallback((BleDataCallback) this);
            bleManager.setOpCallbackValue((BleStateCallback) this);
        }
    }

    /**
     * Same paging scheme for type code 10, with pages requested through parseHeartRateResponse.
     * Once every frame is in, the follow-up command goes out and the cached text is logged line by
     * line and passed to onReceiveText instead of being held for onDeleteResponse.
     */
    private void onLogFrame(byte[] data) {
        if (logTotalFrames == 0) {
            BleLog.error(TAG10, "totalLogFrame == 0, just return ");
            return;
        }
        if (data.length < 8) {
            return;
        }
        if (logReceivedFrames == 0) {
            logCache.readAll();
        }
        if (logFrameIndex == 0) {
            logBuffer = new RingBuffer(1000, true);
        }
        int status = data[5] & 0xff;
        boolean finished = (status & 0x80) == 0x80;
        byte[] payload = Arrays.copyOfRange(data, 7, data.length - 1);
        logBuffer.write(payload);
        logFrameIndex += 1;
        if (!finished || logReceivedFrames >= logTotalFrames) {
            int lastFrameIndex = ((status & 0x3f) << 8) + (data[6] & 0xff);
            if (lastFrameIndex > logReceivedFrames + logFrameIndex) {
                byte[] indexBytes = ByteUtils2.intToBytes(logReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    logFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateResponse(indexBytes));
                }
                return;
            }
            logReceivedFrames += logFrameIndex;
            logCache.write(logBuffer.readAll());
            // Log progress is reported under type code 10.
            listener.onProgressValue(10, logReceivedFrames * 100.0f / logTotalFrames);
            if (logReceivedFrames < logTotalFrames) {
                byte[] indexBytes = ByteUtils2.intToBytes(logReceivedFrames, 2, ByteOrder.BIG_ENDIAN);
                if (indexBytes != null) {
                    logFrameIndex = 0;
                    writeCommand(protocolBuilder.parseHeartRateResponse(indexBytes));
                }
            } else {
                // With a type prefix of 184, the cache is read as raw US-ASCII, and a null read
                // sends an empty string. Other devices convert the cache through LogTextUtils and
                // then empty it.
                writeCommand(protocolBuilder.setPrivacyMode(10).get(0));
                logCache.write(logBuffer.readAll());
                // 日志解析
                if (AccessoryUtils.parseTypePrefix(deviceAddress) == 184) {
                    byte[] all = logCache.readAll();
                    if (all != null) {
                        String log = new String(all, StandardCharsets.US_ASCII);
                        String[] logs = log.split("\n");
                        for (String line : logs) {
                            BleLog.warn(TAG10, "AcmeWatch_DeviceLog" + line);
                        }
                        listener.onReceiveText(log);
                    } else {
                        listener.onReceiveText("");
                    }
                } else {
                    String log = LogTextUtils.toText(logCache);
                    String[] logs = log.split("\n");
                    for (String line : logs) {
                        BleLog.warn(TAG10, "Acme_DeviceLog = " + line);
                    }
                    listener.onReceiveText(log);
                    logCache.readAll();
                }

            }
        }
    }

    /**
     * Parser errors from WatchBandBleProcessor are forwarded to the listener as sport data errors.
     */
    @Override
    public void onError(int errorCode, String reason) {
        listener.onSportDataError(errorCode, reason);
    }

    /**
     * Handles link state after the base class. State 0 counts as a disconnect only if the link was
     * up or deviceManager allows operation, and then wipes the download state; state 2 marks a
     * connect. On every call the raw-link send queue is reset and the command dispatcher released.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, int state) {
        super.onDeviceFound(device, rssi, state);
        if (state == 0) {
            if (isConnected || (deviceManager != null && deviceManager.canOperate())) {
                isConnected = false;
                listener.onConnectionChanged(false);
                rawDataController.onConnectionStateChanged(false);
                resetSyncCache();
            }
        } else if (state == 2) {
            isConnected = true;
            listener.onConnectionChanged(true);
            rawDataController.onConnectionStateChanged(true);
        }
        if (AccessoryType.isRawLinkDevice(AccessoryUtils.parseTypePrefix(deviceAddress))) {
            sendQueue.reset();
        }
        commandDispatcher.release();
    }

    /**
     * Sends in list order, each through writeCommand, so raw-link queueing applies to every
     * element.
     */
    public void writeAll(List<byte[]> commands) {
        for (byte[] command : commands) {
            writeCommand(command);
        }
    }

    /**
     * bleManager has to exist already, as it does after createBleManager; there is no null check
     * here.
     */
    public void requestMtu(int mtu) {
        bleManager.requestMtu(mtu);
    }

    /**
     * The priority value goes to the BLE manager unchanged, and bleManager must already exist.
     */
    public void setPriority(int priority) {
        BleLog.debug(TAG10, "setPriority, priority=" + priority);
        bleManager.requestConnectionPriority(priority);
    }

    /**
     * Creates the OtaSyncProfile link, registers this manager for data and state callbacks, and
     * turns completion of the MTU step into listener.onAck; step progress is ignored.
     */
    @Override
    public BaseBleManager createBleManager() {
        bleManager = new OtaSyncProfile(context);
        bleManager.setOpCallbackValue((BleStateCallback) this);
        bleManager.setCallback((BleDataCallback) this);
        bleManager.setMtuCallback(new ProgressCallback() {
            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onAck();
                }
            }

            @Override
            public void onProgressStep(int step) {

            }
        });
        return bleManager;
    }

    /**
     * Starts MTU probing: sends the test pattern sized 155 and arms the code 20 timeout, which the
     * read-size answer in processBytes cancels.
     */
    public void requestMaxMtu() {
        writeCommand(protocolBuilder.sendTestPattern(MAX_MTU_LENGTH));
        BleLog.warn(TAG10, "resquestMaxMtu_MAX_WRITE_20");
        syncHandler.sendEmptyMessageDelayed(20, 3000);
    }

    /**
     * After the base class has run onOpen, cancels the raw-data transfer if any module 0x0a frame
     * has been seen.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        if (rawLinkRequested) {
            rawDataController.cancelOta();
        }
    }
}
