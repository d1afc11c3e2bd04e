/*
 * Callback that receives a device together with an int progress value.
 */
package accessory.sync2;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

public interface DeviceProgressListener {

    void onDeviceProgress(ElmetraHealthDevice result, int progress);
}
