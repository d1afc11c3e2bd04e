package app.ota;

import app.skip.DeviceInfo;
import app.skip.SportFrameInfo;
import app.skip.StepSummaryDay;
import app.skip.TimeInfo;

import device.protocol.BaseCallback;

import shoe.model.device.DeviceTime;

import java.util.List;

/**
 * 同步运动数据的一些回调
 */
public interface SportDataListener extends BaseCallback {

    /**
     * SportDataManager delivers these on the main looper, except onConnectionChanged, which runs
     * on the thread calling setConnected. onSportData gets null when a sync times out.
     */
    void onReady();

    /**
     * 连接状态
     */
    void onConnectionChanged(boolean isConnected);

    void onDeviceInfo(DeviceInfo deviceInfo);

    void onTimeRead(DeviceTime time);

    /**
     * @param timeInfo 设备上的用户信息
     */
    void onUserInfoRead(TimeInfo timeInfo);

    /**
     * @param frame 总帧数信息
     */
    void onFrameCount(SportFrameInfo frame);

    /**
     * 设备frameIndex帧数据获取超时
     *
     * @param frameIndex
     */
    void onFrameTimeout(int frameIndex);

    /**
     * @param sportData 合并完的运动数据
     */
    void onSportData(List<StepSummaryDay> sportData);

    /**
     * 运动数据已清空
     *
     * @param status 清除状态
     */
    void onSportDataCleared(int status);

    /**
     * 固件重启状态
     *
     * @param status
     */
    void onRebootStatus(int status);

    /**
     * 心跳测量中 | 实时心跳测量
     *
     * @param hb 心跳数据
     */
    void onHeartBeat(int hb);

    /**
     * @param isSuccessful 测量心跳是否成功
     */
    void onMeasureStarted(boolean isSuccessful);

    /**
     * @param status 断电状态
     */
    void onPowerOff(int status);

    /**
     * 设备通知：耳机双击
     */
    void onDoubleClick();

    /**
     * 设备通知：启动语音助手
     */
    void onVoiceAssistStart();

    void onHeadsetCheck();

    /**
     * @param userInfo 用户信息
     */
    void onUserInfo(TimeInfo userInfo);

    /**
     * @param isSuccessful 是否停止测量心跳
     */
    void onMeasureStopped(boolean isSuccessful);

    /**
     * Carries the time the device reports after an update.
     */
    void onTimeUpdated(DeviceTime updatedTime);

    /**
     * Wear status arrives as one unsigned byte.
     */
    void onWearStatus(int status);

    /**
     * Battery arrives as one unsigned byte, 0..255.
     */
    void onBatteryLevel(int battery);

    void onConnected();
}
