package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in device (host side, for the tests): a running speed and cadence sensor on Robolectric's
 * Bluetooth shadows (FakePeripheral). It offers the standard RSC service 0x1814 with its
 * measurement 0x2A53 and, once the app has switched notifications on, sends each stride it is given
 * as an RSC measurement: flags (bit 0 stride, bit 1 total distance, bit 2 running), speed in
 * 1/256 m/s, cadence per minute, then the stride in centimetres and the total distance in
 * decimetres when known. The total distance is the sum of the distances it was given.
 */
public class FakeRscSensor extends FakePeripheral {
    public static final String SERVICE = "00001814-0000-1000-8000-00805f9b34fb";
    public static final String MEASUREMENT = "00002a53-0000-1000-8000-00805f9b34fb";

    private BluetoothGattCharacteristic measurement;
    public boolean subscribed;
    /** Total distance in decimetres. */
    public long totalDecimetres;

    public FakeRscSensor() {
        super("RSC");
    }

    @Override
    protected List<BluetoothGattService> services() {
        measurement = characteristic(MEASUREMENT);
        return Collections.singletonList(service(SERVICE, measurement));
    }

    @Override
    protected void onSubscribed(UUID characteristic) {
        subscribed |= characteristic.equals(UUID.fromString(MEASUREMENT));
    }

    /**
     * One measurement: speed in m/s, cadence per minute, stride in cm (null: not measured) and the
     * metres covered since the last one (null: no total distance sent). False before the app listens.
     */
    public boolean measure(boolean running, double speed, int cadence, Integer strideCm, Double metres) {
        if (!subscribed || !isConnected()) {
            return false;
        }
        int flags = (strideCm != null ? 1 : 0) | (metres != null ? 2 : 0) | (running ? 4 : 0);
        byte[] out = new byte[4 + (strideCm != null ? 2 : 0) + (metres != null ? 4 : 0)];
        int speedRaw = (int) Math.round(speed * 256);
        out[0] = (byte) flags;
        out[1] = (byte) speedRaw;
        out[2] = (byte) (speedRaw >> 8);
        out[3] = (byte) cadence;
        int at = 4;
        if (strideCm != null) {
            out[at++] = (byte) (int) strideCm;
            out[at++] = (byte) (strideCm >> 8);
        }
        if (metres != null) {
            totalDecimetres += Math.round(metres * 10);
            for (int i = 0; i < 4; i++) {
                out[at++] = (byte) (totalDecimetres >> (8 * i));
            }
        }
        notifyApp(measurement, out);
        return true;
    }
}
