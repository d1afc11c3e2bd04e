/*
 * Reads the stored Wi-Fi key with a buildQuery12 frame and passes it, decoded as UTF-8, to
 * onWifiKey with a status.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.action.segment.SegmentAction
import ble.scale.message.ScaleMessage
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec
import java.nio.charset.Charset

class GetWifiKeyCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : SegmentAction(
    root, bleManager, FrameCodec.buildQuery12(), 8,
    -116
) {

    override fun onRecv(data: ScaleMessage) {
        // The whole data array is decoded with no trimming, so empty data gives an empty string;
        // the status depends only on data.success.
        val wifiKey = String(data.data, Charset.forName("utf-8"))
        callback.onWifiKey(data.success.toActStatus(), wifiKey)
        finish()
    }
}
