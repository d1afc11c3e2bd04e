/*
 * Builds and parses the byte frames exchanged with the device. buildFrames is the one encoder:
 * every other build method only assembles a payload and passes it a type and command code.
 * buildFrames splits the payload into frames of at most maxPacketSize bytes, each laid out as
 * head, type, command, 2-byte length, 2-byte flagged sequence number, payload and a sum byte.
 * parse turns one such frame back into a ScaleMessage, checking head, length and sum.
 * maxPacketSize is static and shared, so setMaxPacketSize and buildMtuTest change how all later
 * payloads are split.
 */
package app.equip.protocol;

import androidx.annotation.Nullable;

import app.ble.model.UserInfo;
import app.device.model.data.SwitchRequest;
import app.device.util.ByteQueue;
import app.util2.ByteUtils;
import app.util2.HexUtils;
import ble.scale.message.ScaleMessage;

import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 数据帧的解析与组包
 * 帧格式：帧头(1) + 类型(1) + 命令码(1) + 长度(2) + 包序号(2) + 载荷 + 校验和(1)
 */
public class FrameCodec {
    public static final String TAG = "g";
    public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;
    public static int maxPacketSize = 155;

    /**
     * 解析设备返回的数据帧
     * @param data 原始数据
     * @return 数据不合法时返回null
     */
    @Nullable
    public static ScaleMessage parse(byte[] data) {
        // Eight bytes is a frame with an empty payload, the smallest buildFrames produces. Byte 0
        // must be 0xAA (170) or 0xAB (171).
        if (data != null && data.length >= 8) {
            if ((data[0] & 0xff) != 170 && (data[0] & 0xff) != 171) {
                String message = "receive data error, (data[0] & 0xff) != 0xAA || (data[0] & 0xff) != 0xAB, data=" + HexUtils.toHexStringCompact(data);
                return null;
            }
            int cmdDataLen = ByteUtils.bytesToInt(data, 3, 2, BYTE_ORDER);
            if (cmdDataLen < 0) {
                String message = "receive data error, cmdDataLen < 0,  " + cmdDataLen + ", data=" + HexUtils.toHexStringCompact(data);
                return null;
            }
            // A length field larger than the bytes present rejects the frame, except when the data
            // starts with HEADER_BYTES. That case returns a success message with totalLength
            // data.length - 8 and no data, skipping the sum check.
            if (cmdDataLen > data.length - 6) {
                if (app.ota.ByteUtils.startsWith(data, CommandCodes.HEADER_BYTES)) {
                    ScaleMessage frame = new ScaleMessage();
                    frame.mainCmd = data[0];
                    frame.subCmd = data[1];
                    frame.checksum = data[2];
                    frame.totalLength = data.length - 8;
                    frame.success = true;
                    return frame;
                }
                String message = "receive data error, cmdDataLen>data.length-6,  " + cmdDataLen + ", data=" + HexUtils.toHexStringCompact(data);
                return null;
            }
            // Recomputes the sum with the same ByteUtils.sumBytes call buildFrames uses and
            // compares its low 8 bits with the last byte.
            byte crc = (byte) (ByteUtils.sumBytes(data, 0, data.length - 2) & 0xff);
            if (crc == data[data.length - 1]) {
                ScaleMessage frame = new ScaleMessage();
                // mainCmd, subCmd and checksum receive bytes 0, 1 and 2, which buildFrames fills
                // with the head, type and command code.
                frame.mainCmd = data[0];
                frame.subCmd = data[1];
                frame.checksum = data[2];
                // The length field counts the two sequence bytes, so the payload is cmdDataLen - 2
                // bytes from index 7. Bit 7 of byte 5 flags a following frame, and a set bit 6
                // marks failure.
                frame.totalLength = cmdDataLen - 2;
                frame.hasNextPacket = app.device.util.ByteUtils.isBitSet(data[5], 7);
                frame.success = !app.device.util.ByteUtils.isBitSet(data[5], 6);
                // 包序号占两个字节，去掉高字节的两个标志位
                frame.sequenceId = ByteUtils.bytesToInt(new byte[]{(byte) (data[5] & 0x3f), data[6]}, 0, 2, BYTE_ORDER);
                int length = frame.totalLength;
                if (length > 0) {
                    frame.data = new byte[length];
                    System.arraycopy(data, 7, frame.data, 0, length);
                }
                return frame;
            }
            String message = "receive data error, crc check failed, crc=" + (int) crc + ", expect=" + (int) data[data.length - 1]
                    + ", data=" + HexUtils.toHexStringCompact(data);
            return null;
        }
        new StringBuilder().append("receive data error, dataSize=")
                .append(data == null ? null : Integer.valueOf(data.length)).append(", data=").append(HexUtils.toHexStringCompact(data)).toString();
        return null;
    }

