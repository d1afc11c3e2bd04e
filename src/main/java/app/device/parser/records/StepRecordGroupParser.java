/*
 * Decodes one group of step records from a RingBuffer into Marker objects carrying a time, a step
 * count and a distance. parse reads the record count and the property type codes, builds one inner
 * parser per known code, then applies them in header order to each record. The first record holds
 * absolute values; each later one adds its decoded delta to the record before, which the inner
 * parsers reach through the shared previous field that parse updates after every record.
 */
package app.device.parser.records;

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
import java.util.TimeZone;

public class StepRecordGroupParser {

    public static final int TYPE_TIME = 0;
    public static final int TYPE_STEPS = 1;
    public static final int TYPE_DISTANCE = 2;

    public List<StepRecordPropertyParser> properties;
    public Marker previous;

    /**
     * Only codes 0 to 2 get a parser, in header order.
     */
    public void createProperties(List<Integer> types) {
        properties = new ArrayList<>();
        for (int type : types) {
            switch (type) {
                case TYPE_TIME:
                    properties.add(new StepRecordTimeProperty());
                    break;
                case TYPE_STEPS:
                    properties.add(new StepRecordCountProperty());
                    break;
                case TYPE_DISTANCE:
                    properties.add(new StepRecordDistanceProperty());
                    break;
            }
        }
    }

    /**
     * Header: 4-byte big-endian record count, 1-byte property count, then two bytes per property
     * of which the first is the type code. Returns an empty list when no code is known.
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
            buffer.skip(1);
        }

        createProperties(propertyTypes);
        // 收到空属性，直接跳过后续解析工作，并返回空数组，预防异常干扰
        if (StringUtils.isListEmpty(properties)) {
            return new ArrayList<>();
        }
        for (int i = 0; i < groupLen; i++) {
            Marker rd = new Marker();
            for (StepRecordPropertyParser property : properties) {
                property.parse(rd, buffer);
            }
            // Must come after the inner loop so each delta adds to the completed prior record, not
            // to the blank one being filled.
            this.previous = rd;
            arrays.add(rd);
        }
        return arrays;
    }

    public class StepRecordTimeProperty extends StepRecordPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            DeviceTime deviceTime = new DeviceTime();
            if (previous == null) {
                // First record: absolute seconds to milliseconds minus the default zone's raw
                // offset, e.g. 50 s with an offset of 3,600,000 ms gives -3,550,000 ms.
                dest.time = DeviceTime.fromMillis(VarIntCodec.decodeFromRingBuffer(buffer) * 1000L - TimeZone.getDefault().getRawOffset());
            } else {
                long prevTime = previous.time.toMillis();
                // Later records add delta seconds times 1000 to the previous time.
                dest.time = DeviceTime.fromMillis(prevTime + VarIntCodec.decodeFromRingBuffer(buffer) * 1000L);
            }
            BleLog.debug("EquipBleProcessor", "解析步数数组 - 时间：" + dest.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return dest;
        }
    }

    public class StepRecordCountProperty extends StepRecordPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            if (previous == null) {
                // Step count accumulates in index, e.g. 1200 plus delta 35 gives 1235.
                dest.index = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                dest.index = previous.index + VarIntCodec.decodeFromRingBuffer(buffer);
            }
            BleLog.debug("EquipBleProcessor", "解析步数数组 - 步数：" + dest.index);
            return dest;
        }
    }

    public class StepRecordDistanceProperty extends StepRecordPropertyParser {
        @Override
        public Marker parse(Marker dest, RingBuffer buffer) {
            // Distance accumulates in value in tenths; the log divides by 10, so 987 shows as
            // 98.7.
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

    public class StepRecordPropertyParser {
        public Marker parse(Marker dest, RingBuffer buffer) {
            return dest;
        }

    }
}
