package app.elmetra.shoe;

import app.cache.proto.BleIndoorSportInfo;
import app.device.frame.ProtocolParser;
import app.device.util.BleLog;
import app.skip.SportState;
import app.sport.data.DeviceInfo;
import app.sport.data.SessionData;
import fitness.shoe.sync.ShoeDataParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Run-record parser of the first shoe generation (type 170). The record stream is made of 8-byte
 * blocks: eight 0xFA open a run, data blocks follow (the BCD start time, then minute models of
 * minuteLength() bytes), eight 0xFC close the minutes, the summary follows (parseTotalMode), eight
 * 0xFB close it and the next block is the BCD end time. Runs without an end or without data are
 * dropped.
 */
public class DefaultDataParser implements ProtocolParser {
    public static final String TAG = "ElmetraDefaultDataParser";
    public static final int BLOCK = 8;
    public static final byte FLAG_START = (byte) 0xFA;
    public static final byte FLAG_MINUTES = (byte) 0xFC;
    public static final byte FLAG_END = (byte) 0xFB;

    public int minuteLength() {
        return 16;
    }

    @Override
    public List<SessionData> parseRecords(byte[] payload) {
        List<SessionData> results = new ArrayList<>();
        if (payload == null || payload.length % BLOCK != 0) {
            BleLog.error(TAG, "parseRecords(): length is wrong");
            return results;
        }
        SessionData session = null;
        byte[] pending = new byte[0];
        boolean endTimeNext = false;
        for (int i = 0; i + BLOCK <= payload.length; i += BLOCK) {
            byte[] block = Arrays.copyOfRange(payload, i, i + BLOCK);
            if (endTimeNext) {
                if (session != null) {
                    session.endDateTIme = ShoeDataParser.parseBcdTime(block)[0];
                }
                endTimeNext = false;
                continue;
            }
            byte flag = ShoeDataParser.detectFlag(block);
            if (flag == FLAG_START) {
                session = new SessionData(15);
                results.add(session);
                pending = new byte[0];
            } else if (flag == FLAG_MINUTES && session != null && pending.length >= BLOCK) {
                long[] start = ShoeDataParser.parseBcdTime(pending);
                session.startDateTime = start[0];
                int n = 0;
                for (int p = BLOCK; p + minuteLength() <= pending.length; p += minuteLength()) {
                    DeviceInfo minute = parseMinuteModel(Arrays.copyOfRange(pending, p, p + minuteLength()));
                    minute.time_stamp = start[1] + n++ * 60000L;
                    session.minutesModels.add(minute);
                }
                pending = new byte[0];
            } else if (flag == FLAG_END && session != null) {
                if (pending.length > 0) {
                    parseTotalMode(session, pending);
                }
                pending = new byte[0];
                endTimeNext = true;
            } else {
                pending = ShoeDataParser.appendBytes(pending, block);
            }
        }
        for (int i = results.size() - 1; i >= 0; i--) {
            SessionData s = results.get(i);
            if (s.endDateTIme == 0 || (s.total_dis == 0 && s.total_cal == 0 && s.minutesModels.isEmpty())) {
                results.remove(i);
            }
        }
        return results;
    }

    /**
     * Totals: distance and calories (int, tenths), sprint count, average touch, hold and flight
     * times, then the pace count and one unsigned short per kilometre.
     */
    public void parseTotalMode(SessionData session, byte[] bytes) {
        if (bytes.length < 18) {
            BleLog.warn(TAG, "parseTotalMode(): data too short");
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        session.total_dis = buffer.getInt() / 10F;
        session.total_cal = buffer.getInt() / 10F;
        session.sprintCounts = buffer.getShort() & 0xFFFF;
        session.avgTouchTime = buffer.getShort() & 0xFFFF;
        session.avgHoldTime = buffer.getShort() & 0xFFFF;
        session.flyTime = buffer.getShort() & 0xFFFF;
        int count = buffer.getShort() & 0xFFFF;
        for (int k = 0; k < count && buffer.remaining() >= 2; k++) {
            session.paces.add((long) (buffer.getShort() & 0xFFFF));
        }
    }

    /**
     * One minute: steps, distance (tenths of a metre), forefoot, heel, inner and outer landings,
     * average power (tenths).
     */
    public DeviceInfo parseMinuteModel(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        DeviceInfo model = new DeviceInfo();
        model.step = buffer.getShort() & 0xFFFF;
        model.distance = (buffer.getShort() & 0xFFFF) / 10F;
        model.frontOnStep = buffer.getShort() & 0xFFFF;
        model.backOnStep = buffer.getShort() & 0xFFFF;
        model.inFootCount = buffer.getShort() & 0xFFFF;
        model.outFootCount = buffer.getShort() & 0xFFFF;
        model.cachPower = (buffer.getShort() & 0xFFFF) / 10F;
        model.exceptFrontBackStep = model.step - model.frontOnStep - model.backOnStep;
        model.exceptInOutStep = model.step - model.inFootCount - model.outFootCount;
        return model;
    }

    /**
     * A real-time frame while running: steps, inner, outer, forefoot and heel landings, average
     * power (tenths), then the state if present; null when shorter than 8 bytes.
     */
    public DeviceInfo parseSportingMinute(byte[] bytes) {
        if (bytes == null || bytes.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        DeviceInfo info = new DeviceInfo();
        info.step = buffer.getShort() & 0xFFFF;
        info.inFootCount = buffer.get() & 0xFF;
        info.outFootCount = buffer.get() & 0xFF;
        info.frontOnStep = buffer.get() & 0xFF;
        info.backOnStep = buffer.get() & 0xFF;
        info.cachPower = (buffer.getShort() & 0xFFFF) / 10F;
        if (buffer.hasRemaining()) {
            info.state = buffer.get() & 0xFF;
        }
        info.exceptFrontBackStep = info.step - info.frontOnStep - info.backOnStep;
        info.exceptInOutStep = info.step - info.inFootCount - info.outFootCount;
        return info;
    }

    @Override
    public DeviceInfo parseResult(byte[] payload) {
        return parseSportingMinute(payload);
    }

    @Override
    public DeviceInfo parseStatus(byte[] payload) {
        return parseSportingMinute(payload);
    }

    /**
     * Indoor-run totals (0xE8): steps, distance, calories (tenths) and time, unsigned big-endian
     * shorts, as the gen-2 frame 160 carries them; null when shorter than 8 bytes.
     */
    public static BleIndoorSportInfo parseExtraData(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        return new BleIndoorSportInfo("", buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF,
                (buffer.getShort() & 0xFFFF) / 10.0f, buffer.getShort() & 0xFFFF);
    }

    /**
     * Sport state of a whole frame (AA cmd len data...), read as the fitness shoe's parser reads it.
     */
    public static SportState parse(byte[] frame) {
        return ShoeDataParser.parseSportState(frame);
    }
}
