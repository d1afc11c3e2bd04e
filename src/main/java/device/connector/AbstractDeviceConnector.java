/*
 * Base connector that fans device events out to registered Android Handlers and forwards device
 * data to an optional DeviceCallback. Subclasses supply initialize, which the constructor calls
 * last, and the DeviceConnector calls not implemented here. Outbound codes go to every listed
 * handler through dispatchMessage or broadcastCode, while postMessage and postEmptyMessage target
 * only the single messageHandler. Every dataProcessor call is skipped while dataProcessor is null.
 * connectionState starts at -1, returns to -1 on setDevice and becomes -2 on disconnect.
 */
package device.connector;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.cache.proto.SportRecord;
import app.cache.proto.SportRecord2;
import accessory.sync.DeviceCallback;
import accessory.advert.DeviceConfig;
import accessory.advert.ProductCodes;
import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.device.profile.DeviceProfile;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractDeviceConnector implements ProductCodes, DeviceConnector {
    public static final String TAG = "BaseDeviceConnector";
    public static final Object LOCK = new Object();
    /**
     * Ten minutes: 600000 ms is 600 s.
     */
    public long timeoutMs = 600000L;
    public Context context;
    public int[] params;
    public boolean enabled;
    public String deviceKey;
    public ElmetraHealthDevice device;
    public ActionCallback actionCallback;
    public List<Handler> handlers;
    /**
     * Fixed at 70000 by the constructor and final, so it cannot change afterwards.
     */
    public final int bufferSize;
    public AbstractDeviceConnector.StatusListener statusListener;
    public String profileId;
    public String userId;
    public SportRecord dataSpec;
    public DeviceProfile deviceProfile;
    public HashMap<String, SportRecord2> deviceConfigs;
    public DeviceCallback dataProcessor;
    public Runnable timeoutTask;
    public int retryCount;
    public int connectionState;
    /**
     * Stays null unless a subclass sets it; until then postMessage and postEmptyMessage do
     * nothing.
     */
    public Handler messageHandler;

    public AbstractDeviceConnector(Context context) {
        this.bufferSize = 70000;
        this.connectionState = -1;
        this.messageHandler = null;
        this.enabled = true;
        // Stops the connector and reports code 255 to the handlers.
        this.timeoutTask = () -> {
            this.stop();
            this.broadcastCode(255);
        };
        this.context = context;
        this.handlers = new ArrayList<>();
        // Runs before any subclass field initializer or constructor body, so an override must not
        // depend on subclass state.
        this.initialize();
    }

    /**
     * Returns the live list, so a caller's changes alter which handlers receive dispatched
     * messages.
     */
    public final List<Handler> getHandlers() {
        return this.handlers;
    }

    @Override
    @Deprecated
    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public void postEmptyMessage(int keyMessageValue) {
        if (this.messageHandler != null) {
            this.messageHandler.sendEmptyMessage(keyMessageValue);
        }
    }

    @Override
    public void removeHandler(Handler handler) {
        this.handlers.remove(handler);
    }

    /**
     * With a device set, each handler gets what=code, arg1=arg2=0 and obj=device.address; for
     * example broadcastCode(255) from the timeout task carries the address. Without a device,
     * handlers get empty messages holding only the code.
     */
    public void broadcastCode(int code) {
        if (this.device != null) {
            this.dispatchMessage(code, 0, 0, this.device.address);
        } else {
            for (Handler handler : this.handlers) {
                handler.sendEmptyMessage(code);
            }
        }
    }

    @Override
    public void addHandler(Handler handler) {
        // Ignores null and handlers already present, so each handler receives one copy of every
        // dispatch.
        if (handler != null && !this.handlers.contains(handler)) {
            this.handlers.add(handler);
        }

    }

    @Override
    public void setDevice(ElmetraHealthDevice device) {
        // Resets state to -1, the same value the constructor sets, so a new device starts fresh.
        this.connectionState = -1;
        this.device = device;
    }

    @Override
    public void clearHandlers() {
        if (this.handlers != null) {
            this.handlers.clear();
        }

    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void dispatchMessage(int msg, int arg1, int arg2, Object obj) {
        // Logs only when at least one handler will receive the message.
        if (this.handlers.size() != 0) {
            BleLog.debug("BaseDeviceConnector", "sendMsgBack, msgId" + msg + ", arg1=" + arg1 + ", arg2=" + arg2 + ", obj=" + obj + ", this=" + this);
        }

        for (Handler handler : this.handlers) {
            // A fresh Message per handler, since Android does not allow one Message instance to be
            // queued twice.
            Message message = new Message();
            message.what = msg;
            message.obj = obj;
            message.arg1 = arg1;
            message.arg2 = arg2;
            handler.sendMessage(message);
        }

    }

    @Override
    public boolean hasHandler(Handler handler) {
        // Returns false when the list is null or empty instead of failing.
        return this.handlers != null && this.handlers.size() > 0 && this.handlers.contains(handler);
    }

    public void postMessage(int msg, int arg1, int arg2, Object obj) {
        if (this.messageHandler != null) {
            // obtainMessage takes a pooled Message already targeted at messageHandler.
            Message message = this.messageHandler.obtainMessage();
            message.what = msg;
            message.obj = obj;
            message.arg1 = arg1;
            message.arg2 = arg2;
            this.messageHandler.sendMessage(message);
        }

    }

    /**
     * Passes param and the current device to dataProcessor.onDeviceEvent; does nothing without a
     * processor.
     */
    public final void applyTimeout(long param) {
        if (this.dataProcessor != null) {
            this.dataProcessor.onDeviceEvent(this.device, param);
        }

    }

    @Override
    public final synchronized void setDataListener(DeviceConfig data) {
        if (this.dataProcessor != null) {
            this.dataProcessor.onScanResult(data);
        }
    }

    /**
     * Sends the bytes along with the current device, profileId, dataSpec and deviceConfigs, so
     * those fields should be set before data arrives.
     */
    public void sendBytes(byte[] data) {
        if (this.dataProcessor != null) {
            this.dataProcessor.onDeviceData(this.device, data, this.profileId, this.dataSpec, this.deviceConfigs);
        }

    }

    /**
     * Returns null when no dataProcessor is set; otherwise resolves using profileId and userId.
     */
    public SportRecord readSpec(long[] params) {
        return this.dataProcessor != null ? this.dataProcessor.resolveDevice(params, this.profileId, this.userId) : null;
    }

    @Override
    public void disconnect(ElmetraHealthDevice device) {
        // Only records state -2 and ignores the argument; overrides add any further work.
        this.connectionState = -2;
    }

    public boolean isValidParams(long[] params) {
        return AccessoryUtils.isDataAvailable2(params);
    }

    public void setDeviceConfigs(HashMap<String, SportRecord2> configs) {
        if (this.dataProcessor != null) {
            this.dataProcessor.onDeviceList(configs);
        }

    }

    /**
     * This method, isReady, onCommand and isConnected are defaults that do nothing or return false
     * until a subclass overrides them.
     */
    @Override
    public void sendData(ElmetraHealthDevice device, byte[] data) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onCommand(String command) {
    }

    public abstract void initialize();

    @Override
    public boolean isConnected() {
        return false;
    }

    /**
     * Receives a device key together with its enabled flag.
     */
    public interface StatusListener {
        void onStatusChanged(String deviceKey, boolean enabled);
    }

    public interface ActionCallback {
        void onAction();
    }
}
