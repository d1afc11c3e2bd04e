/*
 * Sends the same buildQuery15 frame as GetUserInfoCmd through ResponseSegmentAction, with no
 * handling of its own.
 */
package app.ble.command

import app.ble.base.BleManager
import app.ble.base.BleTask
import ble.action.segment.ResponseSegmentAction
import app.equip.protocol.WifiScaleCallback
import app.equip.protocol.FrameCodec

class SendUserInfoCmd(
    root: BleTask,
    bleManager: BleManager,
    val callback: WifiScaleCallback
) : ResponseSegmentAction(
    root, bleManager, FrameCodec.buildQuery15()
)
