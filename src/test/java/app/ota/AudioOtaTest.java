/*
 * Runs WearableManager's audio-device upgrade end to end against FakeAudioDevice and checks what
 * the device recorded. setUp registers the watch model, initialises BLE, installs the device and
 * builds a manager whose Events callback appends to the shared progress and events lists.
 * upgrade() hands the manager a file path and then connects the device; run() pumps both the main
 * looper and the upgrade handler thread's looper until a condition holds. Each test then reads
 * back the image, group checks, config bytes and longest write stored by the device.
 */
package app.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.ble.BleInit;
import app.device.core.accessory.AccessoryRegistry;
import ble.accessory.Watch;
import standin.ble.FakeAudioDevice;
import standin.ble.FakeWatch;

/**
 * The "BEST" audio-device OTA as a caller runs it: WearableManager with an image path, connected to
 * the audio-device stand-in, which checks every group and the whole image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioOtaTest {
    /**
     * Gives each test fresh files that are deleted when it ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FakeAudioDevice device;
    private WearableManager manager;
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Filled by Events in call order; ended() reads its last entry.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // AccessoryUtils reads the device catalog once per test run: the fake watch's model goes in
        // first, as FakeWatch asks, so that watch tests running later in this JVM still find it.
        AccessoryRegistry.registry.register(FakeWatch.PRODUCT_TYPE, new Watch());
        BleInit.Companion.init(RuntimeEnvironment.getApplication());
        device = FakeAudioDevice.install();
        manager = new WearableManager(RuntimeEnvironment.getApplication(), device.productId, new Events());
    }

    /** An image of length bytes and the file that carries it: the image, then a 4-byte trailer. */
    private byte[] image(int length) {
        byte[] image = new byte[length];
        // Seeding with the length makes equal lengths give equal bytes, so a second image(2000)
        // matches the first.
        new Random(length).nextBytes(image);
        return image;
    }

    private String file(byte[] image) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
            // The trailer's first three bytes come back at config offsets 4 to 6, as
            // smallImageCompletesWithEveryGroupChecked expects.
            out.write(new byte[]{7, 8, 9, 0});
        }
        return file.getPath();
    }

    private void upgrade(String path, BooleanSupplier until) {
        manager.startUpgrade(path);
        manager.startDevice2(device.device());
        run(until);
    }

    private void run(BooleanSupplier until) {
        // Up to 3000 rounds of 10 ms each, about 30 s of main-looper time, ending early once the
        // condition holds.
        for (int i = 0; i < 3000 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Work posted to the upgrade handler thread would otherwise wait, since its looper is
            // drained only here.
            shadowOf(manager.otaManager.handlerThread.getLooper()).idle();
        }
    }

    private boolean ended() {
        // Only a success or failed entry ends a run; error and timeout entries let it continue.
        return !events.isEmpty() && (events.get(events.size() - 1).startsWith("success") || events.get(events.size() - 1).startsWith("failed"));
    }

    @Test
    public void smallImageCompletesWithEveryGroupChecked() throws IOException {
        byte[] image = image(2000);
        upgrade(file(image), this::ended);

        assertEquals("start", events.get(0));
        assertTrue(events.get(events.size() - 1).startsWith("success"));
        assertArrayEquals(image, device.image);
        // A 2000-byte image comes through here as 100 groups, each passing its check.
        assertEquals(Collections.nCopies(100, true), device.groupChecks);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        List<Integer> sorted = new ArrayList<>(progress);
        Collections.sort(sorted);
        // Progress must never go down: the list has to equal a sorted copy of itself.
        assertEquals(sorted, progress);
        assertArrayEquals(new byte[]{7, 8, 9}, Arrays.copyOfRange(device.config, 4, 7));
        assertTrue(device.longestWrite <= device.mtu);
        // A completed upgrade leaves no force-update flag for the device.
        assertFalse(ForceUpdatePrefs.INSTANCE.isForceUpdate(device.productId));
    }

    @Test
    public void groupRefusedOnceIsResent() throws IOException {
        byte[] image = image(2000);
        // Group 3 is garbled once, so 101 checks are recorded: index 3 fails, and the resend
        // passes along with the other 99.
        device.garbleGroupOnce = 3;
        upgrade(file(image), this::ended);

        assertTrue(events.get(events.size() - 1).startsWith("success"));
        assertEquals(101, device.groupChecks.size());
        assertFalse(device.groupChecks.get(3));
        assertEquals(100, Collections.frequency(device.groupChecks, true));
        assertArrayEquals(image, device.image);
    }

    @Test
    public void droppedLinkFailsAndLeavesForceUpdateSet() throws IOException {
        // Stops waiting after more than 10 progress values, so the link drops mid-transfer.
        upgrade(file(image(2000)), () -> progress.size() > 10);
        device.dropLink();
        run(this::ended);

        assertEquals("failed " + OtaManager2.ERROR_DISCONNECTED, events.get(events.size() - 1));
        assertTrue(ForceUpdatePrefs.INSTANCE.isForceUpdate(device.productId));
    }

    @Test
    public void configCarriesNameAndMacInDeviceOrder() throws IOException {
        OtaConfig config = manager.otaManager.config;
        // The config is set before the upgrade so these fields are written into what the device
        // receives.
        config.hasNameA = true;
        config.nameA = "ELMETRA Hifi L";
        config.hasMacA = true;
        config.macA = "A1B2C3D4E5F6";
        upgrade(file(image(300)), () -> device.config != null);

        // The name is read from offset 12 with its 14-character length.
        assertEquals("ELMETRA Hifi L", new String(device.config, 12, 14));
        // The MAC string's six byte pairs arrive reversed, last pair first.
        assertArrayEquals(new byte[]{(byte) 0xF6, (byte) 0xE5, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1},
                Arrays.copyOfRange(device.config, 76, 82));
        // With both fields present, byte 8 must equal 10, bits 1 and 3.
        assertEquals(1 << 1 | 1 << 3, device.config[8]);
    }

    @Test
    public void missingFileFailsThenAnUpgradeCanStartAgain() throws IOException {
        // This file is never created, so the first upgrade fails at once.
        upgrade(new File(folder.getRoot(), "EG001.bin").getPath(), () -> events.size() > 1);
        assertTrue(events.containsAll(Arrays.asList("start", "failed " + OtaManager2.ERROR_FILE_NOT_FOUND)));

        byte[] image = image(2000);
        // The same manager runs a second upgrade, which shows the failed one left it able to start
        // again.
        upgrade(file(image), () -> events.get(events.size() - 1).startsWith("success"));
        assertArrayEquals(image, device.image);
    }

    @Test
    public void deviceWithoutMtuGetsPacketsOfTheLinkMtu() throws IOException {
        // With no MTU reported, writes are sized by the link: 182 bytes at most for a 30000-byte
        // image.
        device.mtu = 0;
        byte[] image = image(30000);
        upgrade(file(image), this::ended);

        assertArrayEquals(image, device.image);
        assertEquals(182, device.longestWrite);
    }

    /**
     * Turns the callbacks the tests check into list entries and ignores the rest.
     */
    private class Events implements DeviceCallback {
        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void onSuccess(int seconds, int totalBytes) {
            // Records the total bytes but not the seconds.
            events.add("success " + totalBytes);
        }

        @Override
        public void onFailed(int error) {
            events.add("failed " + error);
        }

        @Override
        public void onFrameProgress(int value, int max) {
        }

        @Override
        public void onDoubleClick(int mode) {
        }

        @Override
        public void onVoiceAssist(int mode) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onHeadsetStatus(int status) {
        }

        @Override
        public void onStateChanged(boolean isConnected) {
        }

        @Override
        public void onUpdate() {
        }

        @Override
        public void onFlagChanged(boolean flag) {
        }
    }
}
