/*
 * Connection-state, update and flag callbacks inherited by the read, write, device and protocol
 * listeners.
 */
package device.protocol;

/**
 * 底层 BLE 操作回调
 */
public interface BaseCallback {

    void onStateChanged(boolean isConnected);

    void onUpdate();

    void onFlagChanged(boolean flag);
}
