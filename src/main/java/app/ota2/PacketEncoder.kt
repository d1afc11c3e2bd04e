/*
 * Encodes a TrainingData record into one byte array for BLE. The array has a two-byte header,
 * holding the field count and then HEADER_VERSION, followed by the fields. Each field is written
 * as a field ID byte, a type byte and a value. totalTime and avgHeart are always written first,
 * and fields 1 to 8 follow in ID order only when present. Integer values are requested in
 * big-endian byte order. Strings are written as a length from VarIntCodec followed by their UTF-8
 * bytes.
 */
package app.ota2

import app.device.util.ByteQueue
import app.device.util.ByteUtils2
import app.training.TrainingData
import ble.util2.VarIntCodec
import java.nio.ByteOrder

object PacketEncoder {

    /**
     * 编码训练数据为BLE数据包
     * @param data 训练数据
     * @return 编码后的字节数组
     */
    fun encode(data: TrainingData): ByteArray {
        // 步骤1: 构建Payload (使用ByteQueue)
        val payloadQueue = ByteQueue(10, true)

        // Counts only the fields actually written and becomes header byte 1. For example, with
        // empty strings and all optional numbers negative it is 2, and the output is 2 + (2+4) +
        // (2+1) = 11 bytes.
        var fieldCount = 0

        // Field 9: totalTime (必填, uint32)
        payloadQueue.write(FIELD_TOTAL_TIME.toByte()) // Field ID = 9
        payloadQueue.write(TYPE_UINT32.toByte()) // Type = 2
        val totalTimeBytes = ByteUtils2.intToBytes(data.totalTime, 4, ByteOrder.BIG_ENDIAN)
        payloadQueue.write(*totalTimeBytes)
        fieldCount++

        // Field 10: avgHeart (必填, int8)
        payloadQueue.write(FIELD_AVG_HEART.toByte()) // Field ID = 10
        payloadQueue.write(TYPE_INT8.toByte()) // Type = 0
        // toByte keeps only the low 8 bits, so 200 is stored as the bit pattern 0xC8.
        payloadQueue.write(data.avgHeart.toByte())
        fieldCount++

        // Field 1: courseName (可选, string)
        if (data.courseName.isNotEmpty()) {
            payloadQueue.write(FIELD_COURSE_NAME.toByte()) // Field ID = 1
            payloadQueue.write(TYPE_STRING.toByte()) // Type = 3
            // The length prefix is the UTF-8 byte count, not the character count, so "é" gives 2.
            val courseNameBytes = VarIntCodec.encode(data.courseName.toByteArray(Charsets.UTF_8).size)
            payloadQueue.write(*courseNameBytes)
            // The string is converted again here, and it must use the same charset as the length
            // above, or the prefix would not match the bytes.
            payloadQueue.write(*data.courseName.toByteArray(Charsets.UTF_8))
            fieldCount++
        }

        // Field 2: courseType (可选, int8)
        if (data.courseType >= 0) {
            payloadQueue.write(FIELD_COURSE_TYPE.toByte()) // Field ID = 2
            payloadQueue.write(TYPE_INT8.toByte()) // Type = 0
            payloadQueue.write(data.courseType.toByte())
            fieldCount++
        }

        // Field 3: courseStatus (可选, int8)
        if (data.courseStatus >= 0) {
            payloadQueue.write(FIELD_COURSE_STATUS.toByte()) // Field ID = 3
            payloadQueue.write(TYPE_INT8.toByte()) // Type = 0
            payloadQueue.write(data.courseStatus.toByte())
            fieldCount++
        }

        // Field 4: calorie (可选, uint32)
        if (data.calorie >= 0) {
            payloadQueue.write(FIELD_CALORIE.toByte()) // Field ID = 4
            payloadQueue.write(TYPE_UINT32.toByte()) // Type = 2
            val calorieBytes = ByteUtils2.intToBytes(data.calorie, 4, ByteOrder.BIG_ENDIAN)
            payloadQueue.write(*calorieBytes)
            fieldCount++
        }

        // Field 5: actionName (可选, string)
        if (data.actionName.isNotEmpty()) {
            payloadQueue.write(FIELD_ACTION_NAME.toByte()) // Field ID = 5
            payloadQueue.write(TYPE_STRING.toByte()) // Type = 3
            val actionNameBytes = VarIntCodec.encode(data.actionName.toByteArray(Charsets.UTF_8).size)
            payloadQueue.write(*actionNameBytes)
            payloadQueue.write(*data.actionName.toByteArray(Charsets.UTF_8))
            fieldCount++
        }

        // Field 6: actionType (可选, int8)
        if (data.actionType >= 0) {
            payloadQueue.write(FIELD_ACTION_TYPE.toByte()) // Field ID = 6
            payloadQueue.write(TYPE_INT8.toByte()) // Type = 0
            payloadQueue.write(data.actionType.toByte())
            fieldCount++
        }

        // Field 7: targetValue (可选, uint16)
        if (data.targetValue >= 0) {
            payloadQueue.write(FIELD_TARGET_VALUE.toByte()) // Field ID = 7
            payloadQueue.write(TYPE_UINT16.toByte()) // Type = 1
            // Only two bytes are requested for uint16 fields, unlike the four used for uint32
            // fields.
            val targetValueBytes = ByteUtils2.intToBytes(data.targetValue, 2, ByteOrder.BIG_ENDIAN)
            payloadQueue.write(*targetValueBytes)
            fieldCount++
        }

        // Field 8: actualValue (可选, uint16)
        if (data.actualValue >= 0) {
            payloadQueue.write(FIELD_ACTUAL_VALUE.toByte()) // Field ID = 8
            payloadQueue.write(TYPE_UINT16.toByte()) // Type = 1
            val actualValueBytes = ByteUtils2.intToBytes(data.actualValue, 2, ByteOrder.BIG_ENDIAN)
            payloadQueue.write(*actualValueBytes)
            fieldCount++
        }

        // 步骤2: 构建Header (前2字节)
        val result = ByteQueue(payloadQueue.size + 2, true)
        // The count is written before the payload but can only be known after all fields are
        // built, which is why the payload is built in a separate queue first.
        result.write(fieldCount.toByte()) // Header Byte 1: 字段数量
        result.write(HEADER_VERSION.toByte()) // Header Byte 2: 版本号 (0x02)

        // 步骤3: 拼接Header和Payload
        result.write(*payloadQueue.readAll())

        return result.readAll()
    }

    /**
     * Written as single raw bytes into the output, so each ID must stay distinct and within 0 to
     * 255.
     */
    private const val FIELD_COURSE_NAME = 1
    private const val FIELD_COURSE_TYPE = 2
    private const val FIELD_COURSE_STATUS = 3
    private const val FIELD_CALORIE = 4
    private const val FIELD_ACTION_NAME = 5
    private const val FIELD_ACTION_TYPE = 6
    private const val FIELD_TARGET_VALUE = 7
    private const val FIELD_ACTUAL_VALUE = 8
    private const val FIELD_TOTAL_TIME = 9
    private const val FIELD_AVG_HEART = 10

    /**
     * Tells a reader how many value bytes follow: int8 has 1, uint16 has 2, uint32 has 4, and
     * string has a length prefix and then that many bytes.
     */
    private const val TYPE_INT8 = 0
    private const val TYPE_UINT16 = 1
    private const val TYPE_UINT32 = 2
    private const val TYPE_STRING = 3

    /**
     * Written as header byte 2, after the field count.
     */
    private const val HEADER_VERSION = 2
}
