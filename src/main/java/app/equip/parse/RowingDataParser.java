/*
 * Decodes a group of swim samples from a RingBuffer. The group header gives a sample count and a
 * list of field-type bytes, which buildParsers turns into a chain of inner parsers run in that
 * order for each sample. The parsers are inner classes because they read currentRecord, the
 * previous sample, and time and serial values are relative to it. parseRowingData seeds
 * currentRecord with the record passed in and updates it after every sample.
 */
package app.equip.parse;

import app.cache.proto.SwimPostureSample;
import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.device.util.StringUtils;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.DeviceTime;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 划水数组数据解析器
 */
public class RowingDataParser {

    // 负载中字段枚举
    public static final int TYPE_TIME = 0x00;
    public static final int TYPE_POSTURE = 0x01;
    public static final int TYPE_SERIAL = 0x02;

    public SwimPostureSample currentRecord;
    public List<FieldParser> parsers;

    /**
     * 构建字段解析器链
     *
     * @param fields 添加的字段列表
     */
    public void buildParsers(List<Integer> fields) {
        // Field types other than 0, 1 and 2 add no parser, and a repeated type adds its parser
        // again.
        parsers = new ArrayList<>();
        for (int field : fields) {
            switch (field) {
                case TYPE_TIME:
                    parsers.add(new TimeParser());
                    break;
                case TYPE_POSTURE:
                    parsers.add(new PostureParser());
                    break;
                case TYPE_SERIAL:
                    parsers.add(new SerialParser());
                    break;
            }
        }
    }

    /**
     * 解析划水数组数据
     */
    public List<SwimPostureSample> parseRowingData(SwimPostureSample record, RingBuffer ringBuffer) {
        currentRecord = record;
        // 1.获取组长度
        byte[] lengthArr = ringBuffer.read(4);
        // Unsigned big-endian count of samples in the group.
        int groupLength = ByteUtils2.bytesToUnsignedInt(lengthArr, 0, 4, ByteOrder.BIG_ENDIAN);
        byte[] propertyCountArr = ringBuffer.read(1);
        int propertyCount = propertyCountArr[0] & 0xFF;
        BleLog.debug("EquipBleProcessor", "解析划水数组：groupLength=" + groupLength + ", propertyCount" + propertyCount);

        List<SwimPostureSample> list = new ArrayList<>();
        // 获取字段列表
        List<Integer> fields = new ArrayList<>();
        for (int i = 0; i < propertyCount; i++) {
            byte[] fieldArr = ringBuffer.read(1);
            fields.add(fieldArr[0] & 0xFF);
        }
        // 构建字段解析器，解析字段值
        buildParsers(fields);
        // 字段解析器列表为空，不再解析
        if (StringUtils.isListEmpty(parsers)) {
            return new ArrayList<>();
        }
        // 按组长度解析组内数据
        for (int i = 0; i < groupLength && ringBuffer.getSize() > 0; i++) {
            SwimPostureSample item = new SwimPostureSample();
            for (FieldParser parser : parsers) {
                parser.parse(item, ringBuffer);
            }
            // Each finished sample becomes the reference for the next sample's time and serial.
            currentRecord = item;
            list.add(currentRecord);
        }
        return list;
    }

    /**
     * Base parser that reads nothing and returns the item unchanged.
     */
    public class FieldParser {
        public SwimPostureSample parse(SwimPostureSample item, RingBuffer ringBuffer) {
            return item;
        }
    }

    /**
     * 时间字段解析器
     */
    public class TimeParser extends FieldParser {
        @Override
        public SwimPostureSample parse(SwimPostureSample item, RingBuffer ringBuffer) {
            DeviceTime time = new DeviceTime();
            // With no previous sample, the time is absolute: six bytes, with the year offset from
            // 2000, so 0x18 gives 2024. Otherwise a variable-length integer of seconds is added to
            // the previous timestamp, so 5 after 10:00:00 gives 10:00:05; this requires the
            // previous record to have a timeStamp.
            if (currentRecord == null) {
                time.year = 2000 + (ringBuffer.read(1)[0] & 0xff);
                time.month = ringBuffer.read(1)[0] & 0xff;
                time.day = ringBuffer.read(1)[0] & 0xff;
                time.hour = ringBuffer.read(1)[0] & 0xff;
                time.minute = ringBuffer.read(1)[0] & 0xff;
                time.second = ringBuffer.read(1)[0] & 0xff;
                item.timeStamp = time;
            } else {
                long old = currentRecord.timeStamp.toMillis();
                item.timeStamp = DeviceTime.fromMillis(VarIntCodec.decodeFromRingBuffer(ringBuffer) * 1000L + old);
            }
            BleLog.debug("EquipBleProcessor", "解析划水数组 - 时间：" + item.timeStamp.format2(DeviceTime.DATE_TIME_FORMAT));
            return item;
        }
    }

    /**
     * 姿势解析器
     */
    public class PostureParser extends FieldParser {
        @Override
        public SwimPostureSample parse(SwimPostureSample item, RingBuffer ringBuffer) {
            // Stores the raw unsigned byte as the posture code.
            int code = ringBuffer.read(1)[0] & 0xff;
            item.swimPosture = code;
            BleLog.debug("EquipBleProcessor", "解析划水数组：泳姿=" + item.getPostureName());
            return item;
        }
    }

    /**
     * 序号解析器
     */
    public class SerialParser extends FieldParser {
        @Override
        public SwimPostureSample parse(SwimPostureSample item, RingBuffer ringBuffer) {
            // 上一条序号已达 0xFF 时，按上一条序号计算
            if (currentRecord != null && currentRecord.index >= 0xFF) {
                // the byte wraps after 0xFF: it is added to the previous serial's high part
                int low = ringBuffer.read(1)[0] & 0xff;
                // For example, previous 0x1FE with byte 0x02 gives 0x100 + 2 + 0x100 = 0x202, and
                // previous 0xFF with byte 0x00 gives 0x100.
                item.index = (currentRecord.index & ~0xFF) + low + (low < (currentRecord.index & 0xFF) ? 0x100 : 0);
            } else {
                // Below 0xFF the byte is taken directly as the serial, so the first 256 values
                // need no carry.
                item.index = ringBuffer.read(1)[0] & 0xff;
            }
            BleLog.debug("EquipBleProcessor", "解析划水数组：趟序号=" + item.index);
            return item;
        }
    }
}
