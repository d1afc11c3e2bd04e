package app.ota;

/**
 * Sizes of the image transfer: the payload of one data packet, and the bytes of one CRC group
 * (one percent of the image, rounded up).
 */
public class PacketSizer {

    /**
     * A packet is the device's write length (mtu) in the new profile, one byte of it taken by the
     * 0x85 prefix; never more than the image itself, and at least one byte.
     */
    public static int sizeFor(int imgLength, int mtu, boolean newProfile) {
        int size = newProfile ? mtu - 1 : mtu;
        return Math.max(1, Math.min(size, imgLength));
    }

    /**
     * 1% of the image, rounded up, so there are at most 100 groups; at least one byte.
     */
    public static int percentBytes(int imgLength) {
        return Math.max(1, (imgLength + 99) / 100);
    }
}
