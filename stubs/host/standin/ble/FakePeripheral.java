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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in device base (host side, for the tests): a BLE peripheral on Robolectric's Bluetooth
 * shadows, as FakeWatch is one (through GattPeripheral). The constructor switches the default adapter on and answers
 * connectGatt at the given address with the services the device offers; it passes the GATT events
 * on to the app and tells the device of each notification the app switches on, each value the
 * app writes and each read. What the device sends reaches the app 20 ms later, as over the air.
 */
public abstract class FakePeripheral {
    public static final String CCC = "00002902-0000-1000-8000-00805f9b34fb";
    private static int installed;

    public final String address;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Every value the app wrote, in order. */
    public final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** A device that does not answer (off, out of range): a connectGatt to it never connects; the app's own timeout gives up. */
    public boolean silent;

    protected FakePeripheral(String name) {
        this(String.format("C0:FE:B1:B2:C3:%02X", ++installed), name);
    }

    protected FakePeripheral(String address, String name) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** The services offered on a new connection. */
    protected abstract List<BluetoothGattService> services();

    /** The app switched notifications of this characteristic on. */
    protected void onSubscribed(UUID characteristic) {
    }

    /** The app wrote value to this characteristic. */
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** The app reads this characteristic; the read's answer reaches it 20 ms later. */
    protected void onRead(UUID characteristic) {
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public void disconnect() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    protected static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    /** A characteristic that notifies (with its configuration descriptor) and takes writes. */
    protected static BluetoothGattCharacteristic characteristic(String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCC),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** AA cmd len data sum8: the frame of the shoe, strap and headset protocols. */
    protected static byte[] frame(int cmd, byte[] data) {
        byte[] out = new byte[4 + data.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) cmd;
        out[2] = (byte) data.length;
        System.arraycopy(data, 0, out, 3, data.length);
        out[out.length - 1] = (byte) sum(out, out.length - 1);
        return out;
    }

    /** The low byte of the sum of bytes[0, end). */
    protected static int sum(byte[] bytes, int end) {
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /** Sends value on c, 20 ms later, if the app is still connected. */
    protected void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        handler.postDelayed(() -> {
            if (!isConnected()) {
                return;
            }
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }, 20);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (silent) {
            return;
        }
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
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
            onSubscribed(descriptor.getCharacteristic().getUuid());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            written.add(value);
            onWrite(c.getUuid(), value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onRead(c.getUuid());
            handler.postDelayed(() -> app.onCharacteristicRead(g, c, status), 20);
        }
    }
}
