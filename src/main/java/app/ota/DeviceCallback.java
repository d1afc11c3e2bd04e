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

    /**
     * OTA events from OtaManager2, delivered on the main looper: percent done, the reply timeout,
     * the start, an error code, success with seconds taken and bytes sent, and failure with its code.
     */
    void onProgress(int progress);

    void onTimeout();

    void onStart();

    void onError(int error);

    void onSuccess(int seconds, int totalBytes);

    void onFailed(int error);
}
