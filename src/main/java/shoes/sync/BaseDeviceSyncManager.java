/*
 * Drives one BLE device session: startDevice2 arms the CountdownTimer and posts a delayed connect,
 * writes go through the BaseBleManager that the subclass builds in createBleManager, and incoming
 * bytes or error codes go to the subclass's processBytes. The timeout callbacks onReConnect2 and
 * onReSend2 reconnect or resend the last command through the main-thread handler while Bluetooth
 * is enabled, and otherwise report failure to the BaseCallback. The active flag gates resending,
 * lastCommand holds what is resent, and clearPending drops every queued message and stops the
 * timer.
 */
package shoes.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.util.BleLog;
import device.protocol.BaseCallback;
import device.protocol.CountdownTimer;
import androidx.annotation.CallSuper;
import ble.util2.HexUtils2;

public abstract class BaseDeviceSyncManager implements CountdownTimer.SyncEventListener, BleDataCallback, BleStateCallback {
    public static final String TAG = "BaseDeviceSyncManager";
    public static final int MSG_WRITE = 52417;
    public static final int MSG_CONNECT = 52418;

    public BaseCallback callback;
    public BaseBleManager bleManager;

    public Handler handler;
    public Context context;

    public BluetoothDevice device;
    public CountdownTimer timer;
    public int connectTimeoutMs = 15000;
    public byte[] lastCommand;

    public final int timeoutMessage = 0x123456;
    public int maxRetries = 5;
    public boolean active;

