/*
 * Decodes byte streams read from a wearable into model objects: sleep, daily steps, temperature,
 * swim, training and sport sessions, heart-rate summaries and all-day heart rate. parseSportsData
 * drives the sync stream. It reads a 10-byte header per record (type code, version, length),
 * copies the body into its own RingBuffer and routes it to a tag-driven session parser. That
 * parser hands its arrays to delta-decoding parsers, each fed the last item already decoded. The
 * daily parsers rely on runs of five 0xFE bytes as packet markers. deviceAddress is stamped onto
 * results, and listener hears of failures only from parseSportsData.
 */
package app.ota2;

import android.widget.Toast;

import androidx.annotation.Nullable;

import app.cache.proto.EquipTrainType;
import app.cache.proto.PostureSegment;
import app.cache.proto.SwimPostureSample;
import app.cache.proto.SwimSession;
import app.cache.proto.TrainSummary;
import app.context2.ContextHolder;
import app.device.parser.records.GpsGroupParser;
import app.device.parser.records.HeartRateGroupParser;
import app.device.parser.records.PublicSignGroupParser;
import app.device.parser.records.StepRecordGroupParser;
import app.device.parser.steps.GpsPointParser;
import app.device.parser.steps.HeartRateParser;
import app.device.parser.steps.MileMarkerParser;
import app.device.parser.steps.StepGroupParser;
import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.RuntimeSwitch;
import app.device.util.StringUtils;
import app.equip.parse.RowingDataParser;
import app.ota.ByteUtils;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.AllDayTemperature;
import app.skip.HeartRateSummary;
import app.skip.SegmentRecord;
import app.skip.StepRecord;
import app.skip.AllDayTemperatureSource;
import app.util2.HexUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.SyncPayload;
import shoe.model.device.ActivityType;
import shoe.model.device.DeviceTime;
import shoe.model.device.Marker;
import shoe.model.device.Reading;
import shoe.model.device.SensorSample;
import shoe.model.device.TimedMarker;
import shoe.model.device.WorkoutBundle;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most parse methods advance the RingBuffer they are given. splitPackets and parseHeartRateSummary
 * instead read from a clone and leave the caller's buffer where it was. Nothing is cached between
 * calls, so one instance can parse successive streams for the same device.
 */
public class WatchBandBleProcessor {
    public static final String TAG = "WatchBandBleProcessor";
    /**
     * Copied into every result that carries an owner: SwimSession.note, the TrainSummary title,
     * ActivityType.name and HeartRateSummary.deviceAddress. It is public and read at parse time,
     * so reassigning it affects only later results.
     */
    public String deviceAddress;

    /**
     * May be null; every call site checks it before use.
     */
    @Nullable
    public ErrorListener listener;

    /**
     * Called only from parseSportsData. Each call passes 5 as the first argument and the compact
     * hex of the whole input buffer as it stood when that method began.
     */
    public interface ErrorListener {
        void onError(int direction, String hexData);
    }

    /**
     * Both values are stored as given; a null listener just silences the error callbacks.
     */
    public WatchBandBleProcessor(String deviceAddress, @Nullable ErrorListener listener) {
        this.deviceAddress = deviceAddress;
        this.listener = listener;
    }

