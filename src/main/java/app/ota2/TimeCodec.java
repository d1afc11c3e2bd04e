/*
 * Encodes and decodes the byte frames of a BLE device protocol. Commands and replies are
 * identified by the integer codes in the constant table. The static parsers read fields at fixed
 * offsets, most from index 7 onward after the header and length bytes, and build BleMessages,
 * DeviceInfo, TimeInfo or DeviceTime objects. Outgoing commands are either split into MTU-sized
 * packets by PacketSender or built by hand as one eight-byte frame that ends in a sum checksum.
 * Time helpers turn a timestamp into seven bytes and report the default zone's UTC offset in
 * hours.
 */
package app.ota2;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.ota.ByteUtils;
import app.sport.data.BleMessages;
import app.skip.DeviceInfo;
import app.skip.TimeInfo;
import ble.util2.PacketSender;
import shoe.model.device.DeviceTime;

import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The only instance state is the MTU and the packet list. Every parser is static and uses only the
 * array it is given, while queryData, queryDataWithPayload, toTimeBytes and buildCommand are
 * instance methods.
 */
public class TimeCodec {
    /**
     * Each family derives from its base code n by bits: the reply is n | 0x80, the EXT variant is
     * n | 0x40 and the EXT reply is n | 0xC0. For n = 6 that gives 134, 70 and 198, as declared
     * here.
     */
    public static final int SETTING_6 = 6;
    public static final int SETTING_6_REPLY = 134;
    public static final int SETTING_6_EXT = 70;
    public static final int SETTING_6_EXT_REPLY = 198;
    public static final int SETTING_7 = 7;
    public static final int SETTING_7_REPLY = 135;
    public static final int SETTING_7_EXT = 71;
    public static final int SETTING_7_EXT_REPLY = 199;
    public static final int SETTING_8 = 8;
    public static final int SETTING_8_REPLY = 136;
    public static final int SETTING_8_EXT = 72;
    public static final int SETTING_8_EXT_REPLY = 200;
    /**
     * The transfer size that queryData and queryDataWithPayload pass to PacketSender. It is public
     * and not final, so a later assignment changes the splitting of every later build.
     */
    public int mtu;
    /**
     * Starts with nine zero-length arrays from initPackets, so indices 0 to 8 exist from
     * construction on.
     */
    public List<byte[]> packets = new ArrayList<>();
    public static final int CMD_8 = 8;
    public static final int SETTING_9 = 9;
    public static final int CMD_8_REPLY = 136;
    public static final int SETTING_9_REPLY = 137;
    public static final int CMD_9 = 9;
    public static final int SETTING_9_EXT = 73;
    public static final int CMD_9_REPLY = 137;
    public static final int SETTING_9_EXT_REPLY = 201;
    public static final int CMD_18 = 18;
    public static final int SETTING_10 = 10;
    public static final int CMD_18_REPLY = 146;
    public static final int SETTING_10_REPLY = 138;
    public static final int CMD_19 = 19;
    public static final int SETTING_10_EXT = 74;
    public static final int CMD_19_REPLY = 147;
    public static final int SETTING_10_EXT_REPLY = 202;
    public static final int CMD_21 = 21;
    public static final int SETTING_11 = 11;
    public static final int CMD_21_REPLY = 149;
    public static final int SETTING_11_REPLY = 139;
    public static final int CMD_22 = 22;
    public static final int SETTING_11_EXT = 75;
    public static final int CMD_22_REPLY = 150;
    public static final int SETTING_11_EXT_REPLY = 203;
    public static final int CMD_23 = 23;
    public static final int SETTING_12 = 12;
    public static final int CMD_23_REPLY = 151;
    public static final int SETTING_12_REPLY = 140;
    public static final int CMD_122 = 122;
    public static final int SETTING_12_EXT = 76;
    /**
     * Kept as a signed byte value: 122 | 0x80 = 250, and 250 - 256 = -6. Most other reply codes
     * here are unsigned ints, such as 134.
     */
    public static final int CMD_122_REPLY = -6;
    public static final int SETTING_12_EXT_REPLY = 204;
    public static final int CMD_24 = 24;
    public static final int SETTING_13 = 13;
    /**
     * 24 | 0x80 = 152, stored as the signed byte 152 - 256 = -104. It can equal a raw byte read
     * from a frame but never a masked one (b & 0xFF), which lies in 0 to 255.
     */
    public static final int CMD_24_REPLY = -104;
    public static final int SETTING_13_REPLY = 141;
    public static final int SETTING_1 = 1;
    public static final int SETTING_13_EXT = 77;
    public static final int SETTING_1_REPLY = 129;
    public static final int SETTING_13_EXT_REPLY = 205;
    public static final int SETTING_1_EXT = 65;
    public static final int SETTING_14 = 14;
    public static final int SETTING_1_EXT_REPLY = 193;
    public static final int SETTING_14_REPLY = 142;
    public static final int SETTING_2 = 2;
    public static final int SETTING_14_EXT = 78;
    public static final int SETTING_2_REPLY = 130;
    public static final int SETTING_14_EXT_REPLY = 206;
    public static final int SETTING_2_EXT = 66;
    public static final int SETTING_15 = 15;
    public static final int SETTING_2_EXT_REPLY = 194;
    public static final int SETTING_15_REPLY = 143;
    public static final int SETTING_3 = 3;
    public static final int SETTING_15_EXT = 79;
    public static final int SYNC_13_REPLY = 141;
    /**
     * Codes from different families share values, so a number alone does not say which family it
     * belongs to. STATE_1_REPLY, CMD_1_REPLY, SETTING_1_REPLY and EVENT_1_REPLY are all 129.
     */
    public static final int STATE_1_REPLY = 129;
    public static final int SETTING_3_REPLY = 131;
    public static final int SETTING_15_EXT_REPLY = 207;
    public static final int SYNC_14 = 14;
    public static final int STATE_2 = 2;
    public static final int TYPE_1 = 1;
    public static final int SETTING_3_EXT = 67;
    public static final int SETTING_16 = 16;
    public static final int SYNC_14_REPLY = 142;
    public static final int STATE_2_REPLY = 130;
    public static final int TYPE_2 = 2;
    public static final int SETTING_3_EXT_REPLY = 195;
    public static final int SETTING_16_REPLY = 144;
    public static final int CONTROL_1 = 1;
    public static final int STATE_3 = 3;
    public static final int TYPE_3 = 3;
    public static final int SETTING_30 = 30;
    public static final int SETTING_16_EXT = 80;
    public static final int CONTROL_1_REPLY = 129;
    public static final int STATE_3_REPLY = 131;
    public static final int TYPE_4 = 4;
    public static final int SETTING_30_REPLY = 158;
    public static final int SETTING_16_EXT_REPLY = 208;
    public static final int CONTROL_1_EXT = 65;
    public static final int MODE_1 = 1;
    public static final int TYPE_5 = 5;
    public static final int SETTING_4 = 4;
    public static final int DATA_17 = 17;
    public static final int CONTROL_1_EXT_REPLY = 193;
    public static final int MODE_2 = 2;
    public static final int TYPE_6 = 6;
    public static final int SETTING_4_REPLY = 132;
    public static final int DATA_19 = 19;
    public static final int CONTROL_2 = 2;
    public static final int MODE_3 = 3;
    public static final int TYPE_7 = 7;
    public static final int SETTING_4_EXT = 68;
    public static final int DATA_19_REPLY = 147;
    public static final int CONTROL_2_REPLY = 130;
    public static final int MODE_4 = 4;
    public static final int TYPE_10 = 10;
    public static final int SETTING_4_EXT_REPLY = 196;
    public static final int DATA_18 = 18;
    public static final int CONTROL_3 = 3;
    public static final int MODE_5 = 5;
    public static final int CMD_1 = 1;
    public static final int SETTING_5 = 5;
    public static final int DATA_18_REPLY = 146;
    public static final int CONTROL_3_REPLY = 131;
    public static final int MODE_6 = 6;
    public static final int CMD_1_REPLY = 129;
    public static final int SETTING_5_REPLY = 133;
    public static final int DATA_20 = 20;
    public static final int CONTROL_4 = 4;
    public static final int MODE_7 = 7;
    public static final int CMD_2 = 2;
    public static final int SETTING_5_EXT = 69;
    public static final int DATA_20_REPLY = 148;
    public static final int CONTROL_4_REPLY = 132;
    public static final int MODE_8 = 8;
    public static final int CMD_2_REPLY = 130;
    public static final int SETTING_5_EXT_REPLY = 197;
    public static final int DATA_21 = 21;
    public static final int CONTROL_5 = 5;
    public static final int MODE_10 = 10;
    public static final int CMD_3 = 3;
    public static final int DATA_21_REPLY = 149;
    public static final int CONTROL_5_REPLY = 133;
    public static final int LEVEL_0 = 0;
    public static final int CMD_3_REPLY = 131;
    public static final int DATA_22 = 22;
    public static final int CONTROL_6 = 6;
    public static final int LEVEL_1 = 1;

