/*
 * Exercises BaseTaskBleManager's connect and release cycle against FakeWatch. An anonymous manager
 * supplies a GATT handler that ignores received values and a conn task that queues a single
 * ConnAction on the main looper, and its BleActionCallback records each connection result. The
 * test connects to the watch's address, releases, then calls connect(null) and expects a second
 * true result.
 */
package app.ble.base

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Looper
import app.ble.action.BleActionCallback
import app.ble.action.ConnAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ble.FakeWatch

/** The task engine connects through its conn task (ConnAction) to a device stand-in, reports it, closes and connects again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskEngineTest {
    private val results = mutableListOf<Boolean>()

    private val manager = object : BaseTaskBleManager(RuntimeEnvironment.getApplication(), object : BleActionCallback {
        override fun onConnect(gatt: BluetoothGatt?) {}
        // Only connection results are recorded; the other callbacks are left empty.
        override fun onConnectionResult(gatt: BluetoothGatt?, connected: Boolean) { results += connected }
        override fun onServicesDiscovered2(status: Int) {}
        override fun onNotifyResult(status: Int) {}
        override fun onMtuChanged2(mtu: Int, status: Int) {}
    }) {
        override fun createDefaultHandler() = object : BleGattCallback(this) {
            override fun onValueReceived(value: ByteArray) {}
        }
        override fun initConnectInfo() {}
        // The task runs on the main looper, so the idle() calls below drive the whole connection.
        override fun getConnTask(device: BluetoothDevice?) = BleTask(Looper.getMainLooper(), this).also {
            it.enqueue(false, ConnAction(device, false, 1, getGattCallback(), context, this, it))
        }
    }

    @Test
    fun connectsReportsClosesAndConnectsAgain() {
        val watch = FakeWatch.install()
        manager.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(watch.address))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true), results)
        assertEquals(BaseTaskBleManager.ConnStatus.CONNECTED, manager.connStatus)
        // release() is expected to bring the status back to IDLE once the looper runs, without
        // adding an entry to results.
        manager.release()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BaseTaskBleManager.ConnStatus.IDLE, manager.connStatus)
        // No device is passed this time, yet a second successful connection is expected.
        manager.connect(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, true), results)
    }
}
