package ble.scan

import accessory.advert.AdvertParser
import android.bluetooth.BluetoothDevice
import app.ble.search.ScanRecordParser
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

/**
 * Parses a scanned advert into an ElmetraHealthDevice through AdvertParser.
 */
class ScanSettings2 : ScanRecordParser<ElmetraHealthDevice> {
    override fun parse(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray): ElmetraHealthDevice? {
        return AdvertParser.parseDevice(device, scanRecord)
    }
}
