package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in device (host side, for the tests): a fake Yesoul exercise bike on Robolectric's
 * Bluetooth shadows. install() switches the default adapter on and answers connectGatt at the
 * bike's address with service fff0: fff1 (read, write, notify) for the challenge, fff4 (notify,
 * 0x2902) for the ride. When the app reads fff1 the bike sends its challenge F5 10 10 20 F6 there
 * and then answers the read; it counts as authenticated once the app writes back F5 20 20 40 F6.
 * Authenticated and with fff4 notifications on, it streams the ride samples it is given, one a
 * second: 51 1B · total distance u16 · cadence u8 · heart rate u16 · distance since the last
 * sample u16 · sum8 of those · 0, and 51 1C frames with a calories byte after that when a sample
 * has calories.
 */
public class FakeBike extends FakePeripheral {
    private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final UUID AUTH = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte[] CHALLENGE = {(byte) 0xF5, 0x10, 0x10, 0x20, (byte) 0xF6};
    private static final byte[] ANSWER = {(byte) 0xF5, 0x20, 0x20, 0x40, (byte) 0xF6};
    private static int installed;

    public boolean authenticated;
    public boolean notifying;
    /** Ride samples still to send: {total distance, cadence, heart rate, distance step[, calories]}. */
    public final List<int[]> ride = new ArrayList<>();

    private BluetoothGattCharacteristic auth;
    private BluetoothGattCharacteristic data;
    private boolean streaming;

    private FakeBike(String address) {
        super(address, "YESOUL");
    }

    public static FakeBike install() {
        return new FakeBike(String.format("C0:B1:CE:00:00:%02X", ++installed));
    }

    public BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    @Override
    protected List<BluetoothGattService> services() {
        auth = new BluetoothGattCharacteristic(AUTH, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        auth.setValue(CHALLENGE.clone());
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return Collections.singletonList(service(SERVICE, auth, data));
    }

    /** The challenge comes first, then the read's answer. */
    @Override
    protected void onRead(UUID characteristic) {
        notifyApp(auth, CHALLENGE);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        authenticated |= AUTH.equals(characteristic) && Arrays.equals(ANSWER, value);
        stream();
    }

    /** The app only ever switches notifications on. */
    @Override
    protected void onSubscribed(UUID characteristic) {
        notifying = true;
        stream();
    }

    private void stream() {
        if (streaming || !authenticated || !notifying) {
            return;
        }
        next();
    }

    private void next() {
        streaming = !ride.isEmpty();
        if (!streaming) {
            return;
        }
        int[] s = ride.remove(0);
        byte[] frame = new byte[s.length > 4 ? 12 : 11];
        frame[0] = 0x51;
        frame[1] = (byte) (s.length > 4 ? 0x1C : 0x1B);
        frame[2] = (byte) (s[0] >> 8);
        frame[3] = (byte) s[0];
        frame[4] = (byte) s[1];
        frame[5] = (byte) (s[2] >> 8);
        frame[6] = (byte) s[2];
        frame[7] = (byte) (s[3] >> 8);
        frame[8] = (byte) s[3];
        int sum = 0;
        for (int i = 2; i <= 8; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[9] = (byte) sum;
        if (s.length > 4) {
            frame[11] = (byte) s[4];
        }
        handler.postDelayed(() -> {
            notifyApp(data, frame);
            next();
        }, 1000);
    }
}