    @Deprecated
    public static final int CMD_4 = 4;
    public static final int DATA_22_REPLY = 150;
    public static final int CONTROL_6_REPLY = 134;
    public static final int LEVEL_2 = 2;

    @Deprecated
    public static final int CMD_4_REPLY = 132;
    public static final int DATA_23 = 23;
    public static final int CONTROL_7 = 7;
    // First byte of every command frame
    public static final byte HEADER = -86;
    public static final int CMD_5 = 5;
    public static final int DATA_23_REPLY = 151;
    public static final int CONTROL_7_REPLY = 135;
    public static final int CMD_5_REPLY = 133;
    public static final int DATA_23_EXT = 87;
    public static final int CONTROL_8 = 8;
    public static final int CMD_6 = 6;
    public static final int DATA_23_EXT_REPLY = 215;
    public static final int CONTROL_8_REPLY = 136;
    public static final int CMD_6_REPLY = 134;
    public static final int DATA_24 = 24;
    public static final int CONTROL_9 = 9;
    public static final int CMD_6_EXT = 70;
    public static final int DATA_24_REPLY = 152;
    public static final int CONTROL_9_REPLY = 137;
    public static final int CMD_6_EXT_REPLY = 198;
    public static final int DATA_25 = 25;
    public static final int CONTROL_16 = 16;
    public static final int CMD_7 = 7;
    public static final int DATA_25_REPLY = 153;
    public static final int CONTROL_16_REPLY = 144;
    public static final int CMD_7_REPLY = 135;
    public static final int DATA_26 = 26;
    public static final int CONTROL_10 = 10;
    public static final int DATA_26_REPLY = 154;
    public static final int DATA_27 = 27;
    public static final int DATA_27_REPLY = 155;
    public static final int DATA_28 = 28;
    public static final int DATA_28_REPLY = 156;
    public static final int DATA_29 = 29;
    public static final int DATA_29_REPLY = 157;
    public static final int SYNC_4 = 4;
    public static final int SYNC_4_REPLY = 132;
    public static final int SYNC_5 = 5;
    public static final int SYNC_5_REPLY = 133;
    public static final int SYNC_6 = 6;
    public static final int SYNC_6_REPLY = 134;
    public static final int SYNC_7 = 7;
    public static final int SYNC_7_REPLY = 135;
    public static final int SYNC_8 = 8;
    public static final int SYNC_8_REPLY = 136;
    public static final int SYNC_9 = 9;
    public static final int SYNC_9_REPLY = 137;
    public static final int SYNC_10 = 10;
    public static final int SYNC_10_REPLY = 138;
    public static final int SYNC_11 = 11;
    public static final int SYNC_11_REPLY = 139;
    public static final int SYNC_12 = 12;
    public static final int SYNC_12_REPLY = 140;
    public static final int SYNC_13 = 13;
    public static final int CONTROL_10_REPLY = 138;
    public static final int CONTROL_18 = 18;
    public static final int CONTROL_18_REPLY = 146;
    public static final int CONTROL_19 = 19;
    public static final int CONTROL_19_REPLY = 147;
    public static final int CONTROL_22 = 22;
    public static final int CONTROL_22_REPLY = 150;
    public static final int CONTROL_20 = 20;
    public static final int CONTROL_20_REPLY = 148;
    public static final int CONTROL_21 = 21;
    public static final int CONTROL_21_REPLY = 149;
    public static final int EVENT_1 = 1;
    public static final int EVENT_1_REPLY = 129;
    public static final int EVENT_3 = 3;
    public static final int EVENT_3_REPLY = 131;
    public static final int EVENT_4 = 4;
    public static final int EVENT_4_REPLY = 132;
    public static final int EVENT_5 = 5;
    public static final int EVENT_5_REPLY = 133;
    public static final int EVENT_6 = 6;
    public static final int EVENT_6_REPLY = 134;
    public static final int NOTIFY_1 = 1;
    public static final int NOTIFY_1_REPLY = 129;
    public static final int NOTIFY_3 = 3;
    public static final int NOTIFY_3_REPLY = 131;
    public static final int STATE_1 = 1;

