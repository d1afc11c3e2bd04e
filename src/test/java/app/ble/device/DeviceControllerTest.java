/*
 * Drives DeviceController in Robolectric against FakeHeartStrap and logs each listener callback as
 * a short string in one list, so the assertions check both which callbacks fired and their order.
 * The first test advances the main looper's virtual clock between steps, because connecting,
 * command replies and the firmware transfer all finish through posted work. The second test feeds
 * raw frames straight into processBytes, with no device.
 */
package app.ble.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.protocol.ConnectionListener;
import standin.ble.FakeHeartStrap;

/**
 * The heart-rate strap through DeviceController against the fake strap: its readings, user info,
 * version, and a firmware update of a small file through UpgradeManager; then the frame rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceControllerTest {
    private final List<String> events = new ArrayList<>();

    /**
     * The boolean onStateChanged and onFlagChanged add nothing, so they never shift the indexes
     * used by subList below.
     */
    private final DeviceListener listener = new DeviceListener() {
        public void onStatus(int[] data) {
            events.add("status " + Arrays.toString(data));
        }

        public void onCommandAck() {
            events.add("ack");
        }

        public void onUserInfo(int[] data) {
            events.add("reading " + data[0]);
        }

        public void onVersion(String version) {
            events.add("version " + version);
        }

        public void onStateChanged() {
            events.add("stored");
        }

        public void onDisconnected() {
            events.add("disconnected");
        }

        public void onStateChanged(boolean isConnected) {
        }

        public void onUpdate() {
            events.add("ready");
        }

        public void onFlagChanged(boolean flag) {
        }
    };

    /**
     * Robolectric's paused main looper runs nothing until told, so this runs the tasks due within
     * ms of virtual time; without it no callback reaches the list.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void heartRateArrivesAndAFirmwareUpdateCompletes() throws Exception {
        FakeHeartStrap strap = new FakeHeartStrap();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(strap.address);
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), listener);
        controller.startDevice2(device);
        idle(3000);
        assertEquals(Arrays.asList("ready"), events);

        strap.beat(72);
        strap.beat(75);
        idle(500);
        assertEquals(Arrays.asList("ready", "reading 72", "reading 75"), events);

        CommandHelper commands = new CommandHelper();
        controller.writeCommand(commands.writeUserInfo(1, 70, 80, 175, 0, true));
        idle(500);
        controller.writeCommand(commands.readUserInfo());
        idle(500);
        controller.writeCommand(commands.queryDeviceTypeCommand());
        idle(500);
        // Indexes 0 to 2 already hold ready and the two readings, so the three replies sit at 3 to
        // 5: the write comes back as stored, the read returns the first five written values and
        // one more, and the type query answers with the version.
        assertEquals(Arrays.asList("stored", "status [1, 70, 80, 175, 0, 2]", "version 1.12"), events.subList(3, 6));

        byte[] firmware = new byte[300];
        // i * 7 makes neighbouring bytes differ, so a part written at the wrong offset or twice
        // would fail the final byte comparison, which an all-zero image would pass.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("strap", ".bin");
        Files.write(file.toPath(), firmware);
        List<String> ota = new ArrayList<>();
        controller.connectWithListener(device, file.getPath(), new ConnectionListener() {
            public void onConnectFailed() {
                ota.add("failed");
            }

            public void onResultFlag(boolean flag, int param) {
                ota.add("result " + flag);
            }

            public void onPair(int sent, int total) {
                ota.add(sent + "/" + total);
            }

            public void onAddress2(String address) {
            }

            public void onReset2() {
            }

            public void onConnecting() {
            }
        });
        // Progress comes as sent/total, starting at 1/22 and ending at 22/22 just before the
        // success result.
        idle(5000);
        assertEquals("1/22", ota.get(0));
        assertEquals(Arrays.asList("22/22", "result true"), ota.subList(ota.size() - 2, ota.size()));
        assertArrayEquals(firmware, strap.image);
    }

    @Test
    public void framesNeedTheirHeaderAndShortPayloadsKeepTheLastValues() {
        DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), listener);
        // Without the 0xAA lead byte this frame adds no event.
        controller.processBytes(new byte[]{0, (byte) 0x87, 7, 1, 2, 3, 0, 4, 5, 6});
        // Seven payload bytes give six values: the expected status reads 0xFF, 0xFE together as
        // -2, which is 0xFFFE as a signed 16-bit number.
        controller.processBytes(new byte[]{(byte) 0xAA, (byte) 0x87, 7, 1, 2, 3, (byte) 0xFF, (byte) 0xFE, 5, 6});
        // A two-byte payload leaves the last values in place, so the listener gets the same six
        // again, as the second identical entry shows.
        controller.processBytes(new byte[]{(byte) 0xAA, (byte) 0x87, 2, 9, 9});
        // A 0x82 frame adds no entry to the list.
        controller.processBytes(new byte[]{(byte) 0xAA, (byte) 0x82, 2, 1, 1});
        assertEquals(Arrays.asList("status [1, 2, 3, -2, 5, 6]", "status [1, 2, 3, -2, 5, 6]"), events);
        // Slot 3 of the controller's data array still holds the negative value from the second
        // frame.
        assertTrue(controller.data[3] < 0);
    }
}
