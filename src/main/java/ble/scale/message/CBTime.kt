/*
 * Converts a date, a time and a whole-hour zone between a nine-byte wire layout and Calendar.
 * Parsing from a ScaleMessage and toBytes use the same field order and offsets. The no-argument
 * constructor captures the current local time, and toMillis resolves the fields in the stored
 * zone.
 */
package ble.scale.message

import app.device.util.ByteUtils as DeviceBytes
import app.util2.ByteUtils
import app.device.util.ByteQueue
import java.nio.ByteOrder
import java.util.Calendar
import java.util.TimeZone

class CBTime {
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var hour: Int = 0
    var minute: Int = 0
    var second: Int = 0
    var dayInWeek: Int = 0
    var timeRadix: Int = 0
    var timeZone: Int = 0

    companion object {
        const val ZERO = 0
        const val ONE = 1
    }

    constructor(msg: ScaleMessage) {
        val byteQueue =
            ByteQueue(*msg.data.copyOf())

        // The year is sent as an offset from 2000, so byte 24 gives 2024.
        year = DeviceBytes.toUnsignedInt(byteQueue.readByte()) + 2000
        month = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        day = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        hour = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        minute = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        second = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        dayInWeek = DeviceBytes.toUnsignedInt(byteQueue.readByte())
        timeRadix = DeviceBytes.toUnsignedInt(byteQueue.readByte())

        // signed byte, offset by 12
        timeZone = (byteQueue.readByte())-12
    }


    fun toMillis(): Long =
        toMillisInZone(timeZone)

    /**
     * Builds a zone ID from a whole-hour offset: 8 gives GMT+8, -5 gives GMT-5, and 0 or anything
     * outside ±12 gives GMT.
     */
    private fun gmtZoneName(zoneOffset: Int): String {
        var tzStr = "GMT"
        if (1 <= zoneOffset && 12 >= zoneOffset) {
            tzStr += "+$zoneOffset"
        } else if (-1 >= zoneOffset && -12 <= zoneOffset) {
            tzStr += zoneOffset.toString()
        }
        return tzStr
    }

    fun toMillisInZone(zoneOffset: Int): Long {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone(gmtZoneName(zoneOffset)))
        // Clearing drops milliseconds and leftover fields. The indexed set passes second as its
        // sixth argument, and month becomes zero-based for Calendar.
        calendar.clear()
        calendar[year, month - 1, day, hour, minute] = second
        return calendar.timeInMillis
    }

    constructor() {
        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()
        // The fields are the wall time in the zone the time carries.
        c.timeZone = TimeZone.getTimeZone(gmtZoneName(TimeZone.getDefault().rawOffset / 1000 / 60 / 60))
        year = c[Calendar.YEAR]
        month = c[Calendar.MONTH] + 1
        day = c[Calendar.DATE]
        hour = c[Calendar.HOUR_OF_DAY]
        minute = c[Calendar.MINUTE]
        second = c[Calendar.SECOND]
        // Calendar numbers Sunday 1 and Monday 2, so Monday becomes 0 and Saturday 5, while
        // Sunday's -1 wraps to 6.
        dayInWeek = (c[Calendar.DAY_OF_WEEK] - 2).let { if (it < 0) 6 else it }
        // The raw offset excludes daylight saving and truncates to whole hours, so +5:30 becomes
        // 5.
        timeZone = TimeZone.getDefault().rawOffset / 1000 / 60 / 60
    }

    fun toBytes(): ByteArray {
        val byteQueue =
            ByteQueue(0, true)
        byteQueue.write(
            *ByteUtils.intToBytes( (year - 2000).coerceAtLeast(0), 1, ByteOrder.BIG_ENDIAN)
        )
        byteQueue.write(*ByteUtils.intToBytes(month, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(day, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(hour, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(minute, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(second, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(dayInWeek, 1, ByteOrder.BIG_ENDIAN))
        byteQueue.write(*ByteUtils.intToBytes(timeRadix, 1, ByteOrder.BIG_ENDIAN))
        // Adds 12 back to mirror the parsing constructor, so +8 is written as 20.
        byteQueue.write(*ByteUtils.intToBytes(timeZone + 12, 1, ByteOrder.BIG_ENDIAN))
        return byteQueue.readAll()
    }
}
