/*
 * Exercises GenieEquipOTAManager over a ShoesSyncManager link to FakeShoe, and MtuTestTask through
 * a callback that records every request. In the OTA test, a dynamic proxy serves as
 * HealthDeviceCallback: onUpdate marks the link as up, and onRawData passes the shoe's reply bytes
 * to the OTA manager. The OTA callback's onSendData writes each outgoing block through the link,
 * so data goes back and forth between the two until onFinish. The MTU test answers only the
 * 47-byte TX request and lets the looper run until the task settles on its results.
 */
package app.elmetra.shoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shoes.sync.HealthDeviceCallback;
import shoes.sync.ShoesSyncManager;
import standin.ble.FakeShoe;

/**
 * Shoe OTA as a caller wires it: the shoe link (ShoesSyncManager) writes what the OTA manager
 * sends and hands the replies it doesn't handle itself (onRawData) back to dealResponse2. Then the
 * MTU probe's fallbacks and its result order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoeOtaTest {
    /**
     * Read by the OTA callback's onSendData, so it has to be assigned before ota.start.
     */
    private ShoesSyncManager link;
    /**
     * Set by the proxy's onUpdate; the test requires it after the connect idle.
     */
    private boolean linked;
    private final List<Boolean> finished = new ArrayList<>();
    private final List<int[]> progress = new ArrayList<>();

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void genieOtaOfASmallFileCompletes() throws Exception {
        FakeShoe shoe = FakeShoe.install(FakeShoe.Generation.GEN2);
        byte[] image = new byte[300];
        // A changing byte pattern, so a block written in the wrong place or written twice changes
        // the image the shoe ends up holding.
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + 3);
        }
        File file = File.createTempFile("shoe", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        GenieEquipOTAManager ota = new GenieEquipOTAManager();
        HealthDeviceCallback caller = (HealthDeviceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HealthDeviceCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUpdate")) {
                        linked = true;
                    } else if (method.getName().equals("onRawData")) {
                        // Replies the link passes on as raw data go to the OTA manager, which is
                        // how its acknowledgements arrive.
                        ota.dealResponse2((byte[]) args[0]);
                    }
                    return null;
                });
        link = new ShoesSyncManager(RuntimeEnvironment.getApplication(), caller);
        link.startDevice2(shoe.device);
        idle(3000);
        assertTrue(linked);

        ota.setParams2(file.getPath(), -1);
        ota.start(new EquipOTAManager.Callback() {
            @Override
            public void onFinish(boolean success) {
                finished.add(success);
            }

            @Override
            public void onProgress(int current, int total) {
                progress.add(new int[]{current, total});
            }

            @Override
            public void onSendData(byte[] data) {
                link.writeCommand(data);
            }
        });
        // Each round sleeps 20 ms of real time and advances the looper 200 ms, for up to 100
        // rounds or until onFinish is called.
        for (int i = 0; i < 100 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            idle(200);
        }
        assertEquals(List.of(true), finished);
        assertArrayEquals(image, shoe.image.toByteArray());
        // 22 blocks of 14 bytes: a group of 16, then the last 6 and the checksum.
        assertEquals(1, progress.size());
        assertArrayEquals(new int[]{16, 22}, progress.get(0));
    }

    @Test
    public void mtuProbeFallsBackAndReportsRxThenTx() {
        List<Integer> asked = new ArrayList<>();
        List<int[]> results = new ArrayList<>();
        // A one-element array lets the callback reach the task it belongs to, which is built in
        // the same expression.
        MtuTestTask[] task = new MtuTestTask[1];
        task[0] = new MtuTestTask(new MtuTestCallback() {
            @Override
            public void reportMtuResult(boolean isSuccess, int maxRx, int maxTx) {
                results.add(new int[]{maxRx, maxTx});
            }

            @Override
            public void requestRxMtu(int mtu) {
                // RX requests are stored negated, so one list keeps both kinds in call order.
                asked.add(-mtu);
            }

            @Override
            public void requestTxMtu(int mtu) {
                asked.add(mtu);
                // Only the 47-byte TX request is answered; every other request gets no answer.
                if (mtu == 47) {
                    task[0].processTxMtuResult(47);
                }
            }
        });
        task[0].start();
        // Ten simulated seconds gives the unanswered requests time to run out before the checks.
        idle(10_000);
        // TX 155 got no answer, 47 did; RX 155 got none and fell back to 20.
        assertEquals(List.of(155, 47, -155), asked);
        assertEquals(1, results.size());
        // reportMtuResult passes maxRx before maxTx, so the single result reads {20, 47}.
        assertArrayEquals(new int[]{20, 47}, results.get(0));
    }
}
