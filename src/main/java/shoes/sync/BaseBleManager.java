/*
 * Manages one BLE GATT connection: connect, service discovery, an optional MTU request, enabling
 * notifications, and a queue that sends characteristic writes one at a time. Connection events
 * from the Android GATT callback go to the main-looper gattHandler, which runs the delayed steps:
 * discovery, the descriptor write and a 4000ms guard on it. Writes pass through commandHandler,
 * which keeps at most one write in flight and moves on when onCharacteristicWrite arrives or after
 * 14 seconds. The fields gatt, connecting and notifySucceeded are shared by both handlers and the
 * callback, and close() or a disconnection resets them. Subclasses supply the notify value, the
 * write type and the hook methods.
 */
package shoes.sync;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import app.device.util.BleLog;
import app.skip.BleUuids;
import app.util2.GattStatus;
import ble.util2.HexUtils2;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * 连接管理封装
 */

@SuppressLint("NewApi")
public abstract class BaseBleManager {
    public static final String TAG = "BaseBleManager";
    public static final int MAX_MTU = 512;
    /**
     * Message codes for gattHandler only; commandHandler is a separate Handler with its own codes,
     * so the two sets never meet.
     */
    public static final int MSG_ENABLE_NOTIFY = 84215045;
    public static final int MSG_DISCOVER_SERVICES = 84215046;
    public static final int MSG_NOTIFY_TIMEOUT = 84215048;
    public static final int MSG_NOTIFY_SUCCESS = 84215049;

    public Context context;
    public BluetoothDevice device;
    public BluetoothGatt gatt;

    /**
     * Descriptor that enableNotify() found, kept here until MSG_ENABLE_NOTIFY writes it 100ms
     * later.
     */
    public BluetoothGattDescriptor descriptor;
    public BluetoothManager bluetoothManager;
    public BluetoothGattCallback gattCallback;
    /**
     * Default UUIDs used when notifications are enabled after discovery; callers may replace them
     * before connecting.
     */
    public String serviceUuid = BleUuids.SERVICE_UUID;
    public String characteristicUuid = BleUuids.CHARACTERISTIC_UUID;
    public String descriptorUuid = BleUuids.DESCRIPTOR_UUID;
    public BleDataCallback callback;
    public ProgressCallback mtuCallback;
    public BleStateCallback opCallback;
    public boolean autoConnect;
    /**
     * Set on the first STATE_CONNECTED report, so a repeated connected callback does not restart
     * discovery; cleared on any disconnect, error or close().
     */
    public boolean connecting = false;
    /**
     * True once tellNotifySuccess() has run with a callback set; it stops onDataEnd() from firing
     * twice and stops onMtuChanged() from enabling notifications again.
     */
    public boolean notifySucceeded;

