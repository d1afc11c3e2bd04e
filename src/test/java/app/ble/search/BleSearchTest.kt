package app.ble.search

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.ble.search.FilterBleScanner.FilterCompat
import com.elmetra.common.bean.accessory.ElmetraHealthDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ble.FakeAdvertiser
import java.time.Duration
import java.util.UUID

/** BleSearchManager -> FilterBleScanner -> pool -> LolipopSearchImpl against advertising stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleSearchTest {
    private val scale = FakeAdvertiser("C0:FE:00:00:00:11", "COD_SCALES").service(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
    private val shoe = FakeAdvertiser("C0:FE:00:00:00:22", "COD_SHOES")
    private val events = mutableListOf<String>()
    /**
     * One manager serves all three searches in a test, so search also checks that it starts again
     * after stopping.
     */
    private val manager = BleSearchManager(RuntimeEnvironment.getApplication(), ble.scan.ScanSettings2()).apply {
        setCallback(object : BleSearchCallback<ElmetraHealthDevice> {
            override fun onStart() { events += "start" }
            override fun onStop() { events += "stop" }
            override fun onFinish() { events += "finish" }
            override fun onMatch(result: ElmetraHealthDevice, scanRecord: ByteArray): Boolean {
                events += "match ${result.address} ${result.device_type_name}"
                return true
            }
        })
    }

    /**
     * Number of scans registered with the shadowed platform LE scanner.
     */
    private fun activeScans() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.size

    /** Parsing runs on the manager's executor; the match is posted back to the main looper. */
    private fun awaitEvent(event: String) {
        val end = System.currentTimeMillis() + 3000
        // Bounded by three real seconds; it never fails by itself, the list assertion after it
        // does.
        while (event !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun search(filter: FilterCompat) {
        events.clear()
        manager.setFilters(mutableListOf(filter))
        manager.startSearch()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("start"), events)
        assertEquals(1, activeScans())
        // advertise returns a count the test expects to be 0 for the shoe and 1 for the scale, so
        // the filter must let only the scale through.
        assertEquals(0, shoe.advertise())
        assertEquals(1, scale.advertise())
        awaitEvent("stop")
        assertEquals(listOf("start", "match C0:FE:00:00:00:11 COD_SCALES", "stop"), events)
        assertFalse(manager.isSearching)
        assertEquals(0, activeScans())
    }

    @Test
    fun searchByMacNameOrServiceFindsTheAdvertiserAndStops() {
        search(FilterCompat.ofMac(scale.address))
        search(FilterCompat.ofName("COD_SCALES"))
        // Each filter kind, MAC, name and service UUID, must match the scale and not the shoe.
        search(FilterCompat.ofUuid("0000fff0-0000-1000-8000-00805f9b34fb"))
    }

    @Test
    fun searchForAnAbsentDeviceTimesOut() {
        manager.setFilters(mutableListOf(FilterCompat.ofMac("C0:FE:00:00:00:99")))
        manager.startSearch()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, scale.advertise() + shoe.advertise())
        // 21 virtual seconds let the search's own timeout fire, which ends with finish rather than
        // stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(listOf("start", "finish"), events)
        assertFalse(manager.isSearching)
        assertEquals(0, activeScans())
    }
}
