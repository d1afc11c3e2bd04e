/*
 * Decodes a batch of GPS samples from a RingBuffer. The header gives a sample count and a list of
 * property ids, and those ids choose a sequence of readers. For each sample, the readers run in
 * header order, each consuming its own field from the buffer. Every field except point type is
 * delta-coded against lastPoint, which starts as the caller's sample and then moves to each
 * finished sample. With a null starting sample, the first sample is read as absolute values.
 */
package app.device.parser.steps;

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

public class GpsPointParser {

    /**
     * These are property ids as sent in the header; their order in the header sets the order in
     * which fields are read.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_LATITUDE = 1;
    public static final int TYPE_LONGITUDE = 2;
    public static final int TYPE_ALTITUDE = 3;
    public static final int TYPE_DISTANCE = 4;
    public static final int TYPE_POINT_TYPE = 5;
    public static final int TYPE_ACCURACY = 6;

    // 上一个点
    public SensorSample lastPoint;

    public List<GpsBaseReader> readers;

    /**
     * Replaces the reader list on every call. Unknown ids add no reader, and a repeated id adds
     * its reader again.
     */
    public void buildReaders(List<Integer> types) {
        readers = new ArrayList<>();
        for (Integer integer : types) {
            switch (integer) {
                case TYPE_TIME:
                    readers.add(new TimeReader());
                    break;
                case TYPE_LATITUDE:
                    readers.add(new LatitudeReader());
                    break;
                case TYPE_LONGITUDE:
                    readers.add(new LongitudeReader());
                    break;
                case TYPE_ALTITUDE:
                    readers.add(new AltitudeReader());
                    break;
                case TYPE_DISTANCE:
                    readers.add(new DistanceReader());
                    break;
                case TYPE_POINT_TYPE:
                    readers.add(new PointTypeReader());
                    break;
                case TYPE_ACCURACY:
                    readers.add(new AccuracyReader());
                    break;
            }
        }
    }

    public List<SensorSample> parse(SensorSample lastSensor, RingBuffer buffer) {
        // Seeding lastPoint with the previous batch's last sample makes this batch continue its
        // deltas. Pass null to start from absolute values.
        lastPoint = lastSensor;

        // The header is a 4-byte big-endian sample count and a 1-byte property count, followed by
        // one type byte per property.
        int sampleCount = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;

        List<SensorSample> samples = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析GPS数组：groupLength=" + sampleCount + ", propertyCount" + propertyCount);
        List<Integer> types = new ArrayList<>();
        for (int j = 0; j < propertyCount; j++) {
            types.add(buffer.read(1)[0] & 0xFF);
        }
        buildReaders(types);
        // Returns an empty list when no id was recognised; the header bytes have already been
        // consumed by then.
        if (StringUtils.isListEmpty(readers)) {
            return new ArrayList<>();
        }
        for (int j = 0; j < sampleCount; j++) {
            SensorSample entity = new SensorSample();
            for (GpsBaseReader reader : readers) {
                reader.read(entity, buffer);
            }
            // Set only after all readers have run, so readers within one sample compare against
            // the previous sample, not a half-filled one.
            lastPoint = entity;
            samples.add(entity);
        }
        return samples;
    }

