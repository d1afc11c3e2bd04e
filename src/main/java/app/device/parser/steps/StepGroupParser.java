/*
 * Decodes one group of step entries from a RingBuffer into Marker objects holding a time, a step
 * count and a distance. parse reads the entry count and the property type codes, builds one inner
 * parser per known code, then applies them in header order to each entry. The first entry's time
 * is a set of calendar fields and later times are minute deltas; counts and distances are likewise
 * absolute first and then added to the previous entry held in the shared previous field.
 */
package app.device.parser.steps;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.DeviceTime;
import shoe.model.device.Marker;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class StepGroupParser {

    public static final int TYPE_TIME = 0;
    public static final int TYPE_STEPS = 1;
    public static final int TYPE_DISTANCE = 2;

    public List<StepPropertyParser> properties;
    public Marker previous;

    /**
     * Codes 0 to 2 get a parser; any other is ignored.
     */
    public void createProperties(List<Integer> types) {
        properties = new ArrayList<>();
        for (int type : types) {
            switch (type) {
                case TYPE_TIME:
                    properties.add(new StepTimeProperty());
                    break;
                case TYPE_STEPS:
                    properties.add(new StepCountProperty());
                    break;
                case TYPE_DISTANCE:
                    properties.add(new StepDistanceProperty());
                    break;
            }
        }
    }

    /**
     * Header: 4-byte big-endian entry count, 1-byte property count, then exactly one type byte per
     * property with no padding byte, unlike the records-package parsers.
     */
    public List<Marker> parse(Marker previous, RingBuffer buffer) {
        this.previous = previous;
        int groupLen = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;
        List<Marker> arrays = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析步数数组：groupLength=" + groupLen + ", propertyCount" + propertyCount);
        List<Integer> propertyTypes = new ArrayList<>();
        for (int i = 0; i < propertyCount; i++) {
            byte[] propertyType = buffer.read(1);
            propertyTypes.add(propertyType[0] & 0xFF);
        }

        createProperties(propertyTypes);
        // 收到空属性，直接跳过后续解析工作，并返回空数组，预防异常干扰
        if (StringUtils.isListEmpty(properties)) {
            return new ArrayList<>();
        }
        for (int i = 0; i < groupLen; i++) {
            Marker marker = new Marker();
            for (StepPropertyParser property : properties) {
                property.parse(marker, buffer);
            }
            // Updated only after the whole entry is read, so the time, count and distance deltas
            // of the next entry all refer to this one.
            this.previous = marker;
            arrays.add(marker);
        }
        return arrays;
    }

    public class StepTimeProperty extends StepPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            DeviceTime deviceTime = new DeviceTime();
            if (previous == null) {
                // Absolute time is five single bytes: year as an offset from 2000, then month,
                // day, hour and minute; a year byte of n gives 2000 + n.
                deviceTime.year = (buffer.read(1)[0] & 0xFF) + 2000;
                deviceTime.month = (buffer.read(1)[0] & 0xFF);
                deviceTime.day = (buffer.read(1)[0] & 0xFF);
                deviceTime.hour = (buffer.read(1)[0] & 0xFF);
                deviceTime.minute = (buffer.read(1)[0] & 0xFF);
                dest.time = deviceTime;
            } else {
                long prevTime = previous.time.toMillis();
                // Deltas here are minutes, not seconds: a decoded 5 adds 5 × 1000 × 60 = 300,000
                // ms.
                dest.time = DeviceTime.fromMillis(prevTime + VarIntCodec.decodeFromRingBuffer(buffer) * 1000L * 60L);
            }
            BleLog.debug("EquipBleProcessor", "解析步数数组 - 时间：" + dest.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return dest;
        }
    }

    public class StepCountProperty extends StepPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            if (previous == null) {
                // Step count accumulates in index, e.g. 500 plus delta 20 gives 520.
                dest.index = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                dest.index = previous.index + VarIntCodec.decodeFromRingBuffer(buffer);
            }
            BleLog.debug("EquipBleProcessor", "解析步数数组 - 步数：" + dest.index);
            return dest;
        }
    }

    public class StepDistanceProperty extends StepPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            // Distance accumulates in value in tenths, e.g. 250 logs as 25.0.
            float distance = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.value = distance;
            } else {
                dest.value = previous.value + distance;
            }
            BleLog.debug("EquipBleProcessor", "解析步数数组 - 距离：" + dest.value / 10);
            return dest;
        }
    }

    public class StepPropertyParser {
        public Marker parse(Marker dest, RingBuffer buffer) {
            return dest;
        }

    }
}
