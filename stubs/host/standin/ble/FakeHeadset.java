package standin.ble;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import app.skip.BleUuids;

/**
 * Stand-in device (host side, for the tests): a legacy Elmetra headset with a step counter, on
 * Robolectric's Bluetooth shadows (the BleUuids data service). It reads each frame the app writes
 * (AA cmd len data sum8, the sum being the low byte of all bytes before it) and answers with the
 * code | 0x80 from its own state: connect (01), device info (02: type, firmware and PCB versions),
 * the clock it was set to (0A, read with 0B; 7 BCD bytes), the user info it was sent (05, read with
 * 07; 14 bytes), battery (19), wear status (1A), heart rate (15 start/stop, 16 read). It holds the
 * days of steps it is given, stored as 6-byte records (FE x6, then the day's start time, then one
 * summary per record: steps, calories in tenths, metres, big-endian), and hands them out on a sync:
 * the frame count on 0C, and from the asked index up to 16 frames (91 idx16 payload) on each 11;
 * the last frame is filled with FF records (one can be lost once). 14 clears the records.
 */
public class FakeHeadset extends GattPeripheral {
    private static int installed;

    public int deviceType = 3;
    public int[] firmware = {1, 2, 3};
    public int[] pcb = {1, 0, 1};
    public int battery = 76;
    public boolean worn = true;
    public int heartRate = 72;
    /** Clock as set by the app, 7 BCD bytes (yy MM dd HH mm ss weekday); null until set. */
    public byte[] clock;
    public byte[] userInfo = new byte[14];
    /** Record bytes per sync frame (whole records). */
    public int framePayload = 12;
    /** A sync frame (0-based) lost over the air once, as over a weak link; -1 for none. */
    public int loseFrameOnce = -1;
    public final ByteArrayOutputStream records = new ByteArrayOutputStream();

    private FakeHeadset(String address) {
        super(address, "Headset", BleUuids.SERVICE_UUID, BleUuids.CHARACTERISTIC_UUID);
    }

    public static FakeHeadset install() {
        return new FakeHeadset(String.format("C0:FE:A1:B2:C5:%02X", ++installed));
    }

    /** A day from start (y, m, d, h, min); each summary {steps, calories in tenths, metres}. */
    public void addDay(int[] start, int[]... summaries) {
        for (int i = 0; i < 6; i++) {
            records.write(0xFE);
        }
        records.write(bcd(start[0] / 100));
        records.write(bcd(start[0] % 100));
        for (int i = 1; i < 5; i++) {
            records.write(bcd(start[i]));
        }
        for (int[] s : summaries) {
            for (int v : s) {
                records.write(v >> 8);
                records.write(v);
            }
        }
    }

    private byte[] syncData() {
        byte[] data = records.toByteArray();
        int frames = (data.length + framePayload - 1) / framePayload;
        byte[] padded = Arrays.copyOf(data, frames * framePayload);
        Arrays.fill(padded, data.length, padded.length, (byte) 0xFF);
        return padded;
    }

    @Override
    protected synchronized void received(byte[] p) {
        if (p.length < 4 || (p[0] & 0xFF) != 0xAA || (p[2] & 0xFF) != p.length - 4 || sum(p, p.length - 1) != (p[p.length - 1] & 0xFF)) {
            return;
        }
        int cmd = p[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(p, 3, p.length - 1);
        int reply = (cmd | 0x80) & 0xFF;
        if (cmd == 0x02) {
            notifyApp(frame(reply, deviceType, firmware[0], firmware[1], firmware[2], pcb[0], pcb[1], pcb[2]));
        } else if (cmd == 0x0A && data.length == 7) {
            clock = data;
            notifyApp(frame(reply, data));
        } else if (cmd == 0x0B && clock != null) {
            notifyApp(frame(reply, clock));
        } else if (cmd == 0x05 && data.length == 14) {
            userInfo = data;
            notifyApp(frame(reply, data));
        } else if (cmd == 0x07) {
            notifyApp(frame(reply, userInfo));
        } else if (cmd == 0x0C) {
            int frames = syncData().length / framePayload;
            notifyApp(frame(reply, 0, frames >> 8, frames));
        } else if (cmd == 0x11 && data.length == 2) {
            byte[] all = syncData();
            int total = all.length / framePayload;
            int from = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            for (int k = from; k < Math.min(from + 16, total); k++) {
                byte[] body = new byte[2 + framePayload];
                body[0] = (byte) (k >> 8);
                body[1] = (byte) k;
                System.arraycopy(all, k * framePayload, body, 2, framePayload);
                if (k == loseFrameOnce) {
                    loseFrameOnce = -1;
                    continue;
                }
                notifyApp(frame(0x91, body));
            }
        } else if (cmd == 0x14 && data.length == 1) {
            records.reset();
            notifyApp(frame(reply, data[0], 0));
        } else if (cmd == 0x19) {
            notifyApp(frame(reply, battery));
        } else if (cmd == 0x1A) {
            notifyApp(frame(reply, worn ? 1 : 0));
        } else if (cmd == 0x15 && data.length == 1) {
            notifyApp(frame(reply, data[0], 0));
        } else if (cmd == 0x16) {
            notifyApp(frame(reply, heartRate >> 8, heartRate));
        } else if (cmd == 0x01) {
            notifyApp(frame(reply));
        }
    }

    private static byte[] frame(int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return frame(cmd, bytes);
    }

    private static int bcd(int value) {
        return (value / 10) << 4 | value % 10;
    }
}
