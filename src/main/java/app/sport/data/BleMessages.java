/*
 * Defines the plain message objects exchanged over Bluetooth and converts DeviceMode to and from
 * its integer code. toModeCode and fromModeCode are inverse mappings for the four modes, and
 * fromModeCode folds any unknown code into NORMAL. Most nested classes only group public int
 * fields and do no checks. FeatureFlags, SensorCapability and MotionMatrix add small helpers for
 * bit tests, formatting and emptiness checks. The classes share no state with each other.
 */
package app.sport.data;

import android.util.SparseIntArray;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * 蓝牙相关的消息结构
 *
 */
public class BleMessages
{
    /**
     * Maps by explicit comparison rather than by ordinal, so reordering DeviceMode leaves the
     * codes unchanged; NORMAL and a null mode both fall through to 0.
     */
    public static int toModeCode(DeviceMode mode) {
        if (mode == DeviceMode.BT_STACK) {
            return 1;
        } else if (mode == DeviceMode.SPORT) {
            return 2;
        } else if (mode == DeviceMode.RAW_HEART) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Inverse of toModeCode for codes 1 to 3; every other value, including 0 and negatives, yields
     * NORMAL, so fromModeCode(7) returns NORMAL and toModeCode then gives 0, not 7.
     */
    public static DeviceMode fromModeCode(int code) {
        if (code == 1) {
            return DeviceMode.BT_STACK;
        } else if (code == 2) {
            return DeviceMode.SPORT;
        } else if (code == 3) {
            return DeviceMode.RAW_HEART;
        } else {
            return DeviceMode.NORMAL;
        }
    }

    /**
     * One chunk of a transfer: sequence orders the chunks and length is the total data length. The
     * fields are not checked, so payload and extra may be null and nothing here ties length to
     * payload.length.
     */
    public static class RawPacket {

        /**
         * 数据模式
         */
        public DeviceMode mode;
        /**
         * 数据序号
         */
        public int sequence;
        /**
         * 数据总长度
         */
        public int length;

        /**
         * 数据内容
         */
        public byte[] payload;
        public byte[] extra;
    }

    /**
     * Declaration order happens to match the codes 0 to 3, but conversion goes through toModeCode
     * and fromModeCode and does not rely on it.
     */
    public enum DeviceMode {

        NORMAL,

        BT_STACK,

        SPORT,

        RAW_HEART
    }

    public static class ModeRequest {

        /**
         * 模式选择
         */
        public DeviceMode mode;
        /**
         * true: 开启, false: 关闭
         */
        public boolean enabled;

        /**
         * Leaves mode null and enabled false until the fields are set.
         */
        public ModeRequest() {

        }

        public ModeRequest(DeviceMode mode, boolean enable) {
            this.mode = mode;
            this.enabled = enable;
        }
    }

    public static class SensorRange {
        public int first;
        public int second;
        public int third;
        public int fourth;
    }

    public static class ThreeFieldConfig {
        public int first;
        public int second;
        public int third;
    }

    public static class PairRange {
        public int first;
        public int second;
    }

    public static class SixFieldConfig {
        public int first;
        public int second;
        public int third;
        public int fourth;
        public int fifth;
        public int sixth;
    }

    public static class PairInfo {
        public int first;
        public int second;
    }

    public static class TripleInfo {
        public int first;
        public int second;
        public int third;
    }

    public static class NineFieldConfig {
        public int first;
        public int second;
        public int third;
        public int fourth;
        public int fifth;
        public int sixth;
        public int seventh;
        public int eighth;
        public int ninth;
    }

    public static class FiveFieldConfig {
        public int first;
        public int second;
        public int third;
        public int fourth;
        public int fifth;
    }

    public static class ScanResult2 {
        public int first;
        public int second;
        public int third;
        public int fourth;
    }

    /**
     * version records the on or off state and flags is a bitmask of feature positions; the hasBit
     * helpers each test one position.
     */
    public static class FeatureFlags {

        /**
         * 0 关闭, 1 开启
         */
        public int version = 1;

        public int flags;

        @NotNull
        public static FeatureFlags of(int flag, boolean enabled) {
            FeatureFlags entity = new FeatureFlags();
            // Java masks an int shift count to five bits, so of(3, true) gives flags 8 and of(33,
            // true) gives flags 2; when disabled, flag is ignored, every bit is cleared and
            // version becomes 0.
            entity.flags = enabled ? 1 << flag : 0;
            entity.version = enabled ? 1 : 0;
            return entity;
        }

        @NotNull
        public static FeatureFlags all() {
            FeatureFlags entity = new FeatureFlags();
            // Sets bits 0 through 15, giving 0xFFFF (65535); higher bits stay clear.
            entity.flags = (1 << 0) | (1 << 1) | (1 << 2) | (1 << 3)
                    | (1 << 4) | (1 << 5) | (1 << 6) | (1 << 7)
                    | (1 << 8) | (1 << 9) | (1 << 10) | (1 << 11)
                    | (1 << 12) | (1 << 13) | (1 << 14) | (1 << 15);
            entity.version = 1;
            return entity;
        }

        // 检查 flags 中的单个位
        public boolean hasBit12() {
            // 0x1000 is bit 12 (4096), so it is true for flags 4096 or 0xFFFF.
            return (flags & 0x1000) != 0;
        }

        public boolean hasBit0() {
            return (flags & 1) != 0;
        }

        public boolean hasBit1() {
            return (flags & 2) != 0;
        }

        public boolean hasBit2() {
            return (flags & 4) != 0;
        }

        public boolean hasBit3() {
            return (flags & 8) != 0;
        }

        /**
         * 0x800 is bit 11 (2048).
         */
        public boolean hasBit11() {
            return (flags & 0x800) != 0;
        }
    }

    public static class SensorConfig {
        public int first;
        public int second;
        public int third;
    }

    public static class SensorCapability {

        /**
         * 各功能是否可用
         */
        public int feature;
        /**
         * 各类型的最大值
         */
        public SparseIntArray maxByType = new SparseIntArray();

        /**
         * SparseIntArray keeps its keys in ascending order, so index order is key order; feature 3
         * with entries {1:10, 4:20} prints "sensor capability:[ feature=3, type=1, max=10, type=4,
         * max=20]".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("sensor capability:[");
            builder.append(" feature=").append(feature);
            for (int i = 0; i < maxByType.size(); i += 1) {
                int key = maxByType.keyAt(i);
                int val = maxByType.valueAt(i);

                builder.append(", type=").append(key);
                builder.append(", max=").append(val);
            }
            return builder.append("]").toString();
        }
    }

    public static class PairValue {
        public int first;
        public int second;
    }

    public static class NotifyInfo {

        /** 类型 */
        public int type;

        /** 内容 */
        public String data;

        /**
         * Static factory that sets both fields; a null data is stored as is and toString then
         * prints "data=null".
         */
        public static NotifyInfo of(int type, String data) {
            NotifyInfo info = new NotifyInfo();
            info.type = type;
            info.data = data;
            return info;
        }

        @Override
        public String toString() {
            return "NotifyInfo, type=" + type + ", data=" + data;
        }
    }

    public static class PairState {
        public int first;
        public int second;
    }

    public static class MotionMatrix {
        public int count;

        @Nullable
        public float[][] accelerometer;
        public float[][] gyroscope;

        public int[] indexes;

        /**
         * Only null arrays count as empty: zero-length arrays make this return false, and count is
         * never consulted.
         */
        public boolean isEmpty() {
            return accelerometer == null && gyroscope == null && indexes == null;
        }
    }

    public static class AlarmFlag {
        public int hour;
        public int minute;
        public boolean enabled = true;
    }

    /**
     * 附带时间戳的数据
     */
    public static class TimedValue {

        public long timestamp;
        public int value;
    }

    public static class PairStatus {
        public int first;
        public int second;
    }

    public static class TripleValue {
        public int first;
        public int second;
        public int third;
    }

    public static class PairSetting {
        public int first;
        public int second;
    }

    public static class BatteryStatus {
        public int battery;
        public int status;

        @Override
        public String toString() {
            return "battery=" + battery + ", status=" + status;
        }
    }

    /**
     * type -1 and interval 200 are the defaults until overwritten, while hour, minute and duration
     * start at 0.
     */
    public static class ReminderSetting {
        public byte type = -1;
        public int id;
        public int hour;
        public int minute;
        public int duration;
        public boolean enabled;
        public int interval = 200;
    }

    /**
     * type starts at -1 as in ReminderSetting; every other field starts at 0 or false.
     */
    public static class AlarmSetting {
        public byte type = -1;
        public int id;
        public boolean enabled;
        public int hour;
        public int minute;
        public int snooze;
        public int duration;
        public int repeat;
    }

    /**
     * Serializable, so renaming or retyping fields affects instances that were serialized before.
     */
    public static class AlarmRecord implements Serializable {

        public int id;
        public int type;
        public int isOpen; // 是否开启
        public int hours;
        public int minite;
        public int repeat; // 重复日
        public String label;

    }

    public static class GoalSetting {
        public boolean enabled = true;
        public int sensitivity = 18;
        public int threshold = 13;

        /**
         * Keeps the field defaults: enabled true, sensitivity 18, threshold 13.
         */
        public GoalSetting() {

        }

        public GoalSetting(boolean enable, int sensitivity, int threshold) {
            this.enabled = enable;
            this.sensitivity = sensitivity;
            this.threshold = threshold;
        }
    }

    public static class SwitchSetting {
        public boolean enabled = true;
        public int interval = 30;

        /**
         * The only constructor, so every instance needs both values and the initializers true and
         * 30 are overwritten at once.
         */
        public SwitchSetting(boolean enable, int newInterval) {
            this.enabled = enable;
            this.interval = newInterval;
        }
    }
}
