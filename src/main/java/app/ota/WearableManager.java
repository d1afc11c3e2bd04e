/*
 * Connects the BLE link to a lazily created OtaManager. Received bytes go to onReceive, and each
 * MTU report goes in minus 3. A successful connect is passed as onConnectionStateChanged(true),
 * and onDataEnd starts the upgrade. While an upgrade runs, link open and close events are reported
 * as write results. release and clearPending free the manager's handlers and set it to null, so
 * the next call to getOtaManager builds a new one with the stored productId.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;
import shoes.sync.ProgressCallback;

public class WearableManager extends BaseDeviceSyncManager {

    public String productId;
    public DeviceCallback listener;

    public Object lock = new Object();

    public WearableManager(Context context, String productId, DeviceCallback listener) {
        super(context, listener);
        this.listener = listener;
        this.productId = productId;
        getOtaManager();
    }

    public OtaManager otaManager;

    /**
     * Synchronized, so two threads calling at the same moment cannot each create their own
     * instance.
     */
    private synchronized OtaManager getOtaManager() {
        if (otaManager == null) {
            otaManager = new OtaManager(this, productId);
            otaManager.setCallback(listener);
        }
        return otaManager;
    }

    public void startUpgrade(String path) {
        // Stores the path through setFilePath only; the upgrade itself starts later in onDataEnd.
        getOtaManager().setFilePath(path);
    }

    public void updateProductId(String productId) {
        getOtaManager().setProductId(productId);
    }

    @Override
    public void processBytes(byte[] bytes) {
        String msg = "onReceive data = " + ByteUtils.toHexString(bytes);
        getOtaManager().onReceive(bytes);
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
    public void release() {
        super.release();
        if (otaManager != null) {
            otaManager.releaseHandlers();
            otaManager = null;
        }
    }

    @Override
    public BaseBleManager createBleManager() {
        bleManager = new WearableGattDevice(context);
        bleManager.setOpCallbackValue(this);
        bleManager.setCallback(this);
        // The link's MTU less the 3-byte ATT header is the write length OtaManager falls back to
        // when the device reports none.
        bleManager.setMtuCallback(new ProgressCallback() {
            @Override
            public void onProgressStep(int mtu) {
                getOtaManager().onMtuChanged(mtu - 3);
            }

            @Override
            public void onComplete() {
            }
        });
        return bleManager;
    }

    @Override
    public void onDeviceFound(BluetoothDevice p, int error, int state) {
        super.onDeviceFound(p, error, state);

        if (error == BluetoothGatt.GATT_SUCCESS && state == BluetoothGatt.STATE_CONNECTED) {
            getOtaManager().onConnectionStateChanged(true);
        } else {
            if (otaManager == null) {
                // Returns early so that a disconnect after release does not create a new
                // OtaManager just to report it.
                return;
            }
            getOtaManager().onConnectionStateChanged(false);
        }
    }

    @Override
    public void onDataEnd() {
        super.onDataEnd();
        getOtaManager().startOta();
    }

    @Override
    public void onOpen() {
        super.onOpen();
        if (getOtaManager().isOtaRunning()) {
            // An open during an upgrade is reported as a successful write (status 0), and in
            // OtaManager that also schedules a resend.
            getOtaManager().onWritten(0);
        }
    }

    @Override
    public void onClose() {
        super.onClose();

        if (getOtaManager().isOtaRunning()) {
            // A close during an upgrade goes through the same onWritten path, but with
            // GATT_FAILURE as the status.
            getOtaManager().onWritten(BluetoothGatt.GATT_FAILURE);
        }
    }

    @Override
    public void clearPending() {
        super.clearPending();
        if (otaManager != null) {
            otaManager.releaseHandlers();
            otaManager = null;
        }
        // The OtaManager is dropped before the link disconnects, so later callbacks that call
        // getOtaManager get a new instance.
        bleManager.disconnect();
    }
}
