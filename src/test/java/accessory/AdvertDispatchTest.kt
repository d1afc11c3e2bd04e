/*
 * Drives the BLE advertising path under Robolectric in two ways. End to end, BleInit brings up the
 * stack, a ScannerRegistry scan for the watch's product id is registered, and a FakeAdvertiser
 * broadcast must reach the listener as exactly one ElmetraHealthDevice with the watch's id and
 * address, after which unregistering must leave no active scan. Directly, adverts are fed to
 * AdvertParser and MijiaDeviceParser to check the ids, service UUIDs, product id and capability
 * they decode. The main looper is idled after registering, while waiting and after unregistering,
 * so that work queued on it runs before each assertion.
 */
package accessory

import accessory.advert.AdvertParser
import accessory.advert.MijiaCapability
import accessory.advert.MijiaDeviceParser
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import app.ble.BleInit
import app.device.util.AccessoryUtils
import app.device.util.ByteQueue
import app.device.util.MacFormatter
import ble.scan.ScanCallback2
import ble.scan.ScannerRegistry
import com.elmetra.common.bean.accessory.ElmetraHealthDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ble.FakeAdvertiser
import standin.ble.FakeWatch

/** BleInit -> DeviceConnector, then a scan by product id (ScannerRegistry) and the adverts' parsing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdvertDispatchTest {

    /**
     * Builds the device the parser reports for an advertiser's address and advertising record; the
     * result can be null, as the last case of the parse test shows.
     */
    private fun device(advertiser: FakeAdvertiser) =
        AdvertParser.parseDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(advertiser.address), advertiser.record())

    @Test
    fun scanForTheWatchByProductIdFindsIt() {
        val watch = FakeWatch.install()
        BleInit.init(RuntimeEnvironment.getApplication())
        val found = mutableListOf<ElmetraHealthDevice>()
        val listener = object : ScanCallback2 {
            override fun onDeviceFound(device: ElmetraHealthDevice) { found += device }
            override fun onStatusChanged(productId: String, status: Int) {}
        }
        val registry = ScannerRegistry()
        registry.register(watch.productId, listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, FakeAdvertiser(watch.address, "COD_WATCH").miBeacon(0x0210, true, 1).advertise())
        val end = System.currentTimeMillis() + 3000
        // Polls for up to 3 s of wall-clock time, idling the looper and sleeping 5 ms each round,
        // and stops as soon as any device is found; single() below then fails if none or more than
        // one arrived.
        while (found.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(watch.productId, found.single().id)
        assertEquals(watch.address, found.single().address)
        registry.unregister(watch.productId, listener)
        shadowOf(Looper.getMainLooper()).idle()
        // Unregistering the only listener for this product id must leave the shadow scanner with
        // no active scan.
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans.size)
    }

    @Test
    fun shoeAndScaleAdvertsParseToTheirTypes() {
        val shoe = device(FakeAdvertiser("C0:FE:00:00:00:22", "COD_SHOES").miBeacon(0x0170, true, 3))
        // The shoe's id is its MAC extended with 170, while the scale's id below is extended with
        // the type looked up from its code, so both ways of forming an id are checked.
        assertEquals(MacFormatter.formatExtendedId("C0:FE:00:00:00:22", 170), shoe.id)
        assertEquals(listOf("0000fe95-0000-1000-8000-00805f9b34fb"), shoe.uuids)
        val scale = device(FakeAdvertiser("C0:FE:00:00:00:11", "COD_SCALES"))
        assertEquals(MacFormatter.formatExtendedId("C0:FE:00:00:00:11", AccessoryUtils.getTypeByCode("COD_SCALES")), scale.id)
        // An advertiser with no code parses to null instead of a device.
        assertEquals(null, device(FakeAdvertiser("C0:FE:00:00:00:33", null)))
    }

    @Test
    fun miBeaconCapabilityFollowsTheIncludedMac() {
        val advertiser = FakeAdvertiser("C0:FE:00:00:00:44", "COD_SHOES").miBeacon(0x0170, true, 0x0B)
        // The MiBeacon service data is spread into a ByteQueue and parsed directly; the !! asserts
        // that miBeacon() gave the advertiser service data and that parsing succeeded.
        val parsed = MijiaDeviceParser(ByteQueue(*advertiser.serviceData!!), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(advertiser.address), "COD_SHOES").parse()!!
        assertEquals(0x0170, parsed.pid)
        assertEquals(MijiaCapability(0x0B), parsed.capability)
    }
}
