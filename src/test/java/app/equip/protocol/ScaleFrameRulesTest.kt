/*
 * Checks how FrameCodec splits a payload into frames at the configured packet size, parses each
 * frame, and joins the parsed frames back into one message. It also checks that frames with a
 * changed first byte or a changed later byte are rejected. It further checks CBTime conversion
 * between device bytes and epoch millis, and which frame lengths the bike frame parser accepts.
 * The packet size and the default zone are process-wide settings, so restore puts them back after
 * every test.
 */
package app.equip.protocol

import app.ble.packet.YesoulParser
import ble.scale.message.CBTime
import ble.scale.message.ScaleMessage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.TimeZone

/** The scale's frame rules (split, parse, join), its device time, and the bike's frame parser. */
class ScaleFrameRulesTest {
    private val zone = TimeZone.getDefault()

    @After
    fun restore() {
        FrameCodec.setMaxPacketSize(155)
        TimeZone.setDefault(zone)
    }

    @Test
    fun framesSplitAtThePacketSizeAndJoinBackInOrder() {
        FrameCodec.setMaxPacketSize(20)
        val payload = ByteArray(30) { it.toByte() }
        val frames = FrameCodec.buildFrames(8, 9, *payload)
        // The sizes fit eight framing bytes per frame: 12 + 12 + 6 payload bytes make up the 30.
        assertEquals(listOf(20, 20, 14), frames.map { it.size })
        val parsed = frames.map { FrameCodec.parse(it)!! }
        assertEquals(listOf(true, true, false), parsed.map { it.hasNextPacket })
        assertEquals(listOf(0, 1, 2), parsed.map { it.sequenceId })
        val message = parsed[0]
        // Frame 2 is refused straight after frame 0; the parts must be appended in sequence order.
        assertFalse(message.append(parsed[2]))
        assertTrue(message.append(parsed[1]))
        assertTrue(message.append(parsed[2]))
        assertArrayEquals(payload, message.data)
        // a whole message takes no more packets
        assertFalse(message.append(parsed[2]))
    }

    @Test
    fun parseRejectsForeignOrDamagedFramesAndReadsTheErrorBit() {
        val frame = FrameCodec.buildQuery15()[0]
        assertTrue(FrameCodec.parse(frame)!!.success)
        assertNull(FrameCodec.parse(frame.copyOf().also { it[0] = 0x55 }))
        assertNull(FrameCodec.parse(frame.copyOf().also { it[7]++ }))
        // Setting 0x40 in byte 5 and adding the same amount to byte 7 keeps the frame accepted,
        // and success then reads false.
        val failed = frame.copyOf().also { it[5] = 0x40; it[7] = (it[7] + 0x40).toByte() }
        assertFalse(FrameCodec.parse(failed)!!.success)
        val other = FrameCodec.parse(FrameCodec.buildQuery10()[0])!!
        // A frame marked as having more packets still refuses a frame that came from a different
        // query.
        assertFalse(FrameCodec.parse(FrameCodec.buildFrames(8, 15, 1, 2)[0])!!.also { it.hasNextPacket = true }.append(other))
    }

    @Test
    fun deviceTimeIsWallTimeInTheDevicesZone() {
        // 2024-03-15 12:00:00 at GMT+8 (zone byte 8 + 12)
        val noon = CBTime(ScaleMessage().apply { data = byteArrayOf(24, 3, 15, 12, 0, 0, 4, 0, 20) })
        assertEquals(1710475200000L, noon.toMillis())
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"))
        // A CBTime built with no arguments encodes the current time in the default zone. Bogota
        // has no daylight saving, so its offset is -5.
        val now = CBTime(ScaleMessage().apply { data = CBTime().toBytes() })
        assertEquals(-5, now.timeZone)
        // Within 1.5 seconds of the clock, which allows for whole-second encoding and the time the
        // test takes to run.
        assertEquals(System.currentTimeMillis().toDouble(), now.toMillis().toDouble(), 1500.0)
    }

    @Test
    fun bikeFramesCarryCaloriesOnlyInTheLongForm() {
        val short = byteArrayOf(0x51, 0x1B, 0x04, (0xB0).toByte(), 60, 0, 118, 0, 5, 0, 0)
        YesoulParser.parse(short)!!.let {
            // Bytes 0x04 and 0xB0 give 1200 as 0x04B0.
            assertEquals(listOf(1200f, 60f, 118f, 5f, 0f), listOf(it.totalDistance, it.cadence, it.heartRate, it.distanceIncrement, it.calories))
        }
        // A 12-byte frame with 0x1C in byte 1 is the long form, and its byte 11 is read as
        // calories.
        assertEquals(3f, YesoulParser.parse(short.copyOf(12).also { it[1] = 0x1C; it[11] = 3 })!!.calories)
        // Lengths 10 and 13, and the unknown byte-1 value 0x1D, all make the parser return null.
        assertNull(YesoulParser.parse(short.copyOf(10)))
        assertNull(YesoulParser.parse(short.copyOf(13)))
        assertNull(YesoulParser.parse(short.copyOf().also { it[1] = 0x1D }))
    }
}
