package app.ble.connector;

import java.util.List;

import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.DeviceInfo;
import app.sport.data.BleMessages;
import shoe.model.SyncPayload;

/**
 * What a watch or band connection reports to the UI (through BleCenter, on the main thread).
 * Every method has an empty default, so a listener overrides only what it shows.
 */
public interface WatchBandConnectorCallback {
    default void onConnectionStatusChange(ConnectionStatus status) {}
    default void onSensorData(BleMessages.MotionMatrix data) {}
    default void onSportOrTrainingControlReq(TransferAction control) {}
    default void onEndPhoneCallReq() {}
    default void onBindDevice(boolean success) {}
    default void onGetBattery(BleMessages.BatteryStatus status) {}
    default void onGetDeviceInfo(DeviceInfo info) {}
    default void onGetSportData(SyncPayload allDaySports) {}
    default void onGetAllDayStepData(List<? extends DailySteps> allDaySteps) {}
    default void onGetAllDayHeartData(List<? extends AllDayHeartRate> allDayHeartRates) {}
    default void onGetSleepData(List<? extends AllDaySleep> allDaySleeps) {}
    default void onSyncDataFinished() {}
    default void onSportDataProcessError(int errorCode, String errorData) {}
    default void onReadFlash(DataType dataType, byte[] data) {}
    default void onGetDialPlate(int cur, int total) {}
    default void onSetDialPlate(int code) {}
    default void onSetAllDayHeartDetectResult(int code) {}
    default void onSetLimitedHeart(int code) {}
    default void onSetSitLong(int code) {}
    default void onSetSleepDetectResult(int code) {}
    default void onSetAlarmClock(int code) {}
    default void onSetMsgPush(int code) {}
    default void onSetRaiseToWake(int code) {}
    default void onSetSportsNotify(int code) {}
    default void onSetSportsAutoPause(int code) {}
    default void onSetSportsBtnFunc(int code) {}
    default void onOtaResult(ModuleType module, int state) {}
    default void onCheckAGPS(boolean enable) {}
    default void onMaxMtuResult(int readMtu, int writeMtu) {}
}
