package app.ble.search

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.ble.search.FilterBleScanner.FilterCompat
import com.elmetra.common.bean.accessory.ElmetraHealthDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shoes.sync.BleDeviceSearchManager
import shoes.sync.HealthDeviceFilter
import standin.ble.FakeAdvertiser
import java.time.Duration

/** The scanners' mended slips, each against advertising stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanSlipsTest {
    private val scale = FakeAdvertiser("C0:FE:00:00:00:11", "COD_SCALES")
    private val shoe = FakeAdvertiser("C0:FE:00:00:00:22", "COD_SHOES")

    private fun activeScans() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.size

    /**
     * With the default of 0 this runs only main-looper work that is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Logs each result's device name into the given list.
     */
    private fun recorder(into: MutableList<String>) = object : ScanCallbackCompat() {
        override fun onScanResult(callbackType: Int, result: ScanResultCompat) { into += result.device.name }
    }

    @Test
    fun advanceScannerRunsThePlatformScanWhileCallbacksAreRegistered() {
        AdvanceBleScanner.init(DefaultBleScannerPolicy())
        val seen = mutableListOf<String>()
        val callback = recorder(seen)
        AdvanceBleScanner.getFacade().startScan(callback)
        idle()
        assertEquals(1, activeScans())
        scale.advertise()
        idle()
        assertEquals(listOf("COD_SCALES"), seen)
        AdvanceBleScanner.getFacade().stopScan(callback)
        // The platform scan must be gone within 11 virtual seconds after the last callback is
        // removed, not right at stopScan.
        idle(11)
        assertEquals(0, activeScans())
    }

    @Test
    fun legacyScanKeepsItsFiltersWhenAnotherStops() {
        val legacy = LegacySearchImpl()
        val first = mutableListOf<String>()
        val second = recorder(mutableListOf())
        legacy.startSearch(listOf(FilterCompat.ofName("COD_SCALES")), recorder(first))
        legacy.startSearch(listOf(FilterCompat.ofMac("C0:FE:00:00:00:33")), second)
        // Stopping the second search must leave the first search's name filter in force: the shoe
        // is not recorded, the scale is.
        legacy.stopSearch(second)
        shoe.advertise()
        scale.advertise()
        assertEquals(listOf("COD_SCALES"), first)
    }

    @Test
    fun deviceSearchManagerScansByAddressAndByName() {
        val manager = BleDeviceSearchManager(RuntimeEnvironment.getApplication())
        val events = mutableListOf<String>()
        manager.setScanListener(object : HealthDeviceFilter {
            override fun onSearch(device: ElmetraHealthDevice, data: ByteArray): Boolean { events += device.device_type_name; return true }
            override fun onSearchTimeOut(): Boolean { events += "timeout"; return true }
        })
        manager.setFilterAddresses(listOf(scale.address))
        manager.startSearchWithTimeout()
        // Real sleeps, not looper idling, give the manager time to start its scan.
        Thread.sleep(50)
        assertEquals(0, shoe.advertise())
        assertEquals(1, scale.advertise())
        val end = System.currentTimeMillis() + 3000
        // Waits up to three real seconds until the match is logged and the platform scan has
        // stopped after it.
        while ((events.isEmpty() || activeScans() > 0) && System.currentTimeMillis() < end) Thread.sleep(5)
        assertEquals(listOf("COD_SCALES"), events)
        assertEquals(0, activeScans())
        // The name filter takes over from the address filter, so now only the shoe passes.
        manager.setFilterNames(listOf("COD_SHOES"))
        manager.startSearchWithTimeout()
        Thread.sleep(50)
        assertEquals(0, scale.advertise())
        assertEquals(1, shoe.advertise())
        manager.stopSearch2()
        // Checked with no idling, so stopSearch2 must end the platform scan at once.
        assertEquals(0, activeScans())
    }
}
