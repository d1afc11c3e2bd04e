/*
 * Encodes outgoing commands into frames and decodes incoming frames and fixed-length records.
 * Every builder goes through buildFrame, which lays out a head byte, the command, the data length,
 * the data and a one-byte sum checksum. parseFrame checks that same sum on received bytes and
 * produces a Frame, whose data the parse methods then read at fixed offsets. Each parser calls
 * checkDataLength first; on a mismatch it logs and returns null (or 0 for heart beats), and
 * otherwise it reads unsigned bytes and big-endian 16-bit fields. The two segment parsers take raw
 * 6-byte records from SportSegmentParser instead of a Frame.
 */
package app.ota;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.skip.DeviceInfo;
import app.skip.SportFrameInfo;
import app.skip.StepSummary;
import app.skip.TimeInfo;
import ble.util2.HexUtils2;
import shoe.model.device.DeviceTime;

import java.nio.ByteOrder;

public class PacketCodec {
    public static final String TAG = "g";
    /**
     * Caps the data part, so a built frame is at most 20 bytes: head, command, length, 16 data
     * bytes and checksum.
     */
    public static final int MAX_REQUEST_DATA_SIZE = 16;

    public static final int SIZE_ONE = 1;
    public static final int SIZE_TWO = 2;

    /**
     * The byte order for the multi-byte fields read and written through ByteUtils2; writeValue
     * does not use it and always writes the high byte first.
     */
    public final static ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;

    /**
     * Null data counts as no data, and more than 16 data bytes throws a RuntimeException. Example
     * with command 0x01 and no data: the frame is AA 01 00 AB, because 0xAA + 0x01 + 0x00 = 0xAB.
     */
    public static byte[] buildFrame(int cmd, byte... data) {
        byte frame[] = null;
        int offset = 0;
        int cmdDataLen = 0;
        if (data != null) {
            cmdDataLen = data.length;
        }
        if (cmdDataLen > MAX_REQUEST_DATA_SIZE) {
            throw new RuntimeException("cmdDataLen excel MAX_REQUEST_DATA_SIZE");
        }
        //1 byte(frame head)
        //1 byte(cmd)
        //1 byte(cmdDataLen)
        //cmdDataLen
        //1 byte(checksum)
        int frameCount = 1 + 1 + 1 + cmdDataLen + 1;
        frame = new byte[frameCount];
        offset += writeValue(frame, CommandCodes.FRAME_HEAD_1, offset, SIZE_ONE);
        offset += writeValue(frame, cmd, offset, SIZE_ONE);
        offset += writeValue(frame, cmdDataLen, offset, SIZE_ONE);
        if (cmdDataLen != 0) {
            System.arraycopy(data, 0, frame, offset, cmdDataLen);
            offset += cmdDataLen;
        }
        // sumBytes takes an inclusive end index, so frameCount - 2 covers every byte except the
        // checksum slot; only the low 8 bits of the sum are kept.
        int sum = sumBytes(frame, 0, frameCount - 2);
        int crc = sum & 0xFF;
        offset += writeValue(frame, crc, offset, SIZE_ONE);
        return frame;
    }

    /**
     * Returns true only when data is non-null, start is not negative, start + dataLen fits inside
     * data and dataLen equals requestDataLen exactly. A zero-length frame has null data, so it
     * always fails here.
     */
    public static boolean checkDataLength(byte[] data, int start, int dataLen, int requestDataLen) {
        if (data == null || start < 0 || (start + dataLen) > data.length) {
            return false;
        }
        if (dataLen != requestDataLen) {
            return false;
        }
        return true;
    }

    /**
     * Sends CMD_GET_DEVICE_INFO with no data; buildGetTimeSync is the builder that sends
     * CMD_GET_TIME.
     */
    public static byte[] buildGetTime() {
        return buildFrame(CommandCodes.CMD_GET_DEVICE_INFO);
    }

