/*
 * Holds the fields parsed from a Mijia advertisement and turns them into an ElmetraHealthDevice
 * marked as BLE.
 */
package accessory.advert

import app.device.util.AccessoryUtils
import app.device.util.MacFormatter
import com.elmetra.common.bean.accessory.ElmetraHealthDevice

data class MijiaDevice(
    var serviceUuid: String ,
    var frameControl: FrameControl ,
    var pid: Int  = 0,
    var frameCounter: Int = 0 ,
    var macAddr: String = "" ,
    var capability: MijiaCapability? ,
    var objs: List<MijiaObject> ,
    var name: String
) {



    /**
     * Only macAddr, name and serviceUuid are carried over. The type looked up from name serves
     * only to build the id.
     */
    fun toElmetraDevice(): ElmetraHealthDevice {
        val device = ElmetraHealthDevice()
        val type = AccessoryUtils.getTypeByCode(name)
        device.id = MacFormatter.formatExtendedId(macAddr ,type)
        device.address = macAddr
        device.device_type_name = name
        device.isBle = true
        // The one advertised service UUID becomes the device's only UUID.
        device.uuids = listOf(serviceUuid)
        return device
    }

    override fun toString(): String {
        return "MijiaDevice(serviceUuid=$serviceUuid, frameControl=$frameControl, pid=$pid, frameCounter=$frameCounter, macAddr=$macAddr, capability=$capability, objs=$objs, name=$name)"
    }


}
