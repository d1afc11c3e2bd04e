/*
 * Declares the callbacks for upgrade-related replies on top of BaseCallback, each taking plain int
 * codes, keys, values or results.
 */
package app.band.sync;

import device.protocol.BaseCallback;

public interface OtaListener extends BaseCallback {
    void onSetCode(int result);

    void onSetValues(int key, int type, int len);

    void onUpdatePair(int code, int value);

    void onSetFlag(int result);

    void onReportPair(int key, int value);

    void onConfirmPair(int key, int confirm);

    void onUpgradeFailed(int type);

}
