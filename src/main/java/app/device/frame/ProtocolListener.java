/*
 * Callbacks for decoded device replies, one method per reply kind: setting results carrying an
 * int, sync completion and progress, health lists such as heart rate, sleep, steps and
 * temperature, alarms, pairing and binding, IMEI, battery and device info. It extends
 * BaseCallback, so an implementer also supplies the connection, update and flag methods. The
 * interface holds no state, and every value arrives as an argument.
 */
package app.device.frame;

import app.sport.data.BleMessages.AlarmFlag;
import app.sport.data.BleMessages.AlarmRecord;
import app.sport.data.BleMessages.BatteryStatus;
import app.sport.data.BleMessages.MotionMatrix;
import app.sport.data.BleMessages.PairStatus;
import app.sport.data.BleMessages.RawPacket;
import app.sport.data.BleMessages.ReminderSetting;
import app.sport.data.BleMessages.SensorCapability;
import app.sport.data.BleMessages.SensorRange;
import app.sport.data.BleMessages.TripleInfo;
import shoe.model.SyncPayload;
import app.cache.proto.EquipMusicControl;
import app.cache.proto.EquipTakePhoto;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.AllDayTemperature;
import app.skip.DeviceInfo;
import app.skip.HeartRateSummary;
import device.protocol.BaseCallback;

import java.util.List;

/**
 * 协议解析监听回调（无Android依赖）
 */
public interface ProtocolListener extends BaseCallback {

    /**
     * Each setting callback takes one int, and the interface fixes no range for it.
     */
    void onSetGoal(int type);
    void onSetUnit(int type);
    void onSetHeartMode(int type);
    void onSetMode(int type);
    void onSetBrightness(int type);
    void onSetRaiseToWake(int type);
    void onSetWristMode(int type);
    void onSetSportsAutoPause(int type);
    void onSyncComplete();
    void onSetLanguage(int type);
    void onAck();
    void onSportDataError(int type, String value);
    void onReminderSettings(int type, List<ReminderSetting> settings);
    void onMusicControl(EquipMusicControl control);

    void onTakePhoto(EquipTakePhoto photo);

    void onPairStatus(PairStatus status);

    void onSensorRange(SensorRange range);

    void onRealTimeLog(RawPacket packet);

    void onGetSensorCapability(SensorCapability capability);

    void onSensorData(MotionMatrix matrix);

    void onAlarmFlag(AlarmFlag flag);

    void onGetSportData(SyncPayload payload);

    /**
     * This has the same two-string shape as onNotifyImei, so only the method called tells the two
     * apart.
     */
    void onGetImei(String s1, String s2);

    void onFlag(boolean flag);

    void onFlagValues(boolean flag, int key, int value);

    void onSetAccount(boolean flag, int key, String s1, String s2);

    void onFlashData(boolean flag, int key, byte[] data);

    void onSyncResult(boolean flag, String message);

    /**
     * Progress arrives as a float keyed by an int, and no scale is fixed here.
     */
    void onProgressValue(int key, float value);

    void triggerSos(int key, int value);

    void onIntText(int key, String value);

    void onHeartRateSummary(HeartRateSummary summary);

    /**
     * onAlarmList and onAlarmListResult take the same list type, and an implementer must handle
     * both.
     */
    void onAlarmList(List<AlarmRecord> records);

    /**
     * This has the same boolean, int, int shape as onFlagValues.
     */
    void onFlagPair(boolean flag, int key, int value);

    void onNotifyImei(String s1, String s2);

    void onAllDayHeartRate(List<AllDayHeartRate> list);

    void onCheckAGPS(boolean flag, int count);

    /**
     * Start and end bounds, as in onIntRange, plus a flag.
     */
    void onFlagRange(boolean flag, int start, int end);

    void onCountValue(int count);

    void onDayTemperatures(List<AllDayTemperature> list);

    void onConnectionChanged(boolean enabled);

    void onIntRange(int start, int end);

    void onTripleInfos(List<TripleInfo> triples);

    void onSetSportsNotify(int step);

    void onReceiveText(String message);

    void onCallAction(int index);

    void onMaxMtu(int index, int value);

    void onDailySteps(List<DailySteps> steps);

    void onAlarmListResult(List<AlarmRecord> records);

    void onAction(int code);

    void onCodePair(int code, int value);

    void onPairResult(int step, int pairValue);

    /**
     * The remaining callbacks cover binding, battery, device info, dial, sleep and setting
     * outcomes; each onSet method receives a single int result.
     */
    void onBindDevice(boolean success);
    void onGetBattery(BatteryStatus batteryStatus);
    void onGetDeviceInfo(DeviceInfo info);
    void onGetDialPlate(int dialId, int mode);
    void onGetSleepData(List<AllDaySleep> sleepList);
    void onSetAlarmClock(int result);
    void onSetDialPlate(int result);
    void onSetLimitedHeart(int result);
    void onSetMsgPush(int result);
    void onSetSitLong(int result);
    void onSetSportsBtnFunc(int result);
    void onSetPage(int result);
    void onSetRemind(int result);
    void onSetVersion(int result);
    void onSetScreen(int result);
}
