/*
 * Sends three settings through the connector to FakeWatch, then checks the bytes the watch stores
 * under each numeric key and the callback replies in the order they arrived. The proxy is built
 * with the watch's product id and a callback that appends one tagged string per reply.
 * debugConnectImpl hands the test the connector, so the test can call its setters directly once
 * proxy.connect and an idle have brought the link up. Timing runs on Robolectric's paused main
 * looper, so queued work only runs when idle advances it.
 */
package app.ble2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import app.ble.connector.WatchBandConnector;
import app.ble.connector.WatchBandConnectorCallback;
import app.ble.connector.WatchBandConnectorProxy;
import app.sport.data.BleMessages;
import standin.ble.FakeWatch;

/** Commands through the connector change the fake watch's state, replies reach the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatchSettingsTest {
    @Test
    public void dialStepTargetAndSedentaryReachWatch() {
        List<String> replies = new ArrayList<>();
        FakeWatch watch = FakeWatch.install();
        WatchBandConnectorProxy proxy = new WatchBandConnectorProxy(RuntimeEnvironment.getApplication(), watch.productId, new WatchBandConnectorCallback() {
            @Override
            public void onSetDialPlate(int code) {
                replies.add("dial set " + code);
            }

            @Override
            public void onGetDialPlate(int cur, int total) {
                replies.add("dial " + total);
            }

            @Override
            public void onSetSitLong(int code) {
                replies.add("sedentary set " + code);
            }
        });
        WatchBandConnector connector = proxy.debugConnectImpl();
        proxy.connect();
        // Advances the main looper three simulated seconds so the work queued by connect runs
        // before any command is sent.
        idle(3000);

        connector.onResultValue(true, 3);
        connector.setStepCountTarget(8000);
        BleMessages.ReminderSetting sedentary = new BleMessages.ReminderSetting();
        sedentary.enabled = true;
        sedentary.hour = 9;
        sedentary.minute = 30;
        sedentary.type = 1;
        sedentary.duration = 45;
        connector.onItemsFlagged(true, Arrays.asList(sedentary));
        // Each command batch is given simulated time to be written and answered before the next
        // call, which keeps the replies in call order.
        idle(500);
        connector.onResultValue(false, 0);
        idle(500);

        assertArrayEquals(new byte[]{3}, watch.settings.get(13));
        // 8000 is 0x1F40, so the step target is stored as the four big-endian bytes 0, 0, 0x1F,
        // 0x40.
        assertArrayEquals(new byte[]{0, 0, 0x1F, 0x40}, watch.settings.get(17));
        assertArrayEquals(new byte[]{1, 9, 30, (byte) 200, 1, 45}, watch.settings.get(7));
        // The answer to the last onResultValue(false, 0) call arrives after both set
        // acknowledgements and reports a total of 3, the value sent by the first call.
        assertEquals(Arrays.asList("dial set 0", "sedentary set 0", "dial 3"), replies);
    }

    /**
     * Moves the paused main looper forward by the given simulated time and runs every task that
     * falls due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
