package accessory.sync

import app.cache.proto.SportRecord2

/**
 * Forwards parse calls to the installed [DeviceParser].
 * Every call returns null while no parser is set.
 */
object ScanDispatcher {
    /**
     * While null, every parse call below returns null instead of throwing.
     */
    var listener: DeviceParser? = null

    /**
     * All three methods lock this object, so only one parse runs at a time.
     */
    @Synchronized
    fun parseAdvertisement(bytes: ByteArray, addr: String): HashMap<String, SportRecord2>? {
        return listener?.parseAdvertisement(bytes, addr)
    }

    @Synchronized
    fun parseBytes(bytes: ByteArray, addr: String): HashMap<String, SportRecord2>? {
        return listener?.parseBytes(bytes, addr)
    }

    @Synchronized
    fun parseLists(lists: ArrayList<ArrayList<Int>>, mac: String): HashMap<String, SportRecord2>? {
        return listener?.parseLists(lists, mac)
    }
}
