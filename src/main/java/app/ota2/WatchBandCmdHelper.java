/*
 * Builds outgoing command frames for a watch band: each public method chooses a command group and
 * code, assembles a payload byte array and passes it to the inherited queryDataWithPayload, which
 * returns a list of frames, or to buildCommand, which returns one array. Multi-byte payloads are
 * filled through a ByteQueue with big-endian integers and length-prefixed strings. The only state
 * kept here is the inherited mtu field, set by the constructor and overwritten by setMtu.
 * setHealthData picks one of two record layouts from the record's class and the device name's type
 * prefix. isKnownPacket checks incoming bytes against the inherited packets prefixes.
 */
package app.ota2;

import android.text.TextUtils;

import accessory.sync.RangeHolder;
import app.ble.connector.DataType;
import app.device.config.sport.BaseSportRecord;
import app.device.config.sport.SportRecord;
import app.device.frame.PacketBuilder;
import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.device.util.ByteUtils2;
import app.ota.ByteUtils;
import app.skip.AppPlatform;
import app.sport.data.BleMessages;
import app.training.TrainingData;
import app.util2.BoolIntUtils;

import kotlin.text.Charsets;

import java.nio.ByteOrder;
import java.util.List;

/**
 * Extends TimeCodec, from which it takes mtu, packets, queryData, queryDataWithPayload,
 * buildCommand and getTimeZoneOffsetHours, since none of them are declared here.
 */
public class WatchBandCmdHelper extends TimeCodec {
    public static final String TAG = "WatchBandCmdHelper";

    /**
     * The mtu goes straight to the superclass, and setMtu can replace it later.
     */
    public WatchBandCmdHelper(int mtu) {
        super(mtu);
    }

    /**
     * Setters of this form pass the caller's array through as the payload without checking its
     * length or contents.
     */
    public List<byte[]> setAutoSportRecord(byte[] value) {
        BleLog.warn(TAG, "自动记录运动开关设置");
        return queryDataWithPayload(2, 20, value);
    }

    public List<byte[]> setMetricUnits(byte[] value) {
        BleLog.warn(TAG, "公制和英制的设置");
        return queryDataWithPayload(2, 21, value);
    }

