/*
 * Checks DeviceInfoReporter.reportDeviceInfoIfNeeded against BackendStandIn's identity endpoint
 * through the values left in DeviceIdStorage. The test clears the stored expiry, reports, and
 * waits for a device id and an expiry about 30 days ahead. It then shows a report is skipped while
 * a later expiry is stored and made again once the stored expiry is long past. Every call goes
 * through report() with the same arguments, so only the stored expiry differs between them.
 */
package device.identity

import com.elmetra.tvsport.runUntil
import device.identity.net.HttpClient
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn

/** The device identity report against the identity endpoint of the backend stand-in. */
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class DeviceInfoReporterTest {
    private fun report() =
        DeviceInfoReporter.reportDeviceInfoIfNeeded(RuntimeEnvironment.getApplication(), "com.elmetra.tvsport", "1.0", "1", "test", false)

    @Test
    fun reportStoresIdAndExpiryAndIsSkippedWhileExpiryIsAhead() {
        System.setProperty(HttpClient.BASE_URL_PROPERTY, BackendStandIn.start())
        val storage = DeviceIdStorage.getInstance(RuntimeEnvironment.getApplication())
        // An empty expiry lets the first report go ahead.
        storage.saveValue(DeviceConstants.EXPIRE_DATE_KEY, "")
        report()
        assertTrue(runUntil(10) { storage.getValue(DeviceConstants.EXPIRE_DATE_KEY).isNotEmpty() })
        // The expiry is a string of epoch seconds, compared with currentTimeMillis divided by
        // 1000.
        val expiry = storage.getValue(DeviceConstants.EXPIRE_DATE_KEY).toLong()
        assertTrue(expiry > System.currentTimeMillis() / 1000 + 29 * 86400) // 30 days on the stand-in's clock (other tests may run it ahead)
        assertTrue(storage.getValue(DeviceConstants.DEVICE_ID_KEY).length > 5)

        val later = (expiry + 86400).toString() // a report would overwrite it
        storage.saveValue(DeviceConstants.EXPIRE_DATE_KEY, later)
        report()
        // assertFalse over runUntil(1): the stored value must stay unchanged for the whole wait.
        assertFalse(runUntil(1) { storage.getValue(DeviceConstants.EXPIRE_DATE_KEY) != later })

        storage.saveValue(DeviceConstants.EXPIRE_DATE_KEY, "1") // long past: reported again
        report()
        assertTrue(runUntil(10) { storage.getValue(DeviceConstants.EXPIRE_DATE_KEY) != "1" })
    }
}
