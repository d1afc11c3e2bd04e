/*
 * Decodes one group of GPS track points from a RingBuffer into SensorSample objects. parse reads a
 * header giving the point count and the ordered property type codes, builds one inner parser per
 * known code through createProperties, then runs those parsers in that order for every point. Most
 * fields are delta-coded: the first point holds absolute values and each later one adds its
 * decoded value to the point before. The inner parsers find that point in the shared previous
 * field, which parse keeps current.
 */
package app.device.parser.records;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.GeoUtils;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.DeviceTime;
import shoe.model.device.SensorSample;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class GpsGroupParser {

    /**
     * Wire codes for the header's property types; the order in which codes appear in the header,
     * not their values, fixes the read order of each point's fields.
     */
    public static final int TYPE_TIME = 0x00;
    public static final int TYPE_LATITUDE = 0x01;
    public static final int TYPE_LONGITUDE = 0x02;
    public static final int TYPE_ALTITUDE = 0x03;
    public static final int TYPE_DISTANCE = 0x04;
    public static final int TYPE_POINT_TYPE = 0x05;
    public static final int TYPE_ACCURACY = 0x06;

    public List<GpsPropertyParser> properties;
    /**
     * The point decoded last, or the caller's sample before the first point; null makes the first
     * point's values absolute rather than deltas.
     */
    public SensorSample previous;

    /**
     * Maps the point-type byte to a log label for normal (0), pause (1) or resume (2); any other
     * value gets an unknown label with the number appended.
     */
    public static String describePointType(int value) {
        switch (value) {
            case 0:
                return "普通点";
            case 1:
                return "暂停点";
            case 2:
                return "恢复点";
        }
        return "未知点：" + value;
    }

    /**
     * Replaces properties, keeping header order; codes outside 0 to 6 get no parser, and a
     * repeated code gets a second parser.
     */
    public void createProperties(List<Integer> types) {
        properties = new ArrayList<>();
        for (int type : types) {
            switch (type) {
                case TYPE_TIME:
                    properties.add(new GpsTimeProperty());
                    break;
                case TYPE_LATITUDE:
                    properties.add(new GpsLatitudeProperty());
                    break;
                case TYPE_LONGITUDE:
                    properties.add(new GpsLongitudeProperty());
                    break;
                case TYPE_ALTITUDE:
                    properties.add(new GpsAltitudeProperty());
                    break;
                case TYPE_DISTANCE:
                    properties.add(new GpsDistanceProperty());
                    break;
                case TYPE_POINT_TYPE:
                    properties.add(new GpsPointTypeProperty());
                    break;
                case TYPE_ACCURACY:
                    properties.add(new GpsAccuracyProperty());
                    break;
            }
        }
    }

    /**
     * Header: a 4-byte big-endian point count, a 1-byte property count, then two bytes per
     * property, of which only the first, the type code, is kept.
     */
    public List<SensorSample> parse(SensorSample previous, RingBuffer buffer) {
        this.previous = previous;
        int groupLen = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;
        List<SensorSample> arrays = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析GPS数组：groupLength=" + groupLen + ", propertyCount" + propertyCount);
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
            SensorSample sample = new SensorSample();
            for (GpsPropertyParser property : properties) {
                property.parse(sample, buffer);
            }
            // Must follow the inner loop, because the parsers read previous as the point before
            // this one; setting it earlier would add each delta to the blank sample.
            this.previous = sample;
            arrays.add(sample);
        }
        return arrays;
    }

    public class GpsTimeProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            // First point: absolute seconds become milliseconds less the default zone's raw
            // offset, e.g. 100 s with an offset of 28,800,000 ms gives -28,700,000 ms.
            if (previous == null) {
                dest.time = DeviceTime.fromMillis(VarIntCodec.decodeFromRingBuffer(buffer) * 1000L - TimeZone.getDefault().getRawOffset());
            } else {
                long time = previous.time.toMillis();
                dest.time = DeviceTime.fromMillis(time + (long) VarIntCodec.decodeFromRingBuffer(buffer) * 1000L);
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 时间：" + dest.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return dest;
        }
    }

    public class GpsLongitudeProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            // Longitude accumulates in primary in units of 1/100000 degree, e.g. 11640000 plus
            // delta 25 is 11640025, logged as 116.40025.
            double longitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.primary = longitude;
            } else {
                dest.primary = previous.primary + longitude;
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 经度：" + dest.primary / 100000.0);
            return dest;
        }
    }

    public class GpsLatitudeProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            double latitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.secondary = latitude;
            } else {
                dest.secondary = previous.secondary + latitude;
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 纬度：" + dest.secondary / 100000.0);
            return dest;
        }
    }

    public class GpsAltitudeProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            // Altitude and, below, distance accumulate in tenths, so 1234 logs as 123.4.
            float altitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.floatX = altitude;
            } else {
                dest.floatX = previous.floatX + altitude;
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 海拔：" + dest.floatX / 10);
            return dest;
        }
    }

    public class GpsDistanceProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            float distance = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.floatY = distance;
            } else {
                dest.floatY = previous.floatY + distance;
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 距离：" + dest.floatY / 10);
            // Only logs the device distance against the distance GeoUtils computes between the two
            // points; dest's coordinates belong to this point only if their codes come before
            // distance in the header.
            if (previous != null) {
                double calcDistance = GeoUtils.GeoCalculator.distance(
                        previous.secondary / 100000.0,
                        previous.primary / 100000.0,
                        dest.secondary / 100000.0,
                        dest.primary / 100000.0);
                BleLog.debug("EquipBleProcessor", "解析GPS数组 - 距离(cal)：" + calcDistance + ", err=" + (dest.floatY / 10 - calcDistance));
            }
            return dest;
        }
    }

    public class GpsPointTypeProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            // One absolute byte, not a delta, kept in sequence.
            dest.sequence = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 点类型：" + describePointType(dest.sequence));
            return dest;
        }
    }

    public class GpsAccuracyProperty extends GpsPropertyParser {
        @Override
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            int accuracy = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                dest.flags = accuracy;
            } else {
                dest.flags = previous.flags + accuracy;
            }
            // High nibble logged as state, low as num, e.g. 0x35 gives state 48 and num 5.
            int state = dest.flags & 0xF0;
            int num = dest.flags & 0xF;
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 2D Accuracy：" + dest.flags + ", state=" + state + ", num=" + num);
            return dest;
        }
    }

    /**
     * Base type: reads nothing and returns dest unchanged; the subclasses are inner classes so
     * they can read the enclosing previous field.
     */
    public class GpsPropertyParser {
        public SensorSample parse(SensorSample dest, RingBuffer buffer) {
            return dest;
        }

    }
}
