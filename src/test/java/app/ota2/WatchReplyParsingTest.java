/*
 * Checks four watch protocol routines against hand-built bytes: the all-day heart-rate parser over
 * a RingBuffer, the control controller's joining of multi-packet replies, the device-flags reader
 * and the health-data frame builder. The listener is a dynamic proxy that stores the last argument
 * of two list callbacks in calls, where the tests pick up the assembled lists.
 */
package app.ota2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.band.sync.WatchBandControlFuncController;
import app.device.config.sport.SportRecord;
import app.device.frame.ProtocolListener;
import app.skip.AllDayHeartRate;
import app.sport.data.BleMessages;
import app.util2.RingBuffer;

/** The rules of the watch's synced-data and settings-reply parsers, and of the sport record sent to it. */
@RunWith(RobolectricTestRunner.class)
public class WatchReplyParsingTest {
    private final List<Object> calls = new ArrayList<>();
    /**
     * Every listener method returns null, and only the two list callbacks are recorded.
     */
    private final ProtocolListener listener = (ProtocolListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{ProtocolListener.class}, (proxy, method, args) -> {
                if (method.getName().equals("onTripleInfos") || method.getName().equals("onReminderSettings")) {
                    calls.add(args[args.length - 1]);
                }
                return null;
            });

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values like 0xFE can be written as plain ints.
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** AA 02 cmd len16 status index data sum: status bit 7 set while more packets follow. */
    private static byte[] reply(int cmd, boolean more, byte[] data) {
        byte[] out = new byte[8 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = 2;
        out[2] = (byte) cmd;
        // The length byte counts the data plus 2.
        out[4] = (byte) (data.length + 2);
        out[5] = (byte) (more ? 0x80 : 0);
        System.arraycopy(data, 0, out, 7, data.length);
        return out;
    }

    @Test
    public void strayBytesBeforeFirstHeartRatePacketAreSkipped() {
        // Two bytes come before the first run of 0xFE markers, and the parser must pass over them
        // to find the first day.
        byte[] data = bytes(0x01, 0x02, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 26, 3, 9, 8, 0, 0, 72, 0x84, 0x58, 6,
                0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 26, 3, 10, 8, 0, 0, 64);
        List<AllDayHeartRate> days = new WatchBandBleProcessor("x", null).parseAllDayHeartRate(new RingBuffer(data));
        assertEquals(2, days.size());
        assertEquals(75, days.get(0).samples.get(1).swimPosture);
        assertEquals(64, days.get(1).samples.get(0).swimPosture);
    }

    @Test
    public void itemListJoinsPacketsUntilLast() {
        WatchBandControlFuncController controller = new WatchBandControlFuncController();
        // The first packet has the more bit set, so no list is delivered until the second packet,
        // without it, arrives; the result is one list of 3 items.
        controller.dispatchResponse(false, true, 196, listener, reply(196, true, bytes(1, 2, 0, 0, 0, 9, 2, 3, 0, 0, 1, 0)));
        controller.dispatchResponse(true, true, 196, listener, reply(196, false, bytes(3, 4, 0, 0, 0, 7)));
        List<BleMessages.TripleInfo> items = (List<BleMessages.TripleInfo>) calls.get(0);
        assertEquals(3, items.size());
        assertEquals(256, items.get(1).third);
        assertEquals(3, items.get(2).first);
        assertEquals(7, items.get(2).third);
    }

    @Test
    public void reminderListCountsSixByteRecords() {
        byte[] data = new byte[30];
        for (int i = 0; i < 5; i++) {
            // Thirty bytes make five 6-byte records; offset 1 of each holds 8 + i, so the fifth
            // hour is 12.
            data[i * 6] = 1;
            data[i * 6 + 1] = (byte) (8 + i);
        }
        new WatchBandControlFuncController().dispatchResponse(true, true, 199, listener, reply(199, false, data));
        List<BleMessages.ReminderSetting> reminders = (List<BleMessages.ReminderSetting>) calls.get(0);
        assertEquals(5, reminders.size());
        assertEquals(12, reminders.get(4).hour);
    }

    @Test
    public void deviceFlagsSecondFieldIsSixteenBits() {
        BleMessages.PairSetting flags = TimeCodec.parseDeviceFlags(reply(0x20, false, bytes(1, 0x01, 0x2C)));
        assertEquals(1, flags.first);
        // Bytes 0x01 and 0x2C read as one 16-bit value: 1 × 256 + 44 = 300.
        assertEquals(300, flags.second);
    }

    @Test
    public void sportRecordForAnUnknownWatchCarriesEveryFieldNumber() {
        SportRecord record = new SportRecord();
        record.time = 60;
        record.heartRate = 150;
        // An unknown product id must still give a frame with every numbered field; the five header
        // bytes and the final byte are left out of the comparison.
        byte[] frame = new WatchBandCmdHelper(512).setHealthData(record, "999-0-0-0-0-1-2").get(0);
        assertArrayEquals(bytes(16, 3, 1, 0, 2, 2, 0, 0, 0, 0, 3, 0, 0, 0, 60, 4, 0, 0, 5, 150, 6, 0, 0, 0, 0, 7, 0, 0,
                8, 0, 0, 9, 0, 0, 0, 0, 10, 0, 0, 11, 0, 0, 12, 0, 0, 0, 0, 13, 0, 0, 0, 0, 14, 0, 15, 0, 16, 0, 0),
                Arrays.copyOfRange(frame, 5, frame.length - 1));
    }
}
