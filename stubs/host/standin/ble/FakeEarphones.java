package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.anarres.lzo.LzoCompressor1x_1;
import org.anarres.lzo.lzo_uintp;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.skip.BleUuids;

/**
 * Stand-in device (host side, for the tests): the 1MORE earphones on Robolectric's Bluetooth
 * shadows (FakePeripheral), on the data service and characteristic of app.skip.BleUuids. Frames:
 * 0xA5 0x5A, command, payload length n, a 2-byte sequence number, the payload, a 2-byte sum of the
 * bytes from the command to the end of the payload, 0x0D (9 + n bytes), sent in notifications of
 * at most 20 bytes. It holds the runs it is given and, once the app listens, syncs them: sync start
 * (2), the data (3) and sync stop (10). The data is LZO1X-compressed: the MD5 of what follows it,
 * six header bytes (the number of runs, then zeros) and 8-byte frames: per run 0xFA x8, the BCD
 * start time, one frame per minute (steps, metres, three heart rates), 0xFD x8, the summary
 * (distance in m, calories in cal, 0, max, average and min heart rate, the pace count, the paces;
 * zero-padded), 0xFE x8 and the BCD end time. With no runs the data is two zero bytes (no data).
 */
public class FakeEarphones extends FakePeripheral {
    private final ByteArrayOutputStream runs = new ByteArrayOutputStream();
    private int runCount;
    private int sequence;
    private BluetoothGattCharacteristic data;
    /** Spoils one byte of the synced data after its MD5 was taken, as a broken transfer would. */
    public boolean corrupt;

    public FakeEarphones() {
        super("1MORE iBFree 2");
    }

    @Override
    protected List<BluetoothGattService> services() {
        data = characteristic(BleUuids.CHARACTERISTIC_UUID);
        return Collections.singletonList(service(BleUuids.SERVICE_UUID, data));
    }

    @Override
    protected void onSubscribed(UUID characteristic) {
        send(2, new byte[0]);
        send(3, syncData());
        send(10, new byte[0]);
    }

    /**
     * A run from start to end (y, m, d, h, min, s); minutes: {steps, metres, bpm, bpm, bpm}.
     */
    public void addRun(int[] start, int[] end, int[][] minutes, int metres, int calories, int maxBpm, int avgBpm, int minBpm, int... paces) {
        runCount++;
        marker(0xFA);
        time(start);
        for (int[] m : minutes) {
            put16(runs, m[0]);
            put16(runs, m[1]);
            runs.write(m[2]);
            runs.write(m[3]);
            runs.write(m[4]);
            runs.write(0);
        }
        marker(0xFD);
        ByteArrayOutputStream summary = new ByteArrayOutputStream();
        put32(summary, metres);
        put32(summary, calories);
        put32(summary, 0);
        summary.write(maxBpm);
        summary.write(avgBpm);
        summary.write(minBpm);
        put16(summary, paces.length);
        for (int p : paces) {
            put16(summary, p);
        }
        while (summary.size() % 8 != 0) {
            summary.write(0);
        }
        runs.write(summary.toByteArray(), 0, summary.size());
        marker(0xFE);
        time(end);
    }

    private byte[] syncData() {
        if (runCount == 0) {
            return new byte[2];
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(runCount);
        body.write(new byte[5], 0, 5);
        body.write(runs.toByteArray(), 0, runs.size());
        byte[] rest = body.toByteArray();
        byte[] plain = new byte[16 + rest.length];
        try {
            System.arraycopy(MessageDigest.getInstance("MD5").digest(rest), 0, plain, 0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.arraycopy(rest, 0, plain, 16, rest.length);
        if (corrupt) {
            plain[plain.length - 1] ^= 1;
        }
        byte[] out = new byte[plain.length + plain.length / 16 + 64 + 3];
        lzo_uintp length = new lzo_uintp(out.length);
        new LzoCompressor1x_1().compress(plain, 0, plain.length, out, 0, length);
        return Arrays.copyOf(out, length.value);
    }

    private void send(int command, byte[] payload) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0xA5);
        f.write(0x5A);
        f.write(command);
        f.write(payload.length);
        put16(f, sequence++);
        f.write(payload, 0, payload.length);
        int sum = 0;
        byte[] head = f.toByteArray();
        for (int i = 2; i < head.length; i++) {
            sum += head[i] & 0xFF;
        }
        put16(f, sum);
        f.write(0x0D);
        byte[] frame = f.toByteArray();
        for (int at = 0; at < frame.length; at += 20) {
            notifyApp(data, Arrays.copyOfRange(frame, at, Math.min(at + 20, frame.length)));
        }
    }

    private void marker(int b) {
        for (int i = 0; i < 8; i++) {
            runs.write(b);
        }
    }

    /** BCD y m d h min s, then two zero bytes. */
    private void time(int[] t) {
        runs.write(bcd(t[0] - 2000));
        for (int i = 1; i < 6; i++) {
            runs.write(bcd(t[i]));
        }
        runs.write(0);
        runs.write(0);
    }

    private static int bcd(int v) {
        return (v / 10) << 4 | (v % 10);
    }

    private static void put16(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    private static void put32(ByteArrayOutputStream out, int v) {
        put16(out, v >>> 16);
        put16(out, v & 0xFFFF);
    }
}
