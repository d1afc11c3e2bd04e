package app.skip;

/**
 * GATT UUIDs of the Elmetra devices. The watch/band link (OtaSyncProfile) and the shoes write and
 * notify on one characteristic of the data service; the indication profile writes to its own
 * service. The descriptors are the standard client characteristic configuration (0x2902). The
 * tree holds no values for the private services; these follow the 0xFFF0 family that
 * ble.throughput.SyncBleProfile uses for the same frame protocol.
 */
public class BleUuids {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String DATA_SERVICE_UUID = SERVICE_UUID;
    public static final String INDICATE_SERVICE_UUID = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String INDICATE_CHARACTERISTIC_UUID = "0000fee1-0000-1000-8000-00805f9b34fb";
    public static final String INDICATE_DESCRIPTOR_UUID = DESCRIPTOR_UUID;
    public static final String WRITE_SERVICE_UUID = INDICATE_SERVICE_UUID;
    public static final String WRITE_CHARACTERISTIC_UUID = "0000fee2-0000-1000-8000-00805f9b34fb";
}
