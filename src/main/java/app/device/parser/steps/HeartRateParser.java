/*
 * Decodes a batch of heart-rate records from a RingBuffer. A header gives the record count and the
 * property ids, and those ids select time and heart-rate readers that run in header order for each
 * record. Both fields are delta-coded against lastRecord, which starts as the caller's record and
 * moves to each finished record. With a null start, the first record is read as absolute values.
 */
package app.device.parser.steps;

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

public class HeartRateParser {

    /**
     * These are property ids from the header; any other id adds no reader.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_HEART_RATE = 1;

    // 上一条记录
    public TimedMarker lastRecord;

    public List<HeartBaseReader> readers;

    public void buildReaders(List<Integer> types) {
        readers = new ArrayList<>();
        for (Integer integer : types) {
            switch (integer) {
                case TYPE_TIME:
                    readers.add(new HeartTimeReader());
                    break;
                case TYPE_HEART_RATE:
                    readers.add(new HeartRateReader());
                    break;
            }
        }
    }

    public List<TimedMarker> parse(TimedMarker lastMarker, RingBuffer buffer) {
        // Passing the previous batch's last record continues its deltas, while null makes the
        // first record absolute.
        lastRecord = lastMarker;

        // The header is a 4-byte big-endian count and a 1-byte property count, followed by one id
        // byte per property.
        int sampleCount = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;

        List<TimedMarker> samples = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析心率数组：groupLength=" + sampleCount + ", propertyCount" + propertyCount);
        List<Integer> types = new ArrayList<>();
        for (int j = 0; j < propertyCount; j++) {
            types.add(buffer.read(1)[0] & 0xFF);
        }
        buildReaders(types);
        // With no known id, the method returns an empty list after the header bytes have been
        // consumed.
        if (StringUtils.isListEmpty(readers)) {
            return new ArrayList<>();
        }
        for (int j = 0; j < sampleCount; j++) {
            TimedMarker entity = new TimedMarker();
            for (HeartBaseReader reader : readers) {
                reader.read(entity, buffer);
            }
            // Set only after all readers have run, so both fields of the next record compare
            // against this full record.
            lastRecord = entity;
            samples.add(entity);
        }
        return samples;
    }

    public class HeartBaseReader {
        public TimedMarker read(TimedMarker entity, RingBuffer buffer) {
            return entity;
        }
    }

    /**
     * 时间
     */
    public class HeartTimeReader extends HeartBaseReader {

        @Override
        public TimedMarker read(TimedMarker entity, RingBuffer buffer) {
            DeviceTime combineTime = new DeviceTime();
            if (lastRecord == null) {
                // The absolute time is six single bytes, starting with year minus 2000.
                combineTime.year = (buffer.read(1)[0] & 0xFF) + 2000;
                combineTime.month = buffer.read(1)[0] & 0xFF;
                combineTime.day = buffer.read(1)[0] & 0xFF;
                combineTime.hour = buffer.read(1)[0] & 0xFF;
                combineTime.minute = buffer.read(1)[0] & 0xFF;
                combineTime.second = buffer.read(1)[0] & 0xFF;
                entity.time = combineTime;
            } else {
                // The varint gives seconds since the previous record, scaled by 1000L so the sum
                // is computed in long milliseconds.
                combineTime = DeviceTime.fromMillis((lastRecord.time.toMillis()) + VarIntCodec.decodeFromRingBuffer(buffer) * 1000L);
                entity.time = combineTime;
            }
            BleLog.debug("EquipBleProcessor", "解析心率数组 - 时间：" + entity.time.format2(DeviceTime.DATE_TIME_FORMAT));
            return entity;
        }

    }

    public static TimedMarker getLastRecord(HeartRateParser cls) {
        return cls.lastRecord;
    }

    /**
     * 心率
     */
    public class HeartRateReader extends HeartBaseReader {

        @Override
        public TimedMarker read(TimedMarker entity, RingBuffer buffer) {
            // Heart rate is stored in kind. The first value is absolute; later ones add to the
            // previous value, so 120 plus a delta of 5 gives 125.
            if (getLastRecord(HeartRateParser.this) == null) {
                entity.kind = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                entity.kind = VarIntCodec.decodeFromRingBuffer(buffer) + getLastRecord(HeartRateParser.this).kind;
            }
            BleLog.debug("EquipBleProcessor", "解析心率数组 - 心率：" + entity.kind);
            return entity;
        }

    }

}
