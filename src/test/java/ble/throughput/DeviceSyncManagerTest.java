package ble.throughput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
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

import app.device.util.ByteQueue;
import app.skip.DeviceInfo;
import app.skip.HeartRateSummary;
import app.skip.SegmentRecord;
import app.sport.data.BleMessages;
import standin.ble.FakeStepDevice;

/**
 * The step and heart-rate device through DeviceSyncManager against the fake device, then the
 * segment parser's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSyncManagerTest {
    private final List<String> events = new ArrayList<>();
    private final List<HeartRateSummary> results = new ArrayList<>();

    private final DeviceCallback callback = new DeviceCallback() {
        @Override
        public void onStepCount(int step, int floor) {
            events.add("steps " + step + " " + floor);
        }

        @Override
        public void onSportData(BleMessages.ScanResult2 info) {
            events.add("total " + info.first + " sample " + info.second + " rate " + info.third);
        }

        @Override
        public void onSyncResult(HeartRateSummary summary) {
            results.add(summary);
        }

        @Override
        public void onGetDeviceInfo(DeviceInfo info) {
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSyncComplete() {
        }

        @Override
        public void onConnectionChanged(boolean connected) {
            events.add("connected " + connected);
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
    };

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String describe(SegmentRecord s) {
        return s.startTime.month + "-" + s.startTime.day + " " + s.startTime.hour + ":" + s.startTime.minute
                + "-" + s.endTime.hour + ":" + s.endTime.minute + " " + s.count + " " + s.values;
    }

    @Test
    public void downloadReturnsStepsAndHeartRateSegments() {
        FakeStepDevice device = new FakeStepDevice();
        device.addSegment(new int[]{2026, 12, 16, 8, 0}, new int[]{2026, 12, 16, 8, 30}, 200, 96, 121, 133, 128, 110, 104, 99);
        device.addSegment(new int[]{2026, 12, 16, 18, 5}, new int[]{2026, 12, 16, 18, 45}, 200, 101, 142, 150, 147, 139, 122, 115, 108);
        device.addSegment(new int[]{2026, 12, 17, 7, 10}, new int[]{2026, 12, 17, 7, 20}, 200, 90, 95);
        device.loseFrameOnce = 2;
        DeviceSyncManager manager = new DeviceSyncManager(RuntimeEnvironment.getApplication(), callback, "step-1", 80, null);
        manager.startDevice2(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address));
        idle(2);
        assertEquals(Arrays.asList("connected true"), events);

        device.walk(4321, 12);
        idle(1);
        manager.writeCommand(manager.commandBuilder.queryFrameLength(7).get(0));
        idle(3);
        assertEquals("steps 4321 12", events.get(1));
        assertEquals(1, results.size());
        HeartRateSummary summary = results.get(0);
        assertEquals("step-1", summary.deviceAddress);
        assertEquals(3, summary.segments.size());
        assertEquals("12-16 8:0-8:30 200 [96, 121, 133, 128, 110, 104, 99]", describe(summary.segments.get(0)));
        assertEquals("12-16 18:5-18:45 200 [101, 142, 150, 147, 139, 122, 115, 108]", describe(summary.segments.get(1)));
        assertEquals("12-17 7:10-7:20 200 [90, 95]", describe(summary.segments.get(2)));
        // the app confirmed the download, and the device let its records go
        assertEquals(0, device.records.size());

        device.totals(1500, 0, 0, 0);
        idle(1);
        assertEquals("total 1500 sample 0 rate 1500", events.get(events.size() - 1));
    }

    @Test
    public void segmentsKeepFourteenValuesCapAtTheCountAndNeedTheirEndMark() {
        FakeStepDevice records = new FakeStepDevice();
        int[] values = new int[16];
        Arrays.fill(values, 80);
        values[1] = 250;
        records.addSegment(new int[]{2026, 1, 2, 3, 4}, new int[]{2026, 1, 2, 3, 34}, 200, values);
        byte[] good = records.records.toByteArray();
        // a segment whose end mark is missing
        byte[] broken = Arrays.copyOf(good, good.length);
        broken[broken.length - 6] = 0;
        ByteQueue queue = new ByteQueue(1000, true);
        queue.write(good);
        queue.write(broken);

        DeviceSyncManager manager = new DeviceSyncManager(RuntimeEnvironment.getApplication(), callback, "step-2", 80, null);
        HeartRateSummary summary = manager.parseSegments(queue);
        assertEquals(1, summary.segments.size());
        List<Integer> kept = summary.segments.get(0).values;
        assertEquals(14, kept.size());
        assertEquals(Integer.valueOf(1), kept.get(1));
        assertTrue(kept.subList(2, 14).stream().allMatch(v -> v == 80));
    }
}
