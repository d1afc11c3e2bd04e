/*
 * Runs watch OTA transfers through a WatchBandConnectorProxy against FakeWatch. connect wires a
 * callback that logs OTA results and AGPS checks, adds a main-looper Handler on the connector for
 * progress messages, and connects. run then pumps the connector's raw data work thread and the
 * main looper in turn until the expected results arrive. The fake watch keeps each received image
 * by data type, compared byte for byte.
 */
package app.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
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
import java.util.List;

import app.ble.connector.ModuleType;
import app.ble.connector.WatchBandConnector;
import app.ble.connector.WatchBandConnectorCallback;
import app.ble.connector.WatchBandConnectorProxy;
import app.ota.OtaManager2;
import app.skip.SyncDataProgress;
import com.elmetra.common.bean.accessory.ElmetraHealthDevice;
import standin.ble.FakeWatch;

/** A watch firmware OTA through the connector against the fake watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchOtaTest {
    private final List<Integer> results = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Shared by two callbacks: onOtaResult adds the module and onCheckAGPS the flag, so one list
     * shows their order.
     */
    private final List<Object> agps = new ArrayList<>();
    private final List<Integer> synced = new ArrayList<>();
    private WatchBandConnectorProxy proxy;

    private WatchBandConnector connect(FakeWatch watch) {
        proxy = new WatchBandConnectorProxy(RuntimeEnvironment.getApplication(), watch.productId, new WatchBandConnectorCallback() {
            @Override
            public void onOtaResult(ModuleType module, int state) {
                agps.add(module);
                results.add(state);
            }

            @Override
            public void onCheckAGPS(boolean enable) {
                agps.add(enable);
            }
        });
        WatchBandConnector connector = proxy.debugConnectImpl();
        connector.addHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Message 225 carries a percentage in arg1, 231 a SyncDataProgress in obj; returning
            // true marks every message handled.
            if (msg.what == 225) {
                progress.add(msg.arg1);
            } else if (msg.what == 231) {
                synced.add(((SyncDataProgress) msg.obj).getProgress());
            }
            return true;
        }));
        proxy.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return connector;
    }

    private String file(byte[] image) throws Exception {
        File file = File.createTempFile("watch", ".bin");
        Files.write(file.toPath(), image);
        return file.getPath();
    }

    private void upgrade(WatchBandConnector connector, byte[] image) throws Exception {
        connector.pair(new ElmetraHealthDevice(connector.deviceId), file(image));
        run(connector);
    }

    private void run(WatchBandConnector connector) {
        run(connector, 1);
    }

    /**
     * At most 300 rounds per expected result, stopping once count results are in; each round
     * drains the work thread, then advances the main looper 20 ms, so count 3 allows 900 rounds,
     * 18 virtual seconds.
     */
    private void run(WatchBandConnector connector, int count) {
        for (int i = 0; i < 300 * count && results.size() < count; i++) {
            shadowOf(connector.protocolSender.rawDataController.workThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void firmwareGoesOverInGroupsWithProgress() throws Exception {
        FakeWatch watch = FakeWatch.install();
        WatchBandConnector connector = connect(watch);
        byte[] image = new byte[100];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 37 + 11);
        }
        upgrade(connector, image);

        assertEquals(List.of(0), results);
        assertArrayEquals(image, watch.images.get(0));
        // For a 100-byte image progress comes as 50, 100 and 100 again.
        assertEquals(List.of(50, 100, 100), progress);
        assertTrue(!connector.isInOta);
    }

    /**
     * The dial (data type 3, the connector's BP task) and the firmware (0) wait in the task queue while a screen
     * image (4, TP) goes over.
     */
    @Test
    public void dialAndFirmwareQueuedBehindScreenImageThenAllLand() throws Exception {
        FakeWatch watch = FakeWatch.install();
        WatchBandConnector connector = connect(watch);
        byte[] screen = new byte[70];
        byte[] dial = new byte[45];
        for (int i = 0; i < screen.length; i++) {
            screen[i] = (byte) (i * 13 + 5);
        }
        for (int i = 0; i < dial.length; i++) {
            dial[i] = (byte) (i * 7 + 100);
        }
        byte[] image = new byte[100];
        // The screen image starts first; the dial and the firmware queue behind it.
        connector.onAddress(file(screen));
        connector.onMessageText(file(dial));
        connector.pair(new ElmetraHealthDevice(connector.deviceId), file(image));
        run(connector, 3);

        // Results name TP first, then BP for the dial.
        assertEquals(List.of(ModuleType.TP, ModuleType.BP), agps.subList(0, 2));
        assertEquals(List.of(0, 0, 0), results);
        assertArrayEquals(screen, watch.images.get(4));
        assertArrayEquals(dial, watch.images.get(3));
        assertArrayEquals(image, watch.images.get(0));
        // More than two sync progress steps, the last at 100.
        assertTrue(synced.size() > 2);
        assertEquals(100, (int) synced.get(synced.size() - 1));
    }

    @Test
    public void droppedLinkMidUpgradeReportsOneFailure() throws Exception {
        FakeWatch watch = FakeWatch.install();
        WatchBandConnector connector = connect(watch);
        // A 20000-byte image keeps the transfer running long enough to drop the link mid-way; the
        // loop waits for the first progress report.
        connector.pair(new ElmetraHealthDevice(connector.deviceId), file(new byte[20000]));
        for (int i = 0; i < 300 && progress.isEmpty(); i++) {
            shadowOf(connector.protocolSender.rawDataController.workThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        watch.dropLink();
        // A fixed 100 rounds, not stopping at the first result, so a second failure report would
        // show in results.
        for (int i = 0; i < 100; i++) {
            shadowOf(connector.protocolSender.rawDataController.workThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        assertEquals(List.of(OtaManager2.ERROR_DISCONNECTED), results);
    }

    @Test
    public void lowBatteryRefusesFirmware() throws Exception {
        FakeWatch watch = FakeWatch.install();
        watch.battery = 12;
        WatchBandConnector connector = connect(watch);
        upgrade(connector, new byte[40]);

        // The refused upgrade reports this single code, and no image reaches the watch.
        assertEquals(List.of(-1717987573), results);
        assertTrue(watch.images.isEmpty());
    }

    @Test
    public void agpsIsAskedForUntilLoadedAndFresh() throws Exception {
        FakeWatch watch = FakeWatch.install();
        WatchBandConnector connector = connect(watch);
        // With no AGPS file loaded the check asks for one (true); after upload the result names
        // AGPS; the next check reports false; at 49 hours old it asks again.
        proxy.checkAGPS();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        connector.onAgpsFile(file(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9}));
        run(connector);
        proxy.checkAGPS();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        watch.agpsAgeHours = 49;
        proxy.checkAGPS();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(List.of(true, ModuleType.AGPS, false, true), agps);
        // The AGPS file lands under data type 2 with all 9 bytes.
        assertEquals(9, watch.images.get(2).length);
    }
}
