/*
 * Parses the shoe's stored walking records and its live frames. Stored data is a run of 8-byte
 * blocks in which a block of eight equal tag bytes (0xEA start, 0xEC total, 0xEB end) marks the
 * sections: start time, 16-byte minute records, summary, end time. parseRecords locates them with
 * findTag, which returns the offset just after the tag block. It keeps sessions that started less
 * than seven days ago and last between zero and two days. parseResult and parseStatus decode
 * single live frames; parseStatus is little-endian and the other multi-byte reads are big-endian.
 */
package device.shoes.sync;

import app.device.util.BleLog;
import app.skip.SportState;
import app.sport.data.DeviceInfo;
import app.sport.data.SessionData;
import app.device.frame.ProtocolParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WalkingDataParseHelper implements ProtocolParser {

    public static final String TAG = "WalkingDataParseHelper";

    public static final int START_TAG = 0xea;
    public static final int END_TAG = 0xeb;
    public static final int TOTAL_TAG = 0xec;

    /**
     * Largest session length kept, 172,800,000 ms, which still fits in int before widening to
     * long.
     */
    public static final long TWO_DAYS_MILLIS = 2 * 24 * 60 * 60 * 1000;
    public static final int BLOCK_SIZE = 8;

    @Override
    public List<SessionData> parseRecords(byte[] bytes) {
        BleLog.info(TAG, "parseData(): start==================>");
        // Fewer than 24 bytes (three blocks) returns null rather than an empty list.
        if (bytes == null || bytes.length < BLOCK_SIZE * 3) {
            BleLog.warn(TAG, "parseData(): failed because bytes size < " + BLOCK_SIZE * 3);
            return null;
        }

        List<SessionData> dataList = new ArrayList<>();
        int i = 0;
        while (i < bytes.length) {
            // The returned offset is just after the start tag block, which is where the start-time
            // block begins.
            int start_tag = findTag(START_TAG, bytes, i, bytes.length);
            if (-1 == start_tag) {
                BleLog.debug(TAG, "parseData(): end==================<");
                return dataList;
            }

            BleLog.debug(TAG, "parseData(): find start_tag=" + start_tag);
            i = start_tag + BLOCK_SIZE;
            byte[] bytes1 = Arrays.copyOfRange(bytes, start_tag, i);
            long start_time = parseDateTime(bytes1);
            SessionData data = new SessionData();
            data.startDateTime = start_time;
            data.minutesModels = new ArrayList<>();

            // With checkAll the search stops at the first tag block of any kind, so a start or end
            // tag before the total tag gives -1. i then sits after the start-time block, and the
            // search for the next start resumes from there.
            int total_tag = findTag(TOTAL_TAG, bytes, i, bytes.length, true);
            if (-1 == total_tag) {
                BleLog.warn(TAG, "parseData(): end because not find total_tag");
                continue;
            }

            BleLog.debug(TAG, "parseData(): find total_tag=" + total_tag);
            // Minute stamps begin at the start time cut to a whole minute, which also drops the
            // millisecond part that Calendar.getInstance carries, and step 60000 ms per record.
            long lastTime = (start_time / 60000) * 60000;
            // total_tag - BLOCK_SIZE is where the total tag block begins; each minute record takes
            // 16 bytes.
            while (i < total_tag - BLOCK_SIZE) {
                byte[] minutesBytes = Arrays.copyOfRange(bytes, i, i + BLOCK_SIZE * 2);
                DeviceInfo minuteModel = parseMinuteModel(minutesBytes);
                minuteModel.time_stamp = lastTime;
                data.minutesModels.add(minuteModel);
                lastTime = lastTime + 60000;
                i = i + BLOCK_SIZE * 2;
            }

            int end_tag = findTag(END_TAG, bytes, total_tag, bytes.length, true);
            if (-1 == end_tag) {
                BleLog.warn(TAG, "parseData(): failed because not find end_tag");
                i = total_tag;
                continue;
            }
            i = end_tag;

            BleLog.debug(TAG, "parseData(): find end_tag=" + end_tag);
            // The summary runs from just after the total tag block to the start of the end tag
            // block.
            byte[] bytes2 = Arrays.copyOfRange(bytes, total_tag, end_tag - BLOCK_SIZE);
            parseSummaryInfo(data, bytes2);

            int endTimeEnd = end_tag + BLOCK_SIZE;
            byte[] bytes3 = Arrays.copyOfRange(bytes, end_tag, endTimeEnd);
            long end_time = parseDateTime(bytes3);
            BleLog.debug(TAG, "parseData(): find end_time=" + end_time);
            data.endDateTIme = end_time;

            // Sessions that started seven days (604,800,000 ms) or more before now are skipped; a
            // failed start time of -1 also ends up here.
            if (data.startDateTime <= System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 7) {
                continue;
            }

            // Negative or over-two-day durations are skipped, which includes a failed end time of
            // -1.
            if (data.endDateTIme - data.startDateTime > TWO_DAYS_MILLIS || data.endDateTIme - data.startDateTime < 0) {
                continue;
            }

            //对每个minuteModel的时间戳进行校验
            List<DeviceInfo> verifyModels = new ArrayList<>();
            for (int j = 0; j < data.minutesModels.size(); j++) {
                // Minutes are kept in order until one whose stamp plus 6000 ms passes the end
                // time; that minute and all after it are cut.
                if (data.minutesModels.get(j).time_stamp + 60 * 100 > data.endDateTIme) {
                    break;
                }

                verifyModels.add(data.minutesModels.get(j));
            }

            data.minutesModels = verifyModels;
            dataList.add(data);
            // The next search starts after the end-time block.
            i = endTimeEnd;
        }

        BleLog.info(TAG, "parseData(): end=========0=========<");
        return dataList;
    }

    //解析跑步汇总信息
    private void parseSummaryInfo(SessionData data, byte[] bytes3) {
        // Big-endian layout: distance and calories as 32-bit tenths, then sprint count, average
        // touch, hold and fly times and a pace count as unsigned 16-bit values, then that many
        // 16-bit paces. 18 bytes come before the paces.
        ByteBuffer wrap = ByteBuffer.wrap(bytes3);
        data.total_dis = wrap.getInt() / 10f;
        data.total_cal = wrap.getInt() / 10f;
        data.sprintCounts = wrap.getShort() & 0xffff;
        data.avgTouchTime = wrap.getShort() & 0xffff;
        data.avgHoldTime = wrap.getShort() & 0xffff;
        data.flyTime = wrap.getShort() & 0xffff;
        int count = wrap.getShort() & 0xffff;
        // paces is only created for a positive count. A pace list cut short by the slice ends the
        // loop through the caught buffer underflow.
        if (count > 0) {
            data.paces = new ArrayList<>();
        }
        for (int k = 0; k < count; k++) {
            try {
                data.paces.add((long) (wrap.getShort() & 0xffff));
            } catch (Exception e) {
                break;
            }
        }
    }

    //查找指定tag的位置，并返回tag所在下一个block的开始位置
    private int findTag(int tag, byte[] src, int start, int end) {
        return findTag(tag, src, start, end, false);
    }

    private int findTag(int expectTag, byte[] src, int start, int end, boolean checkAll) {
        // Scans whole 8-byte blocks from block start/8 up to end/8 and ignores a trailing partial
        // block. A block matches only if all eight bytes equal one tag. Callers pass multiples of
        // 8, so the read cursor start stays in step with the block index. Example: a start tag in
        // bytes 16-23 returns 24.
        int min = start;
        int max = end / BLOCK_SIZE;
        byte[] tmp = new byte[BLOCK_SIZE];

        for (int i = min / BLOCK_SIZE; i < max; i++) {
            for (int j = 0; j < BLOCK_SIZE; j++) {
                tmp[j] = (byte) (src[start] & 0xff);
                start++;
            }

            int count_s = 0, count_t = 0, count_e = 0;
            int checkTag = -1;
            for (int j = 0; j < BLOCK_SIZE; j++) {
                switch (tmp[j] & 0xff) {
                    case START_TAG:
                        count_s++;
                        break;
                    case END_TAG:
                        count_e++;
                        break;
                    case TOTAL_TAG:
                        count_t++;
                        break;
                    default:
                }
            }

            if (count_e == BLOCK_SIZE) {
                checkTag = END_TAG;
            } else if (count_t == BLOCK_SIZE) {
                checkTag = TOTAL_TAG;
            } else if (count_s == BLOCK_SIZE) {
                checkTag = START_TAG;
            }

            if (-1 != checkTag) {
                if (checkTag == expectTag) {
                    return start;
                }

                // With checkAll a different tag ends the search; without it, other tags are
                // skipped.
                if (checkAll) {
                    return -1;
                }
            }
        }

        return -1;
    }

    //分钟数据解析
    private DeviceInfo parseMinuteModel(byte[] bytes) {
        // Reads seven big-endian unsigned 16-bit fields, 14 of the 16 bytes; distance and power
        // are in tenths.
        DeviceInfo minuteModel = new DeviceInfo();
        ByteBuffer wrap = ByteBuffer.wrap(bytes);
        minuteModel.step = wrap.getShort() & 0xffff;
        minuteModel.distance = (wrap.getShort() & 0xffff) / 10f;
        minuteModel.frontOnStep = wrap.getShort() & 0xffff;
        minuteModel.backOnStep = wrap.getShort() & 0xffff;
        minuteModel.inFootCount = wrap.getShort() & 0xffff;
        minuteModel.outFootCount = wrap.getShort() & 0xffff;
        minuteModel.cachPower = (wrap.getShort() & 0xffff) / 10f;

        // Steps counted as neither front nor back, and steps counted as neither inside nor
        // outside.
        minuteModel.exceptFrontBackStep = minuteModel.step - minuteModel.frontOnStep - minuteModel.backOnStep;
        minuteModel.exceptInOutStep = minuteModel.step - minuteModel.inFootCount - minuteModel.outFootCount;

        BleLog.info(TAG, "parseMinuteModel(): " + minuteModel.toString());
        return minuteModel;
    }

    /**
     * 解析日期时间
     */
    private long parseDateTime(byte[] bytes) {
        // Each byte is BCD, so its hex digits are read as decimal: 0x23 gives 23, while 0x1A
        // throws and yields -1. Month is reduced by one for Calendar, and bytes 6 and 7 of the
        // block are not used.
        Calendar calendar = Calendar.getInstance();
        int year;
        int month;
        try {
            year = Integer.parseInt(Integer.toHexString(bytes[0] & 0xff)) + 2000;
            month = Integer.parseInt(Integer.toHexString(bytes[1] & 0xff)) - 1;
        } catch (Exception e) {
            e.toString();
            return -1;
        }

        int day;
        int hour;
        int min;
        int seconds;
        try {
            day = Integer.parseInt(Integer.toHexString(bytes[2] & 0xff));
            hour = Integer.parseInt(Integer.toHexString(bytes[3] & 0xff));
            min = Integer.parseInt(Integer.toHexString(bytes[4] & 0xff));
            // A bad seconds byte returns -1, like the other fields.
            seconds = Integer.parseInt(Integer.toHexString(bytes[5] & 0xff));
        } catch (Exception e) {
            e.toString();
            return -1;
        }

        // The fields are taken as local time in the default time zone.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(year, month, day, hour, min, seconds);
        return calendar.getTimeInMillis();
    }

    public int countBlocks(byte[] bytes) {
        if (bytes == null) {
            return -1;
        }

        // Returns the index of the start-tag block: a tag in bytes 16-23 gives (24 - 8) / 8 = 2.
        // It returns -1 when the tag is absent or the input is null.
        int tag = findTag(START_TAG, bytes, 0, bytes.length);
        if (tag != -1) {
            // 起始tag所在block的序号
            return (tag - BLOCK_SIZE) / BLOCK_SIZE;
        } else {
            return -1;
        }
    }

    @Override
    public DeviceInfo parseResult(byte[] bytes) {
        // Needs 8 bytes, read big-endian: 16-bit steps, four 1-byte counts (in, out, front, back)
        // and 16-bit power in tenths. A ninth byte, if present, is the state.
        if (bytes == null || bytes.length < 2 + 6) {
            return null;
        }

        DeviceInfo info = new DeviceInfo();

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        info.step = buffer.getShort() & 0xffff;
        info.inFootCount = buffer.get() & 0xff;
        info.outFootCount = buffer.get() & 0xff;
        info.frontOnStep = buffer.get() & 0xff;
        info.backOnStep = buffer.get() & 0xff;
        info.cachPower = (buffer.getShort() & 0xffff) / 10f;
        if (buffer.hasRemaining()) {
            info.state = buffer.get() & 0xff;
        }

        info.exceptFrontBackStep = info.step - info.frontOnStep - info.backOnStep;
        info.exceptInOutStep = info.step - info.inFootCount - info.outFootCount;
        return info;
    }

    @Override
    public DeviceInfo parseStatus(byte[] bytes) {
        if (bytes == null || bytes.length < 7) {
            return null;
        }

        DeviceInfo status = new DeviceInfo();

        // Reads 7 bytes little-endian: 16-bit steps, in and out counts, 16-bit power in tenths,
        // then the stomp count.
        ByteBuffer wrap = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        status.step = wrap.getShort() & 0xffff;

        status.inFootCount = wrap.get() & 0xff;
        status.outFootCount = wrap.get() & 0xff;

        status.cachPower = (wrap.getShort() & 0xffff) / 10f;
        status.stomp_count = wrap.get() & 0xff;

        // Front and back steps are not read here, so this difference uses whatever values a new
        // DeviceInfo holds.
        status.exceptFrontBackStep = status.step - status.frontOnStep - status.backOnStep;
        status.exceptInOutStep = status.step - status.inFootCount - status.outFootCount;

        return status;
    }

    public static SportState parseSportState(byte[] bytes) {
        // Reads five status bytes in order with no length check, so the array must hold at least
        // five bytes.
        SportState model = new SportState();
        model.sportState = bytes[0] & 0xff;
        model.elvationState = bytes[1] & 0xff;
        model.normalStoreState = bytes[2] & 0xff;
        model.runStoreState = bytes[3] & 0xff;
        model.timeState = bytes[4] & 0xff;
        return model;
    }
}