    /**
     * Stores the MTU before seeding the packet list, so both are ready before any build call.
     */
    public TimeCodec(int mtu) {
        this.mtu = mtu;
        this.initPackets();
    }

    /**
     * Compares the low eight bits of ByteUtils.sumUnsigned over the range ending at packet.length
     * - 2 with the packet's last byte. Both sides are signed bytes, so 200 on one side matches -56
     * on the other.
     */
    public static boolean verifyChecksum(byte[] packet) {
        // The & 0xFF and the byte cast reduce the sum modulo 256, so a sum of 438 yields 182. The
        // trailing checksum byte is left outside the summed range.
        byte correct = (byte) (ByteUtils.sumUnsigned(packet, 0, packet.length - 2) & 0xFF);
        BleLog.debug("SUM",""+correct);
        return correct == packet[packet.length - 1];
    }

    /**
     * Adds exactly nine empty arrays and nothing else, so the list size after construction is 9.
     */
    private void initPackets() {
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
        this.packets.add(new byte[]{});
    }

    /**
     * Like the other frame parsers, reads its fields from index 7 on. Here the array must hold at
     * least 9 bytes, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static BleMessages.PairInfo parseSettings(byte[] value) {
        BleMessages.PairInfo settings = new BleMessages.PairInfo();
        settings.first = value[7] & 0xFF;
        settings.second = value[8] & 0xFF;
        return settings;
    }

    /**
     * Each version is built as "a.b" from two unsigned bytes, so bytes 1 and 12 give "1.12". Needs
     * at least 12 bytes.
     */
    public static DeviceInfo parseVersion(byte[] value) {
        DeviceInfo info = new DeviceInfo();
        info.type = value[7] & 0xFF;
        info.firmwareVersion = (value[8] & 0xFF) + "." + (value[9] & 0xFF);
        info.hardwareVersion = (value[10] & 0xFF) + "." + (value[11] & 0xFF);
        return info;
    }

