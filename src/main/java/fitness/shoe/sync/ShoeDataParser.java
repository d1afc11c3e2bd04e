/*
 * Turns bytes from a shoe device into session records and live status objects. parseRecords cuts
 * history data into 8-byte blocks, and detectFlag marks a block as a marker only when it repeats
 * one byte eight times. A start marker opens a SessionData. Unmarked blocks pile up until the next
 * marker, which hands them to handleMinutesData or handleSummaryData, and the block after a
 * summary marker is read as the end time. parseStatus and parseResult decode one live frame
 * through parseRecord, and parseSportState decodes the sport-state payload that ShoeSyncManager
 * forwards.
 */
package fitness.shoe.sync;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.CollectionUtils;
import app.skip.SportState;
import app.sport.data.DeviceInfo;
import app.sport.data.SessionData;
import ble.util2.HexUtils2;
import app.device.frame.ProtocolParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no instance fields, so one parser can be reused, and every parse keeps its state in
 * locals.
 */
public class ShoeDataParser implements ProtocolParser {
    public static final String LOG_TAG = "FitnessDataParseHelper";
    /**
     * Returned by detectFlag when a block is not a marker; FLAG_ZERO has the same value.
     */
    public static final byte FLAG_NONE = 0x00;
    /**
     * Size of one history block: parseRecords rejects input that is not a multiple of it, and
     * handleMinutesData reads one block of this size as the start time.
     */
    public static final int PACKET_LENGTH = 0x08;

    public static final byte FLAG_ZERO = 0x00;

    /**
     * Marker bytes by role in parseRecords: -6, -22, -38, -54 and -70 start a session; -4, -20,
     * -36, -52 and -68 end its minute records; -5, -21, -37, -53 and -69 end its summary.
     */
    public static final byte FLAG_MINUS_6 = (byte) -6;
    public static final byte FLAG_MINUS_4 = (byte) -4;
    public static final byte FLAG_MINUS_5 = (byte) -5;
    public static final byte FLAG_MINUS_22 = (byte) -22;
    public static final byte FLAG_MINUS_20 = (byte) -20;
    public static final byte FLAG_MINUS_21 = (byte) -21;
    public static final byte FLAG_MINUS_38 = (byte) -38;
    public static final byte FLAG_MINUS_36 = (byte) -36;
    public static final byte FLAG_MINUS_37 = (byte) -37;

    public static final byte FLAG_MINUS_54 = (byte) -54;
    public static final byte FLAG_MINUS_52 = (byte) -52;
    public static final byte FLAG_MINUS_53 = (byte) -53;
    public static final byte FLAG_MINUS_70 = (byte) -70;
    public static final byte FLAG_MINUS_68 = (byte) -68;
    public static final byte FLAG_MINUS_69 = (byte) -69;


