/*
 * Decodes one motion packet into a MotionMatrix by scanning tag-length records from byte 8: tag
 * 0x01 holds accelerometer samples, tag 0x02 holds gyroscope samples and tag 0x03 holds heart
 * bytes. Results are written into the three array fields, and the returned entity refers to those
 * same arrays. A heart record ends the scan. Any other byte is skipped singly until a known tag
 * turns up.
 */
package app.ble.sensor;

import app.device.util.ByteUtils2;
import app.sport.data.BleMessages;

import java.nio.ByteOrder;

public class MotionDataParser {

    /**
     * The constructor sizes these arrays to five entries. Each parse swaps in new arrays of the
     * same length, so the next call does not overwrite an entity returned earlier.
     */
    public int[] heartData;
    public float[][] accelerationData;
    public float[][] gyroscopeData;

    public static MotionDataParser instance;

    public MotionDataParser() {
        accelerationData = new float[5][3];
        gyroscopeData = new float[5][3];
        heartData = new int[5];
    }

    /**
     * Builds the shared instance on the first call and returns the same object on every later
     * call.
     */
    public static MotionDataParser getInstance() {
        if (instance == null) {
            instance = new MotionDataParser();
        }
        return instance;
    }

    public BleMessages.MotionMatrix parse(byte[] sensorArray) {
        BleMessages.MotionMatrix curCardioEntity = new BleMessages.MotionMatrix();
        accelerationData = new float[accelerationData.length][3];
        gyroscopeData = new float[gyroscopeData.length][3];
        heartData = new int[heartData.length];
        // Records start at index 8; the scan never reads the bytes before it.
        int byteOffset = 8;
        while (byteOffset < sensorArray.length) {
            if (sensorArray[byteOffset] == (byte) 0x01) {
                byteOffset++;
                if (byteOffset >= sensorArray.length) {
                    break;
                }
                // Each sample takes 6 bytes, two per axis, so a length of 18 gives cSize 3.
                byte len = sensorArray[byteOffset];
                byteOffset++;
                int cSize = len / 6;
                // Three limits apply: the five array slots and the whole samples left in the
                // input. For example, cSize 3 with only 12 bytes remaining gives count 2.
                int count = Math.min(cSize, Math.min(accelerationData.length, (sensorArray.length - byteOffset) / 6));
                for (int i = 0; i < count; i++) {
                    // Each axis is an unsigned big-endian 16-bit value, offset by 30000 and scaled
                    // by 1/1000. Raw 31500 becomes 1.5 and raw 29000 becomes -1.0.
                    accelerationData[i][0] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                    accelerationData[i][1] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                    accelerationData[i][2] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                }
                // Skips the samples that did not fit so the offset lands after the record. If the
                // input was cut short, the offset passes its end and the loop stops.
                if (cSize > count) {
                    byteOffset += (cSize - count) * 6;
                }
                curCardioEntity.accelerometer = accelerationData;
            } else if (sensorArray[byteOffset] == (byte) 0x02) {
                byteOffset++;
                if (byteOffset >= sensorArray.length) {
                    break;
                }
                byte len = sensorArray[byteOffset];
                byteOffset++;
                int cSize = len / 6;
                int count = Math.min(cSize, Math.min(gyroscopeData.length, (sensorArray.length - byteOffset) / 6));
                for (int i = 0; i < count; i++) {
                    gyroscopeData[i][0] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                    gyroscopeData[i][1] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                    gyroscopeData[i][2] = (ByteUtils2.bytesToUnsignedInt(sensorArray, byteOffset, 2, ByteOrder.BIG_ENDIAN) - 30000) / 1000F;
                    byteOffset += 2;
                }
                if (cSize > count) {
                    byteOffset += (cSize - count) * 6;
                }
                curCardioEntity.gyroscope = gyroscopeData;
                // Stops when exactly one byte remains after the gyroscope record, because a tag
                // there would have no length byte.
                if ((sensorArray.length - 1) == byteOffset) {
                    break;
                }
            } else if (sensorArray[byteOffset] == (byte) 0x03) {
                byteOffset++;
                if (byteOffset >= sensorArray.length) {
                    break;
                }
                byte len = sensorArray[byteOffset];
                // Here the offset stays on the length byte and each value is read with a
                // pre-increment. The count is limited by len, by the five slots and by the bytes
                // after the length byte.
                int count = Math.min(len, Math.min(heartData.length, sensorArray.length - 1 - byteOffset));
                for (int i = 0; i < count; i++) {
                    heartData[i] = sensorArray[++byteOffset] & 0x00FF;
                }
                curCardioEntity.indexes = heartData;
                // The heart record ends parsing, and any bytes after it are ignored.
                break;
            } else {
                // Unrecognised bytes are stepped over one at a time.
                byteOffset++;
            }
        }
        return curCardioEntity;
    }

}