    /**
     * The base reader consumes nothing. The readers are inner classes so that each can reach the
     * enclosing parser's lastPoint.
     */
    public class GpsBaseReader {
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            return entity;
        }
    }

    /**
     * 时间
     */
    public class TimeReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            DeviceTime combineTime = new DeviceTime();
            if (lastPoint == null) {
                // The absolute form is six single bytes: year minus 2000, then month, day, hour,
                // minute and second.
                combineTime.year = (buffer.read(1)[0] & 0xFF) + 2000;
                combineTime.month = buffer.read(1)[0] & 0xFF;
                combineTime.day = buffer.read(1)[0] & 0xFF;
                combineTime.hour = buffer.read(1)[0] & 0xFF;
                combineTime.minute = buffer.read(1)[0] & 0xFF;
                combineTime.second = buffer.read(1)[0] & 0xFF;
                entity.time = combineTime;
            } else {
                // The delta form is varint seconds since the previous point. Multiplying by 1000L
                // does the sum in long milliseconds, so a delta of 5 gives a time 5000 ms later.
                // The previous point must carry a time.
                combineTime = DeviceTime.fromMillis((lastPoint.time.toMillis()) + VarIntCodec.decodeFromRingBuffer(buffer) * 1000L);
                entity.time = combineTime;
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 时间：" + entity.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return entity;
        }

    }

    /**
     * Static accessor the inner readers use to read the enclosing parser's lastPoint.
     */
    public static SensorSample getLastPoint(GpsPointParser cls) {
        return cls.lastPoint;
    }

    /**
     * 纬度
     */
    public class LatitudeReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Latitude is kept as degrees times 100000 and accumulated. A previous value of
            // 3990000 plus a delta of -50 gives 3989950, which is logged as 39.8995.
            double lat = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastPoint(GpsPointParser.this) == null) {
                entity.secondary = lat;
            } else {
                entity.secondary = (getLastPoint(GpsPointParser.this).secondary + lat);
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 纬度：" + entity.secondary / 100000.0);
            return entity;
        }

    }

    /**
     * 经度
     */
    public class LongitudeReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Longitude is accumulated in primary on the same 1/100000 degree scale as latitude.
            double lon = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastPoint(GpsPointParser.this) == null) {
                entity.primary = lon;
            } else {
                entity.primary = (getLastPoint(GpsPointParser.this).primary + lon);
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 经度：" + entity.primary / 100000.0);
            return entity;
        }

    }

    /**
     * 海拔
     */
    public class AltitudeReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Altitude is accumulated in floatX in tenths: a previous value of 523 plus 7 gives
            // 530, logged as 53.0.
            float altitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastPoint(GpsPointParser.this) == null) {
                entity.floatX = altitude;
            } else {
                entity.floatX = (getLastPoint(GpsPointParser.this).floatX + altitude);
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 海拔：" + entity.floatX / 10F);
            return entity;
        }

    }

    /**
     * 累计距离
     */
    public class DistanceReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Cumulative distance is stored in tenths; each point adds its delta to the previous
            // total.
            float distance = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastPoint(GpsPointParser.this) == null) {
                entity.floatY = distance;
            } else {
                entity.floatY = (getLastPoint(GpsPointParser.this).floatY + distance);
            }
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 距离：" + entity.floatY / 10F);
            // This straight-line cross-check is only logged. It reads this sample's latitude and
            // longitude, so it is meaningful only when those readers come before this one in the
            // header.
            if (getLastPoint(GpsPointParser.this) != null) {
                double calDis = GeoUtils.GeoCalculator.distance(getLastPoint(GpsPointParser.this).secondary / 100000.0,
                        getLastPoint(GpsPointParser.this).primary / 100000.0,
                        entity.secondary / 100000.0, entity.primary / 100000.0);
                BleLog.debug("EquipBleProcessor", "解析GPS数组 - 距离(cal)：" + calDis + ", err=" + ((entity.floatY / 10F) - calDis));
            }
            return entity;
        }

    }

    /**
     * 点类型
     */
    public class PointTypeReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Point type is absolute, not delta: one unsigned byte stored in sequence.
            entity.sequence = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 点类型：" + describePointType(entity.sequence));
            return entity;
        }

    }

    /**
     * Returns labels for normal (0), pause (1) and resume (2) points; any other value gets an
     * unknown label followed by the number.
     */
    public static String describePointType(int type) {
        if (type == 0) {
            return "普通点";
        }
        if (type == 1) {
            return "暂停点";
        }
        if (type == 2) {
            return "恢复点";
        }
        return "未知点：" + type;
    }

    /**
     * 精度与卫星数
     */
    public class AccuracyReader extends GpsBaseReader {

        @Override
        public SensorSample read(SensorSample entity, RingBuffer buffer) {
            // Accuracy flags are delta-coded like the position fields.
            int acc = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastPoint(GpsPointParser.this) == null) {
                entity.flags = acc;
            } else {
                entity.flags = (getLastPoint(GpsPointParser.this).flags + acc);
            }
            int state = entity.flags;
            // The high nibble is logged as state and the low nibble as num. For example, 0x37 logs
            // state 48 (0x30) and num 7.
            BleLog.debug("EquipBleProcessor", "解析GPS数组 - 2D Accuracy：" + entity.flags + ", state=" + (state & 0xF0) + ", num=" + (state & 0x0F));
            return entity;
        }

    }

}
