package app.ota;

import device.protocol.BaseCallback;

/**
 * Device events, connection changes and frame transfer progress reported to the app.
 */
public interface DeviceCallback extends BaseCallback {

    void onFrameProgress(int progress,int max);

    void onDoubleClick(int mode);

    void onVoiceAssist(int mode);

    void onConnected();

    void onDisconnected();

    void onHeadsetStatus(int status);
}
