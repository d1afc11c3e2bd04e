/*
 * Scan, connect, disconnect, notify and timeout events, where each scanned device comes with its
 * RSSI and an int scan-record value.
 */
package shoes.sync;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 连接回调接口
 */
public interface BleConnectCallback {

    void onDeviceScanned(BluetoothDevice device, int rssi, int scanRecord);

    void onConnected();

    void onDisconnected();

    void onNotify(int serviceIndex, int charIndex);

    void onTimeout();

}
