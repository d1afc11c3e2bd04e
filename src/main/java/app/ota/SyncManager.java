/*
 * Drives sport-data sync over BLE. createBleManager installs a NotifyDescriptorWriter that reports
 * back to this manager, and once the MTU exchange completes the listener gets onReady. Connection
 * state is passed on to SportDataManager, and all received bytes go to its handleResponse.
 * syncInProgress becomes true after onDataEnd and goes back to false on any connection event that
 * is not a successful connect; isReady reports this flag. A receive failure stops
 * SportDataManager's heart beat, and clearPending also disconnects the link.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.device.util.BleLog;
import shoes.sync.BaseBleManager;
import shoes.sync.LegacyDeviceSyncManager;
import shoes.sync.ProgressCallback;

public class SyncManager extends LegacyDeviceSyncManager {

    public boolean paused = false;
    public SportDataListener listener;
    public boolean syncInProgress = false;
    public SportDataManager segmentSync;

    public SyncManager(Context context, SportDataListener listener) {
        super(context, listener);
        this.listener = listener;
        // The segment sync gets this manager and the same listener, so both layers report to one
        // listener.
        segmentSync = new SportDataManager(this, listener);
        setRetryTimes(2);
    }

    @Override
    public BaseBleManager createBleManager() {
        bleManager = new NotifyDescriptorWriter(context);
        bleManager.setOpCallbackValue(this);
        bleManager.setCallback(this);
        bleManager.setMtuCallback(new ProgressCallback() {
            @Override
            public void onComplete() {
                if (SyncManager.this.listener != null) {
                    SyncManager.this.listener.onReady();
                }
            }

            @Override
            public void onProgressStep(int retryConnect) {
                //do nothing
            }
        });
        return bleManager;
    }

    @Override
    public void onDeviceFound(BluetoothDevice p, int error, int state) {
        super.onDeviceFound(p, error, state);
        BleLog.debug("BaseDeviceSyncManager", "connectState, status=" + error + ", newState=" + state);
        if (error == BluetoothGatt.GATT_SUCCESS && state == BluetoothGatt.STATE_CONNECTED) {
            // Only GATT_SUCCESS together with STATE_CONNECTED counts as connected; every other
            // status or state combination counts as disconnected.
            segmentSync.setConnected(true);
        } else {
            segmentSync.setConnected(false);
            // Clearing the flag makes isReady return false until the next onDataEnd.
            syncInProgress = false;
        }
    }


    @Override
    public void onDataEnd() {
        super.onDataEnd();
        // Set after the base class finishes onDataEnd, so isReady turns true only after that step.
        syncInProgress = true;
    }

    
    @Override
    public void processBytes(byte[] bytes) {
        String msg = "onReceive data = " + ByteUtils.toHexString(bytes);
        // Every incoming chunk goes straight to the segment sync; nothing is parsed here.
        segmentSync.handleResponse(bytes);
    }

    @Override
    public boolean sendCommand(byte[] data) {
        return super.sendCommand(data);
    }

    @Override
    public void writeCommand(byte[] data) {
        super.writeCommand(data);
    }
    
    @Override
    public boolean isReady() {
        return syncInProgress;
    }

    @Override
    public void clearPending() {
        BleLog.debug("BaseDeviceSyncManager", "stop");
        super.clearPending();
        // The base clearPending runs before the link is dropped.
        bleManager.disconnect();
    }

    public SportDataManager getSegmentSync() {
        return segmentSync;
    }

    @Override
    public void onReceivedFailed2() {
        super.onReceivedFailed2();
        // The base class handles the failure first, and then the segment sync's heart beat is
        // stopped.
        segmentSync.stopHeartBeat();
    }

}
