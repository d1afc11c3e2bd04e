/*
 * Extends HealthDeviceCallback with sync index, mode, unit, range and value updates, plus a flag
 * update that carries a count.
 */
package shoes.sync;

import app.sport.data.BleMessages.MotionMatrix;
import app.sport.data.BleMessages.SensorCapability;
import app.cache.proto.BleIndoorSportInfo;

/**
 * 扩展设备回调接口
 */
public interface ExtendedDeviceCallback extends HealthDeviceCallback {

    void onSyncIndex(int index);

    void onModeChange(int mode);

    /**
     * This has the same signature as in HealthDeviceCallback, so one implementation covers both.
     */
    void onExtraData(BleIndoorSportInfo bleIndoorSportInfo);

    /**
     * This overloads the parent's onSettingResult(boolean), and both must be implemented.
     */
    void onSettingResult(SensorCapability sensorCapability);

    void onStatusResult(MotionMatrix motionMatrix);

    void onRangeUpdate(int min, int max);

    void onValueUpdate(int min, int max);

    void onFlagUpdate(boolean connected, int triples_count);

    void onUnitChange(int unit);

}
