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

import java.util.UUID;

/**
 * Stand-in plumbing (host side, for the tests): one BLE peripheral on Robolectric's Bluetooth
 * shadows with a single write-and-notify characteristic. The constructor switches the default
 * adapter on and answers connectGatt at the given address with a GATT that offers the service;
 * every packet the app writes goes to received(), and notifyApp() answers on the characteristic a
 * little later (20 ms), as a device over the air would. FakeAudioDevice and FakeHeadset build on it.
 */
public abstract class GattPeripheral {
    public final String address;
    private final String serviceUuid;
    private final String characteristicUuid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattCallback app;

    protected GattPeripheral(String address, String name, String serviceUuid, String characteristicUuid) {
        this.address = address;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link drops (out of range, powered off). */
    public void dropLink() {
        handler.post(() -> shadowOf(gatt).notifyDisconnection(address));
    }

    /** One packet as the app wrote it. */
    protected abstract void received(byte[] packet);

    protected void notifyApp(byte[] packet) {
        handler.postDelayed(() -> {
            if (!isConnected()) {
                return;
            }
            characteristic.setValue(packet);
            app.onCharacteristicChanged(gatt, characteristic);
        }, 20);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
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
}
