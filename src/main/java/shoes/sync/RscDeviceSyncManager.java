/*
 * Parses Running Speed and Cadence measurement packets from RscNotifyBleManager and reports
 * running state, speed, doubled cadence, halved stride length and total distance to the
 * WriteCallback. Once a stride length and a positive cadence are known, periodicTask runs on the
 * handler once per cadence interval, counting an estimated step and adding one stride to a running
 * distance each time. processBytes and periodicTask share cadence, strideLength and
 * timerScheduled, the last keeping only one loop scheduled.
 */
package shoes.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import app.device.util.BleLog;
import app.device.util.ByteUtils2;
import app.util2.HexUtils;
import app.util2.RingBuffer;
import device.protocol.WriteCallback;

import java.nio.ByteOrder;

public class RscDeviceSyncManager extends BaseDeviceSyncManager {
    public WriteCallback listener;

    public int stepCount;
    public long estimatedDistance;
    public Long totalDistance = null;
    public int cadence;
    public Integer strideLength;
    public boolean timerScheduled;

    /**
     * listener also serves as the BaseCallback, so it must be non-null; this field is set only
     * after the base constructor has run createBleManager.
     */
    public RscDeviceSyncManager(Context context, WriteCallback listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public BaseBleManager createBleManager() {
        bleManager = new RscNotifyBleManager(context);
        bleManager.setOpCallbackValue(this);
        bleManager.setCallback(this);
        return bleManager;
    }

    /**
     * Reads a flag byte, a 2-byte speed in 1/256 units and a 1-byte cadence, all little-endian,
     * hence the 4-byte minimum; speed bytes 00 02 give 0x0200 / 256 = 2.0.
     */
    @Override
    public void processBytes(byte[] value) {
        if (listener == null) {
            return;
        }
        RingBuffer rb = new RingBuffer(value);
        if (rb.getSize() < 4) {
            BleLog.warn(TAG, "RSCDeviceSyncManager dealResponse, invalid data, " + HexUtils.toHexStringPrefixed(value));
            return;
        }
        int flag = ByteUtils2.bytesToUnsignedInt(rb.read(1), 0, 1, ByteOrder.LITTLE_ENDIAN);
        boolean hasStrideLength = (flag & 1) != 0;
        boolean hasTotalDistance = (flag & 2) != 0;
        boolean isRunning = (flag & 4) != 0;

        float instantSpeed = ByteUtils2.bytesToUnsignedInt(rb.read(2), 0, 2, ByteOrder.LITTLE_ENDIAN) / 256.0f;
        cadence = ByteUtils2.bytesToUnsignedInt(rb.read(1), 0, 1, ByteOrder.LITTLE_ENDIAN);

        // The remaining size is checked before either optional read, so a short packet is dropped
        // with both fields unchanged, though cadence has already been updated.
        int expectedSize = 0;
        if (hasTotalDistance) {
            expectedSize += 4;
        }
        if (hasStrideLength) {
            expectedSize += 2;
        }
        if (rb.getSize() < expectedSize) {
            BleLog.warn(TAG, "RSCDeviceSyncManager dealResponse, invalid data, " + HexUtils.toHexStringPrefixed(value));
            return;
        }
        if (hasStrideLength) {
            strideLength = ByteUtils2.bytesToUnsignedInt(rb.read(2), 0, 2, ByteOrder.LITTLE_ENDIAN);
        }
        if (hasTotalDistance) {
            // Integer division by 10, so a raw 1234 becomes 123.
            totalDistance = ByteUtils2.bytesToLong(rb.read(4), 0, 4, ByteOrder.LITTLE_ENDIAN) / 10;
        }
        // strideLength and totalDistance keep their last values, so a packet without them reports
        // earlier ones, or null before any arrive; stride is halved in integer math, 151 giving
        // 75.
        listener.onWriteBatch(isRunning, instantSpeed, 2 * cadence, strideLength == null ? null : Integer.valueOf(strideLength / 2), totalDistance);
        // The first delay is one cadence period: cadence 90 gives 60000 / 90, about 666 ms.
        if (!timerScheduled && strideLength != null && cadence > 0) {
            timerScheduled = true;
            handler.postDelayed(periodicTask, (long) (60000.0f / cadence));
        }
    }

    // Estimates steps and distance between measurements, once per cadence interval
    public final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            // Stops silently once disconnected, letting a later packet restart the loop.
            if (!bleManager.connecting) {
                timerScheduled = false;
                return;
            }
            // Each run adds one step and one stride and reports the count doubled: after 3 runs
            // with a stride of 120, onWriteFloat gets 6 and 3.6.
            stepCount++;
            estimatedDistance += strideLength;
            listener.onWriteFloat(2 * stepCount, estimatedDistance / 100.0f);
            // Reading cadence again each cycle makes the interval follow the latest packet; a
            // cadence of 0 ends the loop until a later packet restarts it.
            if (cadence > 0) {
                long cycleTime = (long) (60000.0f / cadence);
                handler.postDelayed(periodicTask, cycleTime);
            } else {
                timerScheduled = false;
            }
        }
    };


    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, int scanRecord) {
        // The base call comes first because the base method requires it.
        super.onDeviceFound(device, rssi, scanRecord);
        if (listener != null) {
            listener.onWriteInt(rssi, scanRecord);
        }
    }


    @Override
    public boolean isBondingRequired() {
        return false;
    }

    @Override
    public boolean handleCustomMessage(Message msg) {
        return false;
    }
}
