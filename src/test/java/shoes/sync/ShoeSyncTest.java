/*
 * Runs four shoe sync managers end to end under Robolectric, each against a FakeShoe of the
 * matching generation, and checks what they deliver. The proxy built by caller() records every
 * callback and answers the callbacks that need a command back. That makes the test instance's
 * fields shared state: the proxy writes records, steps, progress and calls, and reads manager and
 * type. Each test must therefore set type and manager before sync() starts the device.
 * assertSynced then checks the captured runs, the progress and the step totals.
 */
package shoes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import accessory.sync.ScanDispatcher;
import accessory.sync2.SyncStatus;
import app.cache.proto.SportRecord2;
import app.elmetra.shoe.ShoeCommandHelper;
import app.skip.SyncDataProgress;
import app.sport.data.SessionData;
import device.shoes.sync.WalkingShoesSyncManager;
import fitness.shoe.sync.ShoeSyncManager;
import standin.ble.FakeShoe;
import standin.ble.FakeShoe.Generation;
import standin.ble.StepRecordParser;

/**
 * A caller's shoe history sync against the fake shoe of each generation: once notify is on
 * (onUpdate) it selects the mode, the manager pulls the run frames block by block, and on
 * onSyncStart the caller asks for the step total, the manager pulls the step frames; the run
 * records come in onRecordList, the step records of the last 7 days in onExport.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoeSyncTest {
    private static final long HOUR = 3600_000L;
    /**
     * Every callback name in arrival order, duplicates kept; only the first test looks for one of
     * them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every value passed to onCodeAction; assertRuns checks only the last, which must be 100.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Stays null until onRecordList arrives; a later call replaces the list rather than adding to
     * it.
     */
    private List<SessionData> records;
    private HashMap<String, SportRecord2> steps;
    private ShoesSyncManager manager;
    /**
     * Mode value sent in the select-mode command on onUpdate; each test sets it before building
     * its manager.
     */
    private int type;

    @Before
    public void setUp() {
        // Installs a StepRecordParser as the ScanDispatcher singleton's listener before each test,
        // which replaces any listener an earlier test left there.
        ScanDispatcher.INSTANCE.setListener(new StepRecordParser());
    }

    @SuppressWarnings("unchecked")
    private <T extends HealthDeviceCallback> T caller(Class<T> type) {
        // Every method of the proxy returns null, so it only works while the callback methods it
        // receives return void or an object; a primitive return type would make the proxy call
        // throw NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            calls.add(name);
            if (name.equals("onUpdate")) {
                // The Class parameter named type shadows the field here, so this.type is needed to
                // send the test's mode value.
                manager.writeCommand(new ShoeCommandHelper().selectModeCommand(this.type));
            } else if (name.equals("onSyncStart")) {
                manager.writeCommand(new ShoeCommandHelper().readBatteryCommand());
            } else if (name.equals("onCodeAction")) {
                progress.add((Integer) args[0]);
            } else if (name.equals("onRecordList")) {
                records = (List<SessionData>) args[0];
            } else if (name.equals("onExport")) {
                steps = (HashMap<String, SportRecord2>) args[0];
            }
            return null;
        });
    }

    /** A shoe holding two sessions (the first of the given flag) and three step records, one 8 days old. */
    private FakeShoe shoe(Generation generation, int flag) {
        FakeShoe shoe = FakeShoe.install(generation);
        // Five hours back, so both sessions (at start and at start plus one hour) lie in the past.
        long start = System.currentTimeMillis() - 5 * HOUR;
        shoe.addSession(flag, FakeShoe.fields(start), FakeShoe.fields(start + 3 * 60_000), 12345, 678,
                new int[]{150, 1800, 40, 70, 60, 80, 25}, new int[]{160, 1900, 50, 60, 70, 80, 26});
        shoe.addSession(flag, FakeShoe.fields(start + HOUR), FakeShoe.fields(start + HOUR + 2 * 60_000), 4000, 200,
                new int[]{120, 1500, 30, 40, 50, 60, 20});
        long now = System.currentTimeMillis();
        // Fifty step records at 1 to 50 hours ago, holding 100 to 149 steps.
        for (int i = 0; i < 50; i++) {
            shoe.addSteps(now - (i + 1) * HOUR, 100 + i);
        }
        // This record lies eight days back, outside the seven-day window, so assertSynced expects
        // 50 entries, not 51.
        shoe.addSteps(now - 8 * 24 * HOUR, 99);
        return shoe;
    }

    private void sync(FakeShoe shoe) {
        manager.startDevice2(shoe.device);
        // Advances the main looper's clock by five seconds and runs every task due in that span,
        // so the whole exchange must finish within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void assertSynced() {
        assertRuns();
        assertEquals(50, steps.size());
        int total = 0;
        for (SportRecord2 r : steps.values()) {
            total += ((StepRecordParser.StepRecord) r).steps;
        }
        // 100 + 101 + ... + 149 = 50 × 100 + (0 + ... + 49) = 5000 + 1225 = 6225.
        assertEquals(50 * 100 + 49 * 50 / 2, total);
    }

    private void assertRuns() {
        assertNotNull(records);
        assertEquals(2, records.size());
        // Delivery order is not assumed: the session with the earlier start is the first one
        // added.
        SessionData first = records.get(0).startDateTime < records.get(1).startDateTime ? records.get(0) : records.get(1);
        // Raw values are in tenths: 12345 gives 1234.5 and 678 gives 67.8.
        assertEquals(1234.5f, first.total_dis, 0.01f);
        assertEquals(67.8f, first.total_cal, 0.01f);
        assertEquals(2, first.minutesModels.size());
        assertEquals(160, first.minutesModels.get(1).step);
        // Minute 0 comes from the first array, where 1800 tenths gives 180.
        assertEquals(180f, first.minutesModels.get(0).distance, 0.01f);
        // Consecutive minute entries must be exactly one minute apart.
        assertEquals(60_000L, first.minutesModels.get(1).time_stamp - first.minutesModels.get(0).time_stamp);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertNotNull(steps);
    }

    @Test
    public void shoeSyncsRunsAndSteps() {
        FakeShoe shoe = shoe(Generation.SHOES, 0xFA);
        type = 170;
        manager = new ShoesSyncManager(RuntimeEnvironment.getApplication(), caller(HealthDeviceCallback.class));
        sync(shoe);
        assertTrue(calls.contains("onSwitchState"));
        assertSynced();
        // 20 step frames: the top block (16–19) is asked for first, then 0–15.
        List<Integer> asked = new ArrayList<>();
        // Selects the frames whose second byte is 0x11 and reads bytes 3 and 4 as a big-endian
        // block index.
        for (byte[] f : shoe.frames) {
            if ((f[1] & 0xFF) == 0x11) {
                asked.add(((f[3] & 0xFF) << 8) | (f[4] & 0xFF));
            }
        }
        // Exactly two such requests, in this order; another request or a changed order fails.
        assertEquals(List.of(16, 0), asked);
    }

    @Test
    public void walkingShoeSyncsWalksAndSteps() {
        FakeShoe shoe = shoe(Generation.WALKING, 0xEA);
        type = 172;
        manager = new WalkingShoesSyncManager(RuntimeEnvironment.getApplication(), caller(HealthDeviceCallback.class));
        sync(shoe);
        assertSynced();
    }

    @Test
    public void fitnessShoeSyncsWalksAndSteps() {
        FakeShoe shoe = shoe(Generation.FITNESS, 0xEA);
        type = 176;
        manager = new ShoeSyncManager(RuntimeEnvironment.getApplication(), caller(HealthDeviceCallback.class));
        sync(shoe);
        assertSynced();
        // Reads the first record in delivery order, not the earlier one picked in assertRuns.
        assertEquals(14, records.get(0).type);
    }

    @Test
    public void gen2ShoeSyncsRunsAndSteps() {
        FakeShoe shoe = shoe(Generation.GEN2, 0xFA);
        type = 170;
        // Always reports syncing and gives no progress object to the Gen2 manager.
        SyncStatus syncing = new SyncStatus() {
            @Override
            public boolean isSyncing2() {
                return true;
            }

            @Override
            public SyncDataProgress getSyncProgress() {
                return null;
            }
        };
        manager = new ShoesGen2SyncManager(RuntimeEnvironment.getApplication(), caller(ExtendedDeviceCallback.class), syncing);
        sync(shoe);
        assertSynced();
    }
}
