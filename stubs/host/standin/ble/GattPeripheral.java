package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in plumbing (host side, for the tests): a FakePeripheral at a given address with a single
 * write-and-notify characteristic. Every packet the app writes goes to received(), and notifyApp()
 * answers on the characteristic a little later (20 ms), as a device over the air would.
 * FakeAudioDevice and FakeHeadset build on it.
 */
public abstract class GattPeripheral extends FakePeripheral {
    private final BluetoothGattCharacteristic characteristic;
    private final BluetoothGattService service;

    protected GattPeripheral(String address, String name, String serviceUuid, String characteristicUuid) {
        super(address, name);
        characteristic = characteristic(characteristicUuid);
        service = service(serviceUuid, characteristic);
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** The link drops (out of range, powered off). */
    public void dropLink() {
        handler.post(this::disconnect);
    }

    /** One packet as the app wrote it. */
    protected abstract void received(byte[] packet);

    protected void notifyApp(byte[] packet) {
        notifyApp(characteristic, packet);
    }

    @Override
    protected List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        received(value);
    }
}
