/*
 * DeviceController's packet callbacks; onStatus and onUserInfo both receive its single reused
 * six-element data array.
 */
package app.ble.device;

import device.protocol.BaseCallback;

public interface DeviceListener extends BaseCallback{

    public void onStatus(int data[]);
    public void onCommandAck();
    public void onUserInfo(int data[]);
    public void onVersion(String version);
    public void onStateChanged();


    public void onDisconnected();
}
