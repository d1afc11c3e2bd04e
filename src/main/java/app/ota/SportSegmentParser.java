/*
 * Reads a list of byte chunks as one continuous stream of 6-byte records and groups them into
 * days. Six 0xFE bytes start a new day, and the record right after them is that day's start time.
 * Records after that are step summaries, and six 0xFF bytes are skipped. Days with no summaries
 * are dropped, and filterValidSegments then trims the rest against the current time. If the
 * constructor gets a null list, segments and buffer stay null and parseSegments returns null.
 */
package app.ota;

import app.device.util.BleLog;
import app.device.util.ByteQueue;
import app.skip.StepSummary;
import app.skip.StepSummaryDay;
import ble.util2.HexUtils2;
import shoe.model.device.DeviceTime;

import java.util.ArrayList;
import java.util.List;

public class SportSegmentParser {
    public static final String TAG = "n";
    public List<byte[]> segments;
    public ByteQueue buffer;
    public final int SEGMENT_LEN = 6;
    public final long VALID_WINDOW_MS = 10 * 60 * 1000L;

    public SportSegmentParser(List<byte[]> ffSegs) {
        if (ffSegs == null) {
            return;
        }
        segments = new ArrayList<>(ffSegs);
        // Starts with room for five records; fillBuffer grows the queue when a chunk does not fit.
        buffer = new ByteQueue(SEGMENT_LEN * 5);
    }

    /**
     * 当前可读的字节数
     */
    private int availableBytes() {
        return buffer == null ? 0 : buffer.getSize();
    }

