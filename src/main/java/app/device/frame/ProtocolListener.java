package app.device.frame;

import app.sport.data.AlarmFlag;
import app.sport.data.AlarmRecord;
import app.sport.data.BatteryStatus;
import app.sport.data.MotionMatrix;
import app.sport.data.PairStatus;
import app.sport.data.RawPacket;
import app.sport.data.ReminderSetting;
import app.sport.data.SensorCapability;
import app.sport.data.SensorRange;
import app.sport.data.TripleInfo;
import shoe.model.SyncPayload;
import app.cache.proto.EquipMusicControl;
import app.cache.proto.EquipTakePhoto;
import app.skip.AllDayHeartRate;
import app.skip.AllDaySleep;
import app.skip.DailySteps;
import app.skip.DayTemperature;
import app.device.model.DeviceInfo;
import app.skip.HeartRateSummary;
import device.protocol.BaseCallback;

import java.util.List;

/**
 * 协议解析监听回调（无Android依赖）
 */
public interface ProtocolListener extends BaseCallback {

    /**
     * No default methods: every implementer must provide all of these, plus BaseCallback's three.
     */
    void onSetGoal(int type);
    void onSetUnit(int type);
    void onSetHeartMode(int type);
    void onSetMode(int type);
    void onSetBrightness(int type);
    void onSetVibrate(int type);
    void onSetWristMode(int type);
    void onSetTimeFormat(int type);
    void onSyncComplete();
    void onSetLanguage(int type);
    void onAck();
    void onStringResult(int type, String value);
    void onReminderList(int type, List<ReminderSetting> settings);
    void onMusicControl(EquipMusicControl control);

    void onTakePhoto(EquipTakePhoto photo);

    void onPairStatus(PairStatus status);

    void onSensorRange(SensorRange range);

    void onRawPacket(RawPacket packet);

    void onSensorCapability(SensorCapability capability);

    void onMotionMatrix(MotionMatrix matrix);

    void onAlarmFlag(AlarmFlag flag);

    void onSyncPayload(SyncPayload payload);

    void onStringPair(String s1, String s2);

    void onFlag(boolean flag);

    /**
     * onFlagValues and onFlagPair share (boolean, int, int); only the name tells them apart.
     */
    void onFlagValues(boolean flag, int key, int value);

    void onFlagText(boolean flag, int key, String s1, String s2);

    void onFlagBytes(boolean flag, int key, byte[] data);

    void onFlagMessage(boolean flag, String message);

    void onFloatValue(int key, float value);

    /**
     * onIntPair, onIndexPair and onCodePair all take two ints; the first is key, index or code,
     * the second value.
     */
    void onIntPair(int key, int value);

    void onIntText(int key, String value);

    void onHeartRateSummary(HeartRateSummary summary);

    /**
     * Same parameter type as onAlarmListUpdate; only the method name distinguishes the two.
     */
    void onAlarmList(List<AlarmRecord> records);

    void onFlagPair(boolean flag, int key, int value);

    void onTextPair(String s1, String s2);

    void onHeartRateList(List<AllDayHeartRate> list);

    void onFlagCount(boolean flag, int count);

    void onFlagRange(boolean flag, int start, int end);

    void onCountValue(int count);

    void onTemperatureList(List<DayTemperature> list);

    void onEnabled(boolean enabled);

    void onIntRange(int start, int end);

    void onTripleList(List<TripleInfo> triples);

    void onStep(int step);

    /**
     * Same signature as DeviceCallback.onMessage; a class implementing both answers both through
     * one method.
     */
    void onMessage(String message);

    void onIndexValue(int index);

    void onIndexPair(int index, int value);

    void onStepsList(List<DailySteps> steps);

    void onAlarmListUpdate(List<AlarmRecord> records);

    void onCodeValue(int code);

    void onCodePair(int code, int value);

    /**
     * The result-style methods below take a single int whose values this interface does not
     * constrain.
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