    /**
     * Any nonzero byte at 7 means enabled. Hour, minute and snooze are masked to 0-255, but type,
     * duration and repeat keep the signed byte, so 0xFF reads as -1. Needs at least 14 bytes.
     */
    public static BleMessages.AlarmSetting parseStatus(byte[] value) {
        BleMessages.AlarmSetting status = new BleMessages.AlarmSetting();
        status.enabled = value[7] != 0;
        status.hour = value[8] & 0xFF;
        status.minute = value[9] & 0xFF;
        status.snooze = value[10] & 0xFF;
        status.type = value[11];
        status.duration = value[12];
        status.repeat = value[13];
        return status;
    }

    /**
     * Two unsigned fields at 7 and 8; the array must have at least 9 bytes.
     */
    public static BleMessages.BatteryStatus parseModeInfo(byte[] value) {
        BleMessages.BatteryStatus modeInfo = new BleMessages.BatteryStatus();
        modeInfo.battery = value[7] & 0xFF;
        modeInfo.status = value[8] & 0xFF;
        return modeInfo;
    }

    /**
     * Six consecutive unsigned bytes at indices 7 to 12, in order, so at least 13 bytes are
     * needed.
     */
    public static BleMessages.SixFieldConfig parseSensorInfo(byte[] value) {
        BleMessages.SixFieldConfig sensorInfo = new BleMessages.SixFieldConfig();
        sensorInfo.first = value[7] & 0xFF;
        sensorInfo.second = value[8] & 0xFF;
        sensorInfo.third = value[9] & 0xFF;
        sensorInfo.fourth = value[10] & 0xFF;
        sensorInfo.fifth = value[11] & 0xFF;
        sensorInfo.sixth = value[12] & 0xFF;
        return sensorInfo;
    }

