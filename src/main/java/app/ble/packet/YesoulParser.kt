package app.ble.packet

import app.ble.util.startsWith
import app.cache.proto.SportData
import app.device.util.BleLog
import app.device.util.toIntBigEndian
import app.util2.ByteUtils
import app.util2.RingBuffer
import ble.util2.toSpacedHex

object YesoulParser {
    const val TAG = "Yesoul"

    @JvmStatic
    fun parse(data: ByteArray?): SportData? {
        if (data == null) {
            BleLog.error(TAG, "parseReceivedMsg null error")
            return null
        }
        val size = data.size
        if (size >= 11 && (startsWith(data, PacketBytes.CMD_MODE_A) || startsWith(data, PacketBytes.CMD_MODE_B))) {
            val check = if (size == 11) {
                ByteUtils.sumBytes(data, 2, data.size - 3)
            } else if (size == 12) {
                ByteUtils.sumBytes(data, 2, data.size - 4)
            } else {
                BleLog.error(TAG, "parseReceivedMsg len error data.size=${size}, data=${data.copyOf().toSpacedHex()}")
                return null
            }
            BleLog.debug(TAG, "parseReceivedMsg check=${check}")
            val buffer = RingBuffer(data.copyOf())
            // skip the 2-byte header
            buffer.read(2)
            // After the header come a 2-byte total distance, a 1-byte speed, a 2-byte heart rate,
            // a 2-byte distance and 2 skipped bytes, all big-endian. An 11-byte frame ends there.
            val dashboardData = SportData()
            dashboardData.totalDistance = buffer.read(2).toIntBigEndian().toFloat()
            dashboardData.speed = buffer.read(1).toIntBigEndian().toFloat()
            dashboardData.heartRate = buffer.read(2).toIntBigEndian().toFloat()
            dashboardData.distance = buffer.read(2).toIntBigEndian().toFloat()
            buffer.read(2).toIntBigEndian()
            // Only a 12-byte frame has the trailing calories byte.
            if (buffer.size >= 1) {
                dashboardData.calories = buffer.read(1).toIntBigEndian().toFloat()
            }
            return dashboardData
        }
        BleLog.error(TAG, "parseReceivedMsg size or header error data.size=${size}, data=${data.copyOf().toSpacedHex()}")
        return null
    }
}
