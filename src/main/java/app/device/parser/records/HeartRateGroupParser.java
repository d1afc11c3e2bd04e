/*
 * Decodes one group of heart-rate entries from a RingBuffer into TimedMarker objects. parse reads
 * the entry count and the property type codes, builds one inner parser per known code, then runs
 * them in header order for each entry. The first entry's time and rate are absolute and each later
 * entry adds its decoded delta to the one before, which the inner parsers read from the shared
 * previous field.
 */
package app.device.parser.records;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.DeviceTime;
import shoe.model.device.TimedMarker;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HeartRateGroupParser {

    public static final int TYPE_TIME = 0;
    public static final int TYPE_RATE = 1;

    public List<HeartRatePropertyParser> properties;
    /**
     * Null makes the first entry absolute; afterwards it holds the last decoded entry.
     */
    public TimedMarker previous;

    /**
     * Only codes 0 and 1 get a parser; others are ignored.
     */
    public void createProperties(List<Integer> types) {
        properties = new ArrayList<>();
        for (int type : types) {
            switch (type) {
                case TYPE_TIME:
                    properties.add(new HeartRateTimeProperty());
                    break;
                case TYPE_RATE:
                    properties.add(new HeartRateValueProperty());
                    break;
            }
        }
    }

    /**
     * Same header as the other group parsers: 4-byte big-endian count, 1-byte property count, two
     * bytes per property with the second ignored.
     */
    public List<TimedMarker> parse(TimedMarker previous, RingBuffer buffer) {
        this.previous = previous;
        int groupLen = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;
        List<TimedMarker> arrays = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析心率数组：groupLength=" + groupLen + ", propertyCount" + propertyCount);
        List<Integer> propertyTypes = new ArrayList<>();
        for (int i = 0; i < propertyCount; i++) {
            byte[] propertyType = buffer.read(1);
            propertyTypes.add(propertyType[0] & 0xFF);
            buffer.skip(1);
        }

        createProperties(propertyTypes);
        // 收到空属性，直接跳过后续解析工作，并返回空数组，预防异常干扰
        if (StringUtils.isListEmpty(properties)) {
            return new ArrayList<>();
        }
        for (int i = 0; i < groupLen; i++) {
            TimedMarker marker = new TimedMarker();
            for (HeartRatePropertyParser property : properties) {
                property.parse(marker, buffer);
            }
            // Updated only after all properties are read, so deltas always refer to the completed
            // previous entry.
            this.previous = marker;
            arrays.add(marker);
        }
        return arrays;
    }

    public class HeartRateTimeProperty extends HeartRatePropertyParser {
        @Override
        public TimedMarker parse(TimedMarker dest, RingBuffer buffer) {
            if (previous == null) {
                // Absolute seconds to milliseconds, less the default zone's raw offset.
                dest.time = DeviceTime.fromMillis(VarIntCodec.decodeFromRingBuffer(buffer) * 1000L - TimeZone.getDefault().getRawOffset());
            } else {
                long prevTime = previous.time.toMillis();
                // Adds delta seconds, times 1000, to the previous entry's milliseconds.
                dest.time = DeviceTime.fromMillis(prevTime + VarIntCodec.decodeFromRingBuffer(buffer) * 1000L);
            }
            BleLog.debug("EquipBleProcessor", "解析心率数组 - 时间：" + dest.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return dest;
        }
    }

    public class HeartRateValueProperty extends HeartRatePropertyParser {
        @Override
        public TimedMarker parse(TimedMarker dest, RingBuffer buffer) {
            if (previous == null) {
                // The rate is stored in kind; e.g. previous 72 plus delta 3 gives 75.
                dest.kind = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                dest.kind = previous.kind + VarIntCodec.decodeFromRingBuffer(buffer);
            }
            BleLog.debug("EquipBleProcessor", "解析心率数组 - 心率：" + dest.kind);
            return dest;
        }
    }

    public class HeartRatePropertyParser {
        public TimedMarker parse(TimedMarker dest, RingBuffer buffer) {
            return dest;
        }

    }
}