    public static List<BleMessages.ReminderSetting> parseRecordList(byte[] detailData) {
        List<BleMessages.ReminderSetting> result = new ArrayList<>();

        // Bytes 3 and 4 hold a big-endian length, and records start at index 7.
        int len = ByteUtils2.bytesToInt(detailData, 3, 2, ByteOrder.BIG_ENDIAN);
        // Two bytes are taken off before dividing into six-byte records, and integer division
        // drops any partial record. A length of 14 gives (14 - 2) / 6 = 2 records at indices 7 to
        // 12 and 13 to 18; a length of 10 gives one; a length below 8 gives none.
        int number = (len - 2) / 6;

        for (int i = 0; i < number; i++) {
            BleMessages.ReminderSetting detail = new BleMessages.ReminderSetting();
            // Record i starts at 7 + i * 6. Only its first five bytes are read, and the sixth is
            // skipped.
            detail.enabled = detailData[7 + i * 6] != 0;
            detail.hour = detailData[7 + i * 6 + 1] & 0xFF;
            detail.minute = detailData[7 + i * 6 + 2] & 0xFF;
            detail.interval = detailData[7 + i * 6 + 3] & 0xFF;

            // Left as a signed byte, unlike hour, minute and interval, which are masked to 0-255.
            detail.type = detailData[7 + i * 6 + 4];
            result.add(detail);
        }

        return result;
    }

    /**
     * Three unsigned bytes at 7 to 9; needs at least 10 bytes.
     */
    public static BleMessages.TripleValue parseTriple(byte[] value) {
        BleMessages.TripleValue info = new BleMessages.TripleValue();
        info.first = value[7] & 0xFF;
        info.second = value[8] & 0xFF;
        info.third = value[9] & 0xFF;
        return info;
    }

    /**
     * Neither byte is masked, so values above 127 come out negative, such as 0xFF as -1.
     */
    public static BleMessages.AlarmFlag parseSignedPair(byte[] value) {
        BleMessages.AlarmFlag info = new BleMessages.AlarmFlag();
        info.hour = value[7];
        info.minute = value[8];
        return info;
    }

