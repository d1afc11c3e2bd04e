/*
 * Adds an entry point taking a code and data that writes the data through writeCommand when
 * isReady is true; the code is unused and null data is ignored.
 */
package shoes.sync;

import android.content.Context;

import device.protocol.BaseCallback;

@Deprecated
public abstract class LegacyDeviceSyncManager extends BaseDeviceSyncManager {
    public LegacyDeviceSyncManager(Context context, BaseCallback callBackWrapper) {
        super(context, callBackWrapper);
    }

    public void onDataReceived(int code, byte[] data) {
        if (data == null) {
            return;
        }
        if (isReady()) {
            writeCommand(data);
        }
    }
}
