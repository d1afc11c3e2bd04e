/*
 * Turns Android Bluetooth broadcasts into callbacks on a single listener stored by setListener.
 * Adapter state broadcasts become an enabled flag. Discovery broadcasts for devices with a
 * non-empty name are converted into ElmetraHealthDevice records by toHealthDevice. Those records
 * are delivered only when the listener also implements DeviceFoundListener.
 */
package com.drarilor.accessory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import app.device.util.BleLog;

import java.util.ArrayList;

public class BluetoothChangeReceiver extends BroadcastReceiver {

    public BluetoothChangeReceiver() {
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public StateListener listener;

    public interface StateListener {
        public void onStateChanged(boolean isenable);
    }

    public interface DeviceFoundListener extends StateListener {
        public void onDeviceFound(ElmetraHealthDevice device);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // If the extra is absent, the default 0 matches no case below, so the listener is told
            // false.
            int cuStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            boolean isenable = false;
            switch (cuStatus) {
                case BluetoothAdapter.STATE_OFF:
                    BleLog.error("ble", "onReceive---------STATE_OFF");
                    break;
                case BluetoothAdapter.STATE_ON:
                    BleLog.error("ble", "onReceive---------STATE_ON");
                    isenable = true;
                    break;
                // The turning-on state counts as enabled, the same as on. Off, turning-off and any
                // unlisted value all leave the flag false.
                case BluetoothAdapter.STATE_TURNING_ON:
                    BleLog.error("ble", "onReceive---------STATE_TURNING_ON");
                    isenable = true;
                    break;

                case BluetoothAdapter.STATE_TURNING_OFF:
                    BleLog.error("ble", "onReceive---------STATE_TURNING_OFF");
                    break;
            }

            // The listener is called on every state broadcast, even when the flag has not changed
            // since the previous one.
            if (listener != null)
                listener.onStateChanged(isenable);
        } else if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
            // 找到一个设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Unnamed devices are dropped here, so they are neither logged nor passed to the
            // listener.
            if (TextUtils.isEmpty(device.getName()))
                return;
            BleLog.info("enlong", "find device:" + device.toString());

            ElmetraHealthDevice cuhdev = toHealthDevice(device);
            // A listener that implements only StateListener receives state changes but never
            // device results.
            if (listener != null && listener instanceof DeviceFoundListener) {
                ((DeviceFoundListener) listener).onDeviceFound(cuhdev);
            }
        }
    }

    /**
     * Copies the name and address and sets isBle to true for every device. The uuids list is
     * assigned only when the device reports at least one cached UUID; for example, two UUIDs give
     * a list of their two strings in the same order.
     */
    public static ElmetraHealthDevice toHealthDevice(BluetoothDevice bluetoothDevice) {
        ElmetraHealthDevice cuhdev = new ElmetraHealthDevice();
        cuhdev.device_type_name = bluetoothDevice.getName();
        cuhdev.address = bluetoothDevice.getAddress();
        cuhdev.isBle = true;

        ParcelUuid[] uuids = bluetoothDevice.getUuids();
        if (uuids != null && uuids.length > 0) {
            cuhdev.uuids = new ArrayList<>();
            for (ParcelUuid uuid : uuids) {
                cuhdev.uuids.add(uuid.getUuid().toString());
            }
        }
        return cuhdev;
    }

}
