/*
 * Callback contract that DeviceFactory.create returns: it resolves a SportRecord from ids, name
 * and model, and it receives device lists, scan configs, raw device data and device events.
 */
package accessory.sync;

import accessory.advert.DeviceConfig;
import app.cache.proto.SportRecord;
import app.cache.proto.SportRecord2;
import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import java.util.HashMap;

public interface DeviceCallback {

    SportRecord resolveDevice(long[] extIds, String name, String model);

    void onDeviceList(HashMap<String, SportRecord2> devices);

    void onScanResult(DeviceConfig config);

    void onDeviceData(ElmetraHealthDevice device, byte[] data, String moudel, SportRecord sportRecord, HashMap<String, SportRecord2> records);

    void onDeviceEvent(ElmetraHealthDevice device, long event);

}