    /**
     * Fills session totals from the bytes collected after the minute marker; any flag outside the
     * three cases leaves recordModel unchanged.
     */
    public static void handleSummaryData(int flag, SessionData recordModel, byte[] resData) {
        if (resData == null || resData.length == 0) {
            BleLog.warn(LOG_TAG, "handleSummaryData(): no data for parse");
            return;
        }
        switch (flag) {
            case FLAG_MINUS_5:
            case FLAG_MINUS_21: {
                // Big-endian layout for these two flags: an 18-byte header of int distance, int
                // calories and five unsigned shorts, the last being the pace count, followed by
                // two bytes per pace.
                ByteBuffer byteBuffer = ByteBuffer.allocate(18).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                // Too-short input only logs and leaves the model untouched, because break leaves
                // the switch.
                if (resData.length < byteBuffer.capacity()) {
                    BleLog.warn(LOG_TAG, "handleSummaryData(): data too short for parse");
                    break;
                }
                // Copies only the header; clear() resets position to 0 without erasing, so the
                // gets below start at byte 0.
                byteBuffer.put(resData, 0, byteBuffer.capacity());
                ((Buffer) byteBuffer).clear();//重置指针

                int distance = byteBuffer.getInt();//距离，单位0.1m
                // Tenths of a metre to metres, e.g. 12345 becomes 1234.5.
                recordModel.total_dis = distance / 10F;
                int calories = byteBuffer.getInt();//卡路里，单位0.1大卡
                recordModel.total_cal = calories * 0.1F;
                recordModel.sprintCounts = byteBuffer.getShort() & 0xFFFF;
                recordModel.avgTouchTime = byteBuffer.getShort() & 0xFFFF;
                recordModel.avgHoldTime = byteBuffer.getShort() & 0xFFFF;
                recordModel.flyTime = byteBuffer.getShort() & 0xFFFF;
                int paceCount = byteBuffer.getShort() & 0xFFFF;
                // Clamps the declared count to what the payload holds, e.g. a 22-byte payload that
                // claims 10 paces yields (22 - 18) / 2 = 2.
                int availablePaces = (resData.length - byteBuffer.capacity()) / 2;
                if (paceCount > availablePaces) {
                    BleLog.warn(LOG_TAG, "handleSummaryData(): pace count exceeds data length");
                    paceCount = availablePaces;
                }
                if (paceCount > 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(paceCount * 2).order(ByteOrder.BIG_ENDIAN);
                    buffer.put(resData, byteBuffer.capacity(), buffer.capacity());
                    ((Buffer) buffer).clear();//重置指针
                    while (buffer.remaining() > 0) {
                        // Paces are read as signed shorts and widened to long, so 0xFFFF is stored
                        // as -1.
                        short pace = buffer.getShort();
                        recordModel.paces.add((long) pace);
                        BleLog.debug(LOG_TAG, "handleSummaryData(): pace = " + pace);
                    }
                }
                break;
            }
            case FLAG_MINUS_53: {
                // This flag has a 6-byte header: int steps and a signed short pace count, followed
                // by the paces.
                ByteBuffer byteBuffer = ByteBuffer.allocate(6).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                if (resData.length < byteBuffer.capacity()) {
                    BleLog.warn(LOG_TAG, "handleSummaryData(): data too short for parse");
                    break;
                }
                byteBuffer.put(resData, 0, byteBuffer.capacity());
                ((Buffer) byteBuffer).clear();//重置指针

                int steps = byteBuffer.getInt();//步数
                recordModel.totalNum = steps;

                // The payload carries no calories, so they are summed from the minute records;
                // this gives a non-zero value only if handleMinutesData already filled
                // minutesModels for this session.
                recordModel.total_cal = sumCalories(recordModel.minutesModels);
                short paceCount = byteBuffer.getShort(); //配速个数
                int availablePaces = (resData.length - byteBuffer.capacity()) / 2;
                if (paceCount > availablePaces) {
                    BleLog.warn(LOG_TAG, "handleSummaryData(): pace count exceeds data length");
                    paceCount = (short) availablePaces;
                }
                // A negative signed pace count also fails this test, so no paces are read.
                if (paceCount > 0) {
                    ByteBuffer byteBufferPace = ByteBuffer.allocate(paceCount * 2).order(ByteOrder.BIG_ENDIAN);
                    byteBufferPace.put(resData, byteBuffer.capacity(), byteBufferPace.capacity());
                    ((Buffer) byteBufferPace).clear();//重置指针
                    while (byteBufferPace.remaining() > 0) {
                        short pace = byteBufferPace.getShort();
                        recordModel.paces.add((long) pace);
                        BleLog.debug(LOG_TAG, "handleSummaryData(): pace = " + pace);
                    }
                }
                break;
            }
            case FLAG_MINUS_37:
            case FLAG_MINUS_69: {
                // These flags carry only a 4-byte step count; calories again come from the minute
                // records.
                ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                if (resData.length < byteBuffer.capacity()) {
                    BleLog.warn(LOG_TAG, "handleSummaryData(): data too short for parse");
                    break;
                }
                byteBuffer.put(resData, 0, byteBuffer.capacity());
                ((Buffer) byteBuffer).clear();//重置指针

                int steps = byteBuffer.getInt();//步数
                recordModel.totalNum = steps;

                recordModel.total_cal = sumCalories(recordModel.minutesModels);
                break;
            }
        }

    }

