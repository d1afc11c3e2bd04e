package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.device.core.accessory.AccessoryRegistry;
import app.device.util.MacFormatter;
import app.skip.BleUuids;
import ble.accessory.Watch;

/**
 * Stand-in device (host side, for the tests and the start command): a fake Elmetra watch/band on
 * Robolectric's Bluetooth shadows. install() switches the default adapter on, enters the watch's
 * model (ble.accessory.Watch) in the device catalog (AccessoryRegistry) under PRODUCT_TYPE, so
 * that its product id (type-0-0-0-MAC fields) maps to its address, and answers connectGatt at that
 * address with a GATT that offers the data service and characteristic that app.skip.BleUuids
 * names. Install it before the app first uses AccessoryUtils, which reads the catalog once. It reads every
 * frame the app writes (AA module cmd len16 body sum8, joined from MTU-sized writes) and answers
 * from its own state: versions, battery, the clock it was set to, the screen-cast fields it was
 * sent, sensor samples while the stream is on, and control presses.
 */
public class FakeWatch {
    public static final int PRODUCT_TYPE = 210;
    private static int installed;

    public final String address;
    public final String productId;
    public int deviceType = 7;
    public int[] firmware = {2, 5};
    public int[] hardware = {1, 3};
    public int battery = 86;
    public int chargeState = 0;
    /** Clock set by the app: year, month, day, hour, minute, second; null until set. */
    public int[] clock;
    public String appInfo;
    public boolean streaming;
    /** Last screen-cast (touping) fields by field id: Integer or String values. */
    public final Map<Integer, Object> screen = new HashMap<>();
    /** Every whole frame the app wrote, in order. */
    public final List<byte[]> frames = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattCallback app;

    private FakeWatch(String address) {
        this.address = address;
        productId = MacFormatter.formatExtendedId(address, PRODUCT_TYPE);
    }

