/*
 * Connects to FakeWatch through BleCenter after BleInit.init, with one callback under the watch's
 * productId that logs connection statuses, sensor samples and control requests. Each test connects
 * first and advances the main looper's virtual clock so the queued link work runs. Screen casts
 * are checked on the fake watch's screen map and frame list. The last test uses its own
 * WatchBandConnectorProxy instead of BleCenter.
 */
package app.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ble.BleInit;
import app.ble.connector.ConnectionStatus;
import app.ble.connector.TransferAction;
import app.ble.connector.WatchBandConnectorCallback;
import app.ble.connector.WatchBandConnectorProxy;
import app.devices.DeviceManager;
import app.skip.DeviceInfo;
import app.sport.data.BleMessages;
import app.training.TrainingData;
import com.elmetra.tvsport.http.response.EquipBean;
import standin.ble.FakeWatch;

/**
 * The watch/band link through BleCenter (and its per-watch proxy) against the fake watch. A plain
 * Application hosts it; BleInit.init is what the app's start calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchLinkTest {
    private FakeWatch watch;
    private final List<ConnectionStatus> statuses = new ArrayList<>();
    private final List<BleMessages.MotionMatrix> samples = new ArrayList<>();
    private final List<TransferAction> controls = new ArrayList<>();
    private final WatchBandConnectorCallback listener = new WatchBandConnectorCallback() {
        @Override
        public void onConnectionStatusChange(ConnectionStatus status) {
            // Repeated identical statuses collapse into one entry, so connecting reads CONNECTING,
            // CONNECTED however often each is reported.
            if (statuses.isEmpty() || statuses.get(statuses.size() - 1) != status) {
                statuses.add(status);
            }
        }

        @Override
        public void onSensorData(BleMessages.MotionMatrix data) {
            samples.add(data);
        }

        @Override
        public void onSportOrTrainingControlReq(TransferAction control) {
            controls.add(control);
        }
    };

    /**
     * Runs before each test: the fake watch is installed, the link initialised, and the callback
     * registered under the productId that BleCenter calls take.
     */
    @Before
    public void setUp() {
        watch = FakeWatch.install();
        BleInit.Companion.init(RuntimeEnvironment.getApplication());
        BleCenter.INSTANCE.addWatchBandConnectorCallback(watch.productId, listener);
    }

    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void connect() {
        BleCenter.INSTANCE.connect(watch.productId);
        // Three virtual seconds cover the connection handshake.
        idle(3);
    }

    @Test
    public void connectSendsAppInfoThenDisconnects() {
        EquipBean bound = new EquipBean(watch.productId, "W", "watch", "", ConnectionStatus.DISCONNECTED);
        // Saving the watch as bound lets the test check that connecting makes it the connected
        // device and disconnecting clears it.
        DeviceManager.INSTANCE.saveDeviceList(Arrays.asList(bound));
        connect();
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), statuses);
        assertEquals(bound, DeviceManager.INSTANCE.getConnectDevice());
        assertEquals("", watch.appInfo);

        BleCenter.INSTANCE.disconnect(watch.productId);
        idle(1);
        assertEquals(ConnectionStatus.DISCONNECTED, statuses.get(statuses.size() - 1));
        assertNull(DeviceManager.INSTANCE.getConnectDevice());
        assertFalse(watch.isConnected());
    }

    @Test
    public void sensorStreamReachesListenerUntilStopped() {
        connect();
        BleCenter.INSTANCE.startSensorDataTrans(watch.productId);
        idle(1);
        // sample returns whether the watch sent the frame: true while the stream is on, false
        // after stopping.
        assertTrue(watch.sample(new float[]{0.5f, -1.25f, 9.8f}, new float[]{0.1f, 0.2f, -0.3f}, 96));
        idle(1);
        assertEquals(1, samples.size());
        assertArrayEquals(new float[]{0.5f, -1.25f, 9.8f}, samples.get(0).accelerometer[0], 0.001f);
        assertArrayEquals(new float[]{0.1f, 0.2f, -0.3f}, samples.get(0).gyroscope[0], 0.001f);
        assertArrayEquals(new int[]{96}, samples.get(0).indexes);

        BleCenter.INSTANCE.stopSensorDataTrans(watch.productId);
        idle(1);
        assertFalse(watch.sample(new float[]{1, 1, 1}, new float[]{1, 1, 1}, 90));
        idle(1);
        assertEquals(1, samples.size());
    }

    @Test
    public void controlPressesReachListener() {
        connect();
        watch.press(1);
        watch.press(2);
        watch.press(3);
        idle(1);
        // Presses 1, 2 and 3 arrive as PAUSE, RESUME and FINISH, in press order.
        assertEquals(Arrays.asList(TransferAction.PAUSE, TransferAction.RESUME, TransferAction.FINISH), controls);
    }

    @Test
    public void screenCastCarriesTrainingFields() {
        connect();
        TrainingData data = new TrainingData("HIIT 燃脂", 1, 2, 150, "开合跳", 3, 20, 12, 95, 96);
        BleCenter.INSTANCE.touping(watch.productId, data);
        idle(1);
        // The ten constructor arguments land on screen keys 1 to 10 in order, Chinese text
        // included.
        assertEquals("HIIT 燃脂", watch.screen.get(1));
        assertEquals(1, watch.screen.get(2));
        assertEquals(2, watch.screen.get(3));
        assertEquals(150, watch.screen.get(4));
        assertEquals("开合跳", watch.screen.get(5));
        assertEquals(3, watch.screen.get(6));
        assertEquals(20, watch.screen.get(7));
        assertEquals(12, watch.screen.get(8));
        assertEquals(95, watch.screen.get(9));
        assertEquals(96, watch.screen.get(10));
    }

    @Test
    public void unchangedScreenCastIsDroppedChangedIsSent() {
        connect();
        TrainingData data = new TrainingData("跳绳", 1, 1, 10, "", -1, -1, 10, 5, 80);
        BleCenter.INSTANCE.touping(watch.productId, data);
        // An equal copy is dropped, so only one cast frame is counted.
        BleCenter.INSTANCE.touping(watch.productId, data.duplicate());
        idle(1);
        assertEquals(1, castFrames());
        // setActualValue changes the eighth argument, shown on screen key 8: 10 becomes 11, so
        // this cast differs and is sent.
        data.setActualValue(11);
        BleCenter.INSTANCE.touping(watch.productId, data);
        idle(1);
        assertEquals(2, castFrames());
        assertEquals(11, watch.screen.get(8));
    }

    private int castFrames() {
        int count = 0;
        for (byte[] frame : watch.frames) {
            // Counts frames whose second and third bytes are 4 and 8, the pair this test takes as
            // a screen cast.
            if (frame[1] == 4 && frame[2] == 8) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void timeBatteryAndDeviceInfoComeFromWatch() {
        List<Object> answers = new ArrayList<>();
        WatchBandConnectorProxy proxy = new WatchBandConnectorProxy(RuntimeEnvironment.getApplication(), watch.productId, new WatchBandConnectorCallback() {
            @Override
            public void onGetBattery(BleMessages.BatteryStatus status) {
                answers.add(status);
            }

            @Override
            public void onGetDeviceInfo(DeviceInfo info) {
                answers.add(info);
            }
        });
        proxy.connect();
        idle(3);
        Calendar time = Calendar.getInstance();
        // Calendar months count from 0, so MARCH is 2; the watch clock holds 3, so setTime sends a
        // 1-based month.
        time.set(2026, Calendar.MARCH, 9, 7, 45, 30);
        proxy.setTime(time.getTimeInMillis());
        proxy.getBattery();
        proxy.getDeviceInfo();
        idle(1);

        assertArrayEquals(new int[]{2026, 3, 9, 7, 45, 30}, watch.clock);
        // Answers come in request order: battery first, then device info.
        BleMessages.BatteryStatus battery = (BleMessages.BatteryStatus) answers.get(0);
        assertEquals(86, battery.battery);
        DeviceInfo info = (DeviceInfo) answers.get(1);
        assertEquals(7, info.type);
        assertEquals("2.5", info.firmwareVersion);
        assertEquals("1.3", info.hardwareVersion);
    }
}
