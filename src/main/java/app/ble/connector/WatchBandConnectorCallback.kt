package app.ble.connector

import app.skip.AllDayHeartRate
import app.skip.AllDaySleep
import app.skip.DailySteps
import app.skip.DeviceInfo
import app.sport.data.BleMessages
import shoe.model.SyncPayload

/**
 * What a watch or band connection reports to the UI (through BleCenter, on the main thread).
 */
interface WatchBandConnectorCallback {
    fun onConnectionStatusChange(status: ConnectionStatus) {}
    fun onSensorData(data: BleMessages.MotionMatrix) {}
    fun onSportOrTrainingControlReq(control: TransferAction) {}
    fun onEndPhoneCallReq() {}
    fun onBindDevice(success: Boolean) {}
    fun onGetBattery(status: BleMessages.BatteryStatus) {}
    fun onGetDeviceInfo(info: DeviceInfo) {}
    fun onGetSportData(allDaySports: SyncPayload?) {}
    fun onGetAllDayStepData(allDaySteps: MutableList<out DailySteps>?) {}
    fun onGetAllDayHeartData(allDayHeartRates: MutableList<out AllDayHeartRate>?) {}
    fun onGetSleepData(allDaySleeps: MutableList<out AllDaySleep>?) {}
    fun onSyncDataFinished() {}
    fun onSportDataProcessError(errorCode: Int, errorData: String) {}
    fun onReadFlash(dataType: DataType, data: ByteArray) {}
    fun onGetDialPlate(cur: Int, total: Int) {}
    fun onSetDialPlate(code: Int) {}
    fun onSetAllDayHeartDetectResult(code: Int) {}
    fun onSetLimitedHeart(code: Int) {}
    fun onSetSitLong(code: Int) {}
    fun onSetSleepDetectResult(code: Int) {}
    fun onSetAlarmClock(code: Int) {}
    fun onSetMsgPush(code: Int) {}
    fun onSetRaiseToWake(code: Int) {}
    fun onSetSportsNotify(code: Int) {}
    fun onSetSportsAutoPause(code: Int) {}
    fun onSetSportsBtnFunc(code: Int) {}
    fun onOtaResult(module: ModuleType, state: Int) {}
    fun onCheckAGPS(enable: Boolean) {}
    fun onMaxMtuResult(readMtu: Int, writeMtu: Int) {}
}
