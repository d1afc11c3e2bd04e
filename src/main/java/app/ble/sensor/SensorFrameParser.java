/*
 * Reads a sensor configuration frame whose type is at byte 7 into one of two static header objects
 * shared by every call. Type 2 needs 20 bytes and stores three unsigned 32-bit big-endian values
 * without notifying the listener. Type 3 needs 12 bytes, stores four single bytes and hands the
 * header to the listener. Shorter frames and other types are ignored.
 */
package app.ble.sensor;

import app.device.util.ByteUtils2;
import app.device.frame.ProtocolListener;
import app.sport.data.BleMessages;

import java.nio.ByteOrder;

public class SensorFrameParser {

    public static BleMessages.SensorConfig v2Header = new BleMessages.SensorConfig();
    public static BleMessages.SensorRange v3Header = new BleMessages.SensorRange();

    public static void parse(ProtocolListener processor, byte[] data) {
        if (data == null || data.length < 8) {
            return;
        }
        if (data[7] == (byte) 0x02 && data.length >= 20) {
            v2Header.first = ByteUtils2.bytesToUnsignedInt(data, 8, 4, ByteOrder.BIG_ENDIAN);
            v2Header.second = ByteUtils2.bytesToUnsignedInt(data, 12, 4, ByteOrder.BIG_ENDIAN);
            v2Header.third = ByteUtils2.bytesToUnsignedInt(data, 16, 4, ByteOrder.BIG_ENDIAN);
        } else if (data[7] == (byte) 0x03 && data.length >= 12) {
            v3Header.first = ByteUtils2.bytesToUnsignedInt(data, 8, 1, ByteOrder.BIG_ENDIAN);
            v3Header.second = ByteUtils2.bytesToUnsignedInt(data, 9, 1, ByteOrder.BIG_ENDIAN);
            v3Header.third = ByteUtils2.bytesToUnsignedInt(data, 10, 1, ByteOrder.BIG_ENDIAN);
            v3Header.fourth = ByteUtils2.bytesToUnsignedInt(data, 11, 1, ByteOrder.BIG_ENDIAN);
            // The same static object is passed each time, so a listener that keeps it will see it
            // change on the next type-3 frame.
            processor.onSensorRange(v3Header);
        }
    }

}
