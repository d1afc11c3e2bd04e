/*
 * Runs RscConnector against FakeRscSensor under Robolectric, then feeds raw measurement bytes
 * straight to RscDeviceSyncManager. The callbacks turn status changes, measurement batches and
 * step and distance estimates into lists of strings, so each assertion compares plain text. idleMs
 * advances the main looper's clock so that delayed connection and estimate work runs. The first
 * test covers a connect, two measurements, a stop and a reconnect; the second covers measurements
 * that are too short, or whose flags promise fields that are missing, which must produce no batch.
 */
package app.ble.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;
import device.protocol.WriteCallback;
import shoes.sync.RscDeviceSyncManager;
import standin.ble.FakeRscSensor;

/**
 * The RSC running sensor through RscConnector against the fake sensor, then the measurement
 * parser's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RscConnectorTest {
    private final List<ConnectionStatus> statuses = new ArrayList<>();
    private final List<String> readings = new ArrayList<>();
    private final List<String> estimates = new ArrayList<>();

    private final RscConnectorCallback callback = new RscConnectorCallback() {
        @Override
        public void onConnectionStatusChange(ConnectionStatus status) {
            statuses.add(status);
        }

        @Override
        public void onWriteBatch(boolean running, float speed, int cadence, Integer strideLength, Long totalDistance) {
            // Each reading is running, speed, cadence, stride and total distance, with missing
            // values printed as null.
            readings.add(running + " " + speed + " " + cadence + " " + strideLength + " " + totalDistance);
        }

        @Override
        public void onWriteFloat(int type, float value) {
            estimates.add(type + " " + value);
        }
    };

    private static void idleMs(long ms) {
        // idleFor moves the looper's clock forward and runs whatever falls due in that span, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void notificationsGiveSpeedCadenceStrideAndDistance() {
        FakeRscSensor sensor = new FakeRscSensor();
        RscConnector connector = new RscConnector(RuntimeEnvironment.getApplication(), "", callback);
        ElmetraHealthDevice device = new ElmetraHealthDevice();
        device.id = "rsc-1";
        device.address = sensor.address;
        connector.connect(device);
        idleMs(2000);
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), statuses);

        // 3 m/s at 80 strides a minute, 100 cm strides, 1234.5 m in all
        assertTrue(sensor.measure(true, 3.0, 80, 100, 1234.5));
        idleMs(1600);
        // A cadence of 80 comes out as 160, a stride of 100 as 50, and 1234.5 m as 1234.
        assertEquals(Arrays.asList("true 3.0 160 50 1234"), readings);
        // one stride every 750 ms between measurements: two steps and 1 m each
        assertEquals(Arrays.asList("2 1.0", "4 2.0"), estimates);

        // walking, without stride or distance: the last ones stand
        assertTrue(sensor.measure(false, 1.5, 60, null, null));
        idleMs(100);
        // Cadence 60 comes out as 120, while stride and distance keep 50 and 1234 from the
        // previous batch.
        assertEquals("false 1.5 120 50 1234", readings.get(1));

        connector.stop();
        idleMs(500);
        // stop() is expected to end with DISCONNECTED and to drop the sensor's connection.
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(statuses.size() - 1));
        assertFalse(sensor.isConnected());

        // connected again, the estimates go on from the last totals
        connector.connect(device);
        idleMs(2000);
        estimates.clear();
        assertTrue(sensor.measure(true, 3.0, 80, 100, 1234.5));
        idleMs(1600);
        // The steps go 4, 6, 8 and the distance 2, 3, 4 across the reconnect.
        assertEquals(Arrays.asList("6 3.0", "8 4.0"), estimates);
    }

    @Test
    public void shortOrTruncatedMeasurementsAreDroppedAndNoStrideNoEstimate() {
        List<String> batches = new ArrayList<>();
        RscDeviceSyncManager parser = new RscDeviceSyncManager(RuntimeEnvironment.getApplication(), new WriteCallback() {
            @Override
            public void onWriteInt(int index, int value) {
            }

            @Override
            public void onWriteFloat(int index, float value) {
                batches.add("estimate");
            }

            @Override
            public void onWriteBatch(boolean running, float speed, int cadence, Integer stride, Long distance) {
                batches.add(speed + " " + cadence + " " + stride + " " + distance);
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
        });
        // Only flags and a two-byte speed are given, with no cadence byte, so this measurement is
        // too short and is dropped.
        parser.processBytes(new byte[]{0, 0, 3});
        // flags promise stride and distance, only the stride is there
        parser.processBytes(new byte[]{3, 0, 3, 80, 100, 0});
        // Neither measurement reaches the callback, not even as an estimate.
        assertTrue(batches.isEmpty());

        // Flags 0 means walking and carries no stride or distance; the speed bytes 0x80, 0x02 read
        // little-endian as 0x0280 = 640, which in the RSC unit of 1/256 m/s is 2.5.
        parser.processBytes(new byte[]{0, (byte) 0x80, 2, 90});
        idleMs(2000);
        // Cadence 90 comes out as 180, and 2 s pass with no estimate, because this measurement has
        // no stride.
        assertEquals(Arrays.asList("2.5 180 null null"), batches);
    }
}
