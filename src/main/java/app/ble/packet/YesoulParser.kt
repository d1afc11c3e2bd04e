/*
 * Decodes one notification frame into SportData. Only 11- or 12-byte frames that start with one of
 * the two mode headers are accepted. A byte sum over the body is computed and logged. Fixed
 * big-endian fields are then read in order through a RingBuffer. Null input, a wrong header or a
 * wrong length all return null.
 */
package app.ble.packet

import app.ota.ByteUtils.startsWith
import app.cache.proto.SportData
import app.device.util.BleLog
import app.device.util.ByteUtils.bytesToIntBigEndian
import app.util2.ByteUtils
import app.util2.RingBuffer
import ble.util2.HexUtils2

object YesoulParser {
    const val TAG = "Yesoul"

    @JvmStatic
    fun parse(data: ByteArray?): SportData? {
        if (data == null) {
            BleLog.error(TAG, "parseReceivedMsg null error")
            return null
        }
        val size = data.size
        // Frames shorter than 11 bytes fail here. Frames longer than 12 bytes pass this test but
        // are rejected by the else branch below.
        if (size >= 11 && (startsWith(data, PacketBytes.CMD_MODE_A) || startsWith(data, PacketBytes.CMD_MODE_B))) {
            val check = if (size == 11) {
                // check only goes to the debug log; the returned data does not depend on it.
                ByteUtils.sumBytes(data, 2, data.size - 3)
            } else if (size == 12) {
                ByteUtils.sumBytes(data, 2, data.size - 4)
            } else {
                BleLog.error(TAG, "parseReceivedMsg len error data.size=${size}, data=${HexUtils2.toSpacedHex(*data.copyOf())}")
                return null
            }
            BleLog.debug(TAG, "parseReceivedMsg check=${check}")
            val buffer = RingBuffer(*data.copyOf())
            // skip the 2-byte header
            buffer.read(2)
            // After the header come a 2-byte total distance, a 1-byte cadence, a 2-byte heart rate,
            // a 2-byte distance step and 2 skipped bytes, all big-endian. An 11-byte frame ends there.
            val dashboardData = SportData()
            dashboardData.totalDistance = bytesToIntBigEndian(buffer.read(2)).toFloat()
            dashboardData.cadence = bytesToIntBigEndian(buffer.read(1)).toFloat()
            dashboardData.heartRate = bytesToIntBigEndian(buffer.read(2)).toFloat()
            dashboardData.distanceIncrement = bytesToIntBigEndian(buffer.read(2)).toFloat()
            // Read only to move past these two bytes.
            bytesToIntBigEndian(buffer.read(2))
            // 2+2+1+2+2+2 = 11, so only a 12-byte frame has a byte left here, and it becomes
            // calories.
            if (buffer.getSize() >= 1) {
                dashboardData.calories = bytesToIntBigEndian(buffer.read(1)).toFloat()
            }
            return dashboardData
        }
        BleLog.error(TAG, "parseReceivedMsg size or header error data.size=${size}, data=${HexUtils2.toSpacedHex(*data.copyOf())}")
        return null
    }
}
