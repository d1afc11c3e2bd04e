/*
 * Adds sync callbacks to DeviceCallback: one SportSyncData, a list of SportSyncItem, an index and
 * an end signal.
 */
package device.protocol;

import app.common.core.bean.data.SportSyncData;
import app.common.core.bean.data.SportSyncItem;

import java.util.List;

/**
 * 同步数据回调接口
 */
public interface SyncCallback extends DeviceCallback {

    void onSyncData(SportSyncData data);

    void onSyncList(List<SportSyncItem> items);

    void onSyncIndex(int index);

    void onSyncEnd();
}
