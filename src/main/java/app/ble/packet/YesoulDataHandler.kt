/*
 * Turns notified frames into SportData and reports connection results. onConnectionStateChange
 * disconnects the manager on anything other than a clean connect, then forwards the result.
 * onValueReceived parses each frame with YesoulParser and adds calories, speed and running
 * distance based on the time since the previous frame. lastTime, speed and distance carry over
 * between frames for as long as this handler exists.
 */
package app.ble.packet

import android.bluetooth.BluetoothGatt
import app.ble.base.BleGattCallback
import app.ble.base.BleManager
import app.ota.ByteUtils.startsWith
import app.device.util.BleLog
import app.sport.proxy.SportInfoProxy
import app.util2.GattStatus

class YesoulDataHandler(bleManager: BleManager, var callback: YesoulCallback): BleGattCallback(bleManager) {

    /**
     * Starts at 0, so the first frame's interval is capped at timeout, which is 3000 ms.
     */
    var lastTime: Long = 0
    var speed = 0f
    var distance = 0f
    val timeout: Long = 3000


    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int): Boolean {
        BleLog.debug("WifiScaleDefaultHandler", "onConnectionStateChange, newstate=${GattStatus.stateToString(newState)}")
        // Status 0 is GATT success and newState 2 is STATE_CONNECTED; any other combination counts
        // as failed.
        val connected = gatt != null && status == 0 && (newState == 2)
        if (!connected){
            bleManager.disconnect()
        }
        callback.onConnectionResult(gatt, connected)
        return true
    }

    override fun onValueReceived(data: ByteArray) {
        if (startsWith(data, PacketBytes.CMD_MODE_B) || startsWith(data, PacketBytes.CMD_MODE_A)) {
            val dashboardData = YesoulParser.parse(data)
            if (dashboardData != null) {
                val curTime = System.currentTimeMillis()
                // elapsed time since the last packet, capped at timeout
                val deltaTime = minOf(curTime - lastTime, timeout)
                if (SportInfoProxy.gender == 0) {
                    // Replaces any calories the parser read. Example with met 100, weight 60 and
                    // 3000 ms: (0.1+0.024)×60×3000/60/1000 = 0.372. Any gender other than 0 uses
                    // 0.028 instead.
                    dashboardData.calories = (dashboardData.met * 0.001f + 0.024f) * SportInfoProxy.weight * deltaTime / 60.0f / 1000.0f
                } else {
                    dashboardData.calories = (dashboardData.met * 0.001f + 0.028f) * SportInfoProxy.weight * deltaTime / 60.0f / 1000.0f
                }
                // The running sum in speed is added to totalDistance; the frame's speed field is
                // then recomputed from cadence.
                speed += dashboardData.speedIncrement
                dashboardData.totalDistance = dashboardData.totalDistance + speed
                // Example with cadence 60 and 1000 ms: 60×262.8×2π×0.23×1000/3600/1000 ≈ 6.33.
                dashboardData.speed = dashboardData.cadence * 262.80002f * 2.0f * Math.PI.toFloat() * 0.23f * deltaTime / 3600.0f / 1000.0f
                distance += dashboardData.distanceIncrement
                dashboardData.distance = distance
                // Only parsed frames move lastTime, so a rejected frame's gap counts toward the
                // next interval.
                lastTime = curTime
                callback.onDataReceived(dashboardData)
            }
        }
    }
}
