/*
 * Turns a device's sync record stream into SportSummary objects by cutting it into 8-byte frames
 * and treating frames made entirely of one marker byte as delimiters. parse drives the loop. A
 * start marker opens a new summary, and plain frames collect in a buffer. A summary marker hands
 * that buffer to handleMinutesData for per-minute samples. An end marker hands it to
 * handleSummaryData for totals and paces, and the frame right after it is read as the end
 * timestamp. Timestamps come from timeBcdToLong, and detectFlag classifies each frame.
 */
package onemore.sync;

import app.device.util.BleLog;
import app.device.util.DigestUtils;
import app.sport.data.SportSummary;
import app.util2.HexUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DataParseHelper {

  public static final String TAG = "OneMoreDataParseHelper";

  /**
   * FLAG_NULL is also what detectFlag returns for ordinary data frames, and parse works on its
   * input in whole units of FRAME_LENGTH.
   */
  public static final byte FLAG_NULL = 0x0;
  public static final int FRAME_LENGTH = 8;

  @SuppressWarnings("unused")
  public static final byte FLAG_EMPTY = 0x0;

  /**
   * A frame counts as a marker only when all eight of its bytes equal one of these values, as
   * checked in detectFlag.
   */
  public static final byte FLAG_START = (byte) 0xFA;
  public static final byte FLAG_SUMMARY = (byte) 0xFD;
  public static final byte FLAG_END = (byte) 0xFE;

  public static List<SportSummary> parse(byte[] resData) {
    // Input that is not a whole number of frames returns null rather than an empty list, so
    // callers can tell a malformed record (null) from one with no sessions (an empty list, e.g.
    // for a zero-length array).
    if (resData.length % FRAME_LENGTH != 0) {
      BleLog.error(TAG, "parse(): resData length is wrong");
      return null;
    }
    BleLog.debug(TAG, "parse(): origin = " + HexUtils.toHexStringCompact(resData));

    List<SportSummary> summaryList = new ArrayList<>();
    // Holds the data frames seen since the last marker; null means none yet, and every marker
    // resets it.
    byte[] buffer = null;
    // One array is reused for every frame, which works because concatBytes copies its bytes into a
    // new array instead of keeping the reference.
    byte[] block = new byte[FRAME_LENGTH];
    // Set after an end marker so that the next frame is read as the session's end timestamp
    // instead of being classified.
    boolean skipFrame = false;
    for (int i = 0; i < resData.length / FRAME_LENGTH; i++) {
      Arrays.fill(block, FLAG_NULL);
      System.arraycopy(resData, i * FRAME_LENGTH, block, 0, FRAME_LENGTH);
      if (skipFrame) {
        skipFrame = false;
        // The list cannot be empty here, because skipFrame is only set in the FLAG_END branch
        // after it has checked that a summary exists.
        SportSummary lastItem = summaryList.get(summaryList.size() - 1);
        long[] time = timeBcdToLong(block);
        lastItem.endTime = time[0];
      } else {
        switch (detectFlag(block)) {
          case FLAG_SUMMARY:
            BleLog.debug(TAG, "parse(): FLAG_SUMMARY");
            // A marker that arrives before any start marker has no summary to fill, so its
            // buffered data is discarded.
            if (summaryList.isEmpty()) {
              BleLog.warn(TAG, "parse(): FLAG_SUMMARY without FLAG_START");
              buffer = null;
              break;
            }
            handleMinutesData(summaryList.get(summaryList.size() - 1), buffer);
            buffer = null;
            break;
          case FLAG_END:
            BleLog.debug(TAG, "parse(): FLAG_END");
            if (summaryList.isEmpty()) {
              BleLog.warn(TAG, "parse(): FLAG_END without FLAG_START");
              buffer = null;
              break;
            }
            handleSummaryData(summaryList.get(summaryList.size() - 1), buffer);
            buffer = null;
            skipFrame = true;
            break;
          case FLAG_START:
            BleLog.debug(TAG, "parse(): FLAG_START");
            buffer = null;
            // Only a start marker creates a summary, and the later handlers always write into the
            // last one added, so data after a second start marker goes to the new session.
            summaryList.add(new SportSummary());
            break;
          // Any frame that is not a uniform marker lands here, including one that merely begins
          // with a marker byte, and is appended as data.
          case FLAG_NULL:
            BleLog.debug(TAG, "parse(): contact " + HexUtils.toHexStringCompact(block));
            buffer = concatBytes(buffer, block);
            break;
        }
      }
    }

    for (int i = 0; i < summaryList.size(); i++) {
      BleLog.debug(TAG, "parse(): item[" + i + "] = " + summaryList.get(i));
    }
    return summaryList;
  }

  /**
   * Reads date-time fields from bytes 0 to 5. Each byte is turned into text by
   * DigestUtils.encodeHexVarargs, and that text is parsed as a decimal integer. The year gets 2000
   * added, and the month has 1 subtracted because Calendar months start at zero, so month text 05
   * becomes Calendar month 4. The result holds epoch seconds in the default time zone: index 0 is
   * exact to the second, and index 1 is truncated to the minute (10:15:42 versus 10:15:00).
   */
  public static long[] timeBcdToLong(byte[] time) {
    int year = Integer.parseInt(DigestUtils.encodeHexVarargs(time[0])) + 2000;
    int month = Integer.parseInt(DigestUtils.encodeHexVarargs(time[1])) - 1;
    int day = Integer.parseInt(DigestUtils.encodeHexVarargs(time[2]));
    int hour = Integer.parseInt(DigestUtils.encodeHexVarargs(time[3]));
    int minute = Integer.parseInt(DigestUtils.encodeHexVarargs(time[4]));
    int second = Integer.parseInt(DigestUtils.encodeHexVarargs(time[5]));
    BleLog.debug(TAG, String.format(Locale.getDefault(),
        "timeBCD2Long(): time = %d-%d-%d %d:%d:%d",
        year, month + 1, day, hour, minute, second));

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getDefault());
    // clear() resets every field, including milliseconds, so each result is a whole second; it is
    // repeated before the second set() so the minute value also starts from a clean calendar.
    calendar.clear();
    calendar.set(year, month, day, hour, minute, second);
    long sec = calendar.getTimeInMillis() / 1000;
    calendar.clear();
    calendar.set(year, month, day, hour, minute, 0);
    long min = calendar.getTimeInMillis() / 1000;

    return new long[]{sec, min};
  }

  /**
   * Returns a new array holding buffer followed by block, with a null buffer counting as empty. A
   * null or empty block returns buffer itself, so the result is null when buffer is null and block
   * is null or empty.
   */
  public static byte[] concatBytes(byte[] buffer, byte[] block) {
    if (block == null || block.length == 0) {
      return buffer;
    }
    byte[] totalBuffer = new byte[(buffer == null ? 0 : buffer.length) + block.length];
    try {
      if (buffer != null) {
        System.arraycopy(buffer, 0, totalBuffer, 0, buffer.length);
      }
      System.arraycopy(block, 0, totalBuffer, (buffer == null ? 0 : buffer.length), block.length);
      return totalBuffer;
    } catch (Exception e) {
      return buffer;
    }
  }

  //返回状态
  public static int detectFlag(byte[] block) {
    // Returns FLAG_START, FLAG_SUMMARY or FLAG_END only when FRAME_LENGTH bytes equal that marker.
    // It returns FLAG_NULL otherwise, including for null or short frames. Checking byte 0 first
    // skips the counting for frames that cannot be markers.
    if (block == null || block.length < FRAME_LENGTH
        || (block[0] != FLAG_START && block[0] != FLAG_SUMMARY && block[0] != FLAG_END)) {
      return FLAG_NULL;
    }

    int startCount = 0;
    int summaryCount = 0;
    int endCount = 0;
    for (byte item : block) {
      if (item == FLAG_START) {
        startCount++;
      } else if (item == FLAG_SUMMARY) {
        summaryCount++;
      } else if (item == FLAG_END) {
        endCount++;
      }
    }
    if (startCount == FRAME_LENGTH) {
      return FLAG_START;
    } else if (summaryCount == FRAME_LENGTH) {
      return FLAG_SUMMARY;
    } else if (endCount == FRAME_LENGTH) {
      return FLAG_END;
    }
    return FLAG_NULL;
  }

  /**
   * The first frame of the buffer is the session start timestamp. Each later frame i is one minute
   * sample, stamped with the start truncated to the minute plus i*60 seconds, so a start of
   * 10:15:42 stamps frame 1 at 10:16:00. In a sample, bytes 0-1 are steps and bytes 2-3 are metres
   * converted to kilometres, both signed big-endian shorts. Bytes 4-6 are three unsigned
   * heart-rate values, and byte 7 is not read.
   */
  public static void handleMinutesData(SportSummary item, byte[] buffer) {
    if (buffer == null || buffer.length < FRAME_LENGTH) {
      BleLog.warn(TAG, "handleMinutesData(): no data for parse");
      return;
    }
    byte[] timeBuffer = new byte[FRAME_LENGTH];
    System.arraycopy(buffer, 0, timeBuffer, 0, FRAME_LENGTH);
    long[] times = timeBcdToLong(timeBuffer);
    item.startTime = times[0];

    byte[] tmp = new byte[FRAME_LENGTH];
    ByteBuffer wrapper = ByteBuffer.allocate(FRAME_LENGTH).order(ByteOrder.BIG_ENDIAN);
    for (int i = 1; i < buffer.length / FRAME_LENGTH; i++) {
      // The first clear() rewinds for writing the next frame; the second, after put(), rewinds to
      // position 0 so reading starts at that frame's first byte.
      wrapper.clear();
      System.arraycopy(buffer, i * FRAME_LENGTH, tmp, 0, FRAME_LENGTH);
      wrapper.put(tmp);
      wrapper.clear();
      SportSummary.MinuteSample minuteModel = new SportSummary.MinuteSample();
      minuteModel.curMinute = times[1] + i * 60;
      minuteModel.step = wrapper.getShort();
      minuteModel.disInKm = wrapper.getShort() / (float) 1000;
      minuteModel.bpm1 = wrapper.get() & 0xFF;
      minuteModel.bpm2 = wrapper.get() & 0xFF;
      minuteModel.bpm3 = wrapper.get() & 0xFF;
      item.minutes.add(minuteModel);
      BleLog.debug(TAG, "handleMinutesData(): minuteModel = " + minuteModel);
    }
  }

  /**
   * Reads a 17-byte big-endian header. Distance and calories are ints divided by 1000, and one int
   * is skipped. Max, average and minimum heart rate follow as unsigned bytes, then a short count
   * of pace shorts stored from offset 17. Because the buffer is built from 8-byte frames, the
   * 17-byte minimum means at least three frames.
   */
  public static void handleSummaryData(SportSummary item, byte[] buffer) {
    if (buffer == null || buffer.length < 17) {
      BleLog.warn(TAG, "handleSummaryData(): no data for parse");
      return;
    }
    ByteBuffer wrapper = ByteBuffer.allocate(17).order(ByteOrder.BIG_ENDIAN);
    wrapper.put(buffer, 0, wrapper.capacity());
    wrapper.clear();
    item.totalDistanceKm = wrapper.getInt() / (float) 1000;
    item.totalCaloriesKc = wrapper.getInt() / (float) 1000;
    wrapper.getInt();
    item.maxBpm = wrapper.get() & 0xFF;
    item.avgBpm = wrapper.get() & 0xFF;
    item.minBpm = wrapper.get() & 0xFF;
    short paceSize = wrapper.getShort();
    // Each pace takes two bytes, so a count of 3 needs 23 bytes in all. A count larger than what
    // follows the header keeps the header fields but adds no paces, and a zero or negative count
    // reads none.
    if (paceSize > 0 && paceSize * 2 > buffer.length - 17) {
      BleLog.warn(TAG, "handleSummaryData(): pace size exceeds data length, paceSize=" + paceSize);
    } else if (paceSize > 0) {
      wrapper = ByteBuffer.allocate(paceSize * 2).order(ByteOrder.BIG_ENDIAN);
      wrapper.put(buffer, 17, wrapper.capacity());
      wrapper.clear();
      while (wrapper.remaining() > 0) {
        short pace = wrapper.getShort();
        item.paces.add(pace);
        BleLog.debug(TAG, "handleSummaryData(): pace = " + pace);
      }
    }
  }
}
