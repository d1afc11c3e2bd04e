package accessory.advert

import android.bluetooth.BluetoothDevice
import app.device.util.ByteQueue
import app.device.util.ByteUtils

class MijiaDeviceParser(private val data: ByteQueue, private val device: BluetoothDevice, private val name: String) {

    /**
     * data format
     *
     * | ad lenght) | ad type | Service UUID(2 octets)...| Service Data |
     *                                                |
     *                     (AD Lenght)<---------------|
     *
     *
     * Service Data Format
     *
     * |Frame Control|  PID |  Frame Cnt |   MAC addr |   Capability   |   Object        |
     * |             |      |            |(optional)  |  (optional)    |(optional)       |
     *
     * */
    fun parse(): MijiaDevice? {
        // The fixed header is 7 bytes: 2 UUID, 2 frame control, 2 PID and 1 frame counter.
        // Anything shorter yields null.
        if (data.size < 7) {
            return null
        }
        val uuid = data.read(2).let { it -> ByteUtils.bytesToIntLittleEndian(it) }
        // Expands the 16-bit UUID into the Bluetooth base UUID. For example, 0x1234 becomes
        // 00001234-0000-1000-8000-00805f9b34fb.
        val serviceUuid = String.format("%08x-0000-1000-8000-00805f9b34fb", uuid)
        val frameControl = FrameControl(data.read(2).let { it -> ByteUtils.bytesToIntLittleEndian(it) })
        val pid = data.read(2).let { it -> ByteUtils.bytesToIntLittleEndian(it) }
        val frameCounter = data.read(1).let { it -> ByteUtils.bytesToIntLittleEndian(it) }

        // The MAC comes from the Bluetooth device, not from the service data.
        val address = device.address
        if (address.isEmpty()) {
            return null
        }
        // The optional 6-byte MAC sits before the capability byte when its flag is set.
        if (frameControl.macInclude && data.size >= 6) data.read(6)
        // Read only when its flag is set and a byte remains; otherwise null.
        val capability = if (frameControl.capabilityInclude && data.size >= 1) MijiaCapability(data.readByte()) else null

        val objs = arrayListOf<MijiaObject>()
        return MijiaDevice(serviceUuid, frameControl, pid, frameCounter, address, capability, objs, if (name.isNotEmpty()) name else device.name ?: name)
    }


}
