package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in device (host side, for the tests): a fake Wi-Fi body-fat scale on Robolectric's
 * Bluetooth shadows. install() switches the default adapter on and answers connectGatt at the
 * scale's address with service fff0 (write fff1, notify fff4 with its 0x2902 descriptor). It joins
 * the frames the app writes on fff1 (AA type cmd len16 serial16 payload sum8; serial bit 15 "more
 * follows") and answers each on fff4 with (type, cmd|0x80), cut into frames of its MTU with the
 * serial counting up, from its own state: MTU probe and exchange, link state, the clock it was set
 * to (epoch seconds and zone), versions, bound address, Wi-Fi name and key, the users it keeps
 * (36-byte id, gender, age, height, weight in 1/100 kg, body fat in 1/10 %) and the last weighing.
 * measure(...) pushes the given measurements as one cmd 0x10 message of 70-byte records.
 */
public class FakeScale extends FakePeripheral {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static int installed;

    /** Largest frame the scale sends or takes. */
    public int mtu = 155;
    public int[] firmware = {3, 12};
    public int[] bleVersions = {2, 5, 1, 0};
    public int[] wifiVersions = {1, 2, 3, 10};
    /** Clock as the app set it: epoch seconds and zone hours; null until set. */
    public Long clockSeconds;
    public int zoneHours;
    public int linkState = -1;
    public String boundAddress;
    public String ssid = "";
    public String password = "";
    /** Users by id: {gender, age, height, weight 1/100 kg, fat 1/10 %}. */
    public final Map<String, int[]> users = new LinkedHashMap<>();
    /** Last weighing in 1/10 kg: {weight, fat weight}. */
    public int[] lastWeighing = {0, 0};
    /** Every whole message the app wrote: {type, cmd} and the payload. */
    public final List<byte[]> messages = new ArrayList<>();

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGattCharacteristic notify;

    private FakeScale(String address) {
        super(address, "WIFI_SCALE");
    }

    public static FakeScale install() {
        return new FakeScale(String.format("C0:5C:A1:E0:00:%02X", ++installed));
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** A user stepped on the scale: one 70-byte record per measurement, each 36-byte id then 14 values in tenths. */
    public void measure(String userId, int[]... tenths) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] values : tenths) {
            out.write(id(userId), 0, 36);
            for (int i = 0; i < 14; i++) {
                put16(out, i < values.length ? values[i] : 0);
            }
            out.write(new byte[6], 0, 6);
            lastWeighing = new int[]{values[0], values[0] * values[1] / 1000};
        }
        send(8, 0x10, out.toByteArray());
    }

    @Override
    protected List<BluetoothGattService> services() {
        notify = characteristic(NOTIFY.toString());
        return Collections.singletonList(service(SERVICE.toString(), characteristic(WRITE.toString()), notify));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        received(value);
    }

    private void received(byte[] frame) {
        if (frame.length < 8 || (frame[0] & 0xFF) != 0xAA || sum(frame, frame.length - 1) != (frame[frame.length - 1] & 0xFF)) {
            return;
        }
        int length = ((frame[3] & 0xFF) << 8 | (frame[4] & 0xFF)) - 2;
        pending.write(frame, 7, Math.min(length, frame.length - 8));
        if ((frame[5] & 0x80) != 0) {
            return;
        }
        byte[] payload = pending.toByteArray();
        pending.reset();
        messages.add(new byte[]{frame[1], frame[2]});
        messages.add(payload);
        answer(frame[1] & 0xFF, frame[2] & 0xFF, payload);
    }

    private void answer(int type, int cmd, byte[] p) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type == 1 && cmd == 6) {
            out.write(Math.min(p.length + 8, mtu));
        } else if (type == 1 && cmd == 7) {
            // the reply fills a frame of the MTU both sides can take
            out.write(new byte[Math.min(p[0] & 0xFF, mtu) - 8], 0, Math.min(p[0] & 0xFF, mtu) - 8);
        } else if (type == 1 && cmd == 1) {
            mtu = Math.min(mtu, Math.min(u16(p, 0), u16(p, 2)));
            put16(out, mtu);
            put16(out, mtu);
        } else if (type == 2 && cmd == 2) {
            linkState = p[0];
        } else if (type == 2 && cmd == 66) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%+d", zoneHours)));
            c.setTimeInMillis(clockSeconds == null ? 0 : clockSeconds * 1000);
            int[] fields = {c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0, 0, zoneHours + 12};
            for (int v : fields) {
                out.write(v);
            }
        } else if (type == 8 && cmd == 12 && p.length >= 5) {
            clockSeconds = (long) u16(p, 0) << 16 | u16(p, 2);
            zoneHours = (p[4] & 0xFF) - 12;
        } else if (type == 8 && cmd == 12) {
            out.write(password.getBytes(StandardCharsets.UTF_8), 0, password.getBytes(StandardCharsets.UTF_8).length);
        } else if (type == 8 && cmd == 4) {
            out.write(firmware[0]);
            out.write(firmware[1]);
        } else if (type == 8 && cmd == 5) {
            writeAll(out, bleVersions);
        } else if (type == 8 && cmd == 6) {
            writeAll(out, wifiVersions);
        } else if (type == 8 && cmd == 7) {
            boundAddress = new String(p, StandardCharsets.ISO_8859_1);
        } else if (type == 8 && cmd == 8) {
            byte[] mac = address.replace(":", "").getBytes(StandardCharsets.US_ASCII);
            out.write(mac, 0, mac.length);
        } else if (type == 8 && cmd == 9) {
            ssid = new String(p, 2, p[0], StandardCharsets.UTF_8);
            password = new String(p, 2 + p[0], p[1], StandardCharsets.UTF_8);
            out.write(0);
        } else if (type == 8 && cmd == 10) {
            out.write(ssid.getBytes(StandardCharsets.UTF_8), 0, ssid.getBytes(StandardCharsets.UTF_8).length);
        } else if (type == 8 && cmd == 14) {
            int[] old = users.get(new String(p, 0, 36, StandardCharsets.UTF_8));
            users.put(new String(p, 0, 36, StandardCharsets.UTF_8),
                    new int[]{p[36], p[37], p[38] & 0xFF, old == null ? 0 : old[3], old == null ? 0 : old[4]});
        } else if (type == 8 && cmd == 15) {
            for (Map.Entry<String, int[]> user : users.entrySet()) {
                int[] v = user.getValue();
                out.write(id(user.getKey()), 0, 36);
                out.write(v[0]);
                out.write(v[1]);
                out.write(v[2]);
                put16(out, v[3]);
                put16(out, v[4]);
            }
        } else if (type == 8 && cmd == 18) {
            put16(out, lastWeighing[1]);
            put16(out, lastWeighing[0]);
        } else if (!(type == 8 && cmd == 17)) {
            return;
        }
        send(type, cmd | 0x80, out.toByteArray());
    }

    /** One message as frames of at most mtu bytes, serial counting from 0, bit 15 on all but the last. */
    private void send(int type, int cmd, byte[] payload) {
        int chunk = mtu - 8;
        int serial = 0;
        int at = 0;
        do {
            int n = Math.min(chunk, payload.length - at);
            boolean more = at + n < payload.length;
            byte[] frame = new byte[n + 8];
            frame[0] = (byte) 0xAA;
            frame[1] = (byte) type;
            frame[2] = (byte) cmd;
            frame[3] = (byte) ((n + 2) >> 8);
            frame[4] = (byte) (n + 2);
            frame[5] = (byte) ((more ? 0x80 : 0) | (serial >> 8));
            frame[6] = (byte) serial;
            System.arraycopy(payload, at, frame, 7, n);
            frame[frame.length - 1] = (byte) sum(frame, frame.length - 1);
            notifyApp(frame);
            at += n;
            serial++;
        } while (at < payload.length);
    }

    private void notifyApp(byte[] frame) {
        notifyApp(notify, frame);
    }

    private static byte[] id(String userId) {
        byte[] out = new byte[36];
        byte[] raw = userId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, out, 0, Math.min(36, raw.length));
        return out;
    }

    private static void writeAll(ByteArrayOutputStream out, int[] values) {
        for (int v : values) {
            out.write(v);
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    private static void put16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
