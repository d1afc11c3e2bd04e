/*
 * Runs SyncManager against FakeEarphones, then calls DataParseHelper directly. One WatchListener
 * records the bond, sync start, result and stop callbacks as strings in events and each result
 * list in results; every other callback is empty. sync() starts a new SyncManager on the
 * earphones' remote device and runs the main looper for 3 seconds before the assertions. The tests
 * check the decoded run summaries, a corrupted stream's failed result followed by an empty
 * device's successful null result, and the parser's rules on block length, leading markers and
 * pace counts.
 */
package onemore.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Calendar;
import java.util.List;

import app.sport.data.SportSummary;
import standin.ble.FakeEarphones;

/**
 * The 1MORE earphones' compressed sync through SyncManager against the fake earphones, then the
 * rules of the sync data and its parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncManagerTest {
    /**
     * Filled by the listener in callback order; results gets one entry per onSyncResult, null
     * included.
     */
    private final List<String> events = new ArrayList<>();
    private final List<List<SportSummary>> results = new ArrayList<>();

    private final WatchListener listener = new WatchListener() {
        public void onWristChanged(boolean worn) {}
        public void onReset() {}
        public void onConfirm(boolean confirmed) {}
        public void onTap() {}
        public void onDoubleClick() {}
        public void onVersionInfo(String firmwareVersion, String softwareVersion, String hardwareVersion) {}
        public void onStepCount(int step) {}
        public void onSettingChanged(int first, int second, int third) {}
        public void onFlagA(boolean flag) {}
        public void onDataSizeSet(int size, boolean flag) {}
        public void onUpgradeQuery(boolean upgrade, int interval, byte[] md5) {}
        public void onFlagB(boolean flag) {}
        public void onFlagC(boolean flag) {}
        public void onMtuChanged(int mtu) {}
        public void onStateChanged(boolean isConnected) {}
        public void onUpdate() {}
        public void onFlagChanged(boolean flag) {}

        public void onSyncStart() {
            events.add("start");
        }

        public void onSyncStop() {
            events.add("stop");
        }

        public void onSyncResult(boolean success, List<SportSummary> items) {
            events.add("result " + success);
            results.add(items);
        }

        public void onBondStateChanged(boolean connected) {
            events.add("connected " + connected);
        }
    };

    /**
     * Calendar months are zero-based, hence t[1] - 1; clear() zeroes the milliseconds, so the
     * result is whole seconds in the default time zone.
     */
    private static long epoch(int... t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t[0], t[1] - 1, t[2], t[3], t[4], t[5]);
        return c.getTimeInMillis() / 1000;
    }

    private void sync(FakeEarphones earphones) {
        // A new manager for each call, so a second sync in one test starts afresh while sharing
        // the listener, events and results.
        new SyncManager(RuntimeEnvironment.getApplication(), listener).startDevice2(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphones.address));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void compressedSyncDecodesToTheRunSummaries() {
        FakeEarphones earphones = new FakeEarphones();
        // Minute rows are read as steps, distance in metres and three heart rates: the steps 160 +
        // 172 + 168 give getTotalSteps 500, and the second row's 201 m gives 0.201 km.
        earphones.addRun(new int[]{2026, 12, 15, 7, 30, 10}, new int[]{2026, 12, 15, 7, 33, 5},
                new int[][]{{160, 180, 120, 125, 131}, {172, 201, 134, 138, 140}, {168, 195, 141, 139, 142}},
                576, 41250, 142, 133, 120, 330, 312, 318);
        // This run passes no paces, so its paces list is empty.
        earphones.addRun(new int[]{2026, 12, 16, 18, 0, 0}, new int[]{2026, 12, 16, 18, 2, 0},
                new int[][]{{150, 160, 110, 115, 118}, {155, 170, 121, 124, 126}},
                330, 22800, 126, 119, 110);
        sync(earphones);

        // The bond callback comes first, then start, result and stop.
        assertEquals(Arrays.asList("connected true", "start", "result true", "stop"), events);
        List<SportSummary> runs = results.get(0);
        assertEquals(2, runs.size());
        SportSummary first = runs.get(0);
        assertEquals(epoch(2026, 12, 15, 7, 30, 10), first.startTime);
        assertEquals(epoch(2026, 12, 15, 7, 33, 5), first.endTime);
        // Distance 576 and calories 41250 arrive scaled by a thousand: 0.576 km and 41.25.
        assertEquals(0.576f, first.totalDistanceKm, 1e-6);
        assertEquals(41.25f, first.totalCaloriesKc, 1e-6);
        assertEquals(Arrays.asList(142, 133, 120), Arrays.asList(first.maxBpm, first.avgBpm, first.minBpm));
        assertEquals(Arrays.asList((short) 330, (short) 312, (short) 318), first.paces);
        assertEquals(500, first.getTotalSteps());
        SportSummary.MinuteSample minute = first.minutes.get(1);
        // Row 1 is stamped two whole minutes after the start's minute with seconds dropped: a
        // start at minute 30 and 10 seconds gives minute 32 exactly.
        assertEquals(epoch(2026, 12, 15, 7, 32, 0), minute.curMinute);
        assertEquals(0.201f, minute.disInKm, 1e-6);
        assertEquals(Arrays.asList(134, 138, 140), Arrays.asList(minute.bpm1, minute.bpm2, minute.bpm3));
        assertEquals(2, runs.get(1).minutes.size());
        assertEquals(0, runs.get(1).paces.size());
    }

    @Test
    public void spoiledDataFailsItsCheckAndEmptyDataIsNoData() {
        FakeEarphones spoiled = new FakeEarphones();
        spoiled.addRun(new int[]{2026, 12, 15, 7, 30, 10}, new int[]{2026, 12, 15, 7, 31, 0},
                new int[][]{{160, 180, 120, 125, 131}}, 180, 9000, 131, 125, 120);
        spoiled.corrupt = true;
        // corrupt makes the data fail its check, giving result false with null items.
        sync(spoiled);
        sync(new FakeEarphones());
        assertEquals(Arrays.asList("connected true", "start", "result false", "stop", "connected true", "start", "result true", "stop"), events);
        assertNull(results.get(0));
        // The empty device's sync succeeds yet its items are null, not an empty list.
        assertNull(results.get(1));
    }

    @Test
    public void parserNeedsWholeFramesAndAStartAndSkipsPacesThatDoNotFit() {
        // 20 bytes do not make whole 8-byte blocks, so parse returns null.
        assertNull(DataParseHelper.parse(new byte[20]));
        byte[] summaryFirst = new byte[24];
        // Eight 0xFD bytes, eight 0xFA bytes, then eight more: one summary with no minute samples
        // is expected.
        Arrays.fill(summaryFirst, 0, 8, (byte) 0xFD);
        Arrays.fill(summaryFirst, 8, 16, (byte) 0xFA);
        assertEquals(1, DataParseHelper.parse(summaryFirst).size());
        assertEquals(0, DataParseHelper.parse(summaryFirst).get(0).minutes.size());

        SportSummary item = new SportSummary();
        byte[] summary = new byte[24];
        summary[16] = 4; // four paces announced, three fit
        DataParseHelper.handleSummaryData(item, summary);
        // A count that overruns the buffer adds no paces, not the three that fit.
        assertEquals(0, item.paces.size());
    }
}