    /**
     * 计算 睡眠数据
     */
    public List<AllDaySleep> parseAllDaySleep(RingBuffer buffer) {
        // Expects one frame: five 0xFE bytes, then five date bytes (year as an offset from 2000,
        // month, day, hour, minute), then one state byte per slot. The inner loop drains the
        // buffer, so the outer loop ends after one record. A second frame in the same buffer would
        // be read as state bytes, which is why parseAllDaySleepFrames splits first. A buffer that
        // does not open with the marker yields an empty list.
        List<AllDaySleep> allAllDaySleep = new ArrayList<>();
        // Read once. The outer condition never reads again, so the loop stops on the size check,
        // not on a later marker.
        byte[] prefix = buffer.read(5);
        while (ByteUtils.startsWith(prefix, new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE}) && buffer.getSize() > 0) {
            AllDaySleep allDaySleep = new AllDaySleep();
            DeviceTime date = new DeviceTime();
            // A year byte of 0x18 (24) gives 2024; the other date fields are stored as the raw
            // unsigned byte.
            date.year = 2000 + (buffer.read(1)[0] & 0xFF);
            date.month = buffer.read(1)[0] & 0xFF;
            date.day = buffer.read(1)[0] & 0xFF;
            date.hour = buffer.read(1)[0] & 0xFF;
            date.minute = buffer.read(1)[0] & 0xFF;
            allDaySleep.date = date;

            List<Integer> sleeps = new ArrayList<>();
            // Every remaining byte becomes one state, so the list length equals the number of
            // bytes after the date.
            while (buffer.getSize() > 0) {
                byte[] sleep = buffer.read(1);
                // States 0, 1 and 2 are kept. Any other byte is stored as 0, which keeps each slot
                // at its position, and is logged as a signed byte, so 0xFE shows as -2.
                if (sleep[0] == 0x00 || sleep[0] == 0x01 || sleep[0] == 0x02) {
                    sleeps.add(sleep[0] & 0xFF);
                } else {
                    sleeps.add(0);
                    BleLog.warn(TAG, "getAlldaySleep, but invalid sleep:" + sleep[0]);
                }

            }
            allDaySleep.states = sleeps;
            allAllDaySleep.add(allDaySleep);
        }
        return allAllDaySleep;
    }

    /**
     * Cuts the input at each five-0xFE marker with splitPackets and parses every frame on its own,
     * since parseAllDaySleep handles only one. Results keep frame order, and an empty buffer gives
     * an empty list.
     */
    public List<AllDaySleep> parseAllDaySleepFrames(RingBuffer buffer) {
        List<AllDaySleep> allAllDaySleep = new ArrayList<>();
        for (RingBuffer frameBuffer : splitPackets(buffer)) {
            allAllDaySleep.addAll(parseAllDaySleep(frameBuffer));
        }
        return allAllDaySleep;
    }

    /**
     * Decodes days laid out as a 10-byte header (five 0xFE bytes, then year offset from 2000,
     * month, day, hour, minute) followed by 10-byte records until the next header. Each record is
     * five big-endian unsigned 16-bit fields. The null checks treat a null read as running out of
     * data, which ends both loops.
     */
    public List<DailySteps> parseDailySteps(RingBuffer buffer) {
        List<DailySteps> dailySteps = new ArrayList<>();
        byte[] prefix = buffer.read(10);
        // The inner loop leaves prefix holding the next header, so each later day starts without
        // another read. A first read that is not a header gives an empty list.
        while (ByteUtils.startsWith(prefix, new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE})) {
            DailySteps dailyStep = new DailySteps();
            DeviceTime date = new DeviceTime();
            // The date fields come from header bytes 5 to 9, just after the marker.
            date.year = 2000 + (prefix[5] & 0xFF);
            date.month = (prefix[6] & 0xFF);
            date.day = (prefix[7] & 0xFF);
            date.hour = (prefix[8] & 0xFF);
            date.minute = (prefix[9] & 0xFF);
            dailyStep.date = date;

            List<StepRecord> stepRecordList = new ArrayList<>();
            prefix = buffer.read(10);
            // Any 10-byte chunk that does not start with the marker is a record for the current
            // day.
            while (prefix != null && !ByteUtils.startsWith(prefix, new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE})) {
                StepRecord stepRecord = new StepRecord();
                stepRecord.first = ByteUtils2.bytesToUnsignedInt(prefix, 0, 2, ByteOrder.BIG_ENDIAN);
                stepRecord.second = ByteUtils2.bytesToUnsignedInt(prefix, 2, 2, ByteOrder.BIG_ENDIAN);
                stepRecord.third = ByteUtils2.bytesToUnsignedInt(prefix, 4, 2, ByteOrder.BIG_ENDIAN);
                // average keeps one decimal as a float (raw 123 gives 12.3). scale uses integer
                // division, so raw 123 gives 12.
                stepRecord.average = (float) ByteUtils2.bytesToUnsignedInt(prefix, 6, 2, ByteOrder.BIG_ENDIAN) / 10f;
                stepRecord.scale = ByteUtils2.bytesToUnsignedInt(prefix, 8, 2, ByteOrder.BIG_ENDIAN) / 10;
                // total is computed here from the three counts, not read from the data.
                stepRecord.total = stepRecord.first + stepRecord.second + stepRecord.third;
                // A first field of 0xFFFF marks an empty slot. A default StepRecord is stored in
                // its place, so the slot still holds its position in the list.
                if (stepRecord.first == 0xFFFF) {
                    stepRecord = new StepRecord();
                }
                stepRecordList.add(stepRecord);
                prefix = buffer.read(10);
                if (prefix == null) break;
            }
            dailyStep.records = stepRecordList;
            dailySteps.add(dailyStep);
            // If data ran out after a record, stop. Otherwise prefix is the next day's header and
            // the outer condition accepts it.
            if (prefix == null) break;
        }
        return dailySteps;
    }


    /**
     * Decodes temperature samples from frames produced by splitPackets, using only frames whose
     * sixth byte is 0x01. The first sample in a frame is absolute: six date bytes (year offset
     * from 2000 through second) and two varints in tenths. Each later sample reads a varint delta
     * in seconds and two varint deltas in tenths. Every sample ends with a source byte. For
     * example, a base of 365 followed by a delta of 2 gives about 36.5, then 36.7.
     */
    public List<AllDayTemperature> parseHeartRateRecords(RingBuffer buffer) throws RuntimeException {
        List<AllDayTemperature> dayTemperatures = new ArrayList<>();
        // Fewer than six bytes cannot hold a marker plus a type byte, so an empty list is returned
        // before splitting.
        if (buffer.getSize() < 6) return dayTemperatures;
        for (RingBuffer frameBuffer : splitPackets(buffer)) {
            byte[] prefix = frameBuffer.read(6);
            byte type = prefix[5];
            if (!(ByteUtils.startsWith(prefix, new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE}) && type == 0x01))
                continue;

            // time, temperature and itemperature carry the previous sample's values between
            // iterations, which the delta branch relies on. They reset for each frame.
            DeviceTime time = null;
            float temperature = 0;
            float itemperature = 0;
            while (frameBuffer.getSize() > 0) {
                if (time == null) {
                    // The absolute branch needs more than six bytes. A shorter tail is drained, so
                    // the while loop ends without adding a sample.
                    if (frameBuffer.getSize() > 6) {
                        time = new DeviceTime();
                        time.year = 2000 + (frameBuffer.readByte() & 0xFF);
                        time.month = (frameBuffer.readByte() & 0xFF);
                        time.day = (frameBuffer.readByte() & 0xFF);
                        time.hour = (frameBuffer.readByte() & 0xFF);
                        time.minute = (frameBuffer.readByte() & 0xFF);
                        time.second = (frameBuffer.readByte() & 0xFF);
                        temperature = VarIntCodec.decodeFromRingBuffer(frameBuffer) * 0.1f;
                        itemperature = VarIntCodec.decodeFromRingBuffer(frameBuffer) * 0.1f;
                    } else {
                        frameBuffer.readAll();
                        continue;
                    }
                } else {
                    long t = time.toMillis();
                    // The varint is seconds since the previous sample, converted to milliseconds
                    // before the new DeviceTime is built.
                    time = DeviceTime.fromMillis(t + VarIntCodec.decodeFromRingBuffer(frameBuffer) * 1000);
                    temperature = temperature + VarIntCodec.decodeFromRingBuffer(frameBuffer) * 0.1f;
                    itemperature = itemperature + VarIntCodec.decodeFromRingBuffer(frameBuffer) * 0.1f;
                }
                // The source byte is read after the values for both kinds of sample. The
                // constructor takes time, source, itemperature, then temperature.
                dayTemperatures.add(new AllDayTemperature(time, AllDayTemperatureSource.fromValue(frameBuffer.readByte()), itemperature, temperature));
            }
        }

        return dayTemperatures;
    }


    /**
     * Reads a tag byte, then a big-endian unsigned value whose width depends on the tag. The inner
     * loop runs until the buffer is empty, so one call yields at most one session, and an empty
     * buffer gives an empty list. An unknown tag consumes only the tag byte, so the next byte is
     * taken as a tag.
     */
    public List<SwimSession> parseSwimSessions(RingBuffer rawBuffer) {
        List<SwimSession> swimSessions = new ArrayList<>();
        while (rawBuffer.getSize() > 0) {
            SwimSession session = new SwimSession();
            // note holds the device address, not a value from the stream.
            session.note = deviceAddress;
            session.swimLapsInfoList = new ArrayList<>();
            while (rawBuffer.getSize() > 0) {
                final int tag = rawBuffer.read(1)[0] & 0xFF;
                switch (tag) {
                    case 0x00: // id
                        session.swimId = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出ID：" + session.swimId);
                        break;
                    case 0x01: // 游泳项目
                        session.swimType = rawBuffer.read(1)[0] & 0xFF;
                        BleLog.warn(TAG, "解析出 swimType：" + session.swimType);
                        break;
                    case 0x02: // 开始时间
                        session.startTime = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 startTime：" + session.startTime.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x03: // 结束时间
                        session.endTime = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 endTime：" + session.endTime.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x04: // 总时间
                        session.totalTime = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 totalTime：" + session.totalTime);
                        break;
                    case 0x05: // 总距离
                        session.distance = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 distance：" + session.distance);
                        break;
                    case 0x06: // 消耗卡路里
                        // Tenths: raw 1234 gives 123.4.
                        session.totalCalories = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 totalCalories：" + session.totalCalories);
                        break;
                    case 0x07: // 游泳姿势
                        session.posture = rawBuffer.read(1)[0] & 0xFF;
                        BleLog.warn(TAG, "解析出 posture：" + session.getPostureName());
                        break;
                    case 0x08: // 圈数
                        session.laps = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 laps：" + session.laps);
                        break;
                    case 0x09: // 泳池长度
                        session.swimPoolLength = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 swimPoolLength：" + session.swimPoolLength);
                        break;
                    case 0x0a: // /[手臂划水次数]
                        session.armPullCount = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 armPullCount：" + session.armPullCount);
                        break;
                    case 0x0b: // /[手臂划频次]
                        session.armPullFrequency = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 armPullFrequency：" + session.armPullFrequency);
                        break;
                    case 0x0c: // 平均速度
                        session.averageSpeed = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 averageSpeed：" + session.averageSpeed);
                        break;
                    case 0x0d: // /[平均SWOLF 值]
                        session.averageSwolf = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 averageSwolf：" + session.averageSwolf);
                        break;
                    // Array tag. The last decoded lap is passed in so a later 0x80 block continues
                    // from it; the first block gets null. New laps are appended after earlier
                    // ones.
                    case 0x80:
                        // swimLapsInfo, array
                        int lastLoc = session.swimLapsInfoList.size();
                        BleLog.warn(TAG, "开始解析划水数组：已解析数据个数为 " + lastLoc);
                        if (lastLoc > 0) {
                            session.swimLapsInfoList.addAll(parseSwimLaps(session.swimLapsInfoList.get(lastLoc - 1), rawBuffer));
                        } else {
                            session.swimLapsInfoList.addAll(parseSwimLaps(null, rawBuffer));
                        }
                        break;
                    default:
                }
            }
            swimSessions.add(session);
        }
        return swimSessions;
    }

    /**
     * Like parseSwimSessions, this makes one tag-driven pass per call. Here, though, each tag is
     * followed by one skipped byte before its value (two before the six-byte times). Each value
     * goes to the setter named in its case, and the log prints that same value. Unknown tags are
     * stepped over using the type byte that follows them.
     */
    public List<TrainSummary> parseTrainSessions(RingBuffer rawBuffer) {
        List<TrainSummary> trainSummaries = new ArrayList<>();
        while (rawBuffer.getSize() > 0) {
            TrainSummary trainSummary = new TrainSummary();
            trainSummary.setTitle(deviceAddress);
            while (rawBuffer.getSize() > 0) {
                final int tag = rawBuffer.read(1)[0] & 0xFF;
                switch (tag) {
                    case 0x00: // id
                        // The skipped byte is not compared with the width read next.
                        rawBuffer.skip(1);
                        trainSummary.setDuration(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN));
                        BleLog.warn(TAG, "解析出ID：" + trainSummary.getDuration());
                        break;
                    case 0x01: // 运动项目
                        rawBuffer.skip(1);
                        trainSummary.setTrainType(EquipTrainType.Companion.fromValue(rawBuffer.read(1)[0] & 0xFF));
                        BleLog.warn(TAG, "解析出 trainType：" + trainSummary.getTrainType());
                        break;
                    case 0x02: // 开始时间
                        // Two bytes are skipped ahead of the six-byte date-time.
                        rawBuffer.skip(2);
                        trainSummary.setStartTime(TimeCodec.parseDateTime(rawBuffer.read(6)));
                        BleLog.warn(TAG, "解析出 startTime：" + trainSummary.getStartTime().format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x03: // 结束时间
                        rawBuffer.skip(2);
                        trainSummary.setEndTime(TimeCodec.parseDateTime(rawBuffer.read(6)));
                        BleLog.warn(TAG, "解析出 endTime：" + trainSummary.getEndTime().format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x04: // 总时间
                        rawBuffer.skip(1);
                        trainSummary.setSteps(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN));
                        BleLog.warn(TAG, "解析出 totalTime：" + trainSummary.getSteps() + "秒");
                        break;
                    case 0x05: // 消耗卡路里
                        rawBuffer.skip(1);
                        // Stored in tenths: raw 1234 gives 123.4.
                        trainSummary.setSpeed((float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) / 10);
                        BleLog.warn(TAG, "解析出 totalCalories：" + trainSummary.getSpeed() + "大卡");
                        break;
                    case 0x06: // 硬件设备版本
                        rawBuffer.skip(1);
                        // The only little-endian field here: bytes 0x01 0x02 give 513.
                        trainSummary.setCalories(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.LITTLE_ENDIAN));
                        BleLog.warn(TAG, "解析出 hardVersion：" + trainSummary.getCalories());
                        break;
                    case 0x07: // 总步数
                        rawBuffer.skip(1);
                        trainSummary.setHeartRate(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN));
                        BleLog.warn(TAG, "解析出 totalStep：" + trainSummary.getHeartRate());
                        break;
                    case 0x08: // 平均心率
                        rawBuffer.skip(1);
                        trainSummary.setCadence(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN));
                        BleLog.warn(TAG, "解析出 avgHeart：" + trainSummary.getCadence());
                        break;
                    case 0x09: // [总次数]
                        rawBuffer.skip(1);
                        trainSummary.setLaps(ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN));
                        BleLog.warn(TAG, "解析出 badmintonTotalCount：" + trainSummary.getLaps());
                        break;
                    case 0x0a: // [最大加速度]
                        rawBuffer.skip(1);
                        // Hundredths: raw 1234 gives 12.34. Tag 0x0b uses the same scale.
                        trainSummary.setDistance((float)ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) * 0.01f);
                        BleLog.warn(TAG, "解析出 badmintonMaxAcc：" + trainSummary.getDistance());
                        break;
                    case 0x0b: // [平均加速度]
                        rawBuffer.skip(1);
                        trainSummary.setMaxSpeed((float)ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) * 0.01f);
                        BleLog.warn(TAG, "解析出 badmintonAvgAcc：" + trainSummary.getMaxSpeed());
                        break;
                    case 0x82: // samples, heart Segments, array
                        BleLog.warn(TAG, "开始解析心率数组：已解析数据个数为 " + trainSummary.getSamples().size());
                        // The byte after the tag is skipped, and the varint after it is read and
                        // dropped. The group parser then consumes the array itself, starting from
                        // null each time.
                        rawBuffer.skip(1);
                        VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        trainSummary.getSamples().addAll(parseHeartRateSegmentsAlt(null, rawBuffer));
                        break;
                    default:
                        //非法数据
                        byte ft = rawBuffer.readByte();
                        if (ft == 0x00) { //uint8
                            rawBuffer.skip(1);
                        } else if (ft == 0x01) {
                            rawBuffer.skip(2);
                        } else if (ft == 0x02) {
                            rawBuffer.skip(4);
                        } else if (ft == 0x03) {
                            int size = VarIntCodec.decodeFromRingBuffer(rawBuffer);
                            rawBuffer.skip(size);
                        } else if (ft == 0x04) {
                            VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        } else {
                            BleLog.warn(TAG, "解析到未知数据类型");
                        }
                }
            }
            trainSummaries.add(trainSummary);
        }
        return trainSummaries;
    }

    /**
     * Parses concatenated records. Each is a 4-byte big-endian type code, a 2-byte version, a
     * 4-byte length, then that many body bytes. Sport records go to parseSportSessions (version 1)
     * or parseSportSessionsLegacy (versions 0 and 2) and land in sessions. Training records land
     * in records, swim records in devices. A version above 2, a length of zero or less, or a short
     * body stops the loop, and results parsed before the stop are kept.
     */
    public SyncPayload parseSportsData(RingBuffer buffer) {
        SyncPayload syncPayload = new SyncPayload();
        syncPayload.sessions = new ArrayList<>();
        syncPayload.devices = new ArrayList<>();
        syncPayload.records = new ArrayList<>();
        // A snapshot of the whole input, taken before any read. Each report clones it again, so
        // every error callback and log gets the full input rather than what is left.
        RingBuffer clone = buffer.clone();
        while (buffer.getSize() > 0) {
            byte[] data = buffer.read(4);
            byte[] reserve1 = buffer.read(2);
            // Version 1 selects the newer sport layout; versions 0 and 2 use the legacy one.
            int version = ByteUtils2.bytesToUnsignedInt(reserve1, 0, 2, ByteOrder.BIG_ENDIAN);
            byte[] dataLength = buffer.read(4);

            // syncPayload.version is set only on two stop paths: to 1 here, and to 2 for a short
            // sport body.
            if (version > 2) {
                syncPayload.version = 1;
                BleLog.warn(TAG, "版本不正确");
                if (listener != null) {
                    listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                }
                break;
            }


            int length = ByteUtils2.bytesToUnsignedInt(dataLength, 0, 4, ByteOrder.BIG_ENDIAN);
            // A zero or negative length cannot frame a body, so parsing stops here and the rest of
            // the buffer is left unread.
            if (length <= 0) {
                BleLog.warn(TAG, "发现一条问题数据，长度为:" + length);
                if (listener != null) {
                    listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                }
                break;
            }
            BleLog.warn(TAG, "发现一条数据，长度为:" + length);

            // The header is compared with the OtaCodes constants to choose a parser. The body is
            // read out in full before parsing, so a parser failure does not shift where the next
            // record starts.
            final int header = ByteUtils2.bytesToUnsignedInt(data, 0, 4, ByteOrder.BIG_ENDIAN);

            if (header == OtaCodes.firstCode) {
                //开始解析运动数据
                BleLog.warn(TAG, "这是一条运动数据");
                RingBuffer sportsBuffer = new RingBuffer(1000, true);
                // A null result means fewer than length bytes remain; the record is reported and
                // parsing stops.
                byte[] bytes = buffer.read(length);
                if (bytes == null) {
                    syncPayload.version = 2;
                    BleLog.warn(TAG, "数据长度不足");
                    if (listener != null) {
                        listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                    }
                    break;
                }
                List<WorkoutBundle> bundles = new ArrayList<>();
                sportsBuffer.write(bytes);
                RingBuffer fullBuffer = new RingBuffer(1000, true);
                fullBuffer.write(data);
                fullBuffer.write(reserve1);
                fullBuffer.write(dataLength);
                fullBuffer.appendFrom(sportsBuffer.clone());
                // bundles is replaced only if the parser returns, so an exception drops that
                // record's sessions. The loop then moves on to the next record.
                try {
                    if (version == 1) {
                        bundles = parseSportSessions(sportsBuffer);
                    } else {
                        bundles = parseSportSessionsLegacy(sportsBuffer);
                    }

                } catch (Exception exception) {
                    BleLog.warn(TAG, "Exception+:EquipSportsData,解析错误" + exception.getMessage());
                    BleLog.debug("paint", "Exception, buffer.remainingRead()=" + sportsBuffer.getSize());
                    if (listener != null) {
                        listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                    }
                }
                // Empty results are not added.
                if (!StringUtils.isListEmpty(bundles)) {
                    syncPayload.sessions.addAll(bundles);
                }
            } else if (header == OtaCodes.thirdCode) {
                //开始解析训练数据
                BleLog.warn(TAG, "这是一条训练数据");
                RingBuffer sportsBuffer = new RingBuffer(1000, true);
                byte[] bytes = buffer.read(length);
                // A short training body stops parsing without a callback or a version mark.
                if (bytes == null) break;
                sportsBuffer.write(bytes);
                RingBuffer fullBuffer = new RingBuffer(1000, true);
                fullBuffer.write(data);
                fullBuffer.write(reserve1);
                fullBuffer.write(dataLength);
                fullBuffer.appendFrom(sportsBuffer.clone());
                List<TrainSummary> trainSummaries = new ArrayList<>();
                try {
                    // A throw leaves trainSummaries as the empty list, so nothing from this record
                    // is added.
                    trainSummaries = parseTrainSessions(sportsBuffer);
                } catch (Exception exception) {
                    BleLog.warn(TAG, "Exception+:EquipTrainData，解析错误" + exception.getMessage());
                    if (listener != null) {
                        listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                    }
                }

                if (!StringUtils.isListEmpty(trainSummaries)) {
                    syncPayload.records.addAll(trainSummaries);
                }
            } else if (header == OtaCodes.secondCode) {
                //开始解析游泳数据
                BleLog.warn(TAG, "这是一条游泳数据");
                RingBuffer sportsBuffer = new RingBuffer(1000, true);
                byte[] bytes = buffer.read(length);
                // A short swim body also stops parsing without a callback.
                if (bytes == null) break;
                sportsBuffer.write(bytes);
                RingBuffer fullBuffer = new RingBuffer(1000, true);
                fullBuffer.write(data);
                fullBuffer.write(reserve1);
                fullBuffer.write(dataLength);
                fullBuffer.appendFrom(sportsBuffer.clone());
                List<SwimSession> swimSessions = new ArrayList<>();
                try {
                    swimSessions = parseSwimSessions(sportsBuffer);
                } catch (Exception exception) {
                    BleLog.warn(TAG, "Exception+:EquipSwimingData，解析错误" + exception.getMessage());
                    if (listener != null) {
                        listener.onError(5, HexUtils.toHexStringCompact(clone.clone().readAll()));
                    }
                }

                if (!StringUtils.isListEmpty(swimSessions)) {
                    syncPayload.devices.addAll(swimSessions);
                }
            } else {
                // Unknown type code. The readAll inside the next log drains the buffer, which ends
                // the loop.
                BleLog.warn(TAG, "非法Head:" + HexUtils.toHexStringPrefixed(data));
                BleLog.warn(TAG, "剩余数据:" + HexUtils.toHexStringPrefixed(buffer.readAll()));
                BleLog.warn(TAG, "全部数据:" + HexUtils.toHexStringPrefixed(clone.clone().readAll()));
            }
        }
        return syncPayload;
    }

    /**
     * Decodes version 0 and 2 sport bodies. Each tag is followed by one or two skipped bytes
     * before its value. Array tags skip a byte and drop a varint, then hand off to the group
     * parsers with null. Unknown tags are stepped over by type byte as in parseTrainSessions.
     * After the tags, GPS, track and step values are rescaled as in parseSportSessions; one call
     * yields at most one bundle, since the inner loop drains the buffer.
     */
    public List<WorkoutBundle> parseSportSessionsLegacy(RingBuffer rawBuffer) {
        List<WorkoutBundle> workoutBundles = new ArrayList<>();
        while (rawBuffer.getSize() > 0) {
            WorkoutBundle bundle = new WorkoutBundle();
            bundle.markers = new ArrayList<>();
            bundle.events = new ArrayList<>();
            bundle.readings = new ArrayList<>();
            bundle.samples = new ArrayList<>();
            ActivityType session = new ActivityType();
            // level 2 marks bundles from this layout; parseSportSessions sets 1.
            session.level = 2;
            session.name = deviceAddress;
            while (rawBuffer.getSize() > 0) {
                final int tag = rawBuffer.read(1)[0] & 0xFF;
                switch (tag) {
                    case 0x00: // id
                        rawBuffer.skip(1);
                        session.code = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出ID：" + session.code);
                        break;
                    case 0x01: // 运动项目
                        rawBuffer.skip(1);
                        session.category = rawBuffer.read(1)[0] & 0xFF;
                        BleLog.warn(TAG, "解析出 sportsType：" + ActivityType.nameOf(session.category));
                        break;
                    case 0x02: // 开始时间
                        rawBuffer.skip(2);
                        session.start = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 startTime：" + session.start.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x03: // 结束时间
                        rawBuffer.skip(2);
                        session.end = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 endTime：" + session.end.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x04: // 总时间
                        rawBuffer.skip(1);
                        session.duration = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 totalTime：" + session.duration + "秒");
                        break;
                    case 0x05: // 总距离
                        rawBuffer.skip(1);
                        session.distance = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 totalDistance：" + session.distance + "米");
                        break;
                    case 0x06: // 消耗卡路里
                        rawBuffer.skip(1);
                        // Tenths: raw 1234 gives 123.4. The two-byte speeds at tags 0x07 and 0x08
                        // use the same scale.
                        session.averageSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 totalCalories：" + session.averageSpeed + "大卡");
                        break;
                    case 0x07: // 最大速度
                        rawBuffer.skip(1);
                        session.maxSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 maxSpeed：" + session.maxSpeed + "m/s");
                        break;
                    case 0x08: // 平均速度
                        rawBuffer.skip(1);
                        session.minSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 averageSpeed：" + session.minSpeed + "m/s");
                        break;
                    case 0x09: // 半马拉松时长
                        rawBuffer.skip(1);
                        session.calories = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 halfMarathonTime：" + session.calories);
                        break;
                    case 0x0a: // 马拉松时长
                        rawBuffer.skip(1);
                        session.steps = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 marathonTime：" + session.steps);
                        break;
                    case 0x0b: // 最大摄氧量
                        rawBuffer.skip(1);
                        session.strides = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 maxOxygenUpdatake：" + session.strides);
                        break;
                    case 0x0c: // 硬件设备版本
                        rawBuffer.skip(1);
                        // Little-endian, unlike the fields around it: bytes 0x01 0x02 give 513.
                        session.heartRate = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.LITTLE_ENDIAN);
                        BleLog.warn(TAG, "解析出 hardVersion：" + session.heartRate);
                        break;
                    case 0x0d: // 最后更新时间
                        rawBuffer.skip(2);
                        session.updated = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 updateAGPSTime：" + session.updated.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x10: // 爬升姿态
                        rawBuffer.skip(1);
                        // Tags 0x10 and 0x11 exist only in this layout and keep one decimal: raw
                        // 25 gives 2.5.
                        session.ratio = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) * 0.1f;
                        BleLog.warn(TAG, "解析出 climbAttitude：" + session.ratio);
                        break;
                    case 0x11: // 爬升距离
                        rawBuffer.skip(1);
                        session.factor = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) * 0.1f;
                        BleLog.warn(TAG, "解析出 climbDistance：" + session.factor);
                        break;
                    case 0x80: // samples, gps, array
                        BleLog.warn(TAG, "开始解析GPS数组：已解析数据个数为 " + bundle.samples.size());
                        rawBuffer.skip(1);
                        VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        // Passing null means each array block is decoded without reference to the
                        // samples already collected.
                        bundle.samples.addAll(parseGpsRecordsAlt(null, rawBuffer));
                        break;
                    case 0x81: // readings, track points, array
                        BleLog.warn(TAG, "开始解析公里牌数组：已解析数据个数为 " + bundle.readings.size());
                        rawBuffer.skip(1);
                        VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        bundle.readings.addAll(parseTrackPointsAlt(null, rawBuffer));
                        break;
                    case 0x82: // events, heart Segments, array
                        BleLog.warn(TAG, "开始解析心率数组：已解析数据个数为 " + bundle.events.size());
                        rawBuffer.skip(1);
                        VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        bundle.events.addAll(parseHeartRateSegmentsAlt(null, rawBuffer));
                        break;
                    case 0x83: // markers, step Segments, array
                        BleLog.warn(TAG, "开始解析步数数组：已解析数据个数为 " + bundle.markers.size());
                        rawBuffer.skip(1);
                        VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        bundle.markers.addAll(parseStepSegmentsAlt(null, rawBuffer));
                        break;
                    default:
                        //非法数据
                        byte ft = rawBuffer.readByte();
                        if (ft == 0x00) { //uint8
                            rawBuffer.skip(1);
                        } else if (ft == 0x01) {
                            rawBuffer.skip(2);
                        } else if (ft == 0x02) {
                            rawBuffer.skip(4);
                        } else if (ft == 0x03) {
                            int size = VarIntCodec.decodeFromRingBuffer(rawBuffer);
                            rawBuffer.skip(size);
                        } else if (ft == 0x04) {
                            VarIntCodec.decodeFromRingBuffer(rawBuffer);
                        } else {
                            BleLog.warn(TAG, "解析到未知数据类型");
                        }
                }
            }

            //处理坐标系
            if (!StringUtils.isListEmpty(bundle.samples)) {
                for (SensorSample point : bundle.samples) {
                    point.primary = point.primary / 100000;
                    point.secondary = point.secondary / 100000;
                    point.floatY = point.floatY / 10;
                    point.floatX = point.floatX / 10;
                }

                //映射前一公里累加距离
                for (int i = 0; i < bundle.samples.size(); i++) {
                    bundle.samples.get(i).floatZ = bundle.samples.get(i).floatY;
                    for (int j = 0; j < i; j++) {
                        bundle.samples.get(i).floatZ += bundle.samples.get(j).floatY;
                    }
                }
            }

            //处理公里牌
            if (!StringUtils.isListEmpty(bundle.readings)) {
                // Track readings take the same 100000 scale as the GPS coordinates.
                for (Reading point : bundle.readings) {
                    point.value = point.value / 100000;
                    point.secondValue = point.secondValue / 100000;
                }
            }

            //处理步数
            if (!StringUtils.isListEmpty(bundle.markers)) {
                // Step marker values are divided by 10.
                for (Marker point : bundle.markers) {
                    point.value = point.value / 10;
                }
            }
            // The header fields are attached only after the buffer is drained.
            bundle.activity = session;
            workoutBundles.add(bundle);
        }
        return workoutBundles;
    }

    /**
     * Decodes version 1 sport bodies. Each tag is followed directly by its big-endian value, and
     * an unknown tag consumes only its own byte. Array tags pass the last decoded item of that
     * kind to their parser, so a later block of the same tag continues from it. The rescaling
     * after the loop matches parseSportSessionsLegacy, and one call yields at most one bundle.
     */
    public List<WorkoutBundle> parseSportSessions(RingBuffer rawBuffer) {
        List<WorkoutBundle> workoutBundles = new ArrayList<>();
        while (rawBuffer.getSize() > 0) {
            WorkoutBundle bundle = new WorkoutBundle();
            bundle.markers = new ArrayList<>();
            bundle.events = new ArrayList<>();
            bundle.readings = new ArrayList<>();
            bundle.samples = new ArrayList<>();
            ActivityType session = new ActivityType();
            session.level = 1;
            session.name = deviceAddress;
            while (rawBuffer.getSize() > 0) {
                final int tag = rawBuffer.read(1)[0] & 0xFF;
                switch (tag) {
                    case 0x00: // id
                        session.code = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出ID：" + session.code);
                        break;
                    case 0x01: // 运动项目
                        session.category = rawBuffer.read(1)[0] & 0xFF;
                        BleLog.warn(TAG, "解析出 sportsType：" + ActivityType.nameOf(session.category));
                        break;
                    case 0x02: // 开始时间
                        session.start = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 startTime：" + session.start.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x03: // 结束时间
                        session.end = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 endTime：" + session.end.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x04: // 总时间
                        session.duration = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 totalTime：" + session.duration + "秒");
                        break;
                    case 0x05: // 总距离
                        session.distance = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 totalDistance：" + session.distance + "米");
                        break;
                    case 0x06: // 消耗卡路里
                        session.averageSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 totalCalories：" + session.averageSpeed + "大卡");
                        break;
                    case 0x07: // 最大速度
                        session.maxSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 maxSpeed：" + session.maxSpeed + "m/s");
                        break;
                    case 0x08: // 平均速度
                        session.minSpeed = (float) ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) / 10;
                        BleLog.warn(TAG, "解析出 averageSpeed：" + session.minSpeed + "m/s");
                        break;
                    case 0x09: // 半马拉松时长
                        session.calories = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 halfMarathonTime：" + session.calories);
                        break;
                    case 0x0a: // 马拉松时长
                        session.steps = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 marathonTime：" + session.steps);
                        break;
                    case 0x0b: // 最大摄氧量
                        session.strides = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                        BleLog.warn(TAG, "解析出 maxOxygenUpdatake：" + session.strides);
                        break;
                    case 0x0c: // 硬件设备版本
                        session.heartRate = ByteUtils2.bytesToUnsignedInt(rawBuffer.read(2), 0, 2, ByteOrder.LITTLE_ENDIAN);
                        BleLog.warn(TAG, "解析出 hardVersion：" + session.heartRate);
                        break;
                    case 0x0d: // 最后更新时间
                        session.updated = TimeCodec.parseDateTime(rawBuffer.read(6));
                        BleLog.warn(TAG, "解析出 updateAGPSTime：" + session.updated.format2(DeviceTime.DATE_TIME_FORMAT));
                        break;
                    case 0x80: // samples, gps, array
                        // gLoc counts the GPS samples already collected; with none, null is
                        // passed.
                        int gLoc = bundle.samples.size();
                        if (gLoc > 0) {
                            BleLog.warn(TAG, "开始解析GPS数组：已解析数据个数为 " + gLoc);
                            bundle.samples.addAll(parseGpsRecords(bundle.samples.get(gLoc - 1), rawBuffer));
                        } else {
                            BleLog.warn(TAG, "开始解析GPS数组：已解析数据为0");
                            bundle.samples.addAll(parseGpsRecords(null, rawBuffer));
                        }
                        break;
                    case 0x81: // readings, track points, array
                        int tLoc = bundle.readings.size();
                        if (tLoc > 0) {
                            BleLog.warn(TAG, "开始解析公里牌数组：已解析数据个数为 " + tLoc);
                            bundle.readings.addAll(parseTrackPoints(bundle.readings.get(tLoc - 1), rawBuffer));
                        } else {
                            BleLog.warn(TAG, "开始解析公里牌数组：已解析数据为0");
                            bundle.readings.addAll(parseTrackPoints(null, rawBuffer));
                        }
                        break;
                    case 0x82: // events, heart Segments, array
                        int hLoc = bundle.events.size();
                        if (hLoc > 0) {
                            BleLog.warn(TAG, "开始解析心率数组：已解析数据个数为 " + hLoc);
                            bundle.events.addAll(parseHeartRateSegments(bundle.events.get(hLoc - 1), rawBuffer));
                        } else {
                            BleLog.warn(TAG, "开始解析心率数组：已解析数据为0");
                            bundle.events.addAll(parseHeartRateSegments(null, rawBuffer));
                        }
                        break;
                    case 0x83: // markers, step Segments, array
                        int sLoc = bundle.markers.size();
                        if (sLoc > 0) {
                            BleLog.warn(TAG, "开始解析步数数组：已解析数据个数为 " + sLoc);
                            bundle.markers.addAll(parseStepSegments(bundle.markers.get(sLoc - 1), rawBuffer));
                        } else {
                            BleLog.warn(TAG, "开始解析步数数组：已解析数据为0");
                            bundle.markers.addAll(parseStepSegments(null, rawBuffer));
                        }

                        break;
                    default:
                }
            }
            //处理坐标系
            if (!StringUtils.isListEmpty(bundle.samples)) {
                for (SensorSample point : bundle.samples) {
                    point.primary = point.primary / 100000;
                    point.secondary = point.secondary / 100000;
                    point.floatY = point.floatY / 10;
                    point.floatX = point.floatX / 10;
                }

                //映射前一公里累加距离
                for (int i = 0; i < bundle.samples.size(); i++) {
                    bundle.samples.get(i).floatZ = bundle.samples.get(i).floatY;
                    for (int j = 0; j < i; j++) {
                        bundle.samples.get(i).floatZ += bundle.samples.get(j).floatY;
                    }
                }
            }

            //处理公里牌
            if (!StringUtils.isListEmpty(bundle.readings)) {
                for (Reading point : bundle.readings) {
                    point.value = point.value / 100000;
                    point.secondValue = point.secondValue / 100000;
                }
            }

            //处理步数
            if (!StringUtils.isListEmpty(bundle.markers)) {
                for (Marker point : bundle.markers) {
                    point.value = point.value / 10;
                }
            }
            // session carries level 1 and the device address set above.
            bundle.activity = session;
            workoutBundles.add(bundle);
        }
        return workoutBundles;
    }


    /**
     * Turns the whole buffer into compact hex and splits it on the five-0xFE marker with
     * HexUtils.splitAligned. It drops null or empty pieces and puts the marker back in front of
     * the rest, so every returned buffer starts with five 0xFE bytes. It works on a clone, so the
     * caller's buffer is not advanced, and an empty buffer gives an empty list.
     */
    public List<RingBuffer> splitPackets(RingBuffer buffer) {
        List<RingBuffer> ringBuffers = new ArrayList<>();
        if (buffer.getSize() > 0) {
            String repeat = HexUtils.toHexStringCompact(buffer.clone().readAll());
            String[] dayResuls = HexUtils.splitAligned(repeat, "fefefefefe");
            for (String dayResul : dayResuls) {
                if (dayResul == null || dayResul.length() == 0)
                    continue;
                RingBuffer packetBuffer = new RingBuffer(ByteUtils2.hexStringToBytes("fefefefefe" + dayResul));
                ringBuffers.add(packetBuffer);
            }
        }
        return ringBuffers;
    }

    /**
     * Each helper builds a new parser per call, so nothing links two array blocks except the last
     * item passed in.
     */
    private List<SensorSample> parseGpsRecords(SensorSample lastPoint, RingBuffer buffer) {
        return new GpsPointParser().parse(lastPoint, buffer);
    }

    /**
     * Called only from the legacy layout, always with null.
     */
    private List<SensorSample> parseGpsRecordsAlt(SensorSample lastPoint, RingBuffer buffer) {
        return new GpsGroupParser().parse(lastPoint, buffer);
    }

    private List<Reading> parseTrackPoints(Reading lastPoint, RingBuffer buffer) {
        return new MileMarkerParser().parse(lastPoint, buffer);
    }

    private List<Reading> parseTrackPointsAlt(Reading lastPoint, RingBuffer buffer) {
        return new PublicSignGroupParser().parse(lastPoint, buffer);
    }

    /**
     * Used by parseSportSessions with the bundle's last heart-rate event, or null.
     */
    private List<TimedMarker> parseHeartRateSegments(TimedMarker lastMarker, RingBuffer buffer) {
        return new HeartRateParser().parse(lastMarker, buffer);
    }

    /**
     * Used by parseTrainSessions and the legacy layout, both passing null.
     */
    private List<TimedMarker> parseHeartRateSegmentsAlt(TimedMarker lastMarker, RingBuffer buffer) {
        return new HeartRateGroupParser().parse(lastMarker, buffer);
    }

    private List<Marker> parseStepSegments(Marker lastMarker, RingBuffer buffer) {
        return new StepGroupParser().parse(lastMarker, buffer);
    }

    private List<Marker> parseStepSegmentsAlt(Marker lastMarker, RingBuffer buffer) {
        return new StepRecordGroupParser().parse(lastMarker, buffer);
    }

    /**
     * Swim laps are decoded by RowingDataParser, continuing from lastLap when one is given.
     */
    private List<SwimPostureSample> parseSwimLaps(SwimPostureSample lastLap, RingBuffer buffer) {
        return new RowingDataParser().parseRowingData(lastLap, buffer);
    }

    public HeartRateSummary parseHeartRateSummary(RingBuffer buffer) {
        // Parses a hex copy of a clone, so the buffer is not advanced. Each piece split on the
        // five-0xFE marker must contain the five-0xFD marker and split on it into exactly two
        // parts. The first part holds five start-time bytes, a 2-byte count and 2-byte values; the
        // second holds at least five end-time bytes. Pieces that fail these checks are skipped
        // without a log.
        HeartRateSummary heartRateSummary = new HeartRateSummary();
        heartRateSummary.segments = new ArrayList<>();
        String repeat = HexUtils.toHexStringCompact(buffer.clone().readAll());
        String[] dayResuls = HexUtils.splitAligned(repeat, "fefefefefe");
        for (int i = 0; i < dayResuls.length; i++) {
            String result = dayResuls[i];
            if (!result.contains("fdfdfdfdfd")) continue;
            String[] heartRates = HexUtils.splitAligned(result, "fdfdfdfdfd");
            // Lengths are in hex characters, ten for the five date bytes; the rest must be whole
            // 2-byte words, at least one. A 13-byte first part (26 characters) leaves 16, which
            // passes. An 8-byte first part leaves 6 and is skipped.
            if (heartRates.length == 2
                    && heartRates[0].length() - 10 >= 4
                    && (heartRates[0].length() - 10) % 4 == 0
                    && heartRates[1].length() >= 10) {

                RingBuffer heartRateBuffer = new RingBuffer(ByteUtils2.hexStringToBytes(heartRates[0]));
                RingBuffer timeBuffer = new RingBuffer(ByteUtils2.hexStringToBytes(heartRates[1].substring(0, 10)));

                SegmentRecord segmentRecord = new SegmentRecord();
                List<Integer> values = new ArrayList<>();

                DeviceTime startTime = new DeviceTime();
                startTime.year = 2000 + (heartRateBuffer.readByte() & 0xFF);
                startTime.month = (heartRateBuffer.readByte() & 0xFF);
                startTime.day = (heartRateBuffer.readByte() & 0xFF);
                startTime.hour = (heartRateBuffer.readByte() & 0xFF);
                startTime.minute = (heartRateBuffer.readByte() & 0xFF);
                startTime.second = 0;
                segmentRecord.startTime = startTime;

                // count is read before the values and bounds them.
                final int count = ByteUtils2.bytesToUnsignedInt(heartRateBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                segmentRecord.count = count;

                // Reads every remaining 2-byte word. A first part of exactly seven bytes has no
                // values and gives an empty list.
                while (heartRateBuffer.getSize() >= 2) {
                    int hr = ByteUtils2.bytesToUnsignedInt(heartRateBuffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
                    // A value above count is replaced by 1: with count 10, a raw 12 is stored as
                    // 1.
                    if (hr > count) {
                        hr = 1;
                    }
                    // Only the first 14 values are kept; later ones are read and dropped.
                    if (values.size() < 14) {
                        values.add(hr);
                    }
                }

                segmentRecord.values = values;

                DeviceTime endTime = new DeviceTime();
                // Only the first five bytes of the second part are used, and seconds are set to 0
                // for both times.
                endTime.year = 2000 + (timeBuffer.readByte() & 0xFF);
                endTime.month = (timeBuffer.readByte() & 0xFF);
                endTime.day = (timeBuffer.readByte() & 0xFF);
                endTime.hour = (timeBuffer.readByte() & 0xFF);
                endTime.minute = (timeBuffer.readByte() & 0xFF);
                endTime.second = 0;
                segmentRecord.endTime = endTime;

                heartRateSummary.segments.add(segmentRecord);
            }
        }
        // Set even when no segment was parsed, so an empty summary still names its device.
        heartRateSummary.deviceAddress = deviceAddress;
        return heartRateSummary;
    }

    public List<AllDayHeartRate> parseAllDayHeartRate(RingBuffer buffer) {
        // Reads, and so drains, the whole buffer; a null read returns null rather than an empty
        // list. Packets are cut at every run of five consecutive 0xFE bytes. Each packet then
        // holds one absolute sample followed by varint deltas.
        byte[] allHearts = buffer.readAll();
        if (allHearts == null) return null;
        List<RingBuffer> buffers = new ArrayList<>();
        int count = 0;
        int lastCount = 0;
        // count tracks the current run of 0xFE bytes and resets after five, so ten in a row count
        // as two markers. lastCount holds the index of the fifth byte of the latest marker.
        for (int i = 0; i < allHearts.length; i++) {
            if ((allHearts[i] & 0xFF) == 0xFE) {
                count++;
            } else {
                count = 0;
            }

            // 连续 5 个 0xFE 为包头，以此切分数据包
            if (count == 5) {
                // When a marker ends after index 4, the bytes from the previous marker's first
                // 0xFE up to this marker become one packet. With no previous marker, they are the
                // bytes ahead of it, and a marker at the very start closes nothing. For FE×5, A,
                // B, FE×5, C the second marker ends at index 11 and closes bytes 0 to 6.
                if (i != 4) {
                    RingBuffer buffer1 = new RingBuffer(1000, true);
                    if (lastCount == 0) {
                        buffer1.write(Arrays.copyOfRange(allHearts, lastCount, i - 4));
                    } else {
                        lastCount -= 4;
                        buffer1.write(Arrays.copyOfRange(allHearts, lastCount, i - 4));
                    }
                    buffers.add(buffer1);
                }
                lastCount = i;
                count = 0;
            }

            // The last byte closes the final packet, running from the latest marker's first 0xFE
            // through the end; in the example above that is bytes 7 to 12. A marker that ends on
            // the last byte yields a packet holding only the marker, which becomes a record with
            // no samples.
            if (i == allHearts.length - 1) {
                RingBuffer buffer1 = new RingBuffer(1000, true);
                if (lastCount == 0) {
                    buffer1.write(Arrays.copyOfRange(allHearts, lastCount, i));
                } else {
                    buffer1.write(Arrays.copyOfRange(allHearts, lastCount - 4, i + 1));
                }
                buffers.add(buffer1);
            }
        }

        BleLog.warn(TAG, "发现一条全天心率数据");
        List<AllDayHeartRate> allDayHeartRates = new ArrayList<>();

        for (RingBuffer packetBuffer : buffers) {
            AllDayHeartRate heartRate = new AllDayHeartRate();
            // A packet without the five-byte header (stray bytes ahead of the first marker) is
            // skipped; the packets after it are still decoded.
            if (!ByteUtils.startsWith(packetBuffer.read(5), new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE})) {
                continue;
            }
            List<PostureSegment> heartRateList = new ArrayList<>();
            heartRate.samples = heartRateList;
            // Samples are read until the packet is empty or a check below stops it. A stop keeps
            // the samples already read, and the record is still added.
            while (packetBuffer.getSize() > 0) {
                PostureSegment heartRates = new PostureSegment();
                // The first sample is absolute: six date bytes (year offset from 2000) and one
                // heart-rate byte, stored in swimPosture.
                if (StringUtils.isListEmpty(heartRate.samples)) {
                    DeviceTime date = new DeviceTime();
                    date.year = 2000 + (packetBuffer.read(1)[0] & 0xFF);
                    date.month = packetBuffer.read(1)[0] & 0xFF;
                    date.day = packetBuffer.read(1)[0] & 0xFF;
                    date.hour = packetBuffer.read(1)[0] & 0xFF;
                    date.minute = packetBuffer.read(1)[0] & 0xFF;
                    date.second = packetBuffer.read(1)[0] & 0xFF;
                    heartRates.timeStamp = date;
                    heartRates.swimPosture = packetBuffer.read(1)[0] & 0xFF;
                    BleLog.warn(TAG, "=============================");
                    BleLog.warn(TAG, "解析全天心率数据 - 起始时间：" + date.format2(DeviceTime.DATE_TIME_FORMAT));
                    BleLog.warn(TAG, "解析全天心率数据 - 心率：" + heartRates.swimPosture);
                } else {
                    long l = heartRate.samples.get(heartRate.samples.size() - 1).timeStamp.toMillis();
                    // A delta sample needs more than two bytes left; a shorter tail ends the
                    // packet.
                    if (packetBuffer.getSize() > 2) {
                        int time = VarIntCodec.decodeFromRingBuffer(packetBuffer);
                        // A zero time delta ends the packet. When RuntimeSwitch is enabled a Toast
                        // is also shown, which on Android needs a thread with a Looper.
                        if (time == 0) {
                            BleLog.warn(TAG, "解析全天心率数据 - 时间异常，退出");
                            if (RuntimeSwitch.getEnabled()) {
                                Toast.makeText(ContextHolder.getContext(), "解析全天心率数据 - 时间异常，退出", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        // Seconds since the previous sample; 1000L keeps the product in long
                        // arithmetic.
                        heartRates.timeStamp = DeviceTime.fromMillis(l + time * 1000L);
                    } else {
                        break;
                    }

                    int heartRateIns = VarIntCodec.decodeFromRingBuffer(packetBuffer);
                    // The heart-rate varint is added to the previous value: 72 followed by a rate
                    // delta of 3 and a time delta of 60 gives 75 one minute later.
                    heartRates.swimPosture = heartRate.samples.get(heartRate.samples.size() - 1).swimPosture + heartRateIns;

                    BleLog.warn(TAG, "解析全天心率数据 - 时间：" + heartRates.timeStamp.format2(DeviceTime.DATE_TIME_FORMAT));
                    BleLog.warn(TAG, "解析全天心率数据 - 心率：" + heartRates.swimPosture);

                    // A result outside 0 to 255 ends the packet without storing that sample.
                    if (heartRates.swimPosture > 255 || heartRates.swimPosture < 0) {
                        BleLog.warn(TAG, "解析全天心率数据 - 心率异常，退出");
                        if (RuntimeSwitch.getEnabled()) {
                            Toast.makeText(ContextHolder.getContext(), "解析全天心率数据 - 心率异常，退出", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                heartRate.samples.add(heartRates);
            }
            allDayHeartRates.add(heartRate);
        }
        return allDayHeartRates;
    }
}
