package standin.ble;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import app.device.util.MacFormatter;

/**
 * Stand-in device (host side, for the tests): an Elmetra audio device (product type 179,
 * "ELMETRA Hifi") that takes a firmware image over the "BEST" OTA protocol, on Robolectric's
 * Bluetooth shadows (service 6666..., characteristic 7777...). It reads what the app writes and
 * answers from its own state: the file info (80 'BEST' length crc32) with 81 'BEST', its software
 * and hardware versions and the write length it takes (mtu); the 92-byte config frame (86 + chunks)
 * with 87 01 when its CRC32 holds, else 87 00; each group of 85 data packets, checked against the
 * group's 82 'BEST' crc32 frame, with 11 22 (next) or 33 44 (resend the group); and the 88 end frame,
 * where it checks the joined image against the file info and answers 84 01 and keeps the image, or
 * 84 00. All values are little-endian.
 */
public class FakeAudioDevice extends GattPeripheral {
    public static final int PRODUCT_TYPE = 179;
    private static int installed;

    public final String productId;
    public int softwareVersion = 0x0102;
    public int hardwareVersion = 0x0003;
    /** The write length it asks for in its 81 answer (0 for none). */
    public int mtu = 20;
    /** A group (0-based) that arrives garbled once, as over a weak link; -1 for none. */
    public int garbleGroupOnce = -1;
    /** The last config frame it took, and the image it took at the end. */
    public byte[] config;
    public byte[] image;
    /** Its CRC check of each group, in the order the groups came. */
    public final List<Boolean> groupChecks = new ArrayList<>();
    /** The longest packet the app wrote. */
    public int longestWrite;

    private int expectedLength;
    private int expectedCrc;
    private final ByteArrayOutputStream configIn = new ByteArrayOutputStream();
    private final ByteArrayOutputStream group = new ByteArrayOutputStream();
    private final ByteArrayOutputStream imageIn = new ByteArrayOutputStream();

    private FakeAudioDevice(String address) {
        super(address, "ELMETRA Hifi", "66666666-6666-6666-6666-666666666666", "77777777-7777-7777-7777-777777777777");
        productId = MacFormatter.formatExtendedId(address, PRODUCT_TYPE);
    }

    /** Each device installed gets its own address (and so its own product id). */
    public static FakeAudioDevice install() {
        return new FakeAudioDevice(String.format("C0:FE:A1:B2:C4:%02X", ++installed));
    }

    @Override
    protected synchronized void received(byte[] p) {
        longestWrite = Math.max(longestWrite, p.length);
        int head = p[0] & 0xFF;
        if (head == 0x80 && p.length == 13 && best(p)) {
            expectedLength = int32(p, 5);
            expectedCrc = int32(p, 9);
            configIn.reset();
            group.reset();
            imageIn.reset();
            groupChecks.clear();
            image = null;
            notifyApp(new byte[]{(byte) 0x81, 'B', 'E', 'S', 'T', (byte) softwareVersion, (byte) (softwareVersion >> 8),
                    (byte) hardwareVersion, (byte) (hardwareVersion >> 8), (byte) mtu, (byte) (mtu >> 8)});
        } else if (head == 0x86) {
            configIn.write(p, 1, p.length - 1);
            if (configIn.size() >= 92) {
                byte[] frame = configIn.toByteArray();
                configIn.reset();
                boolean ok = frame.length == 92 && crc32(frame, 0, 88) == int32(frame, 88);
                if (ok) {
                    config = frame;
                }
                notifyApp(new byte[]{(byte) 0x87, (byte) (ok ? 1 : 0)});
            }
        } else if (head == 0x85) {
            group.write(p, 1, p.length - 1);
        } else if (head == 0x82 && p.length == 9 && best(p)) {
            byte[] data = group.toByteArray();
            group.reset();
            if (groupChecks.size() == garbleGroupOnce && data.length > 0) {
                garbleGroupOnce = -1;
                data[0] ^= 0x5A;
            }
            boolean ok = crc32(data, 0, data.length) == int32(p, 5);
            groupChecks.add(ok);
            if (ok) {
                imageIn.write(data, 0, data.length);
            }
            notifyApp(ok ? new byte[]{0x11, 0x22} : new byte[]{0x33, 0x44});
        } else if (head == 0x88) {
            byte[] whole = imageIn.toByteArray();
            boolean ok = whole.length == expectedLength && crc32(whole, 0, whole.length) == expectedCrc;
            if (ok) {
                image = whole;
            }
            notifyApp(new byte[]{(byte) 0x84, (byte) (ok ? 1 : 0)});
        }
    }

    private static boolean best(byte[] p) {
        return Arrays.equals(Arrays.copyOfRange(p, 1, 5), new byte[]{'B', 'E', 'S', 'T'});
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static int crc32(byte[] b, int at, int length) {
        CRC32 crc = new CRC32();
        crc.update(b, at, length);
        return (int) crc.getValue();
    }
}
