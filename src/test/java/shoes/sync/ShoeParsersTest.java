/*
 * Builds record streams byte by byte in one ByteArrayOutputStream and feeds them to three record
 * parsers, plus one status parse. flag writes an 8-byte block of one marker value, time writes a
 * block of six BCD date and time fields padded with two zeros, and shorts writes big-endian 16-bit
 * values. Each test appends marker blocks, time blocks and value blocks in sequence, then checks
 * the sessions the parser returns.
 */
package shoes.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.List;

import app.elmetra.shoe.DefaultDataParser;
import app.sport.data.DeviceInfo;
import app.sport.data.SessionData;
import device.shoes.sync.WalkingDataParseHelper;
import fitness.shoe.sync.ShoeDataParser;

/** The record parsers' rules, on streams of 8-byte blocks built here. */
public class ShoeParsersTest {
    /**
     * JUnit builds a new test object for each test, so every test starts with an empty stream.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void flag(int flag) {
        for (int i = 0; i < 8; i++) {
            out.write(flag);
        }
    }

    private void time(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // The year is reduced mod 100 and the month made one-based; the two trailing zeros pad the
        // block to 8 bytes.
        int[] f = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0, 0};
        for (int v : f) {
            // BCD: tens in the high nibble and units in the low, so 45 is written as 0x45.
            out.write(((v / 10) << 4) | (v % 10));
        }
    }

    private void shorts(int... values) {
        for (int v : values) {
            // write keeps the low 8 bits of its int, so v >> 8 gives the high byte and v the low
            // one: 900 becomes 0x03, 0x84.
            out.write(v >> 8);
            out.write(v);
        }
    }

    @Test
    public void walkingStatusNeedsSevenBytes() {
        WalkingDataParseHelper parser = new WalkingDataParseHelper();
        // Six bytes give null; with a seventh, steps 300 come from 0x2C, 0x01 read low byte first
        // (0x012C), cachPower 10 from 0x64 = 100 divided by ten, and stomp_count 9 from the last
        // byte.
        assertNull(parser.parseStatus(new byte[]{0x2C, 0x01, 5, 6, 0x64, 0x00}));
        DeviceInfo status = parser.parseStatus(new byte[]{0x2C, 0x01, 5, 6, 0x64, 0x00, 9});
        assertEquals(300, status.step);
        assertEquals(10f, status.cachPower, 0.001f);
        assertEquals(9, status.stomp_count);
        // Steps less the bytes 5 and 6.
        assertEquals(300 - 5 - 6, status.exceptInOutStep);
    }

    @Test
    public void jumpCaloriesComeFromTheMinutes() {
        // An hour back so both the start and end times lie in the past.
        long start = System.currentTimeMillis() - 3_600_000L;
        flag(0xCA);
        time(start);
        // Two minutes of four shorts each, with 120 and then 60 in the first field.
        shorts(120, 0, 0, 0, 60, 0, 0, 0);
        flag(0xCC);
        // The summary's second short, 180, is expected as the session total.
        shorts(0, 180, 0, 0);
        flag(0xCB);
        time(start + 120_000);
        List<SessionData> sessions = new ShoeDataParser().parseRecords(out.toByteArray());
        assertEquals(1, sessions.size());
        assertEquals(12, sessions.get(0).type);
        assertEquals(180, sessions.get(0).totalNum);
        // 120/min: 0.18 × 1.2 × 120; 60/min is raised to the 0.8 floor: 0.18 × 0.8 × 60.
        assertEquals(25.92f + 8.64f, sessions.get(0).total_cal, 0.01f);
    }

    @Test
    public void runsWithoutAnEndAreDropped() {
        long start = System.currentTimeMillis() - 3_600_000L;
        // The second run has a start and a summary marker but no end block, so only the first run
        // is kept.
        flag(0xFA);
        time(start);
        shorts(100, 900, 0, 0, 0, 0, 0, 0);
        flag(0xFC);
        shorts(0, 9000, 0, 500, 0, 0, 0, 0, 0, 0, 0, 0);
        flag(0xFB);
        time(start + 60_000);
        flag(0xFA);
        time(start + 120_000);
        flag(0xFC);
        List<SessionData> sessions = new DefaultDataParser().parseRecords(out.toByteArray());
        assertEquals(1, sessions.size());
        // 900 matches the minute's second value, not the summary's 9000.
        assertEquals(900f, sessions.get(0).total_dis, 0.01f);
        assertEquals(100, sessions.get(0).minutesModels.get(0).step);
    }

    @Test
    public void walksKeepTheLastWeekAndTheirMinutesUpToTheEnd() {
        // Rounded down to a whole minute so the minute stamps line up with the start.
        long start = (System.currentTimeMillis() - 3_600_000L) / 60_000 * 60_000;
        // Eight days earlier, outside the last week, so this walk is dropped.
        long old = start - 8 * 24 * 3_600_000L;
        for (long s : new long[]{old, start}) {
            flag(0xEA);
            time(s);
            for (int m = 0; m < 3; m++) {
                // Three minutes per walk, with steps 100, 101 and 102.
                shorts(100 + m, 800, 0, 0, 0, 0, 0, 0);
            }
            flag(0xEC);
            shorts(0, 2400, 0, 90, 0, 0, 0, 0, 0, 0, 0, 0);
            flag(0xEB);
            // End 90 seconds after the start: minutes at 0 and 60 s begin before it, the one at
            // 120 s does not.
            time(s + 90_000);
        }
        List<SessionData> sessions = new WalkingDataParseHelper().parseRecords(out.toByteArray());
        assertEquals(1, sessions.size());
        // Minutes from the start minute; the third starts after the walk ended.
        assertEquals(2, sessions.get(0).minutesModels.size());
        // 9 is a tenth of the summary's fourth value, 90.
        assertEquals(9f, sessions.get(0).total_cal, 0.01f);
    }
}