    /** Each watch installed gets its own address (and so its own product id). */
    public static FakeWatch install() {
        AccessoryRegistry.registry.register(PRODUCT_TYPE, new Watch());
        FakeWatch watch = new FakeWatch(String.format("C0:FE:A1:B2:C3:%02X", ++installed));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(watch.address);
        shadowOf(device).setName("COD_WATCH");
        shadowOf(device).setGattConnectionInterceptor(watch::onNewGatt);
        return watch;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** A control press on the watch: 1 pause, 2 resume, 3 finish. */
    public void press(int action) {
        notifyApp(frame(3, 9, action));
    }

    /** One sensor sample (accelerometer and gyroscope x/y/z, heart rate); sent only while the stream is on. */
    public boolean sample(float[] acc, float[] gyro, int heart) {
        if (!streaming) {
            return false;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0);
        data.write(1);
        data.write(1);
        data.write(6);
        for (float v : acc) {
            put16(data, Math.round(v * 1000) + 32000);
        }
        data.write(2);
        data.write(6);
        for (float v : gyro) {
            put16(data, Math.round(v * 1000) + 32000);
        }
        data.write(3);
        data.write(1);
        data.write(heart);
        notifyApp(frame(4, 0x93, data.toByteArray()));
        return true;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUuids.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(BleUuids.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.DESCRIPTOR_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Radio());
        handler.post(() -> shadow.notifyConnection(address));
    }

    /** Sits between the shadow GATT and the app: passes everything on and reads the app's writes. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] written = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            received(written);
        }
    }

    private void received(byte[] packet) {
        pending.write(packet, 0, packet.length);
        byte[] buffer = pending.toByteArray();
        while (buffer.length >= 6) {
            if ((buffer[0] & 0xFF) != 0xAA) {
                buffer = new byte[0];
                break;
            }
            int length = ((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF);
            if (buffer.length < length + 6) {
                break;
            }
            byte[] whole = new byte[length + 6];
            System.arraycopy(buffer, 0, whole, 0, whole.length);
            byte[] rest = new byte[buffer.length - whole.length];
            System.arraycopy(buffer, whole.length, rest, 0, rest.length);
            buffer = rest;
            if (sum(whole, whole.length - 1) == (whole[whole.length - 1] & 0xFF)) {
                frames.add(whole);
                byte[] body = new byte[length];
                System.arraycopy(whole, 5, body, 0, length);
                answer(whole[1] & 0xFF, whole[2] & 0xFF, body);
            }
        }
        pending.reset();
        pending.write(buffer, 0, buffer.length);
    }

    private void answer(int module, int cmd, byte[] body) {
        byte[] reply;
        if (module == 1 && cmd == 2) {
            reply = frame(1, 0x82, deviceType, firmware[0], firmware[1], hardware[0], hardware[1]);
        } else if (module == 1 && cmd == 3) {
            reply = frame(1, 0x83, battery, chargeState);
        } else if (module == 2 && cmd == 2 && body.length >= 6) {
            clock = new int[6];
            for (int i = 0; i < 6; i++) {
                clock[i] = fromBcd(body[i]);
            }
            clock[0] += 2000;
            reply = frame(2, 0x82);
        } else if (module == 2 && cmd == 28 && body.length >= 3) {
            int length = body[2] & 0xFF;
            appInfo = new String(body, 3, Math.min(length, body.length - 3), StandardCharsets.UTF_8);
            reply = frame(2, 0x9C);
        } else if (module == 4 && cmd == 19 && body.length >= 1) {
            streaming = body[0] == 0;
            reply = frame(4, 0x93, 0, 0);
        } else if (module == 4 && cmd == 8) {
            readScreen(body);
            reply = frame(4, 0x88);
        } else {
            reply = frame(module, cmd | 0x80);
        }
        notifyApp(reply);
    }

    /** Field count, version, then (id, type, value): 0 int8, 1 uint16, 2 uint32, 3 varint-sized UTF-8. */
    private void readScreen(byte[] body) {
        screen.clear();
        int count = body[0] & 0xFF;
        int at = 2;
        for (int i = 0; i < count && at + 2 <= body.length; i++) {
            int id = body[at++] & 0xFF;
            int type = body[at++] & 0xFF;
            if (type == 0) {
                screen.put(id, (int) body[at++]);
            } else if (type == 1) {
                screen.put(id, ((body[at] & 0xFF) << 8) | (body[at + 1] & 0xFF));
                at += 2;
            } else if (type == 2) {
                screen.put(id, ((body[at] & 0xFF) << 24) | ((body[at + 1] & 0xFF) << 16) | ((body[at + 2] & 0xFF) << 8) | (body[at + 3] & 0xFF));
                at += 4;
            } else {
                long raw = 0;
                int b;
                do {
                    b = body[at++] & 0xFF;
                    raw = (raw << 7) | (b & 0x7F);
                } while ((b & 0x80) != 0);
                int length = (int) ((raw >>> 1) ^ -(raw & 1));
                screen.put(id, new String(body, at, length, StandardCharsets.UTF_8));
                at += length;
            }
        }
    }

    private void notifyApp(byte[] frame) {
        handler.post(() -> {
            if (gatt == null || !shadowOf(gatt).isConnected()) {
                return;
            }
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    /** A watch frame: AA module cmd len16, status 0, frame index 0, data, sum8. */
    static byte[] frame(int module, int cmd, byte[] data) {
        byte[] out = new byte[8 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) module;
        out[2] = (byte) cmd;
        out[3] = (byte) ((data.length + 2) >> 8);
        out[4] = (byte) (data.length + 2);
        System.arraycopy(data, 0, out, 7, data.length);
        out[out.length - 1] = (byte) sum(out, out.length - 1);
        return out;
    }

    static byte[] frame(int module, int cmd, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return frame(module, cmd, bytes);
    }

    private static int sum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    private static int fromBcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    private static void put16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }
}