    /**
     * Runs on the main thread, so the delayed steps of the connect sequence run there in order,
     * whatever thread the GATT callback uses.
     */
    public Handler gattHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_ENABLE_NOTIFY:
                        // write the descriptor to enable notify
                        notifySucceeded = false;
                        // Reads the descriptor field set by enableNotify(); the write uses the
                        // gatt field, not the gatt passed to enableNotify().
                        descriptor.setValue(getEnableNotifyValue());
                        boolean writeSucceeded = gatt.writeDescriptor(descriptor);
                        BleLog.warnWithHash(getLogId(), TAG, "mHandler-handleMessage(): write descriptor success ? " + writeSucceeded);
                        // A descriptor write that cannot even start is reported through
                        // opCallback, and no timeout is armed.
                        if (!writeSucceeded && opCallback != null) {
                            opCallback.onClose();
                        }
                        if (writeSucceeded) {
                        /*
                            不正常手机的描述符写操作 不会 回调
                         */
                            BleLog.warnWithHash(getLogId(), TAG, "mHandler-handleMessage(): send delay-msg（4000ms） in case of onDescriptorWrite() not callback");
                            // If onDescriptorWrite() succeeds it posts MSG_NOTIFY_SUCCESS, which
                            // removes this message; otherwise this fires after 4 seconds and
                            // reports a failed connection.
                            sendMessageDelayed(obtainMessage(MSG_NOTIFY_TIMEOUT, descriptor.getCharacteristic().getService()), 4000);
                        }
                        break;
                    case MSG_DISCOVER_SERVICES:
                        // 发现服务
                        boolean discoverSucceeded = gatt.discoverServices();
                        BleLog.warnWithHash(getLogId(), TAG, "mHandler-handleMessage(): discover Services op success ? " + discoverSucceeded);
                        break;
                    case MSG_NOTIFY_TIMEOUT:
                        // onDescriptorWrite() did not come in time
                        BleLog.warnWithHash(getLogId(), TAG, "mHandler-handleMessage(): delay-msg（4000ms） comes, timeout call back manually");
                        // Only reports the failure; the gatt stays open, and the owner must call
                        // disconnect() or close().
                        notifyConnectionState(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
                        break;
                    // Arrives 100ms after a successful descriptor write; removing the pending
                    // timeout first keeps a late MSG_NOTIFY_TIMEOUT from reporting failure after
                    // success.
                    case MSG_NOTIFY_SUCCESS:
                        gattHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
                        tellNotifySuccess((BluetoothGattService) msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                BleLog.errorWithHash(getLogId(), TAG, "mHandler-handleMessage(): failed when handling msg ? " + msg.what + ", " + ex);
            }
        }
    };

    /**
     * Instance constants for commandHandler; being declared above it, they are set before the
     * anonymous handler is built.
     */
    public final int MSG_SEND = 1;
    public final int MSG_CHECK = 2;
    public final int MSG_WRITE = 3;
    public final int MSG_TIMEOUT = 4;
    public final int MSG_RESET = 5;

    /**
     * Write queue: MSG_SEND adds, MSG_WRITE takes one and writes, MSG_CHECK or MSG_TIMEOUT moves
     * on, MSG_RESET empties. All state lives in the handler and is touched only on the main
     * thread.
     */
    public Handler commandHandler = new Handler(Looper.getMainLooper()) {
        // False while a write is in flight or a MSG_WRITE is pending; it keeps a new MSG_SEND from
        // starting a second write at the same time.
        public boolean idle = true;
        public Queue<Bundle> queue = new ArrayDeque<>();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent on every connection state change, so commands queued for an earlier
                // connection are never written to a new one.
                case MSG_RESET:
                    BleLog.verbose(TAG, "handleMessage COD_RESET");
                    removeMessages(MSG_TIMEOUT);
                    queue.clear();
                    idle = true;
                    break;
                case MSG_SEND:
                    BleLog.verbose(TAG, "handleMessage COD_SEND");
                    queue.add((Bundle) msg.obj);
                    // Only the first command in an idle queue starts a write; later ones wait for
                    // MSG_CHECK.
                    if (idle) {
                        idle = false;
                        sendEmptyMessage(MSG_WRITE);
                    } else {
                        BleLog.warnWithHash(getLogId(), TAG, "queueCommandHandler: can not send, just wait. maybe last command hasn't callback yet");
                    }
                    break;
                // The write result never came; MSG_CHECK then moves to the next command as if it
                // had.
                case MSG_TIMEOUT:
                    BleLog.verbose(TAG, "handleMessage COD_TIMEOUT");
                    BleLog.warnWithHash(getLogId(), TAG, "queueCommandHandler: timeout comes, last command's success not callback yet, so do next step forcibly");
                    sendEmptyMessage(MSG_CHECK);
                    break;
                case MSG_CHECK:
                    BleLog.verbose(TAG, "handleMessage COD_CHECK");
                    removeMessages(MSG_TIMEOUT);
                    // For example, with three commands queued, each MSG_CHECK starts the next
                    // write until the queue is empty and idle is true again.
                    if (queue.peek() != null) {
                        BleLog.warnWithHash(getLogId(), TAG, "queueCommandHandler: exist " + queue.size() + "-cache-commands, do send");
                        sendEmptyMessage(MSG_WRITE);
                    } else {
                        idle = true;
                    }
                    break;
                case MSG_WRITE:
                    BleLog.verbose(TAG, "handleMessage COD_WRITE");
                    Bundle bundle = queue.poll();
                    if (bundle != null) {
                        idle = false;
                        removeMessages(MSG_TIMEOUT);
                        // Arms a 14000ms guard for this write; MSG_CHECK or MSG_RESET removes it.
                        sendEmptyMessageDelayed(MSG_TIMEOUT, 14 * 1000);
                        // Any failure inside ends in dispatchWriteFailed(), which posts MSG_CHECK,
                        // so a bad command never blocks the queue.
                        writeToCharacteristic(bundle.getString("SERVICE"), bundle.getString("CHARACTER"), bundle.getByteArray("COMMAND"));
                    } else {
                        idle = true;
                    }
                    break;
            }
        }
    };

    /**
     * Abstract write entry point; this class does not call it itself.
     */
    public abstract boolean writeValue(byte[] value);

    /**
     * Builds the callback before anyone can call connect(), because connectDevice() passes
     * gattCallback to the platform.
     */
    public BaseBleManager(Context context) {
        this.context = context;
        initBluetooth();
        initGattCallback();
    }

    /**
     * Obtains the BluetoothManager and returns false when the device has no Bluetooth; the
     * constructor does not read the result.
     */
    private boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                BleLog.errorWithHash(getLogId(), TAG, "initialize failed（mBluetoothManager）, not support BT");
                return false;
            }
        }
        if (bluetoothManager.getAdapter() == null) {
            BleLog.errorWithHash(getLogId(), TAG, "initialize failed（BluetoothAdapter）, not support BT");
            return false;
        }
        return true;
    }

    /**
     * Builds the single GATT callback that forwards platform events into the handlers and the
     * listener callbacks.
     */
    private void initGattCallback() {
        this.gattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                BleLog.warnWithHash(getLogId(), TAG, "onConnectionStateChange(): "
                        + GattStatus.connectionStatusToString(status) + " newState: " + GattStatus.stateToString(newState));
                // Any change of state, connected or not, drops queued writes and the write
                // timeout.
                commandHandler.sendEmptyMessage(MSG_RESET);
                // Keeps the field in step with the gatt object that the platform reports.
                BaseBleManager.this.gatt = gatt;
                try {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            // Guards against a second STATE_CONNECTED while discovery is already
                            // scheduled.
                            if (!connecting) {
                                connecting = true;
                                notifyConnectionState(status, newState);

                                long delay = 0;
                                // Bonded devices wait 1600ms before discovery, unbonded ones 0ms;
                                // for example a bonded scale is discovered 1.6 seconds after
                                // connecting.
                                if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                                    delay = 1600;
                                }
                                if (delay > 0) {
                                    BleLog.warnWithHash(getLogId(), TAG, "onConnectionStateChange(): wait(" + delay + "ms) to discover service");
                                }
                                gattHandler.sendEmptyMessageDelayed(MSG_DISCOVER_SERVICES, delay);
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            // A clean disconnect: release the gatt and report the state.
                            connecting = false;

                            // below API 24 the gatt cache is refreshed through reflection
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                String result = null;
                                try {
                                    Method localMethod = gatt.getClass().getMethod("refresh");
                                    if (localMethod != null)
                                        localMethod.invoke(gatt);
                                    result = "success";
                                } catch (Exception localException) {
                                    result = "failed";
                                } finally {
                                    BleLog.warnWithHash(getLogId(), TAG, "onConnectionStateChange(): api < 24 so to do refresh, result is " + result);
                                }
                            }

                            // close() itself reports GATT_SUCCESS/STATE_DISCONNECTED while the
                            // gatt is set, so listeners see a disconnected state twice here.
                            close();
                            notifyConnectionState(status, newState);
                        }
                    } else {
                        // Error statuses report the state; a disconnection also closes the gatt.
                        connecting = false;
                        // Error statuses while still connected only report the state and leave the
                        // gatt open.
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            close();
                        }
                        notifyConnectionState(status, newState);
                    }
                } catch (Exception ex) {
                    BleLog.errorWithHash(getLogId(), TAG, "onConnectionStateChange(): " + ex.toString());
                }
            }

            // After a successful discovery either asks for a larger MTU first or enables
            // notifications at once; a failed discovery disconnects.
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BleLog.warnWithHash(getLogId(), TAG, "onServicesDiscovered(): " + GattStatus.statusToString(status));
                // Clearing the flag before a new attempt lets onMtuChanged() and
                // tellNotifySuccess() run the notify step again on this connection.
                notifySucceeded = false;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BaseBleManager.this.gatt = gatt;
                    // When the subclass wants an MTU exchange and the request starts, enabling
                    // notifications waits for onMtuChanged(); if the request fails to start, the
                    // code falls through and enables them now.
                    if (isDelayDiscoverNeeded()) {
                        if (requestMtu(getMaxMtu())) {
                            return;
                        }
                    }

                    // Drops a descriptor write still pending from an earlier attempt before
                    // scheduling a new one.
                    gattHandler.removeMessages(MSG_ENABLE_NOTIFY);
                    enableNotify(gatt, getServiceUuid(), getCharacteristicUuid(), getDescriptorUuid());
                } else {
                    disconnect();
                }
            }

            // Runs after requestMtu(); listeners hear the new size only when the status is
            // success, but notifications are enabled either way unless they already succeeded.
            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                boolean isSucceed = status == BluetoothGatt.GATT_SUCCESS;
                BleLog.warnWithHash(getLogId(), TAG, "onMtuChanged(): isSucceed=" + isSucceed + ", mtu=" + mtu + "mBluetoothGatt:" + BaseBleManager.this.gatt.hashCode() + "new gatt:" + gatt.hashCode());
                //需要用新的gatt
                dispatchMtuChanged(isSucceed, mtu);
                // Uses the gatt passed to this callback for setCharacteristicNotification and the
                // write, while the lookup inside enableNotify() uses the field.
                if (!notifySucceeded) {
                    gattHandler.removeMessages(MSG_ENABLE_NOTIFY);
                    enableNotify(gatt, getServiceUuid(), getCharacteristicUuid(), getDescriptorUuid());
                }
            }

            // A failed descriptor write posts nothing, so the 4000ms MSG_NOTIFY_TIMEOUT reports
            // the failure.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                BleLog.warnWithHash(getLogId(), TAG, "onDescriptorWrite(): " + GattStatus.statusToString(status));
                // The 100ms delay defers the success to the main thread after the write completes.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Message msg = gattHandler.obtainMessage(MSG_NOTIFY_SUCCESS, descriptor.getCharacteristic().getService());
                    gattHandler.sendMessageDelayed(msg, 100);
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                BleLog.warnWithHash(getLogId(), TAG, "onDescriptorRead(): " + GattStatus.statusToString(status));
            }

            // Incoming notifications: logged as hex when shouldLogValue() allows, then handed to
            // dispatchCharacteristicChanged().
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                if (shouldLogValue(value)) {
                    BleLog.warnWithHash(getLogId(), TAG, "onCharChanged: " + HexUtils2.toHexString(characteristic.getValue()));
                }

                dispatchCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                BleLog.warnWithHash(getLogId(), TAG, "onCharacteristicRead(): " + GattStatus.statusToString(status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                BleLog.warnWithHash(getLogId(), TAG, "onCharacteristicWrite(): " + GattStatus.statusToString(status));
                // Every write result, success or failure, lets the queue move to its next command.
                commandHandler.sendEmptyMessage(MSG_CHECK);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (opCallback != null) {
                        opCallback.onOpen();
                    }
                } else {
                    if (opCallback != null) {
                        opCallback.onClose();
                    }
                }
            }
        };
    }

    /**
     * Passes only the raw bytes to the data callback; subclasses may override to look at the
     * characteristic too.
     */
    public void dispatchCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (callback != null) {
            callback.onDataReceived(characteristic.getValue());
        }
    }

    /**
     * Failed MTU changes are not forwarded; mtuCallback receives the new size on success only.
     */
    public void dispatchMtuChanged(boolean isSucceed, int mtu) {
        if (isSucceed) {
            if (mtuCallback != null)
                mtuCallback.onProgressStep(mtu);
        }
    }

    /**
     * Sends a write failure through the same path as a real one: commandHandler gets MSG_CHECK and
     * opCallback gets onClose(). The characteristic passed is null.
     */
    private void dispatchWriteFailed() {
        BleLog.errorWithHash(getLogId(), TAG, "dispatchWriteFailed");
        if (gattCallback != null) {
            gattCallback.onCharacteristicWrite(gatt, null, BluetoothGatt.GATT_FAILURE);
        }
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }


    public final BluetoothDevice getDevice() {
        return device;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public BleStateCallback getOpCallback() {
        return opCallback;
    }

    public void setOpCallbackValue(BleStateCallback opCallback) {
        this.opCallback = opCallback;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    /**
     * Private, so subclasses choose the characteristic through setCharacteristicUuid() rather than
     * by overriding.
     */
    private String getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setCharacteristicUuid(String characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }

    private String getDescriptorUuid() {
        return descriptorUuid;
    }

    public void setDescriptorUuid(String descriptorUuid) {
        this.descriptorUuid = descriptorUuid;
    }


    public void setCallback(BleDataCallback callback) {
        this.callback = callback;
    }

    public void setMtuCallback(ProgressCallback callback) {
        this.mtuCallback = callback;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * Log entries carry this instance's hash so that messages from several managers can be told
     * apart.
     */
    private int getLogId() {
        return hashCode();
    }

    /**
     * Returns true once notification is switched on or the descriptor write is scheduled; the end
     * result arrives later through tellNotifySuccess() or a failed-state report.
     */
    public final boolean enableNotify(BluetoothGatt localGatt, String serviceId, String characterId, String descriptorId) {
        if (localGatt == null) {
            BleLog.errorWithHash(getLogId(), TAG, "enableNotify(): failed because gatt is null");
            return false;
        }

        // A malformed UUID string makes UUID.fromString throw here; the exception propagates out
        // of enableNotify().
        UUID serviceUUID = UUID.fromString(serviceId);
        UUID characterUUID = UUID.fromString(characterId);
        // An empty or null descriptor id means no descriptor: the enable value is written straight
        // to the characteristic instead.
        UUID descriptorUUID = TextUtils.isEmpty(descriptorId) ? null : UUID.fromString(descriptorId);
        BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): with specified service[" + serviceUUID + "], characteristic[" + characterUUID + "], descriptorUUID[" + descriptorUUID + "]");

        // log the services the gatt contains
        {
            // Lookups use the gatt field, not localGatt; both are the same object after a normal
            // discovery.
            for (BluetoothGattService gattService : gatt.getServices()) {
                BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): gatt contain service " + gattService.getUuid());
            }
        }

        // get service
        BluetoothGattService service = gatt.getService(serviceUUID);
        // A missing service or characteristic is reported as a failed disconnection, but the link
        // itself is left open.
        if (service == null) {
            BleLog.errorWithHash(getLogId(), TAG, "enableNotify(): failed because service not found");
            notifyConnectionState(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return false;
        }
        BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): find service");

        // get characteristic
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characterUUID);
        if (characteristic == null) {
            BleLog.errorWithHash(getLogId(), TAG, "enableNotify(): failed because characteristic not found");
            notifyConnectionState(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return false;
        }
        BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): find characteristic");

        // get descriptor
        BluetoothGattDescriptor descriptor = descriptorUUID == null ? null : characteristic.getDescriptor(descriptorUUID);
        if (descriptor != null) {
            BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): find descriptor");
        }

        // Switches on notifications locally; the descriptor or characteristic write below tells
        // the peripheral.
        boolean openCharacteristic = localGatt.setCharacteristicNotification(characteristic, true);
        BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): open characteristic notify, success ? " + openCharacteristic);

        if (descriptor != null) {
        /*
            the descriptor is written after 100ms by the handler
         */
            this.descriptor = descriptor;
            BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): wait(100ms) to write descriptor");
            // The handler writes the descriptor after 100ms and then arms the 4000ms timeout.
            gattHandler.sendEmptyMessageDelayed(MSG_ENABLE_NOTIFY, 100);
        } else {
            // Without a descriptor, success is assumed as soon as the characteristic write starts,
            // with no write callback awaited.
            characteristic.setValue(getEnableNotifyValue());
            boolean writeChar = localGatt.writeCharacteristic(characteristic);
            BleLog.warnWithHash(getLogId(), TAG, "enableNotify(): no specified descriptor, so write characteristic directly, success ? " + writeChar);

            if (writeChar) {
                tellNotifySuccess(service);
            }
        }

        return true;
    }

    /**
     * Synchronized because it is called both from the main-thread handler and from enableNotify()
     * on the GATT callback thread.
     */
    public synchronized void tellNotifySuccess(BluetoothGattService service) {
        BleLog.warnWithHash(getLogId(), TAG, "tellNotifySuccess(): conn success and callback" + (callback == null ? ", but callback is null" : ""));
        if (callback != null) {
            // onDataEnd() fires once per connection; the flag is reset only by a disconnected
            // report or a new discovery or connect.
            if (!notifySucceeded) {
                callback.onDataEnd();
            }
            // The flag stays false when no callback is set, so a later onMtuChanged() would enable
            // notifications again.
            notifySucceeded = true;
        }
    }

    /**
     * Bytes written to the descriptor, or to the characteristic when no descriptor is used, to
     * turn notifications on.
     */
    public abstract byte[] getEnableNotifyValue();

    /**
     * Write type set on every queued characteristic write before it is sent.
     */
    public abstract int getWriteType();

    /**
     * Queues the command and returns true at once; the true does not mean the write happened, as
     * failures surface only through opCallback.onClose().
     */
    public synchronized boolean writeCommand(String serviceUuid, String characterId, byte[] value) {
        //放入队列依次写入
        Bundle bundle = new Bundle();
        bundle.putString("SERVICE", serviceUuid);
        bundle.putString("CHARACTER", characterId);
        bundle.putByteArray("COMMAND", value);
        // Bundle keys must match those read back by the MSG_WRITE branch.
        commandHandler.sendMessage(Message.obtain(commandHandler, MSG_SEND, bundle));
        return true;
    }

    /**
     * Runs on the main thread from MSG_WRITE; each failure path calls dispatchWriteFailed() so the
     * queue moves on.
     */
    private boolean writeToCharacteristic(String serviceId, String characterId, byte[] value) {
        if (gatt == null) {
            BleLog.errorWithHash(getLogId(), TAG, "writeIasAlertLevel(): failed because gatt is null");
            dispatchWriteFailed();
            return false;
        }

        BleLog.warnWithHash(getLogId(), TAG, "writeInternal(): ");
        BleLog.warnWithHash(getLogId(), TAG, HexUtils2.toHexString(value));
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceId));
        if (service == null) {
            BleLog.errorWithHash(getLogId(), TAG, "writeInternal(): failed because no specified service " + serviceId);
            dispatchWriteFailed();
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characterId));
        if (characteristic == null) {
            BleLog.errorWithHash(getLogId(), TAG, "writeInternal(): failed because no specified characteristic " + characterId);
            dispatchWriteFailed();
            return false;
        }

        characteristic.setValue(value);
        // The write type comes from the subclass and decides whether the peripheral acknowledges
        // the write.
        characteristic.setWriteType(getWriteType());
        BleLog.verbose(TAG, "writeInternal(): ==========================================");
        boolean writeChar = gatt.writeCharacteristic(characteristic);
        if (!writeChar) {
            BleLog.errorWithHash(getLogId(), TAG, "writeIasAlertLevel(): failed when writeCharacteristic()");
            // A write that cannot start ends the progress callback as well as reporting failure.
            if (mtuCallback != null)
                mtuCallback.onComplete();
            dispatchWriteFailed();
        }
        return writeChar;
    }

    /**
     * Uses the four-argument connectGatt when reflection finds it; any exception falls back to the
     * three-argument call.
     */
    public static BluetoothGatt connectGatt(Context context, BluetoothDevice device, boolean autoConnect, BluetoothGattCallback gattCallback) {
        try {
            // connect with transport LE (2) through reflection
            Method method = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
            if (method != null) {
                return (BluetoothGatt) method.invoke(device, context, autoConnect, gattCallback, 2);
            }
        } catch (Exception e) {
            BleLog.verbose(TAG, "connect(): reflect 21 failed, do normal-conn directly");
        }
        return device.connectGatt(context, autoConnect, gattCallback);
    }

    /**
     * Releases the gatt, cancels pending connect steps and reports a disconnect only if a gatt was
     * open; the write queue is cleared only by the next state change.
     */
    public void close() {
        BleLog.infoWithHash(getLogId(), TAG, "close(): mBluetoothGatt=" + gatt);
        connecting = false;
        gattHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
        gattHandler.removeMessages(MSG_ENABLE_NOTIFY);
        gattHandler.removeMessages(MSG_DISCOVER_SERVICES);
        if (gatt != null) {
            gatt.close();
            // Reported before gatt is set to null, while the listener can still query
            // getBluetoothGatt().
            notifyConnectionState(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            gatt = null;
        }
    }

    /**
     * close() follows when onConnectionStateChange reports STATE_DISCONNECTED, whatever the
     * status.
     */
    public void disconnect() {
        // just disconnect; close() follows when onConnectionStateChange() reports the disconnection
        BleLog.infoWithHash(getLogId(), TAG, "disconnect(): mBluetoothGatt=" + gatt);
        connecting = false;
        gattHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
        gattHandler.removeMessages(MSG_DISCOVER_SERVICES);
        gattHandler.removeMessages(MSG_ENABLE_NOTIFY);
        // The gatt stays open here; close() and the final state report come through
        // onConnectionStateChange().
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Device and autoConnect are stored before the checks, so getDevice() and isAutoConnect() show
     * the last request even when it is refused.
     */
    public final void connect(BluetoothDevice device, boolean autoConnect) {
        this.device = device;
        this.autoConnect = autoConnect;

        if (device == null) {
            BleLog.errorWithHash(getLogId(), TAG, "connect(): failed because device is null");
            return;
        }

        // With Bluetooth off the attempt is reported as a failed disconnection without calling the
        // platform.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BleLog.errorWithHash(getLogId(), TAG, "connect(): failed because BT is disable");
            notifyConnectionState(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }

        // Subclass hook to veto the connection; the default always allows it.
        if (shouldConnect(device)) {
            connectDevice(device, autoConnect);
        }
    }

    public boolean shouldConnect(BluetoothDevice device) {
        return true;
    }

    /**
     * Starts a fresh connection, first closing any earlier gatt so that only one is ever open.
     */
    public final void connectDevice(BluetoothDevice device, boolean autoConnect) {
        notifySucceeded = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }

        BleLog.warnWithHash(getLogId(), TAG, "connect(): " + device.toString() + " with autoConn ? " + autoConnect + " and API=" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt = connectGatt(context, device, autoConnect, gattCallback);
        } else {
            gatt = device.connectGatt(context, autoConnect, gattCallback);
        }

        // A null gatt means the platform refused the request; disconnect() then only cancels
        // pending messages, and the failure is reported.
        if (gatt == null) {
            BleLog.warnWithHash(getLogId(), TAG, "connect(): mBluetoothGatt==null");
            disconnect();
            notifyConnectionState(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
    }

    /**
     * Subclasses return true to request getMaxMtu() before enabling notifications.
     */
    public boolean isDelayDiscoverNeeded() {
        return false;
    }

    /**
     * Subclasses can return false to keep noisy notification data out of the log.
     */
    public boolean shouldLogValue(byte[] value) {
        return true;
    }

    /**
     * Value passed to requestMtu() when an MTU exchange is wanted; it must stay within 23 to 512.
     */
    public int getMaxMtu() {
        return MAX_MTU;
    }

    public final boolean isAutoConnect() {
        return autoConnect;
    }

    public void requestHighPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt != null) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        }
    }

    public void requestBalancedPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt != null) {
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        }
    }

    /**
     * Every connection report passes through here; a disconnected state also clears
     * notifySucceeded so the next connection fires onDataEnd() again.
     */
    public final void notifyConnectionState(int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            notifySucceeded = false;
        }
        // Listeners receive the stored device, which may differ from gatt.getDevice() if connect()
        // was called again.
        if (callback != null)
            callback.onDeviceFound(device, status, newState);
    }

    /**
     * True only means the request was sent; the outcome arrives in onMtuChanged(). False when
     * there is no gatt or the API is below 21.
     */
    public final boolean requestMtu(@IntRange(from = 23, to = 512) int mtu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt != null) {
            boolean result = gatt.requestMtu(mtu);
            BleLog.debug(TAG, "requestMtu,ret=" + result);
            return result;
        }
        return false;
    }

    public void requestConnectionPriority(int connectionPriority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt != null) {
            gatt.requestConnectionPriority(connectionPriority);
        }
    }

}
