package app.ble.sensor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.sport.data.BleMessages;

/** The motion frame a watch or shoe streams: 8 header bytes, then typed blocks. */
public class MotionDataParserTest {

    @Test(timeout = 2000)
    public void aPaddingByteBeforeTheBlocksIsSkipped() {
        // a zero byte, one acceleration sample (x = 1 g, y = z = 0), one heart rate of 96
        byte[] frame = {0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x01, 6, 0x79, 0x18, 0x75, 0x30, 0x75, 0x30, 0x03, 1, 96};
        BleMessages.MotionMatrix matrix = new MotionDataParser().parse(frame);

        assertEquals(1.0f, matrix.accelerometer[0][0], 0.001f);
        assertEquals(96, matrix.indexes[0]);
    }
}
