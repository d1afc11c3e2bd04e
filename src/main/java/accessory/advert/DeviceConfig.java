/*
 * Serializable description of one paired accessory: its identity, display name, capabilities,
 * sync, firmware-update and battery state, all held in public fields that callers read and write
 * directly. The two argument constructors fill the identity fields either from a device id string
 * or from a device bean, and derive the localized name from the id's type prefix through
 * AccessoryUtils. Every constructor sets isShowRedUp to true, so a freshly built config starts
 * with that flag on.
 */
package accessory.advert;

import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import app.device.util.AccessoryUtils;
import app.device.util.MacFormatter;

import java.io.Serializable;

public class DeviceConfig implements Serializable {

    public String mDeviceType;
    public String deviceCH_Name;
    public String product_id;
    public String version;
    public String expressions;
    public String icon_url;
    public String function_url;
    public int function_type;
    public boolean isCanFriends;
    public byte[] commands;
    public boolean isBle;
    public boolean isAutoSync;
    public long lastSyncTime;
    public int[] activeRemindOrAlarm;
    public String brand_icon;
    public String brand_name;
    public String identity_address;
    public String kind_desc;
    public int version_up_state;
    public boolean isShowRedUp;

    public String bootFilePath;
    public int bootState;
    public boolean isRomDevice;

    public int battery = -1;

    public DeviceConfig() {
        isShowRedUp = true;
    }

    @Override
    public String toString() {
        // The text shows only the type, name, id and address fields; all other state is left out.
        return "ElmetraHealthConfig{" +
                "mDeviceType='" + mDeviceType + '\'' +
                ", deviceCH_Name='" + deviceCH_Name + '\'' +
                ", product_id='" + product_id + '\'' +
                ", identity_address='" + identity_address + '\'' +
                '}';
    }

    public DeviceConfig(String device_id) {
        isShowRedUp = true;
        product_id = device_id;
        deviceCH_Name = AccessoryUtils.getLocalizedNameByType(AccessoryUtils.parseTypePrefix(device_id));
        // product_id keeps the raw id, while identity_address holds that same id after
        // MacFormatter.convertToMac.
        identity_address = MacFormatter.convertToMac(device_id);
    }

    public DeviceConfig(ElmetraHealthDevice elmetraHealthDevice) {
        isShowRedUp = true;
        // A null bean leaves product_id, identity_address and deviceCH_Name null; only isShowRedUp
        // is set.
        if (elmetraHealthDevice != null) {
            product_id = elmetraHealthDevice.id;
            identity_address = elmetraHealthDevice.address;
            deviceCH_Name = AccessoryUtils.getLocalizedNameByType(AccessoryUtils.parseTypePrefix(product_id));
        }
    }

}
