package onemore.sync;

/**
 * Frames of the 1MORE earphones: 0xA5 0x5A, the command, the payload length n (which the sync
 * manager reads as the sub-command), a 2-byte sequence number, the payload, a 2-byte sum of the
 * bytes from the command to the end of the payload, and 0x0D; 9 + n bytes in all. A frame longer
 * than a notification comes as its first part (with the header) and headerless parts after it.
 */
public class FrameUtils {
    public static final int OVERHEAD = 9;
    public static final int PAYLOAD_OFFSET = 6;

    public static boolean isHeaderValid(byte[] data) {
        return data != null && data.length >= PAYLOAD_OFFSET && (data[0] & 0xFF) == 0xA5 && (data[1] & 0xFF) == 0x5A;
    }

    public static int getCommand(byte[] frame) {
        return frame[2] & 0xFF;
    }

    public static int getLength(byte[] frame) {
        return frame[3] & 0xFF;
    }

    public static int getSubCommand(byte[] frame) {
        return getLength(frame);
    }

    public static boolean isComplete(byte[] frame) {
        return frame.length == OVERHEAD + getLength(frame);
    }

    /**
     * The payload as far as the data holds it; null when it is empty.
     */
    public static byte[] getPayload(byte[] frame) {
        int length = Math.min(getLength(frame), frame.length - PAYLOAD_OFFSET);
        return length > 0 ? copyRange(frame, PAYLOAD_OFFSET, length) : null;
    }

    public static byte[] copyRange(byte[] data, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(data, from, out, 0, length);
        return out;
    }

    /**
     * first then second in a new array; a null first counts as empty.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        int head = first == null ? 0 : first.length;
        byte[] out = new byte[head + second.length];
        if (first != null) {
            System.arraycopy(first, 0, out, 0, head);
        }
        System.arraycopy(second, 0, out, head, second.length);
        return out;
    }
}
