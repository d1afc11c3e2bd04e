package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in device (host side, for the tests): the step and heart-rate device on Robolectric's
 * Bluetooth shadows (FakePeripheral). It offers service 0xFFF0, notifies on 0xFFF4 and takes the
 * app's frames on 0xFFF1, in the watch's frame layout (FakeWatch.frame: AA module cmd len16,
 * status, frame index, data, sum8). It reports the steps and floors it is walked (1,0x81), its
 * running totals (4,0x87) and its version (1,0x82, asked by (1,2)). It holds the heart-rate
 * segments it is given (0xFE x5, start y m d h min, a 2-byte count, 2-byte values, 0xFD x5, end)
 * and hands them out as the watch does its rope records: the frame count on (4,1,[7]), a batch of
 * frames from the asked index on (4,0x0A,[index16]), and it deletes them when the app confirms
 * with (4,0x41,[7]).
 */
public class FakeStepDevice extends FakePeripheral {
    public static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String WRITE = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final int SEGMENTS = 7;

    public int deviceType = 9;
    public int[] firmware = {1, 4};
    public int[] hardware = {2, 0};
    /** The heart-rate segments, as the device stores them. */
    public final ByteArrayOutputStream records = new ByteArrayOutputStream();
    /** Record bytes per frame, and frames per batch. */
    public int framePayload = 40;
    public int batchFrames = 3;
    /** A frame index (1-based) lost over the air once; 0 for none. */
    public int loseFrameOnce;
    private BluetoothGattCharacteristic notify;

    public FakeStepDevice() {
        super("STEP");
    }

    @Override
    protected List<BluetoothGattService> services() {
        notify = characteristic(NOTIFY);
        return Collections.singletonList(service(SERVICE, notify, characteristic(WRITE)));
    }

    public void walk(int steps, int floors) {
        notifyApp(notify, FakeWatch.frame(1, 0x81, steps >> 8, steps, floors >> 8, floors));
    }

    /** The device's four running totals; the app rates the first. */
    public void totals(int first, int second, int third, int fourth) {
        notifyApp(notify, FakeWatch.frame(4, 0x87, 4, first >> 8, first, second >> 8, second, third >> 8, third, fourth >> 8, fourth));
    }

    /** A segment from start to end (y, m, d, h, min): its count, then the heart-rate values. */
    public void addSegment(int[] start, int[] end, int count, int... values) {
        mark(0xFE);
        time(start);
        records.write(count >> 8);
        records.write(count);
        for (int v : values) {
            records.write(v >> 8);
            records.write(v);
        }
        mark(0xFD);
        time(end);
    }

    private void mark(int b) {
        for (int i = 0; i < 5; i++) {
            records.write(b);
        }
    }

    private void time(int[] t) {
        records.write(t[0] - 2000);
        for (int i = 1; i < 5; i++) {
            records.write(t[i]);
        }
    }

    private int frameCount() {
        return (records.size() + framePayload - 1) / framePayload;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] f) {
        if (!characteristic.equals(UUID.fromString(WRITE)) || f.length < 6 || (f[0] & 0xFF) != 0xAA) {
            return;
        }
        int module = f[1] & 0xFF;
        int cmd = f[2] & 0xFF;
        byte[] body = Arrays.copyOfRange(f, 5, f.length - 1);
        if (module == 1 && cmd == 2) {
            notifyApp(notify, FakeWatch.frame(1, 0x82, deviceType, firmware[0], firmware[1], hardware[0], hardware[1]));
        } else if (module == 4 && cmd == 1 && body.length >= 1) {
            int count = (body[0] & 0xFF) == SEGMENTS ? frameCount() : 0;
            notifyApp(notify, FakeWatch.frame(4, 0x81, count >> 8, count, body[0]));
        } else if (module == 4 && cmd == 0x0A && body.length >= 2) {
            sendFrames(((body[0] & 0xFF) << 8) | (body[1] & 0xFF));
        } else if (module == 4 && cmd == 0x41 && body.length >= 1) {
            if ((body[0] & 0xFF) == SEGMENTS) {
                records.reset();
            }
            notifyApp(notify, FakeWatch.frame(4, 0xC1, body[0]));
        }
    }

    /** Frames from index from (0-based) on, one batch; bit 7 of the status marks more in this batch. */
    private void sendFrames(int from) {
        byte[] data = records.toByteArray();
        int last = Math.min(from + batchFrames, frameCount());
        for (int k = from + 1; k <= last; k++) {
            int start = (k - 1) * framePayload;
            byte[] out = FakeWatch.frame(4, 0x8A, Arrays.copyOfRange(data, start, Math.min(start + framePayload, data.length)));
            out[5] = (byte) ((k < last ? 0x80 : 0) | ((k >> 8) & 0x3F));
            out[6] = (byte) k;
            int sum = 0;
            for (int i = 0; i < out.length - 1; i++) {
                sum += out[i] & 0xFF;
            }
            out[out.length - 1] = (byte) sum;
            if (k == loseFrameOnce) {
                loseFrameOnce = 0;
                continue;
            }
            notifyApp(notify, out);
        }
    }
}
