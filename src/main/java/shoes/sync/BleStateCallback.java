/*
 * Two callbacks that signal open and close.
 */
package shoes.sync;

/**
 * BLE 状态回调接口
 */
public interface BleStateCallback {

    void onOpen();

    void onClose();

}
