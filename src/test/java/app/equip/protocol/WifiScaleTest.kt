/*
 * Drives WifiScaleDevice against FakeScale the way a caller would, then checks what reaches
 * WifiScaleCallback and what the scale ends up holding. The callback is a dynamic proxy that logs
 * every interface call by name with its arguments, so assertions read the latest arguments of a
 * given callback through last. The test goes through the connection, a queued setup task of user,
 * Wi-Fi and measurement-result commands, and a three-record measurement. The looper is idled five
 * simulated seconds after each stage.
 */
package app.equip.protocol

import android.app.Application
import android.os.Looper
import app.ble.base.BleTask
import app.ble.command.GetMeasureResultCmd
import app.ble.command.SetUserInfoCommand
import app.ble.command.SetWifiCommand
import app.ble.model.BodyMeasureData
import app.ble.model.UserInfo
import ble.scale.message.CBTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ble.FakeScale
import java.lang.reflect.Proxy
import java.time.Duration

/** The Wi-Fi scale as a caller drives it, against the fake scale: connection sequence, setup, a measurement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiScaleTest {
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    /**
     * hashCode, equals and toString are answered directly, which keeps them out of the call log
     * when the proxy is stored or compared.
     */
    private val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WifiScaleCallback::class.java)) { _, m, args ->
        when (m.name) {
            "hashCode" -> 0
            "equals" -> false
            "toString" -> "callback"
            else -> { calls += m.name to (args?.toList() ?: emptyList()); null }
        }
    } as WifiScaleCallback

    /**
     * Returns the arguments of the most recent call with that name, and throws
     * NoSuchElementException if there was no such call.
     */
    private fun last(name: String) = calls.last { it.first == name }.second
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun connectsSetsUpAndReceivesAMeasurement() {
        val scale = FakeScale.install()
        // Three users are stored here, so together with the one set below the scale reports four.
        for (i in 1..3) scale.users["00000000-0000-0000-0000-00000000000$i"] = intArrayOf(0, 20 + i, 160 + i, 5500, 250)
        val context = RuntimeEnvironment.getApplication()
        val device = WifiScaleDevice(context, "scale-1", callback)
        device.connect(scale.device())
        idle()
        // connection sequence: link, clock, versions, MTU probe, request and exchange
        assertEquals(true, last("onConnectionResult")[1])
        // During connect, the scale's clock must be set to the phone's current time, within ten
        // seconds.
        assertEquals(System.currentTimeMillis() / 1000.0, scale.clockSeconds!!.toDouble(), 10.0)
        assertEquals(0, scale.linkState)
        assertEquals(listOf("3.12"), last("onScaleVersion"))
        assertEquals(listOf("2.5", "1.0"), last("onBleVersion"))
        assertEquals(listOf("1.2", "3.10"), last("onWifiVersion"))
        assertEquals(listOf(155, 155), last("onMtuNegotiated"))

        val me = UserInfo("4f1c2b9e-0d3a-4e55-9a61-7b2c8d9e0f12", 172, 1, 34)
        // The task holds the user info, Wi-Fi and measurement-result commands in that order; the
        // task and the setup manager go to the device in one enqueue.
        device.enqueue(true, BleTask(Looper.getMainLooper(), device).apply {
            enqueue(false, SetUserInfoCommand(this, device, callback, me), SetWifiCommand(this, device, callback, "home-5G", "s3cret"),
                GetMeasureResultCmd(this, device, callback))
        }, WifiScaleSetupManager(context, device, callback))
        idle()
        assertEquals(listOf(0), last("onUserInfoResult"))
        assertEquals(listOf(0, 0), last("onWifiResult"))
        assertEquals("home-5G" to "s3cret", scale.ssid to scale.password)
        // The device time that comes back is the clock the scale was set to, in seconds, times
        // 1000.
        assertEquals(scale.clockSeconds!! * 1000, (last("onDeviceTime")[1] as CBTime).toMillis())
        // four users of 43 bytes come in two frames and are joined
        val users = last("onUserInfo")[1] as List<*>
        assertEquals(4, users.size)
        assertEquals(172, (users[3] as UserInfo).height)

        // three records (210 bytes, two frames): the one with the least muscle plus fat is reported
        scale.measure(me.userId, intArrayOf(700, 200, 520, 550, 30, 80, 170, 15000, 0, 340, 385, 640, 300, 150),
            intArrayOf(702, 210, 510, 540, 30, 80, 170, 15000, 0, 340, 380, 640, 290, 140),
            intArrayOf(701, 205, 515, 545, 30, 80, 170, 15000, 0, 340, 382, 640, 310, 160))
        idle()
        val result = last("onMeasureResult")[0] as BodyMeasureData
        assertEquals(me.userId, result.memberId)
        // 70.2 and 21.0 are the second record's 702 and 210 divided by ten.
        assertEquals(70.2f, result.weight, 0.01f)
        assertEquals(21.0f, result.fatPercent, 0.01f)
        // No measurement failure may be reported at any point in the run.
        assertTrue(calls.none { it.first == "onMeasureFailed" })
    }
}
