/*
 * Callbacks through which DeviceSyncManager reports what it parses from the band: step and floor
 * counts, sport samples, sync results (null when there is nothing to sync), device info,
 * battery-based progress and connection changes.
 */
package ble.throughput;

import app.skip.DeviceInfo;
import app.skip.HeartRateSummary;
import app.sport.data.BleMessages;
import device.protocol.BaseCallback;

public interface DeviceCallback extends BaseCallback {

    void onStepCount(int step, int floor);

    void onSportData(BleMessages.ScanResult2 info);

    void onSyncResult(HeartRateSummary summary);

    void onGetDeviceInfo(DeviceInfo info);

    void onProgress(int progress);

    void onSyncComplete();

    /**
     * 连接状态改变
     */
    void onConnectionChanged(boolean connected);
}
