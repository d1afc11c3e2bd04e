/*
 * Sends a buildQuery6 frame through ResponseSegmentAction, adding no handling of its own.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.action.segment.ResponseSegmentAction
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

class SendWifiVersionCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : ResponseSegmentAction(
    root, bleManager, FrameCodec.buildQuery6()
)
