/*
 * Runs full data syncs from a FakeWatch loaded with records of each kind and checks that each kind
 * reaches its callback with the expected decoded values. The shared listener stores each delivered
 * list or payload in the got map under a fixed key and counts onSyncDataFinished calls. After the
 * looper has been advanced, assertions read the results back by key. The first test also samples
 * the connector's transferProgress while idling and requires it to rise strictly to 100. The
 * second test makes the watch lose one frame and checks which start values the phone asks for.
 */
package app.ble2;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ble.connector.WatchBandConnector;
import app.cache.proto.EquipTrainType;
import app.cache.proto.SwimSession;
import app.cache.proto.TrainSummary;
import app.ble.connector.WatchBandConnectorCallback;
import app.ble.connector.WatchBandConnectorProxy;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.AllDayTemperature;
import app.skip.DailySteps;
import app.skip.HeartRateSummary;
import app.skip.SegmentRecord;
import app.skip.StepRecord;
import ble.accessory.WatchF4;
import shoe.model.SyncPayload;
import shoe.model.device.DeviceTime;
import shoe.model.device.WorkoutBundle;
import standin.ble.FakeWatch;

/** A full data sync through the proxy and connector against the fake watch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchSyncTest {
    /**
     * Keyed by data kind. A later delivery of the same kind replaces the earlier one, so the tests
     * only see the last list delivered for each key.
     */
    private final Map<String, Object> got = new HashMap<>();
    /**
     * Counts sync completions: the polling loop stops once this is non-zero, and the test then
     * requires exactly one.
     */
    private int finished;

    private final WatchBandConnectorCallback listener = new WatchBandConnectorCallback() {
        @Override
        public void onGetAllDayStepData(List<? extends DailySteps> steps) {
            got.put("steps", steps);
        }

        @Override
        public void onGetSleepData(List<? extends AllDaySleep> sleeps) {
            got.put("sleep", sleeps);
        }

        @Override
        public void onGetAllDayHeartData(List<? extends AllDayHeartRate> hearts) {
            got.put("heart", hearts);
        }

        @Override
        public void onGetTemperatureData(List<? extends AllDayTemperature> temperatures) {
            got.put("temperature", temperatures);
        }

        @Override
        public void onGetHeartRateSummary(HeartRateSummary rope) {
            got.put("rope", rope);
        }

        @Override
        public void onGetSportData(SyncPayload sports) {
            got.put("sport", sports);
        }

        @Override
        public void onSyncDataFinished() {
            finished++;
        }
    };

    /**
     * Builds epoch seconds from year, 1-based month, day, hour, minute and second in the default
     * time zone. clear() zeroes milliseconds and every field not set here, so the result is whole
     * seconds. For example, epoch(2026, 3, 9, 8, 0, 0) sets month index 2 and gives local 08:00 on
     * that day.
     */
    private static long epoch(int... f) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Flattens a DeviceTime into the same six-field order the expected arrays use, so one
     * assertArrayEquals checks a whole timestamp.
     */
    private static int[] fields(DeviceTime t) {
        return new int[]{t.year, t.month, t.day, t.hour, t.minute, t.second};
    }

    @Test
    @SuppressWarnings("unchecked")
    public void syncReturnsEveryTypeTheWatchHolds() {
        FakeWatch watch = FakeWatch.install(new WatchF4());
        // Keeps frames small so the records are split over many of them; the progress checks below
        // need more than three distinct values.
        watch.framePayload = 8;
        watch.addSteps(new int[]{2026, 3, 9, 0, 0}, new int[]{100, 20, 5, 505, 123}, new int[]{7, 0, 1, 30, 10});
        watch.addSleep(new int[]{2026, 3, 8, 22, 30}, 1, 2, 2, 1, 0);
        long morning = epoch(2026, 3, 9, 8, 0, 0);
        // Each heart rate pair is (epoch seconds, value), five minutes apart. The third one,
        // morning + 600, is the sample expected back at 08:10.
        watch.addHeartRate(new long[]{morning, 72}, new long[]{morning + 300, 75}, new long[]{morning + 600, 70});
        // The second sample's 367 and 361 are expected back as 36.7 and 36.1, so the two readings
        // are given in tenths of a degree.
        watch.addTemperature(1, new long[]{morning, 365, 360}, new long[]{morning + 600, 367, 361});
        watch.addRope(new int[]{2026, 3, 9, 18, 0}, new int[]{2026, 3, 9, 18, 10}, 5, 3, 4);
        watch.addSwim(41, new int[]{2026, 3, 9, 19, 0, 0}, new int[]{2026, 3, 9, 19, 40, 0}, 1500, 30, 50);
        // The last three values are event values one minute apart from the 07:00 start: 120, then
        // 0, then 131.
        watch.addSport(7, 3, new int[]{2026, 3, 9, 7, 0, 0}, new int[]{2026, 3, 9, 7, 30, 0}, 1800, 5000, 120, 0, 131);
        watch.addTraining(9, 0x08, new int[]{2026, 3, 9, 20, 0, 0}, new int[]{2026, 3, 9, 20, 45, 0}, 2700, 3200);
        watch.addLog("boot ok\n");

        WatchBandConnectorProxy proxy = new WatchBandConnectorProxy(RuntimeEnvironment.getApplication(), watch.productId, listener);
        WatchBandConnector connector = proxy.debugConnectImpl();
        proxy.connect();
        idle(3000);
        proxy.syncData();
        // Polls in 50 ms steps for up to 100 rounds (five simulated seconds). A progress value is
        // recorded only when it differs from the last one recorded, so the list holds each
        // distinct value in order.
        List<Integer> progress = new ArrayList<>();
        for (int i = 0; i < 100 && finished == 0; i++) {
            idle(50);
            if (progress.isEmpty() || progress.get(progress.size() - 1) != connector.transferProgress) {
                progress.add(connector.transferProgress);
            }
        }

        assertEquals(1, finished);
        // The watch's record store must be empty once the sync has finished.
        assertTrue(watch.records.isEmpty());
        assertTrue(progress.size() > 3);
        // Each value must be strictly greater than the one before it. The full list goes into the
        // failure message, so a drop shows every value seen.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));

        DailySteps day = ((List<DailySteps>) got.get("steps")).get(0);
        assertArrayEquals(new int[]{2026, 3, 9, 0, 0, 0}, fields(day.date));
        StepRecord first = day.records.get(0);
        // The expected values line up with the first input arrays: 125 is 100 + 20 + 5, 50.5 is
        // 505 / 10, 12 is 123 / 10 truncated, and the second total 8 is 7 + 0 + 1.
        assertEquals(125, first.total);
        assertEquals(50.5f, first.average, 0.001f);
        assertEquals(12, first.scale);
        assertEquals(8, day.records.get(1).total);

        AllDaySleep night = ((List<AllDaySleep>) got.get("sleep")).get(0);
        assertArrayEquals(new int[]{2026, 3, 8, 22, 30, 0}, fields(night.date));
        assertEquals(Arrays.asList(1, 2, 2, 1, 0), night.states);

        AllDayHeartRate heart = ((List<AllDayHeartRate>) got.get("heart")).get(0);
        assertEquals(3, heart.samples.size());
        // Each heart sample's value is read through its swimPosture field; 75 and 70 are the
        // second and third values added above.
        assertEquals(75, heart.samples.get(1).swimPosture);
        assertEquals(70, heart.samples.get(2).swimPosture);
        assertArrayEquals(new int[]{2026, 3, 9, 8, 10, 0}, fields(heart.samples.get(2).timeStamp));

        List<AllDayTemperature> temperatures = (List<AllDayTemperature>) got.get("temperature");
        assertEquals(2, temperatures.size());
        assertEquals(36.7f, temperatures.get(1).getTemperature(), 0.01f);
        assertEquals(36.1f, temperatures.get(1).getOriTemperature(), 0.01f);
        assertArrayEquals(new int[]{2026, 3, 9, 8, 10, 0}, fields(temperatures.get(1).getTime()));

        SegmentRecord rope = ((HeartRateSummary) got.get("rope")).segments.get(0);
        // The rope values 5, 3 and 4 come back as a count of 5 followed by a value list of 3 and
        // 4. The end time is taken from the second time array.
        assertEquals(5, rope.count);
        assertEquals(Arrays.asList(3, 4), rope.values);
        assertArrayEquals(new int[]{2026, 3, 9, 18, 10, 0}, fields(rope.endTime));

        SwimSession swim = ((SyncPayload) got.get("sport")).devices.get(0);
        assertEquals(41, swim.swimId);
        assertEquals(1500, swim.distance);
        assertEquals(30, swim.laps);
        assertEquals(50, swim.swimPoolLength);
        assertArrayEquals(new int[]{2026, 3, 9, 19, 40, 0}, fields(swim.endTime));

        WorkoutBundle run = ((SyncPayload) got.get("sport")).sessions.get(0);
        assertEquals(7, run.activity.code);
        assertEquals(3, run.activity.category);
        assertEquals(1800, run.activity.duration);
        assertEquals(5000, run.activity.distance);
        assertArrayEquals(new int[]{2026, 3, 9, 7, 30, 0}, fields(run.activity.end));
        assertEquals(2, run.events.size()); // the connector drops the empty (0) heart rate
        assertEquals(131, run.events.get(1).kind);
        // 131 was the third event value, and its time of 07:02 keeps the one-minute spacing from
        // 07:00 even though the 0 between them was dropped.
        assertArrayEquals(new int[]{2026, 3, 9, 7, 2, 0}, fields(run.events.get(1).time));

        TrainSummary yoga = ((SyncPayload) got.get("sport")).records.get(0);
        assertEquals(EquipTrainType.YOGA, yoga.getTrainType());
        assertArrayEquals(new int[]{2026, 3, 9, 20, 0, 0}, fields(yoga.getStartTime()));
        assertEquals(2700, yoga.getSteps()); // the summary's generic fields: steps holds the total time,
        assertEquals(3200, yoga.getHeartRate()); // heartRate the step count
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lostFrameIsAskedForAgainFromLastWholeBatch() {
        FakeWatch watch = FakeWatch.install();
        watch.framePayload = 8;
        watch.loseFrameOnce = 2;
        watch.addSteps(new int[]{2026, 3, 9, 0, 0}, new int[]{100, 20, 5, 505, 123}, new int[]{7, 0, 1, 30, 10});
        WatchBandConnectorProxy proxy = new WatchBandConnectorProxy(RuntimeEnvironment.getApplication(), watch.productId, listener);
        // Unlike the first test, the proxy's own connector is used without debugConnectImpl,
        // because only the frames the watch saw are inspected.
        proxy.connect();
        idle(3000);
        proxy.syncData();
        idle(2000);

        // Collects the 16-bit big-endian value at bytes 5 and 6 of every frame whose bytes 1 and 2
        // are 4 and 2.
        List<Integer> asked = new ArrayList<>();
        for (byte[] frame : watch.frames) {
            if (frame[1] == 4 && frame[2] == 2) {
                asked.add(((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF));
            }
        }
        // The start 0 is asked for twice, once at first and again after the lost frame, and a
        // later request starts from 3. The step totals below still match the ones from the full
        // sync.
        assertEquals(Arrays.asList(0, 0, 3), asked);
        DailySteps day = ((List<DailySteps>) got.get("steps")).get(0);
        assertEquals(125, day.records.get(0).total);
        assertEquals(8, day.records.get(1).total);
    }

    /**
     * Moves the paused main looper forward by the given simulated time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
