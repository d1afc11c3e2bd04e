/*
 * Adapts BaseBleManager to this device. Notify descriptors get the standard enable-notification
 * value. Writes go to the BleUuids write characteristic, and user-info packets are hex-dumped
 * instead of base-logged. Notify setup is chained: when the data service's notifications succeed,
 * the 0x180d service's 0x2a37 characteristic is enabled next, and only that service's success
 * reaches the base class.
 */
package app.ble.device;

import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.device.util.BleLog;
import app.skip.BleUuids;
import app.util2.HexUtils;
import shoes.sync.BaseBleManager;

public class HeartRateBleManager extends BaseBleManager
{
    public static final String TAG5 = "BraBleManager";

    public HeartRateBleManager(Context context)
    {
        super(context);
    }

    @Override
    public byte[] getEnableNotifyValue()
    {
        return BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    }

    @Override
    public int getWriteType()
    {
        // 2 equals BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, a write that expects a response
        // from the device.
        return 2;
    }

    @Override
    public boolean writeValue(byte[] value)
    {
        // Sends value to the write characteristic and returns whether that write call succeeded.
        return writeCommand(BleUuids.WRITE_SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID, value);
    }

    @Override
    public boolean shouldLogValue(byte[] value)
    {
        // value[1] is the packet id, so value needs at least two bytes. CMD_USER_INFO is
        // hex-dumped here and kept out of the base logging.
        if ((value[1] & 0xFF) != CommandCodes.CMD_USER_INFO)
        {
            return super.shouldLogValue(value);
        }
        else
        {
            HexUtils.logHex(TAG5, value);
            return false;
        }
    }

    @Override
    public synchronized void tellNotifySuccess(BluetoothGattService svc)
    {
        // Successes from services other than these two are dropped here without being reported.
        if (svc.getUuid().toString().equals("0000180d-0000-1000-8000-00805f9b34fb"))
        {
            super.tellNotifySuccess(svc);
        }
        else
        {
            if (svc.getUuid().toString().equals(BleUuids.DATA_SERVICE_UUID))
            {
                BleLog.debug(TAG5, "tellNotifySuccess(): ready to notify heart service");
                // 0x2902 is the standard client characteristic configuration descriptor through
                // which notifications are switched on.
                enableNotify(getBluetoothGatt(), "0000180d-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb", "00002902-0000-1000-8000-00805f9b34fb");
            }
        }
    }
}