    public List<byte[]> setDeviceMode(byte[] value) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 10, value);
    }

    public List<byte[]> setEmergencyContact(byte[] value) {
        BleLog.warn(TAG, "设置紧急联系人");
        return queryDataWithPayload(2, 26, value);
    }

    public List<byte[]> queryExtendedStatus() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 158, null);
    }

    public List<byte[]> replyImeiImsi() {
        BleLog.warn(TAG, " 回复主动上报IMEI IMSI");
        return queryDataWithPayload(1, 149, null);
    }

    public List<byte[]> setMaxHeartRate(byte[] value) {// 设置极限心率
        BleLog.warn(TAG, "设置极限心率");
        return queryDataWithPayload(3, 0x07, value);
    }

    /**
     * Sends the current wall-clock time in milliseconds through setTime, so it produces the same
     * frame layout as a manual setTime call.
     */
    public List<byte[]> syncTime() {
        return setTime(System.currentTimeMillis());
    }

    public List<byte[]> requestReset() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x01, new byte[]{0, 0});
    }

    public List<byte[]> queryVersion() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 0x05, null);
    }

    public List<byte[]> setDataSyncConfig(byte[] payload) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x07, payload);
    }

    public List<byte[]> setNotificationConfig(byte[] payload) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x08, payload);
    }

    /**
     * Uses the same group and code (2, 0x08) as setNotificationConfig, so both methods build
     * identical frames for the same payload.
     */
    public List<byte[]> setSleepPeriod(byte[] payload) {//睡眠时间段设置
        BleLog.warn(TAG, "睡眠时间段设置");
        return queryDataWithPayload(2, 0x08, payload);
    }

    public List<byte[]> setTargetConfig(byte[] target) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x12, target);
    }

    public List<byte[]> setUserInfo(byte[] payload) {// 用户信息设置
        BleLog.warn(TAG, "用户信息设置");
        return queryDataWithPayload(2, 0x05, payload);
    }

    public List<byte[]> setVibrationDuration(byte[] payload) {//震动时间设置
        BleLog.warn(TAG, "震动时间设置");
        return queryDataWithPayload(2, 0x0C, payload);
    }

    public List<byte[]> syncWeatherData(byte[] value) {// 同步天气数据
        BleLog.warn(TAG, "同步天气数据");
        return queryDataWithPayload(4, 9, value);
    }

    public List<byte[]> syncNewWeatherData(byte[] value) {// 新同步天气数据
        BleLog.warn(TAG, "新同步天气数据");
        return queryDataWithPayload(4, 20, value);
    }

    /**
     * When the flag is disabled both payload bytes are 0. Otherwise the hour field is divided by
     * 500 with integer division and the minute field is cast to a byte. For example, enabled with
     * hour 2000 and minute 10 gives {4, 10}, and hour 499 gives 0 in the first byte.
     */
    public List<byte[]> setReminderSegment(BleMessages.AlarmFlag alarmFlag) {
        int distance = alarmFlag.enabled ? alarmFlag.hour : 0;
        int interval = alarmFlag.enabled ? alarmFlag.minute : 0;
        BleLog.warn(TAG, "手表独立运动的公里牌／时间段提示");
        byte[] value = new byte[2];
        value[0] = (byte) (distance / 500);
        value[1] = (byte) (interval);
        return queryDataWithPayload(2, 15, value);
    }

    public List<byte[]> initPackets() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(0x01, 0x04, new byte[]{0x01});
    }

    /**
     * Returns only the first frame of the list. The code is cast to a byte, so only its low 8 bits
     * are sent (300 becomes 44).
     */
    public byte[] getDataByCode(int code) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 70, new byte[]{(byte) code}).get(0);
    }

    /**
     * The payload is frameLength minus 8 bytes holding 0, 1, 2 and so on, cast to signed bytes, so
     * index 128 is stored as -128. frameLength 20 gives the 12 bytes 0..11, and exactly 8 gives an
     * empty payload. Any value below 8 makes the array size negative and throws
     * NegativeArraySizeException. Only the first frame is returned.
     */
    public byte[] sendTestPattern(int frameLength) {
        BleLog.warn(TAG, "");
        int payloadLen = frameLength - 8;
        byte[] payload = new byte[payloadLen];
        for (int i = 0; i < payloadLen; i++) {
            payload[i] = (byte) i;
        }
        return queryDataWithPayload(0x01, 0x06, payload).get(0);
    }

    public List<byte[]> queryMotionState() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x43, null);
    }

    /**
     * Goes through queryData with the code as an int, not through a payload array. Group 1, code
     * -104 is also used by stopRawLink and setCallerName.
     */
    public List<byte[]> sendRawCommand(int code) {
        return queryData(1, -104, code);
    }

    public List<byte[]> queryBattery() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 3, null);
    }

    public List<byte[]> queryVibrationSwitch() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x4D, null);
    }

    public List<byte[]> queryHeartRateSwitch() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x4A, null);
    }

    public List<byte[]> setAutoPauseEnabled(int status) {//设置手表独立运动时是否可以自动暂停运动
        BleLog.warn(TAG, "设置手表独立运动时是否可以自动暂停运动");
        return queryDataWithPayload(2, 14, new byte[]{(byte) status});
    }

    public List<byte[]> queryReminderSegment() {
        BleLog.warn(TAG, "手表独立运动的公里牌／时间段读取");
        return queryDataWithPayload(2, 79, null);
    }

    public List<byte[]> queryImeiImsi() {
        BleLog.warn(TAG, " 获取IMEI IMSI");
        return queryDataWithPayload(1, 9, null);
    }

    public List<byte[]> setSportPowerMode(int status) { //使能运动省电模式
        BleLog.warn(TAG, "运动省电模式");
        return queryDataWithPayload(2, 22, new byte[]{(byte) status});
    }

    /**
     * Changes only frames built after this call; lists already returned keep the frames they were
     * built with.
     */
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public List<byte[]> queryHeartSensor() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x4B, null);
    }

    /**
     * The span is written as 4 big-endian bytes, so 1 becomes {0, 0, 0, 1}.
     */
    public List<byte[]> setTimestamp(int timeSpan) {
        BleLog.warn(TAG, timeSpan + "");
        return queryDataWithPayload(2, 17, ByteUtils2.intToBytes(timeSpan, 4, ByteOrder.BIG_ENDIAN));
    }

    public List<byte[]> queryRecordLength() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x47, null);
    }

    /**
     * In the set/read pairs here, the read code is the set code plus 0x40: sleep 0x08/0x48,
     * vibration 0x0C/0x4C, auto pause 14/0x4E, reminder 15/79, shortcut 16/80, user info
     * 0x05/0x45.
     */
    public List<byte[]> querySleepPeriod() {
        BleLog.warn(TAG, "睡眠时间段读取");
        return queryDataWithPayload(2, 0x48, null);
    }

    /**
     * This method and the parse methods below all call buildCommand with group 0x04 and return a
     * single array, not a list. Concatenating an array with "" logs the array's identity text, not
     * its bytes.
     */
    public byte[] requestCommandResult(byte[] arg) {
        BleLog.warn(TAG, arg + "");
        return buildCommand(0x04, 0x0A, arg);
    }

    public List<byte[]> queryShortcutKeys() {
        BleLog.warn(TAG, " 运动键快捷键功能读取");
        return queryDataWithPayload(2, 80, null);
    }

    public List<byte[]> queryDeviceState() {
        return queryDataWithPayload(2, 24, null);
    }

    public List<byte[]> queryAlarmSwitch() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x42, null);
    }

    public List<byte[]> queryDisplayMode() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 0x41, null);
    }

    public List<byte[]> queryUserInfo() {// 用户信息读取
        BleLog.warn(TAG, "用户信息读取");
        return queryDataWithPayload(2, 0x45, null);
    }

    public List<byte[]> queryDeviceInfo() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 2, null);
    }

    public List<byte[]> queryVibrationTime(byte[] payload) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 3, payload);
    }

    public List<byte[]> parseHeartRateResponseList(byte[] value) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 11, value);
    }

    public List<byte[]> queryAlarmInfo() {
        return queryDataWithPayload(1, 19, null);
    }

    public List<byte[]> querySportData() {
        return queryDataWithPayload(1, 7, null);
    }

    /**
     * Despite the name, nothing is parsed: the value becomes the payload of an outgoing group
     * 0x04, code 6 frame.
     */
    public byte[] parseSportData(byte[] value) {// 运动数据
        BleLog.warn(TAG, "运动数据返回指令" + value);
        return buildCommand(0x04, 6, value);
    }

    public List<byte[]> queryGpsData() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 0x7A, null);
    }

    /**
     * Start and stop share group 7, code 1 and differ only in the payload byte, 1 for start and 2
     * for stop.
     */
    public List<byte[]> startRecording() {
        return queryDataWithPayload(7, 1, new byte[]{1});
    }

    public List<byte[]> stopRecording() {
        return queryDataWithPayload(7, 1, new byte[]{2});
    }

    public List<byte[]> stopRawLink() {
        return queryDataWithPayload(1, -104, new byte[]{0});
    }

    public List<byte[]> setHardwareLogSwitch(byte[] payload) {//开关硬件日志记录
        BleLog.warn(TAG, "开关硬件日志记录");
        return queryDataWithPayload(2, 29, payload);
    }

    public List<byte[]> setAlarmInfo(byte[] payload) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 19, payload);
    }

    public List<byte[]> triggerSos() {// 主动触发SOS, 主端回复从端
        BleLog.warn(TAG, "主动触发SOS 主端回复从端");
        return queryDataWithPayload(3, 139, null);
    }

    public List<byte[]> setBindInfo(byte[] payload) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(6, 3, payload);
    }

    public List<byte[]> setStaticHeartRate(byte[] payload) {// 设置安静心率
        BleLog.warn(TAG, "设置安静心率");
        return queryDataWithPayload(2, 27, payload);
    }

    /**
     * The payload is 9 bytes: the first seven bytes of the encoded timestamp, a 0, then the
     * time-zone offset in hours plus 12, so UTC+8 sends 20 and UTC-5 sends 7. The +12 keeps
     * offsets down to -12 non-negative. encodeTimestamp must return at least 7 bytes, or the array
     * reads throw ArrayIndexOutOfBoundsException.
     */
    public List<byte[]> setTime(long time) {
        BleLog.warn(TAG, "");
        byte[] dateBytes = new PacketBuilder().encodeTimestamp(time);
        byte[] payload = new byte[]{dateBytes[0], dateBytes[1], dateBytes[2], dateBytes[3],
                dateBytes[4], dateBytes[5], dateBytes[6], 0x00, (byte) (getTimeZoneOffsetHours() + 12)};
        return queryDataWithPayload(2, 2, payload);
    }

    /**
     * Four payload bytes: the range minimum, then the maximum, each as 2 big-endian bytes. For
     * example, a minimum of 20 and a maximum of 512 give {0, 20, 2, 0}.
     */
    public List<byte[]> getSystemInfo() {
        BleLog.warn(TAG, "");
        ByteQueue byteQueue = new ByteQueue(4);
        byteQueue.write(ByteUtils2.intToBytes(RangeHolder.INSTANCE.getMinimum(), 2, ByteOrder.BIG_ENDIAN));
        byteQueue.write(ByteUtils2.intToBytes(RangeHolder.INSTANCE.getMaximum(), 2, ByteOrder.BIG_ENDIAN));
        return queryDataWithPayload(1, 1, byteQueue.readAll());
    }

    public List<byte[]> setMusicControl(int val) {// 音乐控制 主端回复从端
        BleLog.warn(TAG, "音乐控制 主端回复从端");
        return queryDataWithPayload(3, 140, new byte[]{(byte) val});
    }

    public List<byte[]> setSportKeyConfig(int value) {
        return queryDataWithPayload(1, 0x16, new byte[]{(byte) value});
    }

    public List<byte[]> setCallStatus(int callStatus) {
        BleLog.warn(TAG, " 手机发送来电状态给设备");
        return queryDataWithPayload(3, 8, new byte[]{(byte) callStatus});
    }

    public List<byte[]> setScreenStatus(int screenStatus) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(2, 13, new byte[]{(byte) screenStatus});
    }

    public List<byte[]> queryAutoPauseEnabled() {//读取手表独立运动时是否可以自动暂停运动
        BleLog.warn(TAG, "读取手表独立运动时是否可以自动暂停运动");
        return queryDataWithPayload(2, 0x4E, null);
    }

    /**
     * The int is cast to a byte, so only values 0..255 arrive unchanged; 300 would be sent as 44.
     */
    public List<byte[]> setBrightness(int percent) {
        return queryDataWithPayload(2, 23, new byte[]{(byte) percent});
    }

    public List<byte[]> setSensorMode(int mode) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(3, 10, new byte[]{(byte) mode});
    }

    public List<byte[]> queryDeviceSetting() {
        return queryDataWithPayload(2, 87, null);
    }

    public List<byte[]> setShortcutKey(int index) {// 运动键快捷键功能设置
        BleLog.warn(TAG, " 运动键快捷键功能设置");
        return queryDataWithPayload(2, 16, new byte[]{(byte) index});
    }

    public List<byte[]> querySensorCapability() { //获取传感器能力
        BleLog.warn(TAG, "获取传感器能力");
        return queryDataWithPayload(4, 18, null);
    }

    public List<byte[]> setCameraControl(int val) { //拍照 主端回复从端
        BleLog.warn(TAG, "拍照 主端回复从端");
        return queryDataWithPayload(3, 141, new byte[]{(byte) val});
    }

    public byte[] parseHeartRateResponse(byte[] args) {
        return buildCommand(0x04, 0x10, args);
    }

    public List<byte[]> queryAlarmSetting() {
        return queryDataWithPayload(1, 23, null);
    }

    public byte[] parseHeartRateData(byte[] command) {
        BleLog.warn(TAG, command + "");
        return buildCommand(0x04, 3, command);
    }

    public byte[] parseSportCommand(byte[] value) {// 运动返回指令
        BleLog.warn(TAG, "运动数据返回指令" + value);
        return buildCommand(0x04, 2, value);
    }

    public byte[] parseSportOverview(byte[] arg) {
        BleLog.warn(TAG, arg + "");
        return buildCommand(0x04, 22, arg);
    }

    /**
     * Null input or input shorter than 3 bytes counts as known and returns true. Otherwise the
     * result is true as soon as the value starts with any entry of packets, and false if none
     * match or packets is empty.
     */
    public boolean isKnownPacket(final byte[] value) {
        if (value == null || value.length < 3)
            return true;
        for (byte[] packet : packets) {
            if (ByteUtils.startsWith(value, packet)) {
                return true;
            }
        }
        return false;
    }

    public List<byte[]> setWatchFaceData(byte[] bytes) {
        return queryDataWithPayload(1, 130, bytes);
    }

    public List<byte[]> queryVibrationTime() {//震动时间设置读取
        BleLog.warn(TAG, "震动时间设置读取");
        return queryDataWithPayload(2, 0x4C, null);
    }

    public List<byte[]> queryFrameLength() {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(1, 8, null);
    }

    public byte[] parseHeartRateCommand(byte[] command) {
        BleLog.warn(TAG, "心率数据返回指令" + command);
        return buildCommand(0x04, 4, command);
    }

    /**
     * Latitude and longitude are scaled by 10,000,000 and truncated toward zero by the int cast,
     * so 31.2304 becomes 312304000. Latitude up to 90 and longitude up to 180 stay within int
     * range (1.8e9 < 2.147e9). Altitude follows as 4 bytes, then the name.
     */
    public List<byte[]> setLocationInfo(double latitude, double longitude, int altitude, String name) { // 设置地理信息
        BleLog.warn(TAG, "设置地理信息");
        ByteQueue byteQueue = new ByteQueue(155, true);
        byteQueue.write(ByteUtils2.intToBytes((int) (10000000 * latitude), 4, ByteOrder.BIG_ENDIAN));
        byteQueue.write(ByteUtils2.intToBytes((int) (10000000 * longitude), 4, ByteOrder.BIG_ENDIAN));
        byteQueue.write(ByteUtils2.intToBytes(altitude, 4, ByteOrder.BIG_ENDIAN));
        // A non-empty name is written as a one-byte UTF-8 length followed by the bytes. A length
        // above 255 keeps only its low 8 bits in the prefix. A null or empty name writes only a
        // single 0 length byte.
        if (!TextUtils.isEmpty(name)) {
            byte[] nameBytes = name.getBytes(Charsets.UTF_8);
            byteQueue.write(new byte[]{(byte) nameBytes.length});
            byteQueue.write(nameBytes);
        } else {
            byteQueue.write(new byte[]{0});
        }
        return queryDataWithPayload(2, 25, byteQueue.readAll());
    }

    /**
     * This overload uses group 4, code 1 with a type byte, while the no-argument queryFrameLength
     * uses group 1, code 8 with no payload.
     */
    public List<byte[]> queryFrameLength(int type) { // 获取数据帧长度
        BleLog.warn(TAG, "获取数据帧长度");
        return queryDataWithPayload(4, 1, new byte[]{(byte) type});
    }

    /**
     * Index 0 sends 7 bytes that carry eventId twice, so eventId 5 gives {0, 1, 5, 2, 5, 3, 1}.
     * Any other index sends {index, 1, 2, 3} and ignores eventId.
     */
    public List<byte[]> setAlarmPair(int index, int eventId) {
        BleLog.warn(TAG, "");
        if (index == 0) {
            return queryDataWithPayload(4, 19, new byte[]{(byte) index, 1, (byte) eventId, 2, (byte) eventId, 3, 1});
        } else {
            return queryDataWithPayload(4, 19, new byte[]{(byte) index, 1, 2, 3,});
        }
    }

    /**
     * Always fills the source byte with the same fixed AppPlatform constant.
     */
    public List<byte[]> setNotificationText(String str) {
        return setNotificationSource(AppPlatform.ELMETRA_ZH_APP, str);
    }

    public List<byte[]> queryPhoneLocate(boolean status) { //查找手机 主端回复从端
        BleLog.warn(TAG, "查找手机 主端回复从端");
        // The flag is inverted on the wire: true sends 0 and false sends 1.
        return queryDataWithPayload(3, 142, new byte[]{(byte) (status ? 0 : 1)});
    }

    public List<byte[]> setPrivacyMode(int mode) {
        BleLog.warn(TAG, "");
        return queryDataWithPayload(4, 65, new byte[]{(byte) mode});
    }

    public List<byte[]> setRealtimeSync(int dataType, int state) {// 实时数据同步指令
        BleLog.warn(TAG, "实时数据同步指令");
        // The state byte is written before the data type, the reverse of the parameter order.
        return queryDataWithPayload(4, 7, new byte[]{(byte) state, (byte) dataType});
    }

    /**
     * Writes a leading 1, then the name's US-ASCII bytes with no length prefix. Java replaces
     * characters that US-ASCII cannot map with '?', and a null name throws NullPointerException
     * from getBytes.
     */
    public List<byte[]> setCallerName(String name) {
        ByteQueue byteQueue = new ByteQueue(50, true);
        byteQueue.write(new byte[]{1});
        byteQueue.write(name.getBytes(Charsets.US_ASCII));
        return queryDataWithPayload(1, -104, byteQueue.readAll());
    }

    /**
     * Six bytes: the enabled flag converted by BoolIntUtils, the mode code from BleMessages, then
     * four zero bytes.
     */
    public List<byte[]> setLogData(BleMessages.ModeRequest req) { // 实时数据传输
        BleLog.warn(TAG, "实时日志数据传输");
        ByteQueue byteQueue = new ByteQueue(6, true);
        byteQueue.write(new byte[]{(byte) BoolIntUtils.toInt(req.enabled)});
        byteQueue.write(new byte[]{(byte) BleMessages.toModeCode(req.mode)});
        byteQueue.write(ByteUtils2.intToBytes(0, 4, ByteOrder.BIG_ENDIAN));
        return queryDataWithPayload(4, 21, byteQueue.readAll());
    }

    /**
     * Nine bytes: the enum ordinal of type, then id (2 bytes), interval (4 bytes) and times (2
     * bytes), all big-endian. Because the ordinal is sent, reordering the DataType constants
     * changes the value the device receives.
     */
    public List<byte[]> setAlarmEvent(DataType type, int id, int interval, int times) {
        BleLog.warn(TAG, "");
        ByteQueue byteQueue = new ByteQueue(9, true);
        byteQueue.write(new byte[]{(byte) type.ordinal()});
        byteQueue.write(ByteUtils2.intToBytes(id, 2, ByteOrder.BIG_ENDIAN));
        byteQueue.write(ByteUtils2.intToBytes(interval, 4, ByteOrder.BIG_ENDIAN));
        byteQueue.write(ByteUtils2.intToBytes(times, 2, ByteOrder.BIG_ENDIAN));
        return queryDataWithPayload(7, 3, byteQueue.readAll());
    }

    /**
     * Records that are neither SportRecord nor TrainingData, including null, for which instanceof
     * is false, leave the queue empty, so the frame carries whatever readAll returns for an
     * unwritten queue. For SportRecord, a device-name prefix that isKnownType accepts selects
     * buildHealthBlock; any other prefix selects buildHealthBlockAlt.
     */
    public List<byte[]> setHealthData(BaseSportRecord sportRecord, String deviceName) {
        ByteQueue byteQueue = new ByteQueue(1000, true);
        if (sportRecord instanceof SportRecord) {
            if (AccessoryUtils.isKnownType(AccessoryUtils.parseTypePrefix(deviceName))) {
                // Both builders return the queue to use afterwards. The alternate one returns a
                // new queue, so the returned value must be reassigned here, not the original kept.
                byteQueue = buildHealthBlock((SportRecord) sportRecord, byteQueue);
            } else {
                byteQueue = buildHealthBlockAlt((SportRecord) sportRecord, byteQueue, deviceName);
            }
        } else if (sportRecord instanceof TrainingData) {
            byteQueue.write(PacketEncoder.INSTANCE.encode((TrainingData) sportRecord));
        }
        return queryDataWithPayload(4, 8, byteQueue.readAll());
    }

    // 每个字段先写编号再写值
    private ByteQueue buildHealthBlock(SportRecord record, ByteQueue buffer) {
        // The leading 14 matches the 14 tagged fields written below. In this layout tag 1 is
        // followed by an extra byte 1 before the status, while tag 2 has none; the alternate
        // layout puts the extra byte on tag 2 instead.
        buffer.write(new byte[]{0x0E});
        buffer.write(new byte[]{1});
        buffer.write(new byte[]{1, (byte) record.sportStatus});
        buffer.write(new byte[]{2});
        buffer.write(ByteUtils2.intToBytes(record.distance, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{3});
        buffer.write(ByteUtils2.intToBytes(record.time, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{4});
        buffer.write(ByteUtils2.intToBytes(record.pace, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{5});
        buffer.write(new byte[]{(byte) record.heartRate});
        buffer.write(new byte[]{6});
        buffer.write(ByteUtils2.intToBytes(record.stepCount, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{7});
        buffer.write(ByteUtils2.intToBytes(record.speed, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{8});
        buffer.write(ByteUtils2.intToBytes(record.averageSpeed, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{9});
        buffer.write(ByteUtils2.intToBytes(record.calories, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{10});
        buffer.write(ByteUtils2.intToBytes(record.altitude, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{11});
        buffer.write(ByteUtils2.intToBytes(record.altitudeRise, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{12});
        buffer.write(ByteUtils2.intToBytes(record.accumulatedDescent, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{13});
        buffer.write(ByteUtils2.intToBytes(record.climbDistance, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{14});
        // Only this layout passes sportsType through mapCode; the alternate layout sends the raw
        // value.
        buffer.write(ByteUtils2.intToBytes(mapCode(record.sportsType), 1, ByteOrder.BIG_ENDIAN));
        return buffer;
    }

    private ByteQueue buildHealthBlockAlt(SportRecord record, ByteQueue buffer, String deviceName) {
        buffer.write(new byte[]{1});
        buffer.write(new byte[]{(byte) record.sportStatus});
        buffer.write(new byte[]{2, 2});
        // Only this layout scales distance by 10, so 1234 is sent as 12340.
        buffer.write(ByteUtils2.intToBytes(record.distance * 10, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{3});
        buffer.write(ByteUtils2.intToBytes(record.time, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{4});
        buffer.write(ByteUtils2.intToBytes(record.pace, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{5});
        buffer.write(new byte[]{(byte) record.heartRate});
        buffer.write(new byte[]{6});
        buffer.write(ByteUtils2.intToBytes(record.stepCount, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{7});
        buffer.write(ByteUtils2.intToBytes(record.speed, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{8});
        buffer.write(ByteUtils2.intToBytes(record.averageSpeed, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{9});
        buffer.write(ByteUtils2.intToBytes(record.calories, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{10});
        buffer.write(ByteUtils2.intToBytes(record.altitude, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{11});
        buffer.write(ByteUtils2.intToBytes(record.altitudeRise, 2, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{12});
        buffer.write(ByteUtils2.intToBytes(record.accumulatedDescent, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{13});
        buffer.write(ByteUtils2.intToBytes(record.climbDistance, 4, ByteOrder.BIG_ENDIAN));
        buffer.write(new byte[]{14});
        buffer.write(ByteUtils2.intToBytes(record.sportsType, 1, ByteOrder.BIG_ENDIAN));
        int fieldCount;
        int deviceType = AccessoryUtils.parseTypePrefix(deviceName);
        // Prefix 0xC0 stops at the 14 common fields. Every other prefix appends tag 15 (average
        // heart rate, 1 byte) and tag 16 (maximum altitude, 2 bytes) and reports 16 fields.
        switch (deviceType) {
            case 0xC0:
                fieldCount = 14;
                break;
            default:
                buffer.write(new byte[]{15});
                buffer.write(ByteUtils2.intToBytes(record.avgHeartRate, 1, ByteOrder.BIG_ENDIAN));
                buffer.write(new byte[]{16});
                buffer.write(ByteUtils2.intToBytes(record.maxAltitude, 2, ByteOrder.BIG_ENDIAN));
                fieldCount = 16;
                break;
        }
        // The fields are copied into a fresh queue behind a count byte and a 3, so a non-0xC0
        // device's block starts {16, 3, 1, status, 2, 2, ...}. The other layout starts with the
        // count alone.
        ByteQueue finalBuffer = new ByteQueue(100, true);
        finalBuffer.write(new byte[]{(byte) fieldCount});
        finalBuffer.write(new byte[]{3});
        finalBuffer.write(buffer.readAll());
        return finalBuffer;
    }

    /**
     * The first string gets a prefix holding its UTF-8 byte count. The second string's prefix is
     * its character count from length(), and its bytes are US-ASCII, so the two agree for plain
     * ASCII text.
     */
    public List<byte[]> setTextPair(String first, String second) {
        ByteQueue byteQueue = new ByteQueue(100, true);
        byteQueue.write(new byte[]{1});
        byte[] firstBytes = first.getBytes(Charsets.UTF_8);
        byteQueue.write(new byte[]{(byte) firstBytes.length});
        byteQueue.write(firstBytes);
        byteQueue.write(new byte[]{(byte) second.length()});
        byteQueue.write(second.getBytes(Charsets.US_ASCII));
        return queryDataWithPayload(1, 18, byteQueue.readAll());
    }

    /**
     * A null message is treated as empty and sends a length byte of 0. The layout is the platform
     * type, a 1, the one-byte UTF-8 length, the text bytes, then two zero bytes. A length of 300
     * would be sent as 44 in the prefix.
     */
    public List<byte[]> setNotificationSource(AppPlatform type, String msg) {
        String str = msg == null ? "" : msg;
        ByteQueue byteQueue = new ByteQueue(100, true);
        byteQueue.write(new byte[]{(byte) type.getType()});
        byteQueue.write(new byte[]{1});
        byte[] strBytes = str.getBytes(Charsets.UTF_8);
        byteQueue.write(new byte[]{(byte) strBytes.length});
        byteQueue.write(strBytes);
        byteQueue.write(new byte[]{0, 0});
        return queryDataWithPayload(2, 28, byteQueue.readAll());
    }

    /**
     * Maps 4 to 0 and 5 to 1 and returns any other value unchanged, so inputs 0 and 4 both produce
     * 0.
     */
    private int mapCode(int sportType) {
        if (sportType == 4) {
            return 0;
        } else if (sportType == 5) {
            return 1;
        }
        return sportType;
    }

}