    public static List<BleMessages.TripleInfo> parseItemList(byte[] data) {
        List<BleMessages.TripleInfo> result = new ArrayList<>();

        // Same length rule as parseRecordList, but the big-endian value is put together by hand
        // and the 2 is subtracted before dividing by six.
        int len = ((data[3] & 0xFF) << 8) + (data[4] & 0xFF) - 2;
        int size = len / 6;

        for (int i = 0; i < size; i++) {
            BleMessages.TripleInfo item = new BleMessages.TripleInfo();
            item.first = data[7 + i * 6] & 0xFF;
            item.second = data[7 + i * 6 + 1];
            // Each six-byte record is one unsigned byte, one signed byte and a four-byte
            // big-endian int at offset +2. Bytes 00 00 01 00 there give 256.
            item.third = ByteUtils2.bytesToInt(data, 7 + i * 6 + 2, 4, ByteOrder.BIG_ENDIAN);
            result.add(item);
        }

        return result;
    }

    /**
     * Two unsigned bytes at 7 and 8; needs at least 9 bytes.
     */
    public static BleMessages.PairRange parseRange(byte[] value) {
        BleMessages.PairRange info = new BleMessages.PairRange();
        info.first = value[7] & 0xFF;
        info.second = value[8] & 0xFF;
        return info;
    }

    /**
     * Unlike the frame parsers, reads from index 0, so it expects the six time bytes alone, not a
     * whole frame. The year is 2000 plus an unsigned byte, which limits it to 2000-2255.
     */
    public static DeviceTime parseDateTime(byte[] data) {
        DeviceTime time = new DeviceTime();
        time.year = 2000 + (data[0] & 0xFF);
        time.month = data[1] & 0xFF;
        time.day = data[2] & 0xFF;
        time.hour = data[3] & 0xFF;
        time.minute = data[4] & 0xFF;
        time.second = data[5] & 0xFF;
        return time;
    }

    /**
     * Nine unsigned fields at indices 7 to 15; the array must hold at least 16 bytes.
     */
    public static BleMessages.NineFieldConfig parseExtendedStatus(byte[] value) {
        BleMessages.NineFieldConfig status = new BleMessages.NineFieldConfig();
        status.first = value[7] & 0xFF;
        status.second = value[8] & 0xFF;
        status.third = value[9] & 0xFF;
        status.fourth = value[10] & 0xFF;
        status.fifth = value[11] & 0xFF;
        status.sixth = value[12] & 0xFF;
        status.seventh = value[13] & 0xFF;
        status.eighth = value[14] & 0xFF;
        status.ninth = value[15] & 0xFF;
        return status;
    }

    /**
     * Each field is a single unsigned byte, so age, gender, weight and stepLength can each only be
     * 0 to 255.
     */
    public static TimeInfo parseTimeInfo(byte[] value) {
        TimeInfo info = new TimeInfo();
        info.age = value[7] & 0xFF;
        info.gender = value[8] & 0xFF;
        info.weight = value[9] & 0xFF;
        info.stepLength = value[10] & 0xFF;
        return info;
    }

    public static BleMessages.PairSetting parseDeviceFlags(byte[] value) {
        BleMessages.PairSetting info = new BleMessages.PairSetting();
        info.first = value[7] & 0xFF;
        // Bytes 8 and 9 form a big-endian 16-bit value, so 0x01 and 0x2C give 256 + 44 = 300.
        int mode = ((value[8] & 0xFF) << 8) + (value[9] & 0xFF);
        info.second = mode;
        return info;
    }

    /**
     * Delegates to PacketSender with this codec's MTU and a fixed false flag. The result is the
     * list of packets PacketSender returns.
     */
    public List<byte[]> queryData(int type, int mode, int command) {
        // The cast keeps only the low eight bits of command, so 200 is passed on as -56.
        return PacketSender.buildCommandPackets(this.mtu, type, mode, false, (byte) command);
    }

    /**
     * Same as queryData, but it hands a whole payload array to PacketSender to split by the MTU.
     */
    public List<byte[]> queryDataWithPayload(int type, int mode, byte[] payload) {
        return PacketSender.buildPayloadPackets(this.mtu, type, mode, payload);
    }

