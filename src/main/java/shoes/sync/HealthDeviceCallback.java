/*
 * Extends DeviceCallback with health-device events: sync start, steps and progress, summary data
 * packets, and time sync. It also covers device reports and state, SessionData record and history
 * lists, error codes, and the results of setting, binding, clearing and reset. An implementer also
 * supplies every DeviceCallback and BaseCallback method.
 */
package shoes.sync;

import app.cache.proto.BleIndoorSportInfo;
import app.common.core.bean.data.DeviceReport;
import app.sport.data.BleMessages;
import app.sport.data.SessionData;
import app.skip.SportState;
import device.protocol.DeviceCallback;

import java.util.List;

/**
 * 设备数据回调接口
 */
public interface HealthDeviceCallback extends DeviceCallback {

    void onSyncStart();

    void onSyncStep(int i);

    void onDataPacket(int packetCount, int totalSteps, int totalCalories, int totalDuration, int todaySteps, int todayCalories);

    void onTimeSync(long timestamp);

    void onResult(DeviceReport info);

    void onDeviceInfo(SportState sportState);

    void onSwitchState(boolean connected);

    void onRawData(byte[] data);

    void onEnableFlag(boolean enabled);

    void onRecordList(List<SessionData> records);

    void onAckFlag(boolean isError);

    void onHistoryList(List<SessionData> sessions);

    void onErrorCode(int errorType);

    void onStart();

    void onProgress(int percent);

    void onFinish();

    void onVersion(String version);

    void onSettingResult(boolean success);

    void onDeviceTime();

    void onUserInfoSet();

    void onCleared();

    void onBound();

    void onReset();

    void onSensorData(BleMessages.MotionMatrix data);

    void onExtraData(BleIndoorSportInfo info);

    /**
     * The values are shorts, so each one lies in -32768..32767.
     */
    void onSportData(short tmcCount, short targetSteps, short steps, short calorie, short distance, short duration);

    void onStartRunState(int state);

}
