package app.elmetra.shoe;

/**
 * The shoe OTA checksum: the sum of all image bytes, kept to 16 bits (sent in the 0x74 frame, high
 * byte first).
 */
public class Checksum {

    public static int calculate(byte[] data, int length, int checksum) {
        for (int i = 0; i < length; i++) {
            checksum += data[i] & 0xFF;
        }
        return checksum & 0xFFFF;
    }

    public static int update(byte[] data, int length, int checksum) {
        return calculate(data, length, checksum);
    }
}