    /**
     * Returns seven bytes: six numeric fields from the formatted date, then a weekday index. Date
     * and Calendar both work in the default time zone and locale.
     */
    public byte[] toTimeBytes(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("");

        Date date = new Date(timestamp);
        String dateStr = sdf.format(date);
        String[] infos = dateStr.split(" ");

        byte[] bytes = new byte[7];
        for (int i = 0; i < 6; i++) {
            // The formatted string needs at least six space-separated numeric pieces, or
            // Integer.valueOf or the array index throws. byteValue keeps each number's low eight
            // bits.
            bytes[i] = Integer.valueOf(infos[i]).byteValue();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6. The
        // branch below maps Sunday to 6 and shifts the rest down, making Monday 0. Wednesday is 4,
        // then 3, then 2.
        int wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (wday == 0) {
            wday = 6;
        } else {
            wday--;
        }

        bytes[6] = (byte) wday;
        return bytes;
    }

    /**
     * Builds a single fixed eight-byte frame with no MTU splitting: header, type, mode, a two-byte
     * length, two payload bytes and a checksum. Only payload[0] and payload[1] are used, and a
     * shorter payload throws.
     */
    public byte[] buildCommand(int type, int mode, byte[] payload) {
        byte[] result = new byte[8];
        result[0] = HEADER;
        // Type and mode are truncated to their low eight bits, so 256 would be sent as 0.
        result[1] = (byte) (type & 0xFF);
        result[2] = (byte) (mode & 0xFF);
        result[3] = 0;
        // Bytes 3 and 4 are the big-endian length 0x0002, which matches the two payload bytes at
        // indices 5 and 6.
        result[4] = 2;
        result[5] = payload[0];
        result[6] = payload[1];

        // The loop covers all eight bytes, but result[7] is still 0, so the sum in effect covers
        // indices 0 to 6. Header 170 plus type 1, mode 2, length 0 and 2, and payload 3 and 4
        // gives 182, stored as 0xB6.
        int sum = 0;
        for (int i = 0; i < result.length; i++) {
            sum += result[i] & 0xFF;
        }

        result[7] = (byte) (sum & 0xFF);
        return result;
    }

    public static List<BleMessages.AlarmRecord> parseSchedules(byte[] detailData) {
        List<BleMessages.AlarmRecord> schedules = new ArrayList<>();
        // Reads bare five-byte records from index 0 with no header or length field. Leftover bytes
        // are dropped, so 12 bytes give 2 records, and an empty array gives an empty list.
        int count = detailData.length / 5;

        for (int i = 0; i < count; i++) {
            BleMessages.AlarmRecord schedule = new BleMessages.AlarmRecord();
            // All five fields keep signed byte values, so a byte of 0x80 or more becomes negative.
            schedule.hours = detailData[i * 5];
            schedule.minite = detailData[i * 5 + 1];
            schedule.repeat = detailData[i * 5 + 2];
            schedule.type = detailData[i * 5 + 3];
            schedule.isOpen = detailData[i * 5 + 4];
            schedules.add(schedule);
        }

        return schedules;
    }

    /**
     * Returns the current offset of the default time zone from UTC in whole hours.
     *
     * @return the current offset of the default time zone in hours.
     */
    public static int getTimeZoneOffsetHours(){
        // The default zone is looked up on every call, so a change to it shows up on the next
        // call.
        TimeZone tz = TimeZone.getDefault();
        // 获取GMT的时间戳，与getTimeZone返回值无关
        long ts = System.currentTimeMillis();
        // 获取tz时区的偏移值，其中包含了夏令时优化
        int offset = tz.getOffset(ts);
        // Integer division truncates toward zero, so +5:30 (19,800,000 ms) yields 5 and -3:30
        // yields -3. Half-hour parts are lost.
        return offset / 1000 / 60 / 60;
    }
}
