/*
 * Single-method callback that receives one ElmetraHealthDevice object.
 */
package accessory.sync2;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

public interface DeviceListener {

    void onDeviceEvent(ElmetraHealthDevice result);
}
