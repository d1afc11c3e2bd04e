/*
 * Decodes a motion payload held in a RingBuffer. It skips a caller-given prefix, reads a two-byte
 * count, then consumes tag-length records: accelerometer (0x01), gyroscope (0x02) and heart bytes
 * (0x03). Each record gets an array sized from its own length. Heart data is passed on at most
 * about once every 900 ms using state kept on the instance, so that throttling spans calls on the
 * shared instance. The method returns null when nothing remains in the entity.
 */
package app.ble.sensor;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.sport.data.BleMessages;
import app.util2.RingBuffer;

import java.nio.ByteOrder;

public class SensorDataDecoder {

    public static SensorDataDecoder instance;

    /**
     * Set from System.currentTimeMillis. Because it starts at 0, the first non-empty heart record
     * always passes the throttle.
     */
    public long lastEmitTime = 0;
    // 心率数据的最小输出间隔（毫秒）
    public final long minIntervalMs = 900L;

    public SensorDataDecoder() {
    }

    public static SensorDataDecoder getInstance() {
        if (instance == null) {
            instance = new SensorDataDecoder();
        }
        return instance;
    }

    public BleMessages.MotionMatrix parse(byte[] payload, int index) {
        BleMessages.MotionMatrix curCardioEntity = new BleMessages.MotionMatrix();
        RingBuffer buffer = new RingBuffer(payload);
        // Discards the first index bytes. The next two bytes are a big-endian count that is copied
        // onto the entity unchanged.
        buffer.read(index);
        int fragmentCount = ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN);
        curCardioEntity.count = fragmentCount;
        // A record needs at least a tag byte and a length byte, so the loop stops once one byte or
        // fewer remain.
        while (buffer.getSize() > 1) {
            byte varT = buffer.readByte();
            byte len = buffer.readByte();
            // len is a signed byte, so lengths of 128 and above are negative and fail this test.
            // Such records go to the skip branch, which reads len & 0xFF bytes; for example, 0x90
            // skips 144 bytes.
            if (varT == (byte) 0x01 && len >= 6) {
                int numPoints = len / 6;
                float[][] accelerationData = new float[numPoints][3];
                StringBuilder acceLog = new StringBuilder();
                acceLog.append("acceleratedData:");
                for (int i = 0; i < numPoints; i++) {
                    // The offset here is 32000, so raw 33000 becomes 1.0 and raw 31000 becomes
                    // -1.0.
                    accelerationData[i][0] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;
                    accelerationData[i][1] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;
                    accelerationData[i][2] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;

                    acceLog.append("[")
                            .append(accelerationData[i][0])
                            .append("-")
                            .append(accelerationData[i][1])
                            .append("-")
                            .append(accelerationData[i][2])
                            .append("]");
                }
                curCardioEntity.accelerometer = accelerationData;
                BleLog.debug("paint", acceLog.toString());
            } else if (varT == (byte) 0x02 && len >= 6) {
                int numPoints = len / 6;
                float[][] gyroscopeData = new float[numPoints][3];
                StringBuilder gyroLog = new StringBuilder();
                gyroLog.append("gyroscopeData:");
                for (int i = 0; i < numPoints; i++) {
                    gyroscopeData[i][0] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;
                    gyroscopeData[i][1] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;
                    gyroscopeData[i][2] = (ByteUtils2.bytesToUnsignedInt(buffer.read(2), 0, 2, ByteOrder.BIG_ENDIAN) - 32000) / 1000F;

                    gyroLog.append("[")
                            .append(gyroscopeData[i][0])
                            .append("-")
                            .append(gyroscopeData[i][1])
                            .append("-")
                            .append(gyroscopeData[i][2])
                            .append("]");
                }
                curCardioEntity.gyroscope = gyroscopeData;
                BleLog.debug("paint", gyroLog.toString());
            } else if (varT == (byte) 0x03 && len > 0) {
                // Each heart value is one unsigned byte, from 0 to 255.
                curCardioEntity.indexes = new int[len];
                StringBuilder heartLog = new StringBuilder();
                heartLog.append("heartData:[");
                for (int i = 0; i < len; i++) {
                    curCardioEntity.indexes[i] = ByteUtils2.bytesToUnsignedInt(buffer.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                    heartLog.append(curCardioEntity.indexes[i])
                            .append("-");
                }
                heartLog.append("]");
                BleLog.debug("paint", heartLog.toString());
            } else {
                // Unknown tags, and known tags with too short a length, are skipped whole. Parsing
                // stops when the buffer cannot supply that many bytes.
                if (buffer.read(len & 0xFF) == null) {
                    break;
                }
            }
        }
        // The throttle example: with the last emit at 1000 ms, a heart record at 1800 ms is
        // dropped because 800 is not over 900. One at 1901 ms is kept and resets the timer.
        if (curCardioEntity.indexes != null && curCardioEntity.indexes.length != 0 && System.currentTimeMillis() - lastEmitTime > minIntervalMs) {
            lastEmitTime = System.currentTimeMillis();
        } else {
            curCardioEntity.indexes = null;
        }
        // Callers must handle null, which is returned when the entity reports itself empty after
        // heart data was dropped.
        if (curCardioEntity.isEmpty()) {
            return null;
        }
        return curCardioEntity;
    }

}
