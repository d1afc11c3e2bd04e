/*
 * Declares the contract for a shoe sync component. It is configured with a storage type and a
 * DeviceCallback listener, takes data as text, int arrays or frame index lists, can write a file,
 * reports readiness, can be cancelled or stopped, and is told when a device connects.
 */
package shoes.sync;

import android.bluetooth.BluetoothDevice;

import device.protocol.DeviceCallback;
import device.protocol.DataStore.StorageType;

import java.util.ArrayList;

public interface ShoesCallback {


    void setDeviceConfig(StorageType type);

    void setDataListener(DeviceCallback callback);


    void sendHexText(String hexStrings);

    void sendCommandText(String commands);

    void sendTextLine(String hexStrings);

    void cancel();

    void sendIntArray(int[] data);


    boolean isReady();

    void sendDataArray(int[] data);

    void sendRawBytes(int[] data);

    void writeFile(final String path);

    void stop();

    void sendFrameIndexes(ArrayList<Integer> indexs);

    public void onDeviceConnected(BluetoothDevice device);
}
