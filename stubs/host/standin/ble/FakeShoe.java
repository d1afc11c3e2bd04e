package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.skip.BleUuids;

/**
 * Stand-in device (host side, for the tests): a smart shoe on Robolectric's Bluetooth shadows, of
 * one generation: SHOES (type 170), GEN2 (gen-2 / RG), WALKING (172) or FITNESS (176). install()
 * switches the default adapter on and answers connectGatt at the shoe's address with the BleUuids
 * data service (write and notify on one characteristic). It keeps the sessions and step records it
 * is given in its storage layout: 8-byte blocks, eight flag bytes opening a session, the BCD start
 * time and the minutes, eight flag bytes, the totals, eight flag bytes and the BCD end time (runs
 * FA/FC/FB, walks EA/EC/EB; gen-2 minutes are 32 bytes, the others 16); steps as 6-byte records
 * (epoch seconds, steps). It reads the AA cmd len data sum frames the app writes and answers: the
 * mode select (0x66; walking 0x8C; fitness 0x5E) with the run frame total (0xE6; walking 0x0C;
 * fitness 0xDE), a run request (0x67; walking 0x8D; fitness 0x5F) with up to 16 run frames from the
 * asked index ([0xB0|len-1] idx16 data; walking and fitness 0xC_; gen-2 fixed 20 bytes, two
 * frames per notification), the step total request (0x0C) with 0x8C and a step request (0x11)
 * with up to 16 frames AA 91 len idx16 data sum. Shoe OTA: the info read (0x70) answers 0xF0, the
 * settings read (0x71) 0xF1, when the image blocks (0x73 idx16 data) of a group stop coming it
 * reports 0xF3 and the count taken, and the end frame (0x74 with the 16-bit byte sum) answers 0xF4 00 when the sum of
 * the image it joined matches, else 01.
 */
public class FakeShoe extends FakePeripheral {
    public enum Generation { SHOES, GEN2, WALKING, FITNESS }

    public static final int FRAME = 16;
    private static int installed;

    public final Generation generation;
    public final ByteArrayOutputStream runs = new ByteArrayOutputStream();
    public final ByteArrayOutputStream steps = new ByteArrayOutputStream();
    /** Every whole frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    /** OTA: the image joined from the blocks taken. */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int otaBlocks;
    private final Runnable otaReport = () -> notifyApp(reply(0xF3, otaBlocks >> 8, otaBlocks));

    private BluetoothGattCharacteristic characteristic;
    public final BluetoothDevice device;

