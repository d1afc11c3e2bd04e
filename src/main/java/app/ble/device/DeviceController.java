/*
 * Turns notification packets from a BLE device into DeviceListener callbacks, and runs
 * UpgradeManager sessions over the bleManager it creates. A packet is 0xAA, an id, a payload
 * length, then the payload. Ids 130, 133, 135, 9 and 193 lead to the version, state-change,
 * status, user-info and acknowledgement callbacks; others are ignored. One six-slot data array is
 * filled and passed for both status and user info, so each overwrites the other's values.
 * clearPending and releaseSession re-register this controller as bleManager's callbacks and drop
 * the session.
 */
package app.ble.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import app.elmetra.shoe.UpgradeManager;
import device.protocol.ConnectionListener;
import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class DeviceController extends BaseDeviceSyncManager
{
    public DeviceListener listener;
    public UpgradeManager session;
    public int data[];
    public boolean connected;

    /**
     * Rebinds both bleManager callbacks to this controller before the session is dropped.
     */
    private void releaseSession() {
        bindCallbacks();

        if (session != null) {
            session.clearPending();
        }
        session = null;
    }

    public DeviceController(Context context, DeviceListener listener)
    {
        super(context, listener);
        data = new int[6];
        this.listener = listener;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, int connectionState)
    {
        super.onDeviceFound(device, rssi, connectionState);
        // Only a change from connected to disconnected fires onDisconnected, so repeated
        // disconnected reports notify once.
        if(connectionState == BluetoothGatt.STATE_DISCONNECTED){
            if(connected){
                connected = false;
                listener.onDisconnected();
            }
        }
        else if(connectionState == BluetoothGatt.STATE_CONNECTED){
            connected = true;
        }
    }

    @Override
    public void processBytes(byte[] packet)
    {
        // every packet starts with 0xAA
        if (packet == null || packet.length < 3 || ((packet[0] & 0xff) != 170))
        {
            return;
        }
        int id = packet[1] & 0xff;
        int length = packet[2] & 0xff;
        byte[] msg = null;
        if (length > 0)
        {
            // If the declared length runs past the packet, copyOfRange pads with zeros instead of
            // failing.
            msg = Arrays.copyOfRange(packet, 3, 3 + length);
        }

        switch (id)
        {
        case 130:
            if (msg == null || msg.length < 3)
            {
                break;
            }
            // msg[0] is skipped; payload 0x00, 0x02, 0x0A yields "2.10".
            String version = (msg[1] & 0xff) + "." + (msg[2] & 0xff);
            listener.onVersion(version);
            break;
        case 133:
            listener.onStateChanged();
            break;
        case 135:
            if (msg != null && msg.length >= 7)
            {
                data[0] = msg[0] & 0xff;
                data[1] = msg[1] & 0xff;
                data[2] = msg[2] & 0xff;
                data[4] = msg[5] & 0xff;
                data[5] = msg[6] & 0xff;

                ByteBuffer bb = ByteBuffer.wrap(Arrays.copyOfRange(msg, 3, 5));
                bb.order(ByteOrder.BIG_ENDIAN);
                // A signed big-endian 16-bit value from payload bytes 3 and 4: 0x01, 0x2C gives
                // 300, and 0xFF, 0xFF gives -1.
                data[3] = bb.getShort();
            }
            // Called even when the payload is too short, with whatever the shared array last held.
            listener.onStatus(data);
            break;

        case CommandCodes.CMD_USER_INFO:
            // 13 bytes are read in order: two single bytes, a short, two ints and a final byte.
            if (msg != null && msg.length >= 13) {
                ByteBuffer byteBuffer=ByteBuffer.wrap(Arrays.copyOfRange(msg, 0, msg.length));
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                data[0] = byteBuffer.get()& 0xff;
                data[1] = byteBuffer.get()& 0xff;
                data[2] = byteBuffer.getShort();
                data[3] = byteBuffer.getInt();
                data[4] = byteBuffer.getInt();
                data[5] = byteBuffer.get()& 0xff;
            }
            listener.onUserInfo(data);
            break;

        case 193:
            listener.onCommandAck();
            break;
        default:
            break;
        }
    }

    public void connectWithListener(BluetoothDevice d, String path, ConnectionListener connectionListener)
    {
        // Stops the timer and discards any earlier session before a new UpgradeManager is built
        // over the same bleManager.
        timer.stop();
        if(session != null){
            session.clearPending();
            session = null;
        }
        session = new UpgradeManager(context, connectionListener, bleManager, listener, false);
        session.setFilePath(path);
        // If bleManager is already connecting, the upgrade starts directly; otherwise the session
        // first starts device d.
        if (bleManager.connecting)
        {
            session.startUpgrade(false);
        }
        else
        {
            session.startDevice2(d);
        }
    }

    @Override
    public BaseBleManager createBleManager()
    {
        bleManager = new HeartRateBleManager(context);
        bleManager.setOpCallbackValue(this);
        bleManager.setCallback(this);
        return bleManager;
    }

    @Override
    public void clearPending()
    {
        super.clearPending();
        releaseSession();
    }

    /**
     * Registers this controller again as both bleManager callbacks.
     */
    public void bindCallbacks()
    {
        if(bleManager != null){
            bleManager.setCallback(this);
            bleManager.setOpCallbackValue(this);
        }
    }

    @Override
    public void writeCommand(byte[] writeValue)
    {
        // Each write re-arms the shared timer with 7000, and device starts use 20000.
        timer.setTimeout(7000);
        super.writeCommand(writeValue);
    }

    @Override
    public void startDevice2(BluetoothDevice d)
    {
        timer.setTimeout(20000);
        super.startDevice2(d);
    }
}
