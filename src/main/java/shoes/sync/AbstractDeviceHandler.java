/*
 * Holds the shared connection settings for a shoe device handler: service and characteristic
 * UUIDs, device name and address, storage mode, the data callback and a CountdownTimer, each
 * replaced through the interface overrides below. Subclasses turn int command values into bytes
 * with encode and mask single values against a key byte with xorByte.
 */
package shoes.sync;

import android.content.Context;

import app.skip.BleUuids;
import ble.util2.HexUtils;
import device.protocol.CountdownTimer;
import device.protocol.DeviceCallback;
import device.protocol.DataStore.StorageType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public abstract class AbstractDeviceHandler implements ShoesCallback, CountdownTimer.SyncEventListener {
    public ByteArrayOutputStream outputStream;
    public int index = 0;
    public boolean flag;
    public Context context;
    public ArrayList<ArrayList<Integer>> packets;
    public int count = 0;
    // Key bytes that command values are XORed with
    public final byte[] xorKey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Defaults come from BleUuids until sendHexText or writeFile replaces them.
     */
    public String serviceUuid = BleUuids.SERVICE_UUID;
    public String characteristicUuid = BleUuids.CHARACTERISTIC_UUID;
    public BleConnectCallback listener;
    public int[] codes;
    public String deviceName;
    public String deviceAddress;
    public StorageType storageMode = StorageType.DATABSE;
    public CountdownTimer timer;
    public DeviceCallback settings;

    public byte[] encode(int[] values) {
        return HexUtils.toBytes(values);
    }

    /**
     * The null check lets cancel run before any timer has been assigned; it only stops the timer
     * and clears no other field.
     */
    @Override
    public void cancel() {
        CountdownTimer countdownTimer = this.timer;
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    @Override
    public void sendCommandText(String name) {
        this.deviceName = name;
    }

    /**
     * Only forwards the retry count to the timer, which must already be assigned or this throws
     * NullPointerException.
     */
    public void sendByte(int retries) {
        this.timer.setRetries(retries);
    }

    @Override
    public void setDataListener(DeviceCallback deviceCallback) {
        this.settings = deviceCallback;
    }

    @Override
    public void setDeviceConfig(StorageType storageType) {
        this.storageMode = storageType;
    }

    @Override
    public void sendHexText(String uuid) {
        this.serviceUuid = uuid;
    }

    @Override
    public void sendTextLine(String address) {
        this.deviceAddress = address;
    }

    @Override
    public void writeFile(String uuid) {
        this.characteristicUuid = uuid;
    }

    /**
     * index picks one of the six key bytes, so it must be 0 to 5 or the array access throws;
     * masking with 255 keeps the low eight bits of the XOR before the byte cast.
     */
    public byte xorByte(int value, int index) {
        return (byte) ((value ^ this.xorKey[index]) & 255);
    }

    public void setListener(BleConnectCallback bleConnect) {
        this.listener = bleConnect;
    }
}