    /**
     * Maps a start marker to an activity type code; any other byte, including FLAG_MINUS_6, yields
     * 15.
     */
    public static int startFlagToType(byte flag) {
        int type;
        switch (flag) {
            case FLAG_MINUS_22:
                type = 14;
                BleLog.debug(LOG_TAG, "parseData(): FLAG_START_WALK");
                break;
            case FLAG_MINUS_54:
                type = 12;
                BleLog.debug(LOG_TAG, "parseData(): FLAG_START_JUMP");
                break;
            case FLAG_MINUS_70:
                type = 11;
                BleLog.debug(LOG_TAG, "parseData(): FLAG_START_RIDE2");
                break;
            case FLAG_MINUS_38:
                type = 13;
                BleLog.debug(LOG_TAG, "parseData(): FLAG_START_RIDE");
                break;
            default:
                type = 15;
                BleLog.debug(LOG_TAG, "parseData(): FLAG_START_RUN");
                break;
        }
        return type;
    }

    /**
     * Returns a new array holding originBytes followed by appendBytes, e.g. null plus 8 bytes
     * gives a new 8-byte array; an empty or null appendBytes returns originBytes itself, which may
     * be null.
     */
    public static byte[] appendBytes(byte[] originBytes, byte[] appendBytes) {
        if (appendBytes == null || appendBytes.length == 0) {
            return originBytes;
        }
        byte[] bytes = new byte[(originBytes == null ? 0 : originBytes.length) + appendBytes.length];
        try {
            if (originBytes != null) {
                System.arraycopy(originBytes, 0, bytes, 0, originBytes.length);
            }
            System.arraycopy(appendBytes, 0, bytes, originBytes == null ? 0 : originBytes.length, appendBytes.length);
        } catch (Exception e) {
            bytes = originBytes;
        }
        return bytes;
    }

    @Override
    public List<SessionData> parseRecords(byte[] resData) {
        // resData must not be null, since its length is read first; a length that is not a
        // multiple of 8 returns null, not an empty list.
        if (resData.length % PACKET_LENGTH != 0) {
            BleLog.error(LOG_TAG, "parseData(): resData length is wrong");
            return null;
        }
        List<SessionData> results = new ArrayList<>();
        // Collects unmarked blocks since the last marker: before a minute marker it holds the
        // start-time block and the minute records, and before a summary marker it holds the
        // summary payload.
        byte[] startTime = null;
        byte[] oneBlock = new byte[PACKET_LENGTH];
        // Set after a summary marker so that the very next block is read as the end time, whatever
        // its content.
        boolean isWaitForEndTime = false;
        for (int i = 0; i < resData.length / PACKET_LENGTH; i++) {
            Arrays.fill(oneBlock, (byte) 0);
            System.arraycopy(resData, i * PACKET_LENGTH, oneBlock, 0, PACKET_LENGTH);
            if (isWaitForEndTime) {
                long[] t = parseBcdTime(oneBlock);
                // Uses the seconds-precision value from parseBcdTime.
                results.get(results.size() - 1).endDateTIme = t[0];
                isWaitForEndTime = false;
            } else {
                byte flag = detectFlag(oneBlock);
                boolean isFlag = flag != FLAG_NONE;
                if (!isFlag) {
                    BleLog.debug(LOG_TAG, "parseData(): contact " + HexUtils2.toHexString(oneBlock));
                    startTime = appendBytes(startTime, oneBlock);
                } else {
                    switch (flag) {
                        case FLAG_MINUS_6:
                        case FLAG_MINUS_70:
                        case FLAG_MINUS_54:
                        case FLAG_MINUS_38:
                        case FLAG_MINUS_22:
                            // A start marker opens a new session and drops any bytes collected
                            // before it.
                            results.add(new SessionData(startFlagToType(flag)));
                            startTime = null;
                            break;
                        case FLAG_MINUS_4:
                        case FLAG_MINUS_52:
                        case FLAG_MINUS_68:
                        case FLAG_MINUS_36:
                        case FLAG_MINUS_20:
                            BleLog.debug(LOG_TAG, "parseData(): FLAG_SUMMARY");
                            // Minute and summary markers update the latest session, so a start
                            // marker must come before them for results.get to find one.
                            handleMinutesData(flag, results.get(results.size() - 1), startTime);
                            startTime = null;
                            break;
                        case FLAG_MINUS_5:
                        case FLAG_MINUS_21:
                        case FLAG_MINUS_53:
                        case FLAG_MINUS_37:
                        case FLAG_MINUS_69:
                            BleLog.debug(LOG_TAG, "parseData(): FLAG_END");
                            handleSummaryData(flag, results.get(results.size() - 1), startTime);
                            startTime = null;
                            // The summary is the last section of a session, so the next block is
                            // taken as its end time.
                            isWaitForEndTime = true;
                            break;
                    }
                }
            }
        }
        //clean last empty or dirty data
        for (int i = results.size() - 1; i >= 0; i--) {
            BleLog.debug(LOG_TAG, "parseData(): item[" + i + "] = " + results.get(i));
            // Walks backwards so removals don't shift indexes still to visit; a session is dropped
            // when its start and end times are equal or when its distance, calories and count are
            // all zero.
            if ((results.get(i).startDateTime == results.get(i).endDateTIme) //有开始无结束
                    || (results.get(i).total_dis == 0 && results.get(i).total_cal == 0 && results.get(i).totalNum == 0)) { //有开始有结束，但无数据
                results.remove(results.get(i));
                BleLog.warn(LOG_TAG, "parseData(): data is dirty, remove it");
            }
        }
        return results;
    }

