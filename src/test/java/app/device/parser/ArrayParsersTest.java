/*
 * Feeds hand-built byte arrays to several parsers and encoders and checks the decoded or encoded
 * values. The two helpers write values with VarIntCodec and wrap the bytes in a RingBuffer, which
 * is what the array parsers read from. The tests cover delta-coded sample arrays behind a fixed
 * header, the rowing serial counter across a one-byte wrap, the training record's header and
 * fields with a varint round trip, and the checksum byte of a name command frame.
 */
package app.device.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

import app.cache.proto.SwimPostureSample;
import app.device.parser.records.HeartRateGroupParser;
import app.device.parser.steps.HeartRateParser;
import app.equip.parse.RowingDataParser;
import app.ota2.PacketEncoder;
import app.training.TrainingData;
import app.util2.RingBuffer;
import ble.util2.VarIntCodec;
import shoe.model.device.TimedMarker;
import taltaro.TaltaRoCommandBuilder;

/** Varint-delta arrays, the rowing serial, the training TLV and a GPS-watch frame. */
public class ArrayParsersTest {

    /**
     * Writes the varint of each value in argument order. Each value is encoded twice, once for its
     * bytes and once for their length.
     */
    private static void varints(ByteArrayOutputStream out, int... values) {
        for (int v : values) out.write(VarIntCodec.encode(v), 0, VarIntCodec.encode(v).length);
    }

    private static RingBuffer buffer(ByteArrayOutputStream out) {
        return new RingBuffer(out.toByteArray());
    }

    @Test
    public void recordsArrayAddsDeltasToTheFirstSample() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 3, 2, 0, 0, 1, 0}, 0, 9); // 3 samples; time, rate (each id + one skipped byte)
        // The first two values are absolute: a start time in epoch seconds and a rate of 80. The
        // later pairs are deltas: time +60 with rate +5 gives 85, then +60 with -3 gives 82.
        varints(out, 1_700_000_000, 80, 60, 5, 60, -3);
        List<TimedMarker> list = new HeartRateGroupParser().parse(null, buffer(out));

        assertEquals(3, list.size());
        assertEquals(80, list.get(0).kind);
        assertEquals(85, list.get(1).kind);
        assertEquals(82, list.get(2).kind);
        // The expected start is the epoch value shifted back by the default zone's raw offset.
        // Comparing whole seconds drops any millisecond part.
        long first = 1_700_000_000_000L - TimeZone.getDefault().getRawOffset();
        assertEquals(first / 1000, list.get(0).time.toMillis() / 1000);
        // Two 60-second deltas put the third sample 120 000 ms after the first.
        assertEquals(120_000L, list.get(2).time.toMillis() - list.get(0).time.toMillis());
    }

    @Test
    public void stepsArrayStartsFromARawDate() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 2, 2, 0, 1, 24, 5, 6, 7, 8, 9}, 0, 13); // 2 samples; 2024-05-06 07:08:09
        // 70 is the first value, then a time delta of 30 and a value delta of -4, so the second
        // sample is at 07:08:39 with 66.
        varints(out, 70, 30, -4);
        List<TimedMarker> list = new HeartRateParser().parse(null, buffer(out));

        assertEquals("2024-05-06 07:08:09", list.get(0).time.format2("yyyy-MM-dd HH:mm:ss"));
        assertEquals("2024-05-06 07:08:39", list.get(1).time.format2("yyyy-MM-dd HH:mm:ss"));
        assertEquals(66, list.get(1).kind);
    }

    @Test
    public void rowingSerialCarriesOnPast255() {
        SwimPostureSample previous = new SwimPostureSample();
        previous.index = 254;
        byte[] array = {0, 0, 0, 3, 1, 2, (byte) 255, 0, 1}; // serials 255, then the byte wraps to 0, 1
        // The previous sample's index of 254 seeds the counter, so the bytes 0 and 1 continue as
        // 256 and 257 instead of starting again.
        List<SwimPostureSample> list = new RowingDataParser().parseRowingData(previous, new RingBuffer(array));

        assertEquals(255, list.get(0).index);
        assertEquals(256, list.get(1).index);
        assertEquals(257, list.get(2).index);
    }

    @Test
    public void trainingDataEncodesAsFieldsAfterTheHeader() {
        TrainingData data = new TrainingData();
        data.setTotalTime(60);
        data.setAvgHeart(120);
        data.setCourseName("跑");
        byte[] bytes = PacketEncoder.INSTANCE.encode(data);

        byte[] name = "跑".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        assertEquals(3, bytes[0]); // field count
        assertEquals(2, bytes[1]); // version
        // The slice holds 60 as four big-endian bytes and 120 as two, among the other bytes the
        // encoder writes. The name's three UTF-8 bytes follow at offset 14.
        assertArrayEquals(new byte[]{9, 2, 0, 0, 0, 60, 10, 0, 120, 1, 3, 6}, java.util.Arrays.copyOfRange(bytes, 2, 14));
        assertArrayEquals(name, java.util.Arrays.copyOfRange(bytes, 14, 17));
        // A negative value must survive a varint encode and decode round trip.
        assertEquals(-3, VarIntCodec.decodeFromRingBuffer(new RingBuffer(VarIntCodec.encode(-3))));
    }

    @Test
    public void gpsWatchNameFrameIsSummed() {
        byte[] frame = new TaltaRoCommandBuilder().buildNameCommand("A", "4a6f", 0);
        // "A" becomes 0x41 and the hex text becomes the bytes 0x4a and 0x6f, with 3 matching those
        // three payload bytes. The last byte is the sum of all earlier bytes mod 256: 170 + 115 +
        // 3 + 65 + 74 + 111 = 538, and 538 - 512 = 26, which is 0x1A.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x73, 3, 0x41, 0x4a, 0x6f, 0x1A}, frame);
    }
}
