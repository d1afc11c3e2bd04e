/*
 * Contract for a device connector: start, stop and release, per-device bind, connect, pair,
 * measure, sync and data or int-parameter sending, and a set of Android Handlers that receive
 * results. AbstractDeviceConnector implements the device, listener, handler and default status
 * members, leaving lifecycle, bind, connect, pairing, sync, measure and parameter calls to
 * subclasses.
 */
package device.connector;

import android.os.Handler;

import accessory.advert.DeviceConfig;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

public interface DeviceConnector {

    void start();

    void stop();

    void release();

    void setDevice(ElmetraHealthDevice device);

    void setDataListener(DeviceConfig config);

    void setActionCallback(AbstractDeviceConnector.ActionCallback callback);

    void setStatusListener(AbstractDeviceConnector.StatusListener listener);

    void onCommand(String command);

    void disconnect(ElmetraHealthDevice device);

    boolean isReady();

    void sendData(ElmetraHealthDevice device, byte[] data);

    void requestParams(ElmetraHealthDevice device, int[] params);

    void sendParams(ElmetraHealthDevice device, int[] params);

    void bind(ElmetraHealthDevice device);

    void connect(ElmetraHealthDevice device);

    void syncData(ElmetraHealthDevice device);

    boolean isConnected();

    void pair(ElmetraHealthDevice device, String code);

    void startMeasure(ElmetraHealthDevice device);

    void cancelPairing(ElmetraHealthDevice device);

    void addHandler(Handler handler);

    boolean hasHandler(Handler handler);

    void removeHandler(Handler handler);

    void clearHandlers();
}