    /**
     * 返回恰好出现8次的标志位，否则返回 FLAG_NONE
     */
    public static byte detectFlag(byte[] bytes) {
        // Counts across the whole array and ignores bytes that are not markers, so a block with
        // seven marker bytes and one other byte returns FLAG_NONE; parseRecords always passes
        // exactly 8 bytes.
        if (bytes == null || bytes.length < PACKET_LENGTH) {
            return FLAG_NONE;
        }
        int count6 = 0x00;
        int count4 = 0x00;
        int count5 = 0x00;
        int count22 = 0x00;
        int count20 = 0x00;
        int count21 = 0x00;
        int count38 = 0x00;
        int count36 = 0x00;
        int count37 = 0x00;

        int count54 = 0x00;
        int count52 = 0x00;
        int count53 = 0x00;
        int count70 = 0x00;
        int count68 = 0x00;
        int count69 = 0x00;

        for (byte b : bytes) {
            if (b == FLAG_MINUS_6) {
                count6++;
            } else if (b == FLAG_MINUS_4) {
                count4++;
            } else if (b == FLAG_MINUS_5) {
                count5++;
            } else if (b == FLAG_MINUS_22) {
                count22++;
            } else if (b == FLAG_MINUS_20) {
                count20++;
            } else if (b == FLAG_MINUS_21) {
                count21++;
            } else if (b == FLAG_MINUS_38) {
                count38++;
            } else if (b == FLAG_MINUS_36) {
                count36++;
            } else if (b == FLAG_MINUS_37) {
                count37++;
            } else if (b == FLAG_MINUS_54) {
                count54++;
            } else if (b == FLAG_MINUS_52) {
                count52++;
            } else if (b == FLAG_MINUS_53) {
                count53++;
            } else if (b == FLAG_MINUS_70) {
                count70++;
            } else if (b == FLAG_MINUS_68) {
                count68++;
            } else if (b == FLAG_MINUS_69) {
                count69++;
            }
        }

        // The order of these checks matters only when two counts reach 8, which needs at least 16
        // bytes.
        if (count6 == PACKET_LENGTH) {
            return FLAG_MINUS_6;
        }
        if (count4 == PACKET_LENGTH) {
            return FLAG_MINUS_4;
        }
        if (count5 == PACKET_LENGTH) {
            return FLAG_MINUS_5;
        }
        if (count22 == PACKET_LENGTH) {
            return FLAG_MINUS_22;
        }
        if (count20 == PACKET_LENGTH) {
            return FLAG_MINUS_20;
        }
        if (count21 == PACKET_LENGTH) {
            return FLAG_MINUS_21;
        }
        if (count38 == PACKET_LENGTH) {
            return FLAG_MINUS_38;
        }
        if (count36 == PACKET_LENGTH) {
            return FLAG_MINUS_36;
        }
        if (count37 == PACKET_LENGTH) {
            return FLAG_MINUS_37;
        }


        if (count54 == PACKET_LENGTH) { //Jump 跳绳
            return FLAG_MINUS_54;
        }
        if (count52 == PACKET_LENGTH) {
            return FLAG_MINUS_52;
        }
        if (count53 == PACKET_LENGTH) {
            return FLAG_MINUS_53;
        }
        if (count70 == PACKET_LENGTH) { // Ride2 骑行2
            return FLAG_MINUS_70;
        }
        if (count68 == PACKET_LENGTH) {
            return FLAG_MINUS_68;
        }
        if (count69 == PACKET_LENGTH) {
            return FLAG_MINUS_69;
        }
        return FLAG_NONE;
    }