    public final static byte FILL_HEADER[] = new byte[]{(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE};
    public final static byte END_MARK[] = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    /**
     * 将6字节
     */
    private byte[] readSixBytes() {
        if (segments == null) {
            return null;
        }
        // Chunks can split a record, so chunks are pulled in until at least six bytes are queued
        // or none remain. Fewer than six leftover bytes give null, which ends parsing and discards
        // that partial record.
        while (availableBytes() < SEGMENT_LEN && segments.size() > 0) {
            fillBuffer();
        }

        if (availableBytes() < SEGMENT_LEN) {
            return null;
        }

        return buffer.read(SEGMENT_LEN);
    }

    /**
     * 将一段内容复制到buffer,从segments中移除该段
     */
    private void fillBuffer() {
        if (segments.size() == 0) {
            return;
        }
        byte[] data = segments.remove(0);
        if (buffer.getFreeSpace() < data.length) {
            // The new capacity is the larger of double the old one or the old one plus the chunk
            // size. Example: capacity 30 holding 4 bytes and a 40-byte chunk gives free space 26 <
            // 40, so the new capacity is max(60, 70) = 70. The old queue is written into the new
            // one before it replaces it.
            ByteQueue newBuffer = new ByteQueue(Math.max(buffer.getCapacity() * 2, buffer.getCapacity() + data.length));
            newBuffer.writeQueue(buffer);
            buffer = newBuffer;
        }
        buffer.write(data);
    }


    public List<StepSummaryDay> parseSegments() {

        if (segments == null) {
            BleLog.debugWithHash(hashCode(), TAG, "parse data: data == null");
            return null;
        }

        List<StepSummaryDay> outputs = new ArrayList<>();
        StepSummaryDay currentSeg = null;
        byte[] subSeg = null;
        // True only for the one record right after a fill header, so that record is read as the
        // start time. An end-mark record in between leaves the flag set.
        boolean isSeg = false;
        while ((subSeg = readSixBytes()) != null) {
            if (ByteUtils.equalsArray(subSeg, END_MARK)) {
                continue;
            }
            if (ByteUtils.equalsArray(subSeg, FILL_HEADER)) {
                isSeg = true;

                // A day that got a header but no summaries before the next header is discarded
                // here.
                if (currentSeg != null && currentSeg.summaries.size() != 0) {
                    outputs.add(currentSeg);
                    BleLog.debugWithHash(hashCode(), TAG, "find data:" + currentSeg);
                }
                currentSeg = new StepSummaryDay();
            } else if (isSeg) {
                isSeg = false;
                DeviceTime time = PacketCodec.parseTimeInSportData(subSeg);
                if (time != null) {
                    if (currentSeg != null) {
                        currentSeg.startTime = time;
                    } else {
                        BleLog.warnWithHash(hashCode(), TAG, "parseTimeInSportData currentSeg==null");
                    }
                } else {
                    BleLog.warnWithHash(hashCode(), TAG, "parseTimeInSportData error, data=" + HexUtils2.toSpacedHex(subSeg));
                    // Clearing currentSeg makes the summaries that follow be logged and dropped
                    // until the next fill header.
                    currentSeg = null;
                }
            } else {
                StepSummary summary = PacketCodec.parseSportDataInSegSportData(subSeg);
                if (summary != null) {
                    if (currentSeg != null) {
                        currentSeg.summaries.add(summary);
                    } else {
                        BleLog.warnWithHash(hashCode(), TAG, "parseTimeInSportData currentSeg==null");
                    }
                } else {
                    BleLog.warnWithHash(hashCode(), TAG, "parseSportDataInSegSportData error, data=" + HexUtils2.toSpacedHex(subSeg));
                }
            }
        }
        BleLog.debugWithHash(hashCode(), TAG, "subSeg == null");

        // Flushes the last day, because no further header comes to push it into outputs.
        if (currentSeg != null && currentSeg.summaries.size() != 0) {
            outputs.add(currentSeg);
            BleLog.debugWithHash(hashCode(), TAG, "find data:" + currentSeg);
        }

        BleLog.debugWithHash(hashCode(), TAG, "parse dataSize:" + outputs.size());
        // Days that start after now (plus ten minutes) are dropped and the rest trimmed to the
        // summaries up to now.
        List<StepSummaryDay> endOutput = filterValidSegments(outputs);
        BleLog.debugWithHash(hashCode(), TAG, "filter dataSize:" + endOutput.size());
        return endOutput;
    }

    private List<StepSummaryDay> filterValidSegments(List<StepSummaryDay> data) {
        if (data == null) {
            return data;
        }
        if (data.size() == 0) {
            return data;
        }
        List<StepSummaryDay> outputs = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (StepSummaryDay input : data) {
            long startTime = input.startTime.toMillis();
            if (startTime < currentTime + VALID_WINDOW_MS) {
                // Counts whole 10-minute slots from the start time up to ten minutes after now.
                // Example: a start 35 minutes ago gives (35 + 10) / 10 = 4 kept summaries; a start
                // 5 minutes ahead gives 5 / 10 = 0 and the day is dropped.
                int validNum = (int) ((currentTime + VALID_WINDOW_MS - startTime) / 1000 / 60 / 10);
                int oriLen = input.summaries.size();
                if (validNum > 0) {
                    validNum = Math.min(validNum, input.summaries.size());
                    // Each input day is changed in place: its summaries become a subList view
                    // backed by the original list.
                    input.summaries = input.summaries.subList(0, validNum);
                    outputs.add(input);
                    if (validNum < oriLen) {
                        BleLog.debugWithHash(hashCode(), TAG, "filterInvalideData: find invalid data, validNum=" + validNum + ", oriLen=" + oriLen);
                    }
                    BleLog.debugWithHash(hashCode(), TAG, "filterInvalideData: outputs.add(input) , input=" + input);
                } else {
                    BleLog.debugWithHash(hashCode(), TAG, "filterInvalideData: find invalid data, validNum=" + validNum);
                }
            } else {
                BleLog.debugWithHash(hashCode(), TAG, "filterInvalideData: startTime<currentTime+DETA , startTime=" + startTime + ", currentTime=" + currentTime);
            }
        }
        return outputs;
    }

}
