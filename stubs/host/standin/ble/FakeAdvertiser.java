package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.device.core.accessory.AccessoryRegistry;
import ble.accessory.Watch;

/**
 * Stand-in device (host side, for the tests): a BLE peripheral that advertises over Robolectric's
 * Bluetooth shadows. It is given an address, a name, service UUIDs and optionally MiBeacon service
 * data (0x16) or manufacturer data (0xFF); record() builds the advertising record from them, and
 * advertise() sends one advert to every LE scan running on the default adapter whose ScanFilters
 * match it (as the controller would) and to every legacy startLeScan callback.
 */
public class FakeAdvertiser {
    static {
        // AccessoryUtils builds its tables from the catalog once: enter the fake watch's model
        // before any advert is parsed, as FakeWatch.install() does, so either may come first.
        AccessoryRegistry.registry.register(FakeWatch.PRODUCT_TYPE, new Watch());
    }

    public final String address;
    public final String name;
    public final List<UUID> services = new ArrayList<>();
    public byte[] serviceData;
    public byte[] manufacturer;
    public int rssi = -60;

    public FakeAdvertiser(String address, String name) {
        this.address = address;
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(address)).setName(name);
    }

    public FakeAdvertiser service(UUID uuid) {
        services.add(uuid);
        return this;
    }

    /** MiBeacon service data: UUID 0xFE95, frame control (MAC and capability flags), product id, frame counter. */
    public FakeAdvertiser miBeacon(int productId, boolean withMac, Integer capability) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int frameControl = (withMac ? 0x10 : 0) | (capability != null ? 0x20 : 0);
        put16le(out, 0xFE95);
        put16le(out, frameControl);
        put16le(out, productId);
        out.write(1);
        if (withMac) {
            String[] parts = address.split(":");
            for (int i = parts.length - 1; i >= 0; i--) {
                out.write(Integer.parseInt(parts[i], 16));
            }
        }
        if (capability != null) {
            out.write(capability);
        }
        serviceData = out.toByteArray();
        return this;
    }

    public byte[] record() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        field(out, 0x01, new byte[]{0x06});
        if (name != null) {
            field(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream short16 = new ByteArrayOutputStream();
        ByteArrayOutputStream long128 = new ByteArrayOutputStream();
        for (UUID uuid : services) {
            if ((uuid.getLeastSignificantBits() == 0x800000805f9b34fbL)
                    && (uuid.getMostSignificantBits() & 0xffff0000ffffffffL) == 0x1000L) {
                put16le(short16, (int) (uuid.getMostSignificantBits() >>> 32));
            } else {
                putLongLe(long128, uuid.getLeastSignificantBits());
                putLongLe(long128, uuid.getMostSignificantBits());
            }
        }
        if (short16.size() > 0) {
            field(out, 0x03, short16.toByteArray());
        }
        if (long128.size() > 0) {
            field(out, 0x07, long128.toByteArray());
        }
        if (serviceData != null) {
            field(out, 0x16, serviceData);
        }
        if (manufacturer != null) {
            field(out, 0xFF, manufacturer);
        }
        return out.toByteArray();
    }

    /** Sends one advert; returns how many scans received it. */
    public int advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        byte[] bytes = record();
        int delivered = 0;
        for (BluetoothAdapter.LeScanCallback legacy : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            legacy.onLeScan(device, rssi, bytes);
            delivered++;
        }
        if (adapter.getBluetoothLeScanner() == null) {
            return delivered;
        }
        ScanResult result = new ScanResult(device, parse(bytes), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            if (callback != null && matches(scan.scanFilters(), result)) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                delivered++;
            }
        }
        return delivered;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private static ScanRecord parse(byte[] bytes) {
        try {
            return (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void field(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(value.length + 1);
        out.write(type);
        out.write(value, 0, value.length);
    }

    private static void put16le(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void putLongLe(ByteArrayOutputStream out, long v) {
        for (int i = 0; i < 8; i++) {
            out.write((int) (v >>> (8 * i)) & 0xff);
        }
    }
}
