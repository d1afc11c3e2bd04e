/*
 * Decodes a batch of distance-marker records from a RingBuffer. The structure matches the other
 * step parsers: a header count, property ids that pick time, latitude and longitude readers, and
 * per-record reading in header order. Every field is a varint delta against lastMarker, which
 * starts as the caller's marker and moves to each finished record. Unlike the GPS and heart
 * parsers, time here is a plain count of seconds rather than a six-byte date.
 */
package app.device.parser.steps;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.Reading;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MileMarkerParser {

    public static final int TYPE_TIME = 0;
    public static final int TYPE_LATITUDE = 1;
    public static final int TYPE_LONGITUDE = 2;

    // 上一个公里牌
    public Reading lastMarker;

    /**
     * Rebuilt on each parse from the header ids; ids other than 0, 1 and 2 add no reader.
     */
    public List<MarkerBaseReader> readers;

    public void buildReaders(List<Integer> types) {
        readers = new ArrayList<>();
        for (Integer integer : types) {
            switch (integer) {
                case TYPE_TIME:
                    readers.add(new MarkerTimeReader());
                    break;
                case TYPE_LATITUDE:
                    readers.add(new MarkerLatitudeReader());
                    break;
                case TYPE_LONGITUDE:
                    readers.add(new MarkerLongitudeReader());
                    break;
            }
        }
    }

    public List<Reading> parse(Reading lastMarker, RingBuffer buffer) {
        // The parameter shadows the field, so this. is needed; without it the field would keep the
        // previous batch's marker.
        this.lastMarker = lastMarker;

        // The header is a 4-byte big-endian count and a 1-byte property count, followed by one id
        // byte per property.
        int sampleCount = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;

        List<Reading> samples = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析公里牌数组：groupLength=" + sampleCount + ", propertyCount" + propertyCount);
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
            Reading entity = new Reading();
            for (MarkerBaseReader reader : readers) {
                reader.read(entity, buffer);
            }
            // Set after all readers have run, so the next record's deltas compare against this
            // complete marker.
            this.lastMarker = entity;
            samples.add(entity);
        }
        return samples;
    }

    public class MarkerBaseReader {
        public Reading read(Reading entity, RingBuffer buffer) {
            return entity;
        }
    }

    /**
     * 时间
     */
    public class MarkerTimeReader extends MarkerBaseReader {

        @Override
        public Reading read(Reading entity, RingBuffer buffer) {
            // lastMarker here is the outer field, since this method has no such parameter. Seconds
            // accumulate: a previous value of 300 plus a delta of 290 gives 590.
            if (lastMarker == null) {
                entity.timestamp = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                entity.timestamp = VarIntCodec.decodeFromRingBuffer(buffer) + lastMarker.timestamp;
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 时间：" + entity.timestamp + "秒");
            return entity;
        }

    }

    public static Reading getLastMarker(MileMarkerParser cls) {
        return cls.lastMarker;
    }

    /**
     * 纬度
     */
    public class MarkerLatitudeReader extends MarkerBaseReader {

        @Override
        public Reading read(Reading entity, RingBuffer buffer) {
            // Latitude accumulates in secondValue as degrees times 100000, so 3990000 is logged as
            // 39.9.
            double lat = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastMarker(MileMarkerParser.this) == null) {
                entity.secondValue = lat;
            } else {
                entity.secondValue = (getLastMarker(MileMarkerParser.this).secondValue + lat);
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 纬度：" + entity.secondValue / 100000.0);
            return entity;
        }

    }

    /**
     * 经度
     */
    public class MarkerLongitudeReader extends MarkerBaseReader {

        @Override
        public Reading read(Reading entity, RingBuffer buffer) {
            // Longitude accumulates in value on the same 1/100000 degree scale.
            double lon = VarIntCodec.decodeFromRingBuffer(buffer);
            if (getLastMarker(MileMarkerParser.this) == null) {
                entity.value = lon;
            } else {
                entity.value = (getLastMarker(MileMarkerParser.this).value + lon);
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 经度：" + entity.value / 100000.0);
            return entity;
        }

    }

}
