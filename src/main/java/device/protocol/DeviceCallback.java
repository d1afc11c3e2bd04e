/*
 * Extends BaseCallback with callbacks for a sport session's lifecycle (start, pause, hold,
 * restart, finish, quit and cancel), for counts, text and alerts, and for exporting records.
 * onExport hands over a map of SportRecord2 keyed by String together with a byte stream, and
 * onFullRecord passes eight ints at once.
 */
package device.protocol;

import app.cache.proto.SportRecord2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 运动记录回调接口
 */
public interface DeviceCallback extends BaseCallback {

    void onText(String gyroData);

    void onStartAction();

    void onCount(int stepDataMinute);

    void onRestart();

    void onFinishAction();

    void onKeep();

    void onExport(HashMap<String, SportRecord2> records, ByteArrayOutputStream byteArrayOutputStream);

    void onAlert(String warnMsg);

    void onCancel();

    void onHold();

    void onReady();

    void onIntList(List<Integer> data);

    void onMessage(String socialTypeA);

    void onCodeAction(int statusForCompareData);

    void onIdle();

    void onFullRecord(int i, int threeStrikesType, int len, int temperature, int value5, int value6, int value7, int value8);

    void onQuit();

    void onPauseAction();
}
