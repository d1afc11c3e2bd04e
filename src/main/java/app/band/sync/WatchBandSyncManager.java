/*
 * Decodes sync-command replies into ProtocolListener callbacks. Each branch reads fixed offsets
 * past the 7-byte header and treats multi-byte numbers as unsigned big-endian; larger structures
 * are parsed by TimeCodec. The method is static and keeps no state, so every packet is decoded on
 * its own, and ids not listed are ignored.
 */
package app.band.sync;

import app.device.frame.ProtocolListener;
import app.device.util.BleLog;
import app.device.util.MacFormatter;
import app.ota2.TimeCodec;
import app.util2.ByteUtils;
import app.util2.RingBuffer;

import java.nio.ByteOrder;

public class WatchBandSyncManager {
    public static String TAG = "WatchBandSyncManager";


    /**
     * @param isComplete 是否收取完整回复
     * @param isSuccess  回复是否表示成功
     * @param cmd        回复指令标识
     * @param buffer     回复负载
     */
    public static void dispatchSyncResponse(boolean isComplete, boolean isSuccess, int cmd, ProtocolListener listener, byte[] buffer) {
        if (cmd == 129) {
            BleLog.warn(TAG, "CMD_CONNECT_TEST_RES");
            // Reads two unsigned 16-bit values, at indices 7-8 and 9-10.
            listener.onFlagValues(isSuccess, ByteUtils.bytesToIntUnsigned(buffer, 7, 2, ByteOrder.BIG_ENDIAN), ByteUtils.bytesToIntUnsigned(buffer, 9, 2, ByteOrder.BIG_ENDIAN));
        } else if (cmd == 130) {
            BleLog.warn(TAG, "CMD_GET_VERSION_RES");
            listener.onGetDeviceInfo(TimeCodec.parseVersion(buffer));
        } else if (cmd == 131) {
            BleLog.warn(TAG, "CMD_GET_ELECTRIC_RES");
            listener.onGetBattery(TimeCodec.parseModeInfo(buffer));
        } else if (cmd == 132) {
            BleLog.warn(TAG, "CMD_BIND_DEVICE_RES");
            listener.onBindDevice(isSuccess);

        } else if (cmd == 136) {
            BleLog.warn(TAG, "CMD_GET_AGPS_STATUS_RES");
            // Reports true when the status byte is 0, or when it is 1 and the 16-bit value at
            // indices 8-9 exceeds 48. For example, status 1 with 49 gives true and status 1 with
            // 48 gives false; the second argument is always 0.
            if (buffer[7] == 0 || (buffer[7] == 1 && ByteUtils.bytesToIntUnsigned(buffer, 8, 2, ByteOrder.BIG_ENDIAN) > 48)) {
                listener.onCheckAGPS(true, 0);
            } else {
                listener.onCheckAGPS(false, 0);
            }
        } else if (cmd == 137) {
            BleLog.warn(TAG, "CMD_GET_IMMEI_IMSI_RES");
            StringBuilder imei = new StringBuilder();
            int iSize = 0;
            // IMEI and IMSI are length-prefixed, and each byte is appended as its decimal value,
            // so bytes 0x03 0x05 give "35" and byte 0x12 gives "18". A zero length yields an empty
            // string.
            if (buffer[7] != 0) {
                iSize = buffer[7] & 0xFF;
                for (int i = 8; i < 8 + iSize && i < buffer.length; i++) {
                    imei.append(buffer[i] & 0xFF);
                }
            }
            StringBuilder imsi = new StringBuilder();
            // The IMSI length sits right after the IMEI bytes. It is read without masking, so a
            // length byte of 0x80 or above gives a negative count and no digits.
            if (8 + iSize < buffer.length && buffer[8 + iSize] != 0) {
                int iSize2 = buffer[8 + iSize];
                for (int i = 9 + iSize; i < 9 + iSize + iSize2 && i < buffer.length; i++) {
                    imsi.append(buffer[i] & 0xFF);
                }
            }
            listener.onGetImei(imei.toString(), imsi.toString());
        } else if (cmd == 21) {
            // Same decoding as the 137 reply, delivered through onNotifyImei instead.
            BleLog.warn(TAG, "CMD_NOTIFY_IMMEI_IMSI");
            StringBuilder imei = new StringBuilder();
            int iSize = 0;
            if (buffer[7] != 0) {
                iSize = buffer[7] & 0xFF;
                for (int i = 8; i < 8 + iSize && i < buffer.length; i++) {
                    imei.append(buffer[i] & 0xFF);
                }
            }
            StringBuilder imsi = new StringBuilder();
            if (8 + iSize < buffer.length && buffer[8 + iSize] != 0) {
                int iSize2 = buffer[8 + iSize];
                for (int i = 9 + iSize; i < 9 + iSize + iSize2 && i < buffer.length; i++) {
                    imsi.append(buffer[i] & 0xFF);
                }
            }
            listener.onNotifyImei(imei.toString(), imsi.toString());
        } else if (cmd == 133) {
            BleLog.warn(TAG, "CMD_UNBIND_DEVICE_RES");
            listener.onSyncComplete();
        } else if (cmd == 135) {
            BleLog.warn(TAG, "CMD_GET_MAC_RES");
            // Replies shorter than 16 bytes are dropped with no callback; otherwise an unsigned
            // 16-bit value at indices 7-8 and the MAC bytes starting at index 9 are passed on.
            if (buffer.length >= 16) {
                listener.onIntText(ByteUtils.bytesToIntUnsigned(buffer, 7, 2, ByteOrder.BIG_ENDIAN), MacFormatter.bytesToMac(ByteUtils.subBytes(buffer, 9, 15)));
            }
        } else if (cmd == 146) {
            BleLog.warn(TAG, "CMD_BIND_DEVICE_NEW_RES");
            listener.onBindDevice(isSuccess);
        } else if (cmd == 147) {
            BleLog.warn(TAG, "CMD_GET_BIND_DEVICE_INFO_RES");
            RingBuffer ringBuffer = new RingBuffer(buffer);
            // 跳过包头字段
            ringBuffer.skip(7);
            byte byLanguageFlag = ringBuffer.readByte();
            // Only the value 1 counts as true; any other byte gives false.
            boolean isUserChinese = byLanguageFlag == 0x01;
            byte byUnitType = ringBuffer.readByte();
            byte len = ringBuffer.readByte();
            // Each name has a one-byte length prefix and is decoded only if that length is
            // positive and that many bytes remain; otherwise it is empty. The first name is
            // decoded as UTF-8 and the second as ASCII.
            String strBleName = len > 0 && ringBuffer.getSize() >= len ? new String(ringBuffer.read(len), kotlin.text.Charsets.UTF_8) : "";
            len = ringBuffer.readByte();
            String strDeviceName = len > 0 && ringBuffer.getSize() >= len ? new String(ringBuffer.read(len), kotlin.text.Charsets.US_ASCII) : "";
            listener.onSetAccount(isUserChinese, byUnitType, strBleName, strDeviceName);
        } else if (cmd == 150) {
            BleLog.warn(TAG, "CMD_SEND_BIND_STATUS_RES");
        } else if (cmd == 151) {
            BleLog.warn(TAG, "CMD_GET_SPORT_STATUS_RES");
            // Needs at least 10 bytes to read the two bytes at indices 7 and 8.
            if (buffer.length >= 10) {
                listener.onFlagRange(isSuccess, buffer[7], buffer[8]);
            } else {
                BleLog.warn(TAG, "CMD_GET_SPORT_STATUS_RES, not enough len");
            }
        }
    }


}
