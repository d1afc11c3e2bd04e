/*
 * Builds outgoing device frames laid out as header 0xAA, command byte, payload-length byte,
 * payload bytes and a one-byte checksum. It also encodes a moment in time as seven bytes: six
 * packed-BCD date and time fields followed by a weekday number. buildEmptyPacket delegates to
 * buildPacket with no payload, and the class keeps no state between calls.
 */
package app.device.frame;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 数据包构建器（无Android依赖）
 */
public class PacketBuilder {

    public byte[] buildPacket(int command, byte[] payload) {
        // A null payload counts as empty, which gives a four-byte frame.
        int payloadLength = payload != null ? payload.length : 0;
        // 帧格式: AA [cmd] [len] [data...] [checksum]
        int frameLength = 3 + payloadLength + 1;
        byte[] frame = new byte[frameLength];
        frame[0] = ProtocolConstants.FRAME_HEADER;
        frame[1] = (byte) (command & 0xFF);
        // Only the low 8 bits of the payload length are stored.
        frame[2] = (byte) (payloadLength & 0xFF);
        if (payloadLength > 0) {
            for (int i = 0; i < payloadLength; i++) {
                frame[3 + i] = payload[i];
            }
        }
        // The checksum is the sum of every byte before it, header included, truncated to 8 bits;
        // for example, command 0x04 with no payload gives 0xAA+0x04+0x00=0xAE, so the frame is AA
        // 04 00 AE.
        int checksum = 0;
        for (int i = 0; i < frameLength - 1; i++) {
            checksum += (frame[i] & 0xFF);
        }
        frame[frameLength - 1] = (byte) (checksum & 0xFF);
        return frame;
    }

    public byte[] buildEmptyPacket(int command) {
        return buildPacket(command, null);
    }

    /**
     * 将指定时间编码为BCD格式字节数组
     * 格式: [YY MM DD HH mm SS] [星期(0=周一,1=周二...6=周日)]
     */
    public byte[] encodeTimestamp(long timeMillis) {
        // The fields are two-digit values in the default time zone, the same zone
        // Calendar.getInstance uses below.
        SimpleDateFormat sdf = new SimpleDateFormat("yy MM dd HH mm ss");
        Date date = new Date(timeMillis);
        String timeStr = sdf.format(date);
        String[] fields = timeStr.split(" ");

        byte[] result = new byte[7];
        for (int i = 0; i < 6; i++) {
            // Reading the decimal digits as hex yields packed BCD, so the text "23" becomes the
            // byte 0x23.
            result[i] = (byte) (Integer.valueOf(fields[i], 16).intValue() & 0xFF);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7, so shifting by 2 mod 7 maps Monday to 0
        // and Sunday to (1-2+7)%7=6.
        result[6] = (byte) ((dayOfWeek - 2 + 7) % 7);

        return result;
    }
}