    /**
     * callback must be non-null. The timer is created with 2 retries and the 15000 ms timeout
     * before createBleManager runs, but handler is still null then, and fields declared in a
     * subclass are not yet initialized.
     */
    public BaseDeviceSyncManager(Context context, BaseCallback callBackWrapper) {
        if (callBackWrapper == null) {
            throw new NullPointerException("call back is null");
        }
        this.context = context;
        this.callback = callBackWrapper;

        timer = new CountdownTimer(this);
        timer.setRetries(2);
        timer.setTimeout(connectTimeoutMs);


        this.bleManager = createBleManager();
        // The handler runs on the main looper, so connects, resends and the delayed update all run
        // on the UI thread; handleCustomMessage sees each message first and can consume it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (handleCustomMessage(msg)) {
                    return;
                }
                switch (msg.what) {
                    // Posted 600 ms after onDataEnd.
                    case timeoutMessage:
                        if (BaseDeviceSyncManager.this.callback != null) {
                            BaseDeviceSyncManager.this.callback.onUpdate();
                        }
                        break;
                    case MSG_WRITE:
                        byte[] command = (byte[]) msg.obj;
                        // The write's result is ignored on resend.
                        bleManager.writeValue(command);
                        break;
                    case MSG_CONNECT:
                        BleLog.warn(TAG, "handleMessage(): [BLE_CONNECT] phone=" + BleLog.getSysInfo());
                        // Uses the device stored by startDevice2.
                        bleManager.connect(device, isBondingRequired());
                        break;
                }
            }
        };
    }

    /**
     * Removing before posting debounces: several data-end events within 600 ms push back a single
     * onUpdate instead of queueing one each.
     */
    @Override
    public void onDataEnd() {
        timer.stop();
        handler.removeMessages(timeoutMessage);
        handler.sendEmptyMessageDelayed(timeoutMessage, 600);
    }

    /**
     * Wraps the low byte of the error code in a one-byte array so the subclass parser receives it
     * like a packet; for example errorCode 0x1FF becomes {(byte) 0xFF}.
     */
    @Override
    public void onDataError(int errorCode) {
        timer.stop();
        byte[] buffer = new byte[1];
        buffer[0] = (byte) (errorCode & 0xff);
        processBytes(buffer);
    }

    /**
     * Unlike writeCommand, this does not start the timer; it returns the manager's write result,
     * or false for null.
     */
    public boolean sendCommand(byte[] command) {
        if (command == null) {
            return false;
        }
        active = true;
        lastCommand = command;
        return bleManager.writeValue(command);
    }

    public abstract void processBytes(byte[] value);

    public boolean isWritable(byte[] command) {
        return true;
    }

    /**
     * Starts the timer with setActive(false), where startDevice2 uses true for connecting, before
     * writing; the write result is discarded, and lastCommand is stored for onReSend2.
     */
    public void writeCommand(byte[] command) {
        if (command == null) {
            return;
        }
        timer.setActive(false);
        timer.start();
        active = true;
        bleManager.writeValue(command);
        lastCommand = command;
    }

    /**
     * Clearing first stops any queued connect or resend from running after the disconnect.
     */
    public void release() {
        clearPending();
        bleManager.disconnect();
        System.gc();
    }

    public BaseBleManager getBleManager() {
        return bleManager;
    }

    public boolean isBondingRequired() {
        return false;
    }

    public abstract BaseBleManager createBleManager();

    /**
     * LegacyDeviceSyncManager checks this before writing.
     */
    public boolean isReady() {
        return bleManager.connecting;
    }

    /**
     * lastCommand is kept; only the flag, the queued messages and the timer are reset.
     */
    public void clearPending() {
        active = false;
        handler.removeMessages(timeoutMessage);
        handler.removeMessages(MSG_WRITE);
        handler.removeMessages(MSG_CONNECT);
        if (timer != null) {
            timer.stop();
        }
    }

    public void onStart() {
    }

    public void resetTimer() {
        timer.stop();
    }

    /**
     * The connect runs 100 ms later on the handler; removing any queued connect first means
     * repeated calls leave only one pending. A null device is only logged.
     */
    public void startDevice2(BluetoothDevice device) {
        BleLog.warn(TAG, "startDevice(): " + (device == null ? "failed because device is null" : ("name=" + device.getName() + ", timeout=" + timer.getTimeout() + "ms")));
        if (device == null) {
            return;
        }
        this.device = device;
        timer.setActive(true);
        timer.start();
        handler.removeMessages(MSG_CONNECT);
        handler.sendEmptyMessageDelayed(MSG_CONNECT, 100);
        active = true;
    }

    @Override
    public void onOpen() {
        timer.stop();
    }

    /**
     * Reports false to onStateChanged and logs the last command written.
     */
    @Override
    public void onClose() {
        BleLog.error(TAG, "onWriteFailed(): failed when write command[" + HexUtils2.toHexString(lastCommand) + "]");
        timer.stop();
        if (callback != null) {
            callback.onStateChanged(false);
        }
    }

    @Override
    public void onDataReceived(byte[] bytes) {
        timer.stop();
        processBytes(bytes);
    }

    /**
     * Reports true to onStateChanged, whereas onClose and onReceivedFailed2 report false.
     */
    @Override
    public void onConnectFailed2(int conn) {
        BleLog.warn(TAG, "onConnectFailed(): after " + conn + " attempts, still failed");
        if (callback != null) {
            callback.onStateChanged(true);
        }
        timer.stop();
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public void onReceivedFailed2() {
        BleLog.warn(TAG, "onReceivedFailed(): failed when send command[" + HexUtils2.toHexString(lastCommand) + "]");
        if (callback != null) {
            callback.onStateChanged(false);
        }
        timer.stop();
    }

    /**
     * With Bluetooth on, disconnects and schedules a reconnect 4000 ms later, replacing any
     * pending one; with it off, gives up at once through onConnectFailed2.
     */
    @Override
    public void onReConnect2(int conn) {
        boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        BleLog.warn(TAG, "onReConnect(): conn timeout after " + timer.getTimeout() + "ms, retry again ? " + enable + ", times=" + conn);
        if (enable) {
            if (callback != null) {
                callback.onFlagChanged(true);
            }
            bleManager.disconnect();
            handler.removeMessages(MSG_CONNECT);
            handler.sendEmptyMessageDelayed(MSG_CONNECT, 4000L);
        } else {
            onConnectFailed2(conn);
        }
    }

    /**
     * Resends only while active, that is after a write or connect and before clearPending;
     * lastCommand is posted as MSG_WRITE so the write runs on the main thread.
     */
    @Override
    public void onReSend2() {
        boolean enable = BluetoothAdapter.getDefaultAdapter().isEnabled();
        BleLog.warn(TAG, "onReSend(): timeout after " + timer.getTimeout() + "ms, reSend again ? " + enable + ", times=" + timer.getAttempts());
        if (!active) {
            return;
        }
        if (enable) {
            if (callback != null) {
                callback.onFlagChanged(false);
            }
            handler.removeMessages(MSG_WRITE);
            Message msg = new Message();
            msg.what = MSG_WRITE;
            msg.obj = lastCommand;
            handler.sendMessage(msg);
        } else {
            onReceivedFailed2();
        }
    }

    public void setRetryTimes(int retryTimes) {
        timer.setRetries(retryTimes);
    }

    /**
     * Subclasses that override this must call super.
     */
    @Override
    @CallSuper
    public void onDeviceFound(BluetoothDevice device, int rssi, int scanRecord) {
    }

    /**
     * Returning true consumes the message before the built-in switch sees it.
     */
    public boolean handleCustomMessage(Message msg) {
        return false;
    }
}
