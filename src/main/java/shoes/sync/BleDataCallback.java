/*
 * Delivers found devices, received byte chunks, an end-of-data signal and int error codes.
 */
package shoes.sync;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 数据接收回调接口
 */
public interface BleDataCallback {

    void onDeviceFound(BluetoothDevice device, int rssi, int scanRecord);

    void onDataReceived(byte[] data);

    void onDataEnd();

    void onDataError(int errorCode);

}