    /**
     * Needs exactly seven data bytes, read in order as year, month, day, hour, minute, second and
     * day of week, each converted by ByteUtils2.bcdByteToInt. Here the year gets only one byte,
     * unlike in parseTimeInSportData.
     */
    public static DeviceTime parseTime(Frame frame) {
        DeviceTime time = null;
        int start = 0;
        byte data[] = frame.data;
        int dataLen = frame.length;
        int requestDataLen = 7;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseTime error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return null;
        }
        time = new DeviceTime();
        int offset = start;
        time.year = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.month = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.day = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.hour = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.minute = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.second = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.dayOfWeek = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        return time;
    }

    /**
     * A null time gives null instead of a frame. The payload is whatever toBytesWithWeek returns,
     * and if it is longer than 16 bytes buildFrame throws.
     */
    public static byte[] buildTimeInSportData(DeviceTime time) {
        if (time == null) {
            return null;
        }
        return buildFrame(CommandCodes.CMD_SET_TIME, time.toBytesWithWeek());
    }

    //[年(两字节)][月][日][时][分]
    public static DeviceTime parseTimeInSportData(byte[] data) {
        DeviceTime time = null;
        int start = 0;
        int dataLen = 0;
        if (data != null) {
            dataLen = data.length;
        }
        int requestDataLen = 6;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseTimeInSportData error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return null;
        }
        time = new DeviceTime();
        int offset = start;
        // The year spans two bytes and is built as first × 100 + second, so converted values 12
        // and 34 give 1234; the offset then moves past both bytes.
        time.year = ByteUtils2.bcdByteToInt(data[offset]) * 100 + ByteUtils2.bcdByteToInt(data[offset + 1]);
        ++offset;
        ++offset;
        time.month = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.day = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.hour = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        time.minute = ByteUtils2.bcdByteToInt(data[offset]);
        ++offset;
        //注意，因为数据中不含有秒，所以此处赋值0
        time.second = 0;
        //注意，因为数据中不含有星期，所以此处赋值0
        time.dayOfWeek = 0;
        return time;
    }

    /**
     * Sends CMD_GET_STEPS carrying TimeInfo.toBytes(); a null info gives null.
     */
    public static byte[] buildUserInfo(TimeInfo info) {
        if (info == null) {
            return null;
        }
        return buildFrame(CommandCodes.CMD_GET_STEPS, info.toBytes());
    }

    /**
     * Requires exactly 14 data bytes but reads only the first four, each as an unsigned 0-255
     * value, into height, weight, age and gender.
     */
    public static TimeInfo parseUserInfo(Frame frame) {
        TimeInfo info = null;
        int start = 0;
        byte data[] = frame.data;
        int dataLen = frame.length;
        int requestDataLen = 14;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseUserInfo error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return null;
        }
        info = new TimeInfo();
        int offset = start;
        info.height = data[offset] & 0xFF;
        ++offset;
        info.weight = data[offset] & 0xFF;
        ++offset;
        info.age = data[offset] & 0xFF;
        ++offset;
        info.gender = data[offset] & 0xFF;
        ++offset;
        return info;
    }

    public static byte[] buildGetUserInfo() {
        return buildFrame(CommandCodes.CMD_GET_USER_INFO);
    }

    public static byte[] buildGetSteps() {
        return buildFrame(CommandCodes.CMD_GET_HEART_RATE_DATA);
    }

    /**
     * Reads one 6-byte summary record: steps, calorie and meters, each a big-endian unsigned
     * 16-bit value. Calorie is scaled by 0.1, so raw bytes 00 FA (250) give 25.0.
     */
    public static StepSummary parseSportDataInSegSportData(byte[] data) {
        StepSummary summary = null;
        int start = 0;
        int dataLen = 0;
        if (data != null) {
            dataLen = data.length;
        }
        int requestDataLen = 6;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseSportDataInSegSportData error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return null;
        }
        summary = new StepSummary();
        int offset = start;
        summary.steps = ByteUtils2.bytesToUnsignedInt(data, offset, 2, BYTE_ORDER);
        offset += 2;
        summary.calorie = ByteUtils2.bytesToUnsignedInt(data, offset, 2, BYTE_ORDER) * 0.1f;
        offset += 2;
        summary.meters = ByteUtils2.bytesToUnsignedInt(data, offset, 2, BYTE_ORDER);
        offset += 2;
        return summary;
    }

    public static byte[] buildSetSportData(int value) {
        // intToBytes packs the value into a single data byte.
        return buildFrame(CommandCodes.CMD_SET_SPORT_DATA, ByteUtils2.intToBytes(value, 1, BYTE_ORDER));
    }

    /**
     * requestDataLen is set to the frame's own length, so the check only guards against null and
     * out-of-bounds data. Payloads shorter than two bytes are rejected. The first two bytes are
     * dropped, so an 8-byte payload yields a 6-byte array.
     */
    public static byte[] parseSportDataFrame(Frame frame) {
        byte data0[] = frame.data;
        int frameDataLen = frame.length;
        byte data[] = null;
        int start = 0;
        int requestDataLen = frameDataLen;
        if (checkDataLength(data0, start, frameDataLen, requestDataLen) == false || frameDataLen < 2) {
            BleLog.error(TAG, "parseSportDataFrame error, start=" + start + ", len=" + frameDataLen + ", data=" + HexUtils2.toSpacedHex(data0));
            return null;
        }
        data = new byte[frameDataLen - 2];
        System.arraycopy(data0, 2, data, 0, data.length);
        return data;
    }

    /**
     * Sends CMD_SET_ALARM_LIST with no data, which gives the frame AA 19 00 C3, because 0xAA +
     * 0x19 = 0xC3.
     */
    public static byte[] buildGetBattery() {
        return buildFrame(CommandCodes.CMD_SET_ALARM_LIST);
    }

    /**
     * Sends CMD_SET_NOTIFY with no data.
     */
    public static byte[] buildGetStatus() {
        return buildFrame(CommandCodes.CMD_SET_NOTIFY);
    }

    /**
     * Sends CMD_SET_HEART_RATE_MODE with the mode as a single data byte.
     */
    public static byte[] buildSetSportMode(int sportMode) {
        return buildFrame(CommandCodes.CMD_SET_HEART_RATE_MODE, ByteUtils2.intToBytes(sportMode, 1, BYTE_ORDER));
    }

    /**
     * Sends CMD_GET_BATTERY with no data.
     */
    public static byte[] buildGetSportMode() {
        return buildFrame(CommandCodes.CMD_GET_BATTERY);
    }

    /**
     * Sends CMD_GET_SPORT_DATA with no data.
     */
    public static byte[] buildGetHeartRate() {
        return buildFrame(CommandCodes.CMD_GET_SPORT_DATA);
    }

    /**
     * Returns 0 on a bad length, so callers cannot tell that case from a real reading of 0. A good
     * frame carries exactly two big-endian bytes, so 00 48 gives 72.
     */
    public static int parseHeartBeats(Frame frame) {
        int heartBeats = 0;
        byte data[] = frame.data;
        int start = 0;
        int dataLen = frame.length;
        int requestDataLen = SIZE_TWO;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseHeartBeats error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return heartBeats;
        }
        heartBeats = ByteUtils2.bytesToUnsignedInt(data, start, SIZE_TWO, BYTE_ORDER);
        return heartBeats;
    }

    /**
     * Needs exactly three bytes: an unsigned alignment-type byte followed by a big-endian 16-bit
     * frame count, so 01 00 0A gives type 1 and count 10.
     */
    public static SportFrameInfo parseSportDataFrameInfo(Frame frame) {
        SportFrameInfo info = null;
        byte[] data0 = frame.data;
        int start = 0;
        int dataLen = frame.length;
        int requestDataLen = 3;
        if (checkDataLength(data0, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseSportDataFrameInfo error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data0));
            return info;
        }
        info = new SportFrameInfo();
        int offset = start;
        info.frameAlignType = (data0[offset] & 0xFF);
        ++offset;
        info.frameCount = ByteUtils2.bytesToUnsignedInt(data0, offset, 2, BYTE_ORDER);
        offset += 2;
        return info;
    }

    public static byte[] buildSetPhoneInfo(int info) {
        return buildFrame(CommandCodes.CMD_SET_PHONE_INFO, ByteUtils2.intToBytes(info, 1, BYTE_ORDER));
    }

    /**
     * Sends CMD_SET_SLEEP_MODE with the index as a single data byte.
     */
    public static byte[] buildSetAlarm(int index) {
        return buildFrame(CommandCodes.CMD_SET_SLEEP_MODE, ByteUtils2.intToBytes(index, 1, BYTE_ORDER));
    }

    public static byte[] buildSetHeartRateMode(int mode) {
        // Sends the code CMD_0x9B with the mode as a single byte.
        return buildFrame(CommandCodes.CMD_0x9B, ByteUtils2.intToBytes(mode, 1, BYTE_ORDER));
    }

    public static byte[] buildGetTimeSync() {
        return buildFrame(CommandCodes.CMD_GET_TIME);
    }

    /**
     * Sends CMD_SET_WEATHER with no data.
     */
    public static byte[] buildGetDeviceStatus() {
        return buildFrame(CommandCodes.CMD_SET_WEATHER);
    }

    public static byte[] buildGetFirmware() {
        return buildFrame(CommandCodes.CMD_GET_FIRMWARE);
    }

    /**
     * The only builder here that sends a two-byte field: the value goes out big-endian under
     * CMD_SET_SEDENTARY.
     */
    public static byte[] buildSetGoal(int value) {
        return buildFrame(CommandCodes.CMD_SET_SEDENTARY, ByteUtils2.intToBytes(value, 2, BYTE_ORDER));
    }

    /**
     * Needs exactly seven bytes: a type byte, then the firmware and hardware versions as three
     * unsigned bytes each, joined with dots, so 01 02 03 gives 1.2.3.
     */
    public static DeviceInfo parseDeviceInfo(Frame frame) {
        DeviceInfo firmwareInfo = null;
        byte[] data = frame.data;
        int start = 0;
        int dataLen = frame.length;
        int requestDataLen = 7;
        if (checkDataLength(data, start, dataLen, requestDataLen) == false) {
            BleLog.error(TAG, "parseDeviceInfo error, start=" + start + ", len=" + dataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return firmwareInfo;
        }
        firmwareInfo = new DeviceInfo();
        int offset = start;
        firmwareInfo.type = (data[offset] & 0xFF);
        ++offset;

        firmwareInfo.firmwareVersion = (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "." + (data[offset + 2] & 0xFF);
        offset += 3;

        firmwareInfo.hardwareVersion = (data[offset] & 0xFF) + "." + (data[offset + 1] & 0xFF) + "." + (data[offset + 2] & 0xFF);
        offset += 3;

        return firmwareInfo;
    }

    /**
     * Writes the value high byte first into 1, 2 or 4 bytes at offset and returns how many bytes
     * it wrote. Any other len, or an offset at or past the end, writes nothing and returns 0, so a
     * caller that adds up the results keeps a correct offset. Example: 0x1234 with len 2 stores 12
     * 34.
     */
    public static int writeValue(byte[] buffer, int value, int offset, int len) {
        if (offset >= buffer.length) {
            return 0;
        }
        if (len == 1) {
            buffer[offset] = (byte) (value & 0xFF);
        } else if (len == 2) {
            buffer[offset] = (byte) ((value >> 8) & 0xFF);
            buffer[offset + 1] = (byte) (value & 0xFF);
        } else if (len == 4) {
            buffer[offset] = (byte) ((value >> 24) & 0xFF);
            buffer[offset + 1] = (byte) ((value >> 16) & 0xFF);
            buffer[offset + 2] = (byte) ((value >> 8) & 0xFF);
            buffer[offset + 3] = (byte) (value & 0xFF);
        } else {
            len = 0;
        }
        return len;
    }

    /**
     * When one input is null or empty, the other is returned as it is, without a copy. Otherwise a
     * new array holds a followed by b, and any Exception during allocation or copying falls back
     * to returning a.
     */
    public static byte[] concatBytes(byte[] a, byte[] b) {
        if (b == null || b.length == 0) {
            return a;
        }
        if (a == null) {
            return b;
        }
        byte[] c = null;
        try {
            c = new byte[a.length + b.length];
            System.arraycopy(a, 0, c, 0, a.length);
            System.arraycopy(b, 0, c, a.length, b.length);
        } catch (Exception e) {
            return a;
        }
        return c;
    }

    /**
     * count is an inclusive end index, clamped to the array length. Bytes are added as unsigned
     * values, so 0xFF adds 255, not -1.
     */
    public static int sumBytes(byte[] b, int offset, int count) {
        int length = b.length;
        if (count > length) {
            count = length;
        }
        int sum = 0;
        for (int i = offset; i <= count; ++i) {
            sum += (b[i] & 0xFF);
        }
        return sum;
    }

    public static Frame parseFrame(byte[] data) {
        Frame frame = null;
        // A frame needs at least four bytes (byte 0, byte 1, the length byte and the checksum),
        // and byte 0 must be 0xAA or 0xAB.
        if (data == null || data.length < 4) {
            BleLog.error(TAG, "receive data error, dataSize=" + (data == null ? null : data.length) + ", data=" + HexUtils2.toSpacedHex(data));
            return frame;
        }
        if ((data[0] & 0xFF) != 0xAA && (data[0] & 0xFF) != 0xAB) {
            BleLog.error(TAG, "receive data error, (data[0] & 0xff) != 0xAA || (data[0] & 0xff) != 0xAB, data=" + HexUtils2.toSpacedHex(data));
            return frame;
        }
        int offset = 0;
        // The length byte is read as signed, so any value of 0x80 or more becomes negative and is
        // rejected below.
        int cmdDataLen = data[2];
        if (cmdDataLen < 0) {
            BleLog.error(TAG, "receive data error, cmdDataLen < 0,  " + cmdDataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return frame;
        }
        // The data must fit between the three leading bytes and the final checksum. Extra bytes in
        // between are allowed, because the checksum is always taken from the last byte.
        if (cmdDataLen > (data.length - 4)) {
            BleLog.error(TAG, "receive data error, cmdDataLen>data.length-4,  " + cmdDataLen + ", data=" + HexUtils2.toSpacedHex(data));
            return frame;
        }
        // Uses the same inclusive sum as buildFrame: every byte except the last, cut to 8 bits and
        // compared with the last byte.
        int crc = sumBytes(data, 0, data.length - 2);
        byte crcByte = (byte) (crc & 0xFF);
        if (crcByte != data[data.length - 1]) {
            BleLog.error(TAG, "receive data error, crc check failed, crc=" + crcByte + ", expect=" + data[data.length - 1] + ", data=" + HexUtils2.toSpacedHex(data));
            return frame;
        }
        frame = new Frame();
        offset = 0;
        frame.head1 = data[offset];
        ++offset;
        // Byte 1 is stored as head2; in frames made by buildFrame, that position holds the command
        // code.
        frame.head2 = data[offset];
        ++offset;
        frame.length = (data[offset] & 0xFF);
        ++offset;
        // With a zero length, data stays null, so every checkDataLength call on this frame fails.
        if (frame.length > 0) {
            frame.data = new byte[frame.length];
            System.arraycopy(data, offset, frame.data, 0, frame.data.length);
        }
        return frame;
    }
}
