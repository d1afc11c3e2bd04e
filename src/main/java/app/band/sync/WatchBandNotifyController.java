/*
 * Logs the result of replies to commands 129, 131, 132 and 133 under the shared
 * WatchBandSyncManager tag. None of these commands calls the listener or reads the buffer, and any
 * other id is ignored.
 */
package app.band.sync;

import app.device.frame.ProtocolListener;
import app.device.util.BleLog;

public class WatchBandNotifyController {
    public static String TAG = "WatchBandSyncManager";


    /**
     * @param hasEndFlag 是否收取完整回复
     * @param isSuccess  回复是否表示成功
     * @param cmd        回复指令标识
     * @param buffer     回复负载
     */
    public static void dispatchNotifyResponse(boolean hasEndFlag, boolean isSuccess, int cmd, ProtocolListener listener, byte[] buffer) {
        if (cmd == 129) {
            BleLog.warn(TAG, "CMD_FIND_DEVICE" + isSuccess);
        } else if (cmd == 131) {
            BleLog.warn(TAG, "CMD_NOTIFY_TYPE_SETTING_RES" + isSuccess);
        } else if (cmd == 132) {
            BleLog.warn(TAG, "CMD_DND_MODE_SETTING_RES" + isSuccess);
        } else if (cmd == 133) {
            BleLog.warn(TAG, "CMD_NOTIFY_MODE_SETTING_RES" + isSuccess);
        }
    }
}
