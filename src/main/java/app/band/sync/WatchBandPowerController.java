/*
 * Handles power command replies: 129 is only logged, while 131 decodes a page-type byte and
 * background data and hands them to onFlashData, passing the reply's success flag as the repaint
 * flag.
 */
package app.band.sync;

import app.device.frame.ProtocolListener;
import app.device.util.BleLog;
import app.util2.RingBuffer;

public class WatchBandPowerController {
    public static String TAG = "WatchBandSyncManager";


    /**
     * @param hasEndFlag 是否收取完整回复
     * @param isSuccess  回复是否表示成功
     * @param cmd        回复指令标识
     * @param buffer     回复负载
     */
    public static void dispatchPowerResponse(boolean hasEndFlag, boolean isSuccess, int cmd, ProtocolListener listener, byte[] buffer) {
        // 断电和重启，不需要处理
        if (cmd == 129) {
            BleLog.warn(TAG, "CMD_POWER_OFF_AND_RESTART_RES" + isSuccess);
        } else if (cmd == 131) {
            RingBuffer ringBuffer = new RingBuffer(buffer);
            ringBuffer.skip(7);

            boolean isRepaint = isSuccess;
            byte byPageType = ringBuffer.readByte();
            // Takes all remaining bytes except the last one.
            byte[] byArrBgData = ringBuffer.read(ringBuffer.getSize() - 1);
            listener.onFlashData(isRepaint, byPageType, byArrBgData);
        }
    }
}
