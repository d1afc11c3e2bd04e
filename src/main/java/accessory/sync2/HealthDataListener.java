package accessory.sync2;

import app.sport.data.BleMessages;
import app.cache.proto.WeatherHourly;
import app.device.config.sport.BaseSportRecord;
import app.skip.TimeInfo;

import java.util.List;

/**
 * Implementers must also provide checkMode, checkState and getStatus, and they inherit
 * DeviceSession's state-code constants.
 */
public interface HealthDataListener extends DeviceSession {

    void onBindState(int state);

    void onCalibrate(int result);

    void onDisconnected();

    void onDisconnectedWithCode(int errorCode);

    /**
     * onStart/onStartWithCode and similar pairs are separate methods, so each variant must be
     * implemented.
     */
    void onStart();

    void onStartWithCode(int successCode);

    void onStop();

    void onStopWithCode(int failCode);

    void onReset();

    void onProgress(int progress);

    void onTemperature(int value);

    void onHeartRate(int value);

    void onMeasureRecord(BleMessages.GoalSetting summary);

    void onSummary(BleMessages.NotifyInfo detail);

    void onDetail(BleMessages.ModeRequest measurement);

    void onResult(BaseSportRecord appState);

    void onFlagValue(boolean success, int result);

    void onRecordBatch(boolean success, BleMessages.FeatureFlags feature);

    void onSessionData(boolean success, TimeInfo timeInfo);

    void onStatusRecord(boolean success, BleMessages.AlarmFlag alarmFlag);

    void onDataList(boolean success, List<BleMessages.AlarmRecord> events);

    void onResultValue(boolean success, int serial);

    void onResultList(boolean success, List<BleMessages.AlarmSetting> summaries);

    void onFinish();

    void onItems(List<WeatherHourly> items);

    void onItemsFlagged(boolean success, List<BleMessages.ReminderSetting> clocks);

    void onMessageText(String text);

    void onMessageFlagged(boolean success, int alertType);

    void onNameChanged(String result);

    void onNameFlagged(boolean success, int result);

    void onAddress(String address);

    void onLevel(int level);

    void onRange(int min, int max);

    void onQuality(int quality);

    void onCount(int count);
}
