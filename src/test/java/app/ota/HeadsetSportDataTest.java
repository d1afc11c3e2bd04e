/*
 * Drives SyncManager's sport-data sync against FakeHeadset and checks what reaches the listener.
 * setUp installs the headset, builds a SyncManager with the Events listener, connects it and runs
 * three seconds of main-looper time. Each sync test loads days into the headset, calls
 * requestFrameNum on getSegmentSync() and idles while the requests and replies run. Events appends
 * frame counts, device info and text summaries to the shared events list and keeps the last
 * delivered day list in days, which the assertions compare with what was loaded.
 */
package app.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.skip.DeviceInfo;
import app.skip.SportFrameInfo;
import app.skip.StepSummary;
import app.skip.StepSummaryDay;
import app.skip.TimeInfo;
import shoe.model.device.DeviceTime;
import standin.ble.FakeHeadset;

/**
 * The legacy headset's sport data as a caller syncs it: SyncManager connected to the headset
 * stand-in, the frame count, the frames in windows of 16, the days of steps, then the clear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeadsetSportDataTest {
    private FakeHeadset headset;
    private SyncManager sync;
    private final List<Object> events = new ArrayList<>();
    /**
     * Stays null until onSportData runs, and takes whatever list, or null, that call delivers.
     */
    private List<StepSummaryDay> days;

    @Before
    public void setUp() {
        headset = FakeHeadset.install();
        sync = new SyncManager(RuntimeEnvironment.getApplication(), new Events());
        sync.startDevice2(headset.device());
        // Runs three seconds of queued main-looper work so connecting is done before a test sends
        // requests.
        idle(3000);
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due, so
        // timeouts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Start fields (y, m, d, h, min) of now moved by the given minutes. */
    private static int[] minutesFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Calendar months count from 0, hence the +1; for example, -25 minutes at 10:10 gives hour
        // 9 and minute 45 of the same day.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }

    private static int[][] summaries(int count, int seed) {
        int[][] out = new int[count][];
        for (int i = 0; i < count; i++) {
            // Each row is steps, calories in tenths and meters; summaries(24, 300) at i = 1 gives
            // {337, 15, 629}.
            out[i] = new int[]{seed + 37 * i, 10 * i + 5, 2 * seed + 29 * i};
        }
        return out;
    }

    private static void assertDay(int[] start, int[][] given, StepSummaryDay day) {
        DeviceTime t = day.startTime;
        // Comparing one string shows the whole start time when any field differs.
        assertEquals(start[0] + "-" + start[1] + "-" + start[2] + " " + start[3] + ":" + start[4],
                t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.minute);
        assertEquals(given.length, day.summaries.size());
        for (int i = 0; i < given.length; i++) {
            StepSummary s = day.summaries.get(i);
            assertEquals(given[i][0], s.steps);
            // The calorie column is given in tenths, so 15 must read back as 1.5.
            assertEquals(given[i][1] / 10f, s.calorie, 0.001f);
            assertEquals(given[i][2], s.meters);
        }
    }

    @Test
    public void sportDataArrivesAsTheDaysGivenThenIsCleared() {
        // The two days start three days and one day back, both before now, so neither is dropped.
        int[] first = minutesFromNow(-3 * 24 * 60);
        int[] second = minutesFromNow(-24 * 60);
        headset.addDay(first, summaries(24, 300));
        headset.addDay(second, summaries(11, 120));

        sync.getSegmentSync().requestFrameNum();
        idle(2000);

        // The headset reports 20 frames for these two days.
        assertEquals(20, ((SportFrameInfo) events.get(0)).frameCount);
        assertEquals(2, days.size());
        assertDay(first, summaries(24, 300), days.get(0));
        assertDay(second, summaries(11, 120), days.get(1));
        // The events come in order: the frame count, the sport data, then the clear with status 0.
        assertEquals("cleared 0", events.get(2));
        assertEquals(0, headset.records.size());
    }

    @Test
    public void daysAheadOfNowAreDroppedAndTodayEndsNow() {
        int[] today = minutesFromNow(-25);
        // A day that starts 24 hours ahead is dropped entirely.
        headset.addDay(minutesFromNow(24 * 60), summaries(4, 50));
        headset.addDay(today, summaries(6, 80));

        sync.getSegmentSync().requestFrameNum();
        idle(2000);

        assertEquals(1, days.size());
        // Today's day is cut at now, leaving the first 3 of its 6 entries.
        assertDay(today, summaries(3, 80), days.get(0));
    }

    @Test
    public void lostFrameEndsTheSyncWithNoDataAndKeepsIt() {
        headset.addDay(minutesFromNow(-60), summaries(2, 10));
        headset.loseFrameOnce = 1;

        sync.getSegmentSync().requestFrameNum();
        // Nine seconds are idled so the lost frame's wait runs out.
        idle(9000);

        assertEquals("sport null", events.get(events.size() - 1));
        assertNull(days);
        // No clear is sent after a failed sync: the headset still holds its 24 records.
        assertEquals(24, headset.records.size());
    }

    @Test
    public void deviceInfoTimeAndUserInfoComeFromTheHeadset() {
        // The five requests are queued back to back, and their replies arrive in that order.
        SportDataManager link = sync.getSegmentSync();
        DeviceTime time = new DeviceTime();
        time.year = 2026;
        time.month = 12;
        time.day = 16;
        time.hour = 9;
        time.minute = 41;
        time.second = 5;
        time.dayOfWeek = 3;
        TimeInfo user = new TimeInfo();
        user.height = 172;
        user.weight = 64;
        user.age = 31;
        user.gender = 1;
        link.requestDeviceInfo();
        link.updateTime(time);
        link.requestTime();
        link.updateUserInfo(user);
        link.requestUserInfo();
        idle(1000);

        DeviceInfo info = (DeviceInfo) events.get(0);
        assertEquals(3, info.type);
        assertEquals("1.2.3", info.firmwareVersion);
        assertEquals("1.0.1", info.hardwareVersion);
        // The written time and the one read back match; the year arrives as its last two digits.
        assertEquals("time 26-12-16 9:41:5 3", events.get(1));
        assertEquals("time 26-12-16 9:41:5 3", events.get(2));
        // Weight comes back as a float, hence 64.0.
        assertEquals("user 172 64.0 31 1", events.get(3));
        assertEquals("user 172 64.0 31 1", events.get(4));
    }

    /**
     * Only the sport, time, user and device-info callbacks are recorded; the rest do nothing.
     */
    private class Events implements SportDataListener {
        @Override
        public void onFrameCount(SportFrameInfo frame) {
            events.add(frame);
        }

        @Override
        public void onSportData(List<StepSummaryDay> sportData) {
            days = sportData;
            events.add("sport " + sportData);
        }

        @Override
        public void onSportDataCleared(int status) {
            events.add("cleared " + status);
        }

        @Override
        public void onDeviceInfo(DeviceInfo deviceInfo) {
            events.add(deviceInfo);
        }

        @Override
        public void onTimeRead(DeviceTime t) {
            events.add("time " + t.year + "-" + t.month + "-" + t.day + " " + t.hour + ":" + t.minute + ":" + t.second + " " + t.dayOfWeek);
        }

        @Override
        public void onTimeUpdated(DeviceTime t) {
            // Routing the update callback to the read one makes writes and reads record the same
            // text.
            onTimeRead(t);
        }

        @Override
        public void onUserInfoRead(TimeInfo u) {
            events.add("user " + u.height + " " + u.weight + " " + u.age + " " + u.gender);
        }

        @Override
        public void onUserInfo(TimeInfo u) {
            onUserInfoRead(u);
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
        }

        @Override
        public void onFrameTimeout(int frameIndex) {
        }

        @Override
        public void onRebootStatus(int status) {
        }

        @Override
        public void onHeartBeat(int hb) {
        }

        @Override
        public void onMeasureStarted(boolean isSuccessful) {
        }

        @Override
        public void onPowerOff(int status) {
        }

        @Override
        public void onDoubleClick() {
        }

        @Override
        public void onVoiceAssistStart() {
        }

        @Override
        public void onHeadsetCheck() {
        }

        @Override
        public void onMeasureStopped(boolean isSuccessful) {
        }

        @Override
        public void onWearStatus(int status) {
        }

        @Override
        public void onBatteryLevel(int battery) {
        }

        @Override
        public void onConnected() {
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
