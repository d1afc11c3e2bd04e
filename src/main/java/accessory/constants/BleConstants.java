/*
 * Holds shared constants: action and tag strings, key strings, device name strings, int codes, id
 * prefixes, and two ids built when the class loads.
 */
package accessory.constants;

import app.device.util.MacFormatter;

public class BleConstants {

    public static final String DEVICE_NAME_ASTER = "Aster";
    public static final String DEVICE_NAME_SMARTBAND = "Smartband";
    public static final String DEVICE_NAME_COD_WXC = "COD_WXC";
    public static final String ACTION_BOOTMODE = "com.elmetra.gps.accessory_bootmode";
    public static final String MI_DEVICE_TAG = "cod_mi";
    public static final String MI_DEVICE_NAME = "MI";
    public static final String ACTION_EQUIP_RESET_UPGRADE = "com.elmetra.common.constants.ACTION_EQUIP_RESET_UPGRADE";

    /**
     * Several names share a value, so a value cannot be mapped back to one name: CODE_H, CODE_K
     * and CODE_Y are 3, and CODE_I, CODE_U, CODE_W and CODE_H0 are 1. CODE_F0 is the only negative
     * one.
     */
    public static final int CODE_H = 3, CODE_I = 1, CODE_J = 2, CODE_K = 3, CODE_L = 4, CODE_M = 5,
            CODE_N = 9, CODE_O = 155, CODE_P = 47, CODE_Q = 20,
            CODE_T = 0, CODE_U = 1, CODE_V = 2, CODE_W = 1, CODE_X = 2, CODE_Y = 3, CODE_Z = 4,
            CODE_A0 = 5, CODE_B0 = 6, CODE_C0 = 7, CODE_D0 = 8, CODE_E0 = 10, CODE_F0 = -1, CODE_G0 = 0,
            CODE_H0 = 1, CODE_I0 = 2;
    public static final String KEY_IS_BIND_DEVICE = "IsBindDevice";
    public static final String KEY_BIND_TYPE_NAME = "BindTypeName";
    public static final String KEY_BIND_DEVICE_NUM = "BindDeviceNum";
    public static final String KEY_BIND_TYPE_ID = "BindTypeId";
    public static final String KEY_BUTTERY = "Buttery";
    public static final String KEY_BIND_TYPE_VERSION = "BindTypeVersion";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_BIND_VERSION_DES = "BindVersionDes";
    public static final String KEY_ELMETRA_WATCH_WEAR_MODE = "KEY_ELMETRA_WATCH_WEAR_MODE";
    public static final String KEY_ELMETRA_BAND_WEAR_MODE = "KEY_ELMETRA_BAND_WEAR_MODE";
    /**
     * Each ends in "-", the separator that formatUuidFromBytes and buildIdFromName put after the
     * leading number, so startsWith("12-") matches an id such as "12-258-..." but not "120-...".
     */
    public static final String PREFIX_12 = "12-";
    public static final String PREFIX_13 = "13-";
    public static final String PREFIX_10 = "10-";
    public static final String PREFIX_17 = "17-";
    public static final String PREFIX_18 = "18-";
    public static final String PREFIX_19 = "19-";
    public static final String PREFIX_165 = "165-";
    public static final String PREFIX_164 = "164-";
    public static final String PREFIX_168 = "168-";
    public static final String NAME_CSL = "CSL";
    public static final String NAME_CANDY = "CANDY";
    public static final String NAME_CSBS = "CSBS";
    public static final String NAME_CBL = "CBL";
    public static final String NAME_ELMETRA = "elmetra";
    /**
     * Same value as DEVICE_NAME_ASTER and ProductCodes.PRODUCT_NAME_ASTER.
     */
    public static final String NAME_ASTER_ALT = "Aster";
    public static final String NAME_ZTECBL = "ZTECBL";
    /**
     * Not final, so they can be reassigned. Both are computed by MacFormatter when this class
     * initialises; 65536 and 65537 equal ProductCodes 0x10000 and 0x10001.
     */
    public static String MAC_ADDRESS_ZERO_A = MacFormatter.formatExtendedId("00:00:00:00:00:00", 65536);
    public static String MAC_ADDRESS_ZERO_B = MacFormatter.formatExtendedId("00:00:00:00:00:00", 65537);
}