    /**
     * bcd-like 时间转long
     *
     * @param byteBuff 至少6个字节：年、月、日、时、分、秒
     * @return {精确到秒的时间, 精确到分钟的时间}
     */
    public static long[] parseBcdTime(byte[] byteBuff) {
        int year, month, day, hour, minute, second;
        // Each byte's hex digits are read as a decimal number, e.g. 0x24 gives "24" and so 24; the
        // year is then offset from 2000.
        year = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[0]));
        month = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[1]));
        day = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[2]));
        hour = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[3]));
        minute = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[4]));
        second = Integer.parseInt(ByteUtils2.byteToHex(byteBuff[5]));
        year += 2000;
        BleLog.debug(LOG_TAG, String.format(Locale.getDefault(), "timeBCD2Long(): time = %d-%d-%d %d:%d:%d", year, month, day, hour, minute, second));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // clear() zeroes every field, including milliseconds, before the date is set in the
        // default time zone.
        calendar.clear();
        // Calendar months are zero-based, hence month - 1.
        calendar.set(year, month - 1, day, hour, minute, second);
        long startTime = calendar.getTimeInMillis();
        calendar.clear();
        // Same date with seconds at zero; handleMinutesData uses this minute-aligned value as the
        // base for each minute record.
        calendar.set(year, month - 1, day, hour, minute, 0);
        long startMinuteTime = calendar.getTimeInMillis();
        return new long[]{startTime, startMinuteTime};
    }

    @Override
    public DeviceInfo parseStatus(byte[] resData) {
        // A status frame needs at least 6 bytes, while parseResult accepts 1; both decode through
        // parseRecord.
        if (resData != null && resData.length >= 6) {
            return parseRecord(resData);
        }
        return null;
    }

    @Override
    public DeviceInfo parseResult(byte[] resData) {
        if (resData != null && resData.length >= 1) {
            return parseRecord(resData);
        }
        return null;
    }

    public static void handleMinutesData(int flag, SessionData recordModel, byte[] resData) {
        // A non-empty resData shorter than 8 bytes makes the arraycopy below throw, because the
        // start-time block is read first.
        if (resData == null || resData.length == 0) {
            BleLog.warn(LOG_TAG, "handleMinutesData(): no data for parse");
            return;
        }
        // 前8个字节为开始时间
        byte[] timeBlock = new byte[PACKET_LENGTH];
        System.arraycopy(resData, 0, timeBlock, 0, PACKET_LENGTH);
        long[] times = parseBcdTime(timeBlock);
        // The session start keeps seconds precision; minute records use the minute-aligned
        // times[1].
        recordModel.startDateTime = times[0];
        switch (flag) {
            case FLAG_MINUS_4:
            case FLAG_MINUS_20: {
                // For these flags each minute record is 16 bytes: seven unsigned big-endian
                // shorts, then two bytes that are not read.
                ByteBuffer buffer = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN); //构建大端模式的字节缓存
                // Only whole records are read, e.g. 8 + 40 bytes gives (40) / 16 = 2 records and
                // the last 8 bytes are ignored.
                for (int i = 0; i < (resData.length - PACKET_LENGTH) / 16; i++) {
                    ((Buffer) buffer).clear(); //重置指针
                    buffer.put(resData, i * 16 + PACKET_LENGTH, 16);
                    ((Buffer) buffer).clear(); //重置指针
                    DeviceInfo model = new DeviceInfo();
                    // Record i is stamped i minutes after the start minute, e.g. i = 3 adds 180000
                    // ms.
                    model.time_stamp = times[1] + i * 60 * 1000;
                    model.step = buffer.getShort() & 0xFFFF; //步数
                    model.distance = (buffer.getShort() & 0xFFFF) / 10F; //距离
                    model.frontOnStep = buffer.getShort() & 0xFFFF; //前脚掌步数
                    model.backOnStep = buffer.getShort() & 0xFFFF; //后脚掌步数
                    model.inFootCount = buffer.getShort() & 0xFFFF; //内脚着地步数
                    model.outFootCount = buffer.getShort() & 0xFFFF; //外脚着地步数
                    model.cachPower = (buffer.getShort() & 0xFFFF) / 10F; //平均功率
                    // Steps counted in neither the front nor the back category; this can go
                    // negative if the device's counts exceed the total.
                    model.exceptFrontBackStep = model.step - model.frontOnStep - model.backOnStep;
                    model.exceptInOutStep = model.step - model.inFootCount - model.outFootCount;
                    recordModel.minutesModels.add(model);
                    BleLog.debug(LOG_TAG, "handleMinutesData(): minuteModel = " + model);
                }
                break;
            }
            case FLAG_MINUS_36: {
                // These flags use 8-byte records of which only the first unsigned short, the step
                // count, is read.
                ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                for (int i = 0; i < (resData.length - PACKET_LENGTH) / 8; i++) {
                    ((Buffer) buffer).clear();//重置指针
                    buffer.put(resData, i * 8 + PACKET_LENGTH, 8);
                    ((Buffer) buffer).clear();//重置指针
                    DeviceInfo model = new DeviceInfo();
                    model.time_stamp = times[1] + i * 60 * 1000;
                    model.step = buffer.getShort() & 0xFFFF; //步数
                    // Per-minute calories are computed from steps, and handleSummaryData later
                    // sums them into total_cal.
                    model.calories = calcMinuteCalories(flag, model.step); //基于步频修正的卡路里
                    recordModel.minutesModels.add(model);
                    BleLog.debug(LOG_TAG, "handleMinutesData(): minuteModel = " + model);
                }
                break;
            }
            case FLAG_MINUS_52: {
                ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                for (int i = 0; i < (resData.length - PACKET_LENGTH) / 8; i++) {
                    ((Buffer) buffer).clear();//重置指针
                    buffer.put(resData, i * 8 + PACKET_LENGTH, 8);
                    ((Buffer) buffer).clear();//重置指针
                    DeviceInfo model = new DeviceInfo();
                    model.time_stamp = times[1] + i * 60 * 1000;
                    model.step = buffer.getShort() & 0xFFFF; //步数
                    model.calories = calcMinuteCalories(flag, model.step); //基于步频修正的卡路里
                    recordModel.minutesModels.add(model);
                    BleLog.debug(LOG_TAG, "handleMinutesData(): minuteModel = " + model);
                }
                break;
            }
            case FLAG_MINUS_68: {
                ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);//构建大端模式的字节缓存
                for (int i = 0; i < (resData.length - PACKET_LENGTH) / 8; i++) {
                    ((Buffer) buffer).clear();//重置指针
                    buffer.put(resData, i * 8 + PACKET_LENGTH, 8);
                    ((Buffer) buffer).clear();//重置指针
                    DeviceInfo model = new DeviceInfo();
                    model.time_stamp = times[1] + i * 60 * 1000;
                    model.step = buffer.getShort() & 0xFFFF; //步数
                    model.calories = calcMinuteCalories(flag, model.step); //基于步频修正的卡路里
                    recordModel.minutesModels.add(model);
                    BleLog.debug(LOG_TAG, "handleMinutesData(): minuteModel = " + model);
                }
                break;
            }
        }
    }

    public static float sumCalories(List<DeviceInfo> models) {
        float totalCalories = 0;
        // An empty list gives 0.
        if (!CollectionUtils.isListEmpty(models)) {
            for (int i = 0; i < models.size(); i++) {
                totalCalories += models.get(i).calories;
            }
        }
        return totalCalories;
    }

    /**
     * Worked cases: flag -52 with 120 steps gives ratio 120 / 100 = 1.2, within the cap, so 0.18 *
     * 1.2 * 120 = 25.92; flag -68 with 100 steps gives 0.735, raised to 0.8, so 0.085 * 0.8 * 100
     * = 6.8; any other flag keeps m = 0 and returns 0.
     */
    public static float calcMinuteCalories(int flag, int stepPerMinute) {
        //卡路里 = m * clamp(步频 / kRate, 0.8, k0) * 步频
        float k0 = 1, kRate = 1, m = 0;
        if (flag == FLAG_MINUS_52) {
            k0 = 1.2f;
            kRate = 100;
            m = 0.18f;
        } else if (flag == FLAG_MINUS_68) {
            k0 = 1.2f;
            kRate = 136;
            m = 0.085f;
        } else if (flag == FLAG_MINUS_36) {
            k0 = 1.2f;
            kRate = 75;
            m = 0.16f;
        }
        float ratio = stepPerMinute / kRate;
        if (ratio > k0) {
            ratio = k0;
        }
        // The floor is applied after the cap, so it wins if the cap were ever below 0.8.
        if (ratio < 0.8f) {
            ratio = 0.8f;
        }
        float calories = m * ratio * (float) stepPerMinute;
        return calories;
    }

    /**
     * 解析实时数据帧，首字节为0时返回null
     */
    private DeviceInfo parseRecord(byte[] data) {
        // Frame layout: byte 0 is the record type and is kept as dataType, byte 1 is the state,
        // byte 2 is skipped, and the fields that follow depend on the type.
        byte result = data[0];
        if (result == 0) {
            return null;
        }
        DeviceInfo deviceModel = new DeviceInfo();
        try {
            final ByteBuffer buffer = ByteBuffer.wrap(data);
            deviceModel.dataType = buffer.get() & 0xFF;
            deviceModel.state = buffer.get() & 0xFF;
            buffer.get();
            // Types 1 and 2 need 11 bytes: a short of steps, four unsigned single-byte counts and
            // a short of power in tenths.
            if (result == 1 || result == 2) {
                deviceModel.step = buffer.getShort() & 0xFFFF; //已走步数
                deviceModel.inFootCount = buffer.get() & 0xFF; //内脚着地
                deviceModel.outFootCount = buffer.get() & 0xFF; //外脚着地
                deviceModel.frontOnStep = buffer.get() & 0xFF; //前脚掌
                deviceModel.backOnStep = buffer.get() & 0xFF; //后脚掌
                deviceModel.cachPower = (buffer.getShort() & 0xFFFF) / 10F; //平均蓄力
                deviceModel.exceptFrontBackStep = deviceModel.step - deviceModel.frontOnStep - deviceModel.backOnStep;
                deviceModel.exceptInOutStep = deviceModel.step - deviceModel.inFootCount - deviceModel.outFootCount;
            } else if (result == 3) {
                deviceModel.step = buffer.getShort() & 0xFFFF; //已走步数
                // Type 3 stores the total as a signed int without masking.
                deviceModel.totalNum = buffer.getInt(); //累计步数
            } else if (result == 4) {
                deviceModel.step = buffer.getShort() & 0xFFFF; //步数
                // For types 4 and 5 only the low 16 bits of the int are kept, e.g. 70000 becomes
                // 4464.
                deviceModel.totalNum = buffer.getInt() & 0xFFFF; //累计步数;
                deviceModel.noBreakTimes = buffer.getShort() & 0xFFFF; //连续不间断次数
                deviceModel.maxNoBreakCount = buffer.getShort() & 0xFFFF;
                deviceModel.newestNoBreakCount = buffer.getShort() & 0xFFFF;
            } else if (result == 5) {
                deviceModel.step = buffer.getShort() & 0xFFFF; //步数
                deviceModel.totalNum = buffer.getInt() & 0xFFFF; //累计步数
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return deviceModel;
    }

    /**
     * 解析运动状态
     */
    public static SportState parseSportState(byte[] data) {
        // Reads indexes 1 and 3 to 6, so data needs at least 7 bytes; bytes 0 and 2 are not used.
        SportState sportStateEntity = new SportState();
        sportStateEntity.sportState = data[1] & 0xFF;
        sportStateEntity.elvationState = data[3] & 0xFF;
        sportStateEntity.normalStoreState = data[4] & 0xFF;
        sportStateEntity.runStoreState = data[5] & 0xFF;
        sportStateEntity.timeState = data[6] & 0xFF;
        return sportStateEntity;
    }
}