    /**
     * Changes maxPacketSize for all later frames and sends one frame of exactly that size. The
     * size - 8 counting bytes fill maxChunk exactly, so size 20 gives bytes 0 to 11 in a single
     * 20-byte frame.
     */
    public static List<byte[]> buildMtuTest(int size) {
        maxPacketSize = size;
        int length = size - 8;
        byte[] payload = new byte[length];
        for (int index = 0; index < length; index++) {
            payload[index] = (byte) index;
        }
        return buildFrames(1, 6, payload);
    }

    public static List<byte[]> buildSwitch(int value) {
        SwitchRequest request = new SwitchRequest();
        request.setState(value > 0 ? 1 : 0);
        return buildFrames(2, 2, request.toBytes());
    }

    public static void setMaxPacketSize(int size) {
        maxPacketSize = size;
    }

    public static List<byte[]> buildQuery8() {
        return buildFrames(8, 8, new byte[0]);
    }

    public static List<byte[]> buildQuery4() {
        return buildFrames(8, 4, new byte[0]);
    }

    public static List<byte[]> buildControl66() {
        return buildFrames(2, 66, new byte[0]);
    }

    public static List<byte[]> buildQuery22() {
        return buildFrames(8, 22, new byte[0]);
    }

    public static int getMaxPacketSize() {
        return maxPacketSize;
    }

    public static List<byte[]> buildQuery15() {
        return buildFrames(8, 15, new byte[0]);
    }

    public static List<byte[]> buildQuery10() {
        return buildFrames(8, 10, new byte[0]);
    }

    public static List<byte[]> buildQuery12() {
        return buildFrames(8, 12, new byte[0]);
    }

    public static List<byte[]> buildQuery6() {
        return buildFrames(8, 6, new byte[0]);
    }

    public static List<byte[]> buildQuery17() {
        return buildFrames(8, 17, new byte[0]);
    }

    /**
     * 同步时间：秒级时间戳(4) + 时区小时偏移+12(1) + 0(1)
     */
    public static List<byte[]> buildTimeSync() {
        ByteQueue queue = new ByteQueue(6);
        // The payload is Unix seconds (4 bytes big-endian), then the raw UTC offset in whole hours
        // plus 12, then a zero byte. UTC+8 sends 20, UTC-5 sends 7, and UTC+5:30 truncates to 5
        // and sends 17. getRawOffset excludes daylight saving.
        queue.write(ByteUtils.intToBytes((int) (System.currentTimeMillis() / 1000L), 4, BYTE_ORDER));
        queue.write(ByteUtils.intToBytes(TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60 + 12, 1, BYTE_ORDER));
        queue.write(new byte[]{0});
        return buildFrames(8, 12, queue.readAll());
    }

    public static List<byte[]> buildQuery18() {
        return buildFrames(8, 18, new byte[0]);
    }

    public static List<byte[]> buildQuery20() {
        return buildFrames(8, 20, new byte[0]);
    }

    public static List<byte[]> buildQuery19() {
        return buildFrames(8, 19, new byte[0]);
    }

    public static List<byte[]> buildControl7(int value) {
        return buildFrames(1, 7, new byte[]{(byte) value});
    }

    public static List<byte[]> buildControl1(int first, int second) {
        ByteQueue queue = new ByteQueue(4);
        queue.write(ByteUtils.intToBytes(first, 2, ByteOrder.BIG_ENDIAN));
        queue.write(ByteUtils.intToBytes(second, 2, ByteOrder.BIG_ENDIAN));
        return buildFrames(1, 1, queue.readAll());
    }

    public static List<byte[]> buildQuery5() {
        return buildFrames(8, 5, new byte[0]);
    }

    public static List<byte[]> buildText7(String text) {
        return buildFrames(8, 7, ByteUtils.stringToBytes(text));
    }