    private FakeShoe(Generation generation, String address) {
        super(address, "COD_SHOES");
        this.generation = generation;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static FakeShoe install(Generation generation) {
        return new FakeShoe(generation, String.format("C0:5E:0E:00:00:%02X", ++installed));
    }

    /**
     * A session in the shoe's layout: flags (FA run, EA walk), start and end (y, m, d, h, min, s),
     * distance in decimetres, calories in tenths, and per minute {steps, distance dm, forefoot,
     * heel, inner, outer, power tenths}.
     */
    public void addSession(int startFlag, int[] start, int[] end, int distance, int calories, int[]... minutes) {
        flag(runs, startFlag);
        runs.write(bcd(start), 0, 8);
        for (int[] m : minutes) {
            for (int v : m) {
                put16(runs, v);
            }
            for (int i = m.length * 2; i < (generation == Generation.GEN2 ? 32 : 16); i++) {
                runs.write(0);
            }
        }
        flag(runs, startFlag + 2);
        ByteArrayOutputStream total = new ByteArrayOutputStream();
        put16(total, distance >> 16);
        put16(total, distance);
        put16(total, calories >> 16);
        put16(total, calories);
        for (int i = 0; i < 5; i++) {
            put16(total, 0);
        }
        while (total.size() % 8 != 0) {
            total.write(0);
        }
        runs.write(total.toByteArray(), 0, total.size());
        flag(runs, startFlag + 1);
        runs.write(bcd(end), 0, 8);
    }

    /** A step record: the time (ms) and the steps counted. */
    public void addSteps(long time, int count) {
        long seconds = time / 1000;
        put16(steps, (int) (seconds >> 16));
        put16(steps, (int) seconds);
        put16(steps, count);
    }

    /** Calendar fields {y, m, d, h, min, s} of a time. */
    public static int[] fields(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new int[]{c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    @Override
    protected List<BluetoothGattService> services() {
        characteristic = characteristic(BleUuids.CHARACTERISTIC_UUID);
        return Collections.singletonList(service(BleUuids.SERVICE_UUID, characteristic));
    }

    @Override
    protected void onWrite(UUID uuid, byte[] written) {
        if (written.length >= 4 && (written[0] & 0xFF) == 0xAA && sum(written, written.length - 1) == (written[written.length - 1] & 0xFF)) {
            frames.add(written);
            answer(written[1] & 0xFF, Arrays.copyOfRange(written, 3, written.length - 1));
        }
    }

    private void answer(int cmd, byte[] data) {
        int modeSelect = generation == Generation.WALKING ? 0x8C : generation == Generation.FITNESS ? 0x5E : 0x66;
        int runRequest = generation == Generation.WALKING ? 0x8D : generation == Generation.FITNESS ? 0x5F : 0x67;
        int runTotal = generation == Generation.WALKING ? 0x0C : generation == Generation.FITNESS ? 0xDE : 0xE6;
        if (cmd == modeSelect) {
            int total = count(runs);
            notifyApp(reply(runTotal, FRAME, total >> 8, total));
        } else if (cmd == runRequest) {
            sendRunFrames(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
        } else if (cmd == 0x0C) {
            int total = count(steps);
            notifyApp(reply(0x8C, FRAME, total >> 8, total));
        } else if (cmd == 0x11) {
            int from = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            byte[] all = steps.toByteArray();
            for (int i = from; i < Math.min(from + 16, count(steps)); i++) {
                byte[] chunk = chunk(all, i);
                byte[] body = new byte[chunk.length + 2];
                body[0] = (byte) (i >> 8);
                body[1] = (byte) i;
                System.arraycopy(chunk, 0, body, 2, chunk.length);
                notifyApp(frame(0x91, body));
            }
        } else if (cmd == 0x70) {
            image.reset();
            otaBlocks = 0;
            notifyApp(reply(0xF0, 0));
        } else if (cmd == 0x71) {
            notifyApp(reply(0xF1, 0));
        } else if (cmd == 0x73) {
            image.write(data, 2, data.length - 2);
            otaBlocks++;
            handler.removeCallbacks(otaReport);
            handler.postDelayed(otaReport, 100);
        } else if (cmd == 0x74) {
            handler.removeCallbacks(otaReport);
            byte[] joined = image.toByteArray();
            int total = 0;
            for (byte b : joined) {
                total += b & 0xFF;
            }
            boolean ok = (total & 0xFFFF) == (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
            notifyApp(reply(0xF4, ok ? 0 : 1));
        }
    }

    private void sendRunFrames(int from) {
        byte[] all = runs.toByteArray();
        int header = generation == Generation.WALKING || generation == Generation.FITNESS ? 0xC0 : 0xB0;
        ByteArrayOutputStream pair = new ByteArrayOutputStream();
        int end = Math.min(from + 16, count(runs));
        for (int i = from; i < end; i++) {
            byte[] chunk = chunk(all, i);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header | (chunk.length - 1));
            out.write(i >> 8);
            out.write(i);
            out.write(chunk, 0, chunk.length);
            if (generation == Generation.GEN2) {
                while (out.size() < 20) {
                    out.write(0);
                }
                pair.write(out.toByteArray(), 0, 20);
                if (pair.size() == 40 || i == end - 1) {
                    notifyApp(pair.toByteArray());
                    pair.reset();
                }
            } else {
                notifyApp(out.toByteArray());
            }
        }
    }

    private static int count(ByteArrayOutputStream store) {
        return (store.size() + FRAME - 1) / FRAME;
    }

    private static byte[] chunk(byte[] all, int index) {
        return Arrays.copyOfRange(all, index * FRAME, Math.min(all.length, (index + 1) * FRAME));
    }

    private void notifyApp(byte[] value) {
        notifyApp(characteristic, value);
    }

    private static byte[] reply(int cmd, int... data) {
        byte[] body = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            body[i] = (byte) data[i];
        }
        return frame(cmd, body);
    }

    private static void flag(ByteArrayOutputStream out, int flag) {
        for (int i = 0; i < 8; i++) {
            out.write(flag);
        }
    }

    private static byte[] bcd(int[] fields) {
        byte[] out = new byte[8];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) (((fields[i] / 10) << 4) | (fields[i] % 10));
        }
        return out;
    }

    private static void put16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
