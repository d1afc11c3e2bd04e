/*
 * Installs a fake bike, queues two ride samples on it and connects a YesoulConnection whose
 * callback collects connection results and SportData. SportInfoProxy.impl is set before connecting
 * so a user profile is in place before any sample arrives. Five virtual seconds later the test
 * checks the handshake, the two samples and the values derived from them.
 */
package app.ble.packet

import accessory.sync.DeviceInfo
import android.app.Application
import android.bluetooth.BluetoothGatt
import android.os.Looper
import app.cache.proto.SportData
import app.sport.proxy.SportInfoProxy
import com.elmetra.common.bean.accessory.ElmetraHealthDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ble.FakeBike
import java.time.Duration

/** The Yesoul bike against the fake bike: connect, answer its challenge, then ride samples arrive as SportData. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YesoulBikeTest {

    @Test
    fun authenticatesAndStreamsTheRide() {
        SportInfoProxy.impl = object : DeviceInfo {
            override val age = 30
            override val stepLength = 70
            override val weight = 60f
            override val phoneNumber = ""
            override val gender = 0
            override val name = ""
        }
        val bike = FakeBike.install()
        // Each array is one sample; its first value becomes totalDistance and its third heartRate,
        // as the assertions below show.
        bike.ride += intArrayOf(1200, 60, 118, 5)
        bike.ride += intArrayOf(1206, 62, 121, 6, 3)
        val samples = mutableListOf<SportData>()
        val results = mutableListOf<Boolean>()
        val connection = YesoulConnection(RuntimeEnvironment.getApplication(), "bike-1", object : YesoulCallback {
            override fun onDeviceConnected(device: ElmetraHealthDevice) {}
            override fun onDataReceived(data: SportData) { samples += data }
            override fun onConnect(gatt: BluetoothGatt?) {}
            override fun onConnectionResult(gatt: BluetoothGatt?, connected: Boolean) { results += connected }
            override fun onServicesDiscovered2(status: Int) {}
            override fun onNotifyResult(status: Int) {}
            override fun onMtuChanged2(mtu: Int, status: Int) {}
        })
        connection.connect(bike.device())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        assertEquals(listOf(true), results)
        assertTrue(bike.authenticated)
        // Two queued samples give exactly two SportData, so none is dropped or doubled.
        assertEquals(2, samples.size)
        assertEquals(118f, samples[0].heartRate)
        assertEquals(121f, samples[1].heartRate)
        assertEquals(1206f, samples[1].totalDistance)
        // distance adds up the steps; speed and calories are worked out over the time since the
        // last sample, at most 3 s (the first sample's)
        assertEquals(11f, samples[1].distance)
        // Worked out, the expected first speed comes to about 18.99.
        assertEquals(60 * 262.8f * 2 * Math.PI.toFloat() * 0.23f * 3f / 3600f, samples[0].speed, 0.01f)
        // This comes to 0.072.
        assertEquals(0.024f * 60 * 3 / 60, samples[0].calories, 0.0001f)
    }
}
