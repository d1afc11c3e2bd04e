/*
 * Callback contract for a device session that inherits DeviceSession's sensor calls and constants.
 * It adds lifecycle notices (start, stop, reset, finish, disconnect), a total progress value and
 * many setting results. Most setting results pass a boolean success flag beside their payload,
 * which may be a single int, a message object or a list.
 */
package accessory.sync2;

import app.sport.data.BleMessages;
import app.cache.proto.WeatherHourly;
import app.device.config.sport.BaseSportRecord;
import app.skip.TimeInfo;

import java.util.List;

/**
 * Because of this extension, every implementer must also provide getSensorData, setRealtimeSync
 * and querySensorCapability.
 */
public interface HealthDataListener extends DeviceSession {

    void setHeartCheck(int state);

    void setPowerSavingMode(int result);

    void onDisconnected();

    void setSleepCheck(int errorCode);

    void onStart();

    void setRestHeart(int successCode);

    void onStop();

    void setLimitedHeart(int failCode);

    void onReset();

    void onSyncTotalProgress(int progress);

    void setPhoneNotifyDelay(int value);

    void setStepCountTarget(int value);

    void setUpArmLightScreen(BleMessages.GoalSetting summary);

    void doNotifySetting(BleMessages.NotifyInfo detail);

    void doRealTimeLog(BleMessages.ModeRequest measurement);

    void onResult(BaseSportRecord appState);

    void onFlagValue(boolean success, int result);

    void setMsgPushSetting(boolean success, BleMessages.FeatureFlags feature);

    void setUserInfo(boolean success, TimeInfo timeInfo);

    void setSportsNotify(boolean success, BleMessages.AlarmFlag alarmFlag);

    void setAlarms(boolean success, List<BleMessages.AlarmRecord> events);

    void onResultValue(boolean success, int serial);

    void setDrinkNotify(boolean success, List<BleMessages.AlarmSetting> summaries);

    void onFinish();

    void onItems(List<WeatherHourly> items);

    void onItemsFlagged(boolean success, List<BleMessages.ReminderSetting> clocks);

    void onMessageText(String text);

    void onMessageFlagged(boolean success, int alertType);

    void onAgpsFile(String result);

    void onNameFlagged(boolean success, int result);

    void onAddress(String address);

    void sendPhoneCallStatus(int level);

    void onRange(int min, int max);

    void onQuality(int quality);

    void onStatus(int count);
}
