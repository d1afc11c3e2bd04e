package onemore.sync;

import java.util.List;

import app.sport.data.SportSummary;
import device.protocol.BaseCallback;

/**
 * Events of the 1MORE earphones, as SyncManager decodes them from their frames.
 */
public interface WatchListener extends BaseCallback {

    void onWristChanged(boolean worn);

    void onReset();

    void onConfirm(boolean confirmed);

    void onTap();

    void onDoubleClick();

    void onVersionInfo(String firmwareVersion, String softwareVersion, String hardwareVersion);

    /**
     * -1 when the earphones report steps without a count.
     */
    void onStepCount(int step);

    void onSettingChanged(int first, int second, int third);

    void onFlagA(boolean flag);

    void onDataSizeSet(int size, boolean flag);

    void onUpgradeQuery(boolean upgrade, int interval, byte[] md5);

    void onFlagB(boolean flag);

    void onFlagC(boolean flag);

    void onSyncStart();

    void onSyncStop();

    /**
     * items is null when the earphones had nothing to sync or the data failed its check.
     */
    void onSyncResult(boolean success, List<SportSummary> items);

    void onBondStateChanged(boolean connected);

    void onMtuChanged(int mtu);
}
