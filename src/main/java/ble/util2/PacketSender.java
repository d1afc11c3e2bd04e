package ble.util2;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the watch/band request frame AA module cmd len16(BE) body sum8 (sum of every earlier
 * byte, as TimeCodec.verifyChecksum checks it) and cuts it into writes of at most mtu bytes; the
 * device joins them by the length field.
 */
public class PacketSender {

    public static final byte HEADER = (byte) 0xAA;

    public static List<byte[]> buildCommandPackets(int mtu, int module, int cmd, boolean hasValue, byte value) {
        return buildPayloadPackets(mtu, module, cmd, hasValue ? new byte[]{value} : null);
    }

    public static List<byte[]> buildPayloadPackets(int mtu, int module, int cmd, byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        byte[] frame = new byte[6 + length];
        frame[0] = HEADER;
        frame[1] = (byte) module;
        frame[2] = (byte) cmd;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) length;
        if (length > 0) {
            System.arraycopy(payload, 0, frame, 5, length);
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;

        List<byte[]> packets = new ArrayList<>();
        int size = mtu > 0 ? mtu : frame.length;
        for (int offset = 0; offset < frame.length; offset += size) {
            int end = Math.min(frame.length, offset + size);
            byte[] packet = new byte[end - offset];
            System.arraycopy(frame, offset, packet, 0, packet.length);
            packets.add(packet);
        }
        return packets;
    }
}