    /**
     * 两个utf-8字符串：长度1(1) + 长度2(1) + 内容1 + 内容2
     */
    public static List<byte[]> buildStrings9(String first, String second) {
        byte[] firstBytes;
        try {
            firstBytes = first.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        byte[] secondBytes;
        try {
            secondBytes = second.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        ByteQueue queue = new ByteQueue(60, true);
        // Each length is stored in one byte, so only its low 8 bits survive; a 300-byte string is
        // announced as 44.
        queue.write(new byte[]{(byte) firstBytes.length});
        queue.write(new byte[]{(byte) secondBytes.length});
        queue.write(firstBytes);
        queue.write(secondBytes);
        return buildFrames(8, 9, queue.readAll());
    }

    public static List<byte[]> buildConfig(UserInfo config) {
        return buildFrames(8, 14, config.toBytes());
    }

    public static List<byte[]> buildByte23(byte value) {
        return buildFrames(8, 23, new byte[]{value});
    }

    public static List<byte[]> buildStrings21(String first, String second, int value) {
        byte[] firstBytes = ByteUtils.stringToBytes(first);
        byte[] valueBytes = ByteUtils.intToBytes(value, 4, ByteOrder.BIG_ENDIAN);
        byte[] secondBytes = ByteUtils.stringToBytes(second);
        ByteQueue queue = new ByteQueue(60, true);
        queue.write(new byte[]{(byte) firstBytes.length});
        // valueBytes is always 4 bytes long, so this middle length byte is always 4.
        queue.write(new byte[]{(byte) valueBytes.length});
        queue.write(new byte[]{(byte) secondBytes.length});
        queue.write(firstBytes);
        queue.write(valueBytes);
        queue.write(secondBytes);
        return buildFrames(8, 21, queue.readAll());
    }

    /**
     * 按最大包长把载荷拆分成若干帧
     * @param type 类型
     * @param cmd 命令码
     * @param payload 载荷
     * @return 组好的帧
     */
    public static List<byte[]> buildFrames(int type, int cmd, byte... payload) {
        ByteQueue queue = new ByteQueue(payload);
        List<byte[]> frames = new ArrayList<>();
        // Each frame has eight bytes of overhead. With the default maxPacketSize of 155, a
        // 300-byte payload becomes chunks of 147, 147 and 6 bytes with serials 0, 1 and 2 and
        // frame lengths 155, 155 and 14. An empty payload still yields one 8-byte frame.
        int maxChunk = maxPacketSize - 8;
        int serial = 0;
        while (true) {
            // 剩余数据放不下一帧时，包序号最高位置1表示还有后续帧
            boolean hasMore = queue.getSize() > maxChunk;
            int chunk = hasMore ? maxChunk : queue.getSize();
            int frameLength = chunk + 8;
            byte[] frame = new byte[frameLength];
            int offset = putValue(frame, CommandCodes.FRAME_HEAD, 0, 1) + 0;
            offset += putValue(frame, type, offset, 1);
            offset += putValue(frame, cmd, offset, 1);
            // The length field is chunk + 2 because it also counts the two sequence bytes,
            // matching parse's cmdDataLen - 2.
            offset += putValue(frame, chunk + 2, offset, 2);
            byte[] serialBytes = ByteUtils.intToBytes(serial, 2, BYTE_ORDER);
            // Bit 7 is set on every frame but the last, and bit 6 is cleared, which parse reads as
            // success. The sequence number therefore travels in the low 14 bits.
            serialBytes[0] = ByteUtils.setBit(serialBytes[0], 7, hasMore);
            serialBytes[0] = ByteUtils.setBitFlag(serialBytes[0], 6, 0);
            System.arraycopy(serialBytes, 0, frame, offset, 2);
            offset += 2;
            if (chunk != 0) {
                System.arraycopy(queue.read(chunk), 0, frame, offset, chunk);
                offset += chunk;
            }
            // offset now points at the last byte, which receives the low byte of the sum that
            // parse checks.
            putValue(frame, ByteUtils.sumBytes(frame, 0, frameLength - 2), offset, 1);
            frames.add(frame);
            // The last chunk takes everything left, so the loop ends right after the one frame
            // whose hasMore is false.
            if (queue.getSize() <= 0) {
                return frames;
            }
            serial++;
        }
    }

    /**
     * 按大端写入1、2或4个字节
     * @return 写入的字节数
     */
    public static int putValue(byte[] dest, int value, int offset, int size) {
        // Writes big-endian and returns the byte count, which buildFrames adds to its offset. An
        // offset at or past the end, or a size other than 1, 2 or 4, writes nothing and returns 0.
        if (offset >= dest.length) {
            return 0;
        }
        if (size == 1) {
            dest[offset] = (byte) (value & 0xff);
        } else if (size == 2) {
            dest[offset] = (byte) (value >> 8 & 0xff);
            dest[offset + 1] = (byte) (value & 0xff);
        } else if (size == 4) {
            dest[offset] = (byte) (value >> 24 & 0xff);
            dest[offset + 1] = (byte) (value >> 16 & 0xff);
            dest[offset + 2] = (byte) (value >> 8 & 0xff);
            dest[offset + 3] = (byte) (value & 0xff);
        } else {
            size = 0;
        }
        return size;
    }
}
