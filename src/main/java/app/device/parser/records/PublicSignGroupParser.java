/*
 * Decodes one group of kilometre-marker records from a RingBuffer into Reading objects, each
 * holding a time in seconds and a coordinate pair. parse reads the record count and the property
 * type codes, builds one inner parser per known code through createProperties, then applies them
 * in header order to each record. Values are delta-coded against the previous record, held in the
 * shared previous field; when the caller passes null, the first record's values are absolute.
 */
package app.device.parser.records;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.Reading;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PublicSignGroupParser {

    /**
     * Latitude is code 1 and longitude code 2, the reverse of the order of the fields they fill:
     * value gets longitude and secondValue latitude.
     */
    public static final int TYPE_TIME = 0;
    public static final int TYPE_LATITUDE = 1;
    public static final int TYPE_LONGITUDE = 2;

    public List<PublicSignPropertyParser> properties;
    public Reading previous;

    /**
     * Codes other than 0, 1 and 2 get no parser.
     */
    public void createProperties(List<Integer> types) {
        properties = new ArrayList<>();
        for (int type : types) {
            switch (type) {
                case TYPE_TIME:
                    properties.add(new PublicSignTimeProperty());
                    break;
                case TYPE_LATITUDE:
                    properties.add(new PublicSignLatitudeProperty());
                    break;
                case TYPE_LONGITUDE:
                    properties.add(new PublicSignLongitudeProperty());
                    break;
            }
        }
    }

    /**
     * Header: 4-byte big-endian record count, 1-byte property count, then a type byte plus one
     * skipped byte per property.
     */
    public List<Reading> parse(Reading previous, RingBuffer buffer) {
        this.previous = previous;
        int groupLen = ByteUtils2.bytesToUnsignedInt(buffer.read(4), 0, 4, ByteOrder.BIG_ENDIAN);
        int propertyCount = buffer.read(1)[0] & 0xFF;
        List<Reading> arrays = new ArrayList<>();
        BleLog.debug("EquipBleProcessor", "解析公里牌数组：groupLength=" + groupLen + ", propertyCount" + propertyCount);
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
            Reading rd = new Reading();
            for (PublicSignPropertyParser property : properties) {
                property.parse(rd, buffer);
            }
            // Set after every property is read, so the next record's deltas build on this one.
            this.previous = rd;
            arrays.add(rd);
        }
        return arrays;
    }

    public class PublicSignTimeProperty extends PublicSignPropertyParser {
        @Override
        public Reading parse(Reading dest, RingBuffer buffer) {
            if (previous == null) {
                // Time stays as a plain second count with no millisecond conversion or zone
                // offset, unlike the other group parsers.
                dest.timestamp = VarIntCodec.decodeFromRingBuffer(buffer);
            } else {
                // E.g. previous 3600 plus delta 60 gives 3660 seconds.
                dest.timestamp = previous.timestamp + VarIntCodec.decodeFromRingBuffer(buffer);
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 时间：" + dest.timestamp + "秒");
            return dest;
        }
    }

    public class PublicSignLongitudeProperty extends PublicSignPropertyParser {
        @Override
        public Reading parse(Reading dest, RingBuffer buffer) {
            double longitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                // Longitude is in 1/100000 degree, e.g. 11640025 logs as 116.40025.
                dest.value = longitude;
            } else {
                dest.value = previous.value + longitude;
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 经度：" + dest.value / 100000.0);
            return dest;
        }
    }

    public class PublicSignLatitudeProperty extends PublicSignPropertyParser {
        @Override
        public Reading parse(Reading dest, RingBuffer buffer) {
            double latitude = VarIntCodec.decodeFromRingBuffer(buffer);
            if (previous == null) {
                // Latitude uses the same scaling and accumulation as longitude.
                dest.secondValue = latitude;
            } else {
                dest.secondValue = previous.secondValue + latitude;
            }
            BleLog.debug("EquipBleProcessor", "解析公里牌 - 纬度：" + dest.secondValue / 100000.0);
            return dest;
        }
    }

    public class PublicSignPropertyParser {
        public Reading parse(Reading dest, RingBuffer buffer) {
            return dest;
        }

    }
}
