package accessory.sync

import app.cache.proto.SportRecord2

/**
 * Turns raw device data into `SportRecord2` entries keyed by string.
 */
interface DeviceParser {
    /**
     * ScanDispatcher passes a null return on to its callers unchanged.
     */
    fun parseLists(ints: ArrayList<ArrayList<Int>>, mac: String): HashMap<String, SportRecord2>?
    fun parseBytes(bytes: ByteArray, mac: String): HashMap<String, SportRecord2>?
    fun parseAdvertisement(bytes: ByteArray, mac: String): HashMap<String, SportRecord2>?
}
