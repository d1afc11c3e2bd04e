/*
 * A static catalog of accessory type numbers and model code strings, sorted into category lists,
 * with lookups over it. The static initializer fills each list with fixed entries and then appends
 * entries from AccessoryRegistry.registry, so that registry must be usable before this class is
 * first touched. The is* predicates test membership in those shared, mutable public lists. The
 * converters map a code to a type, a type to a code, and a code to a string resource, and display
 * names are resolved through ContextHolder. Other helpers parse dash-separated decimal identifiers
 * into a 13-byte array whose last six bytes form an address, and compare dotted version strings.
 */
package app.device.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.device.core.accessory.AccessoryRegistry;
import ble.accessory.DeviceCapabilities;
import app.context2.ContextHolder;
import ble.util2.HexUtils2;
import accessory.advert.DeviceConfig;

import androidx.annotation.StringRes;

import com.elmetra.tvsport.R;
import com.elmetra.common.bean.accessory.ElmetraHealthDevice;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

public class AccessoryUtils {

    public static final List<String> runningShoeCodes = new ArrayList<>();
    public static final List<Integer> runningShoeTypes = new ArrayList<>();
    public static final List<String> sportDeviceCodes = new ArrayList<>();
    public static final List<Integer> sportDeviceTypes = new ArrayList<>();
    public static final List<String> shoeV2DeviceCodes = new ArrayList<>();
    public static final List<Integer> shoeV2Types = new ArrayList<>();
    public static final List<Integer> rgChipTypes = new ArrayList<>();
    /**
     * Master list of code strings, tested only by membership through isDeviceCode. Its positions
     * do not pair with deviceTypes: index 4 here holds "COD_WALKING_2" (type 1000000), while
     * deviceTypes index 4 holds 187.
     */
    public static final List<String> deviceCodes = new ArrayList<>();
    /**
     * Master list of type numbers, tested through isKnownType. The fixed entries come first and
     * registry types are appended after them.
     */
    public static final List<Integer> deviceTypes = new ArrayList<>();
    public static final List<Integer> bandTypes = new ArrayList<>();
    public static final List<String> bandCodes = new ArrayList<>();
    public static final List<Integer> audioDeviceTypes = new ArrayList<>();
    public static final List<String> audioDeviceCodes = new ArrayList<>();
    /**
     * Keyed by type number, so lookups go through get(type) and not by position. Only types 175,
     * 178 and 179 are put here.
     */
    public static final SparseArray<String> audioDeviceNames = new SparseArray<>();
    public static final List<Integer> scaleTypes = new ArrayList<>();
    public static final List<String> scaleCodes = new ArrayList<>();
    public static final List<Integer> treadmillTypes = new ArrayList<>();
    public static final List<String> treadmillCodes = new ArrayList<>();
    public static final List<Integer> yesoulTypes = new ArrayList<>();
    public static final List<String> reservedCodes = new ArrayList<>();
    public static final List<Integer> quietHifiTypes = new ArrayList<>();
    public static final List<String> quietHifiCodes = new ArrayList<>();
    public static final List<String> quietHifiNames = new ArrayList<>();
    public static final List<Integer> hiddenTypes = new ArrayList<>();
    public static final List<String> hiddenCodes = new ArrayList<>();
    /**
     * Types of registry devices flagged cached but not hidden. This list is filled together with
     * hiddenNames in the registry callback.
     */
    public static final List<Integer> cachedTypes = new ArrayList<>();
    /**
     * Despite its name, this list holds the model codes of the cached registry devices, not
     * display names. getSportTypeName and isHiddenName read it.
     */
    public static final List<String> hiddenNames = new ArrayList<>();
    public static final List<Integer> equipmentTypes = new ArrayList<>();
    public static final List<Integer> skippingRopeTypes = new ArrayList<>();
    public static final List<String> skippingRopeCodes = new ArrayList<>();
    public static final List<Integer> wearOsTypes = new ArrayList<>();
    public static final List<Integer> rg02Types = new ArrayList<>();

    static {
        // Fixed codes are added before the registry ones, so a lookup that scans the list meets
        // the built-in codes first.
        deviceCodes.add("COD_SHOES");
        deviceCodes.add("COD_WALKING");
        deviceCodes.add("COD_MARATHON");
        deviceCodes.add("COD_SHOES10_2");
        deviceCodes.add("COD_WALKING_2");
        deviceCodes.add("COD_MARATHON42_2");
        deviceCodes.add("COD_SHOES21_2");
        deviceCodes.add("COD_RG03");
        deviceCodes.add("COD_RG02");
        deviceCodes.add("COD_BRA");
        deviceCodes.add("COD_HRM");
        deviceCodes.add("COD_SHOES_V2");
        deviceCodes.add("Smart Control");
        deviceCodes.add("COD_HP18Q01");
        deviceCodes.add("COD_HP18H01");
        deviceCodes.add("COD_FITNESS");
        deviceCodes.add("COD_SCALES");
        deviceCodes.add("COD_BFS04");
        deviceCodes.add("COD_B");
        deviceCodes.add("COD_BFS03");
        deviceCodes.add("COD_XQ_TREADMILL");
        deviceCodes.add("COD_WATCH");
        deviceCodes.add("YESOUL");
        deviceCodes.add("COD_SJR01");
        deviceCodes.add("COD_SKIP2");
        // Reads the registry during class initialization. If that registry is not ready, the first
        // use of any member of this class fails.
        deviceCodes.addAll(AccessoryRegistry.registry.getDeviceCodes());
        deviceTypes.add(170);
        deviceTypes.add(172);
        deviceTypes.add(177);
        deviceTypes.add(186);
        deviceTypes.add(187);
        deviceTypes.add(1000000);
        deviceTypes.add(188);
        deviceTypes.add(189);
        deviceTypes.add(191);
        deviceTypes.add(173);
        deviceTypes.add(202);
        deviceTypes.add(174);
        deviceTypes.add(175);
        deviceTypes.add(178);
        deviceTypes.add(179);
        deviceTypes.add(176);
        deviceTypes.add(180);
        deviceTypes.add(201);
        deviceTypes.add(206);
        deviceTypes.add(181);
        deviceTypes.add(500);
        deviceTypes.add(190);
        deviceTypes.add(183);
        deviceTypes.add(205);
        deviceTypes.add(45);
        deviceTypes.add(196);
        deviceTypes.addAll(AccessoryRegistry.registry.getDeviceTypes());
        runningShoeCodes.add("COD_SHOES");
        runningShoeCodes.add("COD_SHOES_V2");
        runningShoeCodes.add("COD_MARATHON");
        runningShoeCodes.add("COD_SHOES10_2");
        runningShoeCodes.add("COD_SHOES21_2");
        runningShoeCodes.add("COD_MARATHON42_2");
        runningShoeCodes.add("COD_RG03");
        runningShoeCodes.add("COD_RG02");
        runningShoeTypes.add(170);
        runningShoeTypes.add(174);
        runningShoeTypes.add(177);
        runningShoeTypes.add(186);
        runningShoeTypes.add(187);
        runningShoeTypes.add(188);
        runningShoeTypes.add(189);
        runningShoeTypes.add(191);
        sportDeviceCodes.add("COD_SHOES");
        sportDeviceCodes.add("COD_WALKING");
        sportDeviceCodes.add("COD_MARATHON");
        sportDeviceCodes.add("COD_SHOES_V2");
        sportDeviceCodes.add("COD_SHOES10_2");
        sportDeviceCodes.add("COD_WALKING_2");
        sportDeviceCodes.add("COD_MARATHON42_2");
        sportDeviceCodes.add("COD_SHOES21_2");
        sportDeviceCodes.add("COD_RG03");
        sportDeviceCodes.add("COD_RG02");
        sportDeviceCodes.add("COD_FITNESS");
        sportDeviceTypes.add(170);
        sportDeviceTypes.add(172);
        sportDeviceTypes.add(174);
        sportDeviceTypes.add(177);
        sportDeviceTypes.add(186);
        sportDeviceTypes.add(1000000);
        sportDeviceTypes.add(187);
        sportDeviceTypes.add(188);
        sportDeviceTypes.add(189);
        sportDeviceTypes.add(191);
        sportDeviceTypes.add(176);
        shoeV2DeviceCodes.add("COD_SHOES10_2");
        shoeV2DeviceCodes.add("COD_SHOES21_2");
        shoeV2DeviceCodes.add("COD_MARATHON42_2");
        shoeV2DeviceCodes.add("COD_RG03");
        shoeV2DeviceCodes.add("COD_RG02");
        shoeV2Types.add(186);
        shoeV2Types.add(187);
        shoeV2Types.add(188);
        shoeV2Types.add(189);
        shoeV2Types.add(191);
        rgChipTypes.add(189);
        rgChipTypes.add(191);
        // The fixed band types go in before the registry callback below appends more. That way the
        // built-in entries keep the front positions.
        bandTypes.add(173);
        bandTypes.add(202);
        bandTypes.add(175);
        bandTypes.add(178);
        bandTypes.add(179);
        bandCodes.add("COD_BRA");
        bandCodes.add("COD_HRM");
        bandCodes.add("Smart Control");
        bandCodes.add("COD_HP18Q01");
        bandCodes.add("COD_HP18H01");

        // Visits every registry device once. Band flags add to the band lists independently of the
        // hidden and cached flags.
        AccessoryRegistry.registry.forEachDevice(
                new Function2<Integer, DeviceCapabilities, Unit>() {
                    @Override
                    public Unit invoke(Integer type, DeviceCapabilities device) {
                        if (device.isBandDevice()) {
                            AccessoryUtils.getBandTypes().add(type);
                            AccessoryUtils.getBandCodes().add(device.getModelCode());
                        }

                        // The else-if makes hidden and cached exclusive. A device flagged as both
                        // lands only in hiddenTypes and hiddenCodes.
                        if (device.isHiddenDevice()) {
                            AccessoryUtils.getHiddenTypes().add(type);
                            AccessoryUtils.getHiddenCodes().add(device.getModelCode());
                        } else if (device.isCachedDevice()) {
                            AccessoryUtils.getCachedTypes().add(type);
                            AccessoryUtils.getHiddenNames().add(device.getModelCode());
                        }

                        // Function2 must return a Unit value, and null is given since the result
                        // carries nothing.
                        return null;
                    }
                });

        audioDeviceTypes.add(175);
        audioDeviceTypes.add(178);
        audioDeviceTypes.add(179);
        audioDeviceCodes.add("Smart Control");
        audioDeviceCodes.add("COD_HP18Q01");
        audioDeviceCodes.add("COD_HP18H01");
        audioDeviceNames.put(175, "ELMETRA x 1MORE iBFree 2");
        audioDeviceNames.put(178, "ELMETRA Quiet");
        audioDeviceNames.put(179, "ELMETRA Hifi");
        quietHifiTypes.add(178);
        quietHifiTypes.add(179);
        quietHifiCodes.add("COD_HP18Q01");
        quietHifiCodes.add("COD_HP18H01");
        quietHifiNames.add("ELMETRA Quiet");
        quietHifiNames.add("ELMETRA Hifi");
        scaleTypes.add(180);
        scaleTypes.add(201);
        scaleTypes.add(206);
        scaleTypes.add(181);
        scaleCodes.add("COD_SCALES");
        scaleCodes.add("COD_BFS04");
        scaleCodes.add("COD_B");
        scaleCodes.add("COD_BFS03");
        treadmillTypes.add(500);
        treadmillCodes.add("COD_XQ_TREADMILL");
        yesoulTypes.add(190);
        equipmentTypes.add(500);
        equipmentTypes.add(181);
        equipmentTypes.add(180);
        equipmentTypes.add(201);
        equipmentTypes.add(206);
        equipmentTypes.add(190);
        equipmentTypes.add(183);
        equipmentTypes.add(205);
        skippingRopeTypes.add(183);
        skippingRopeTypes.add(205);
        skippingRopeCodes.add("COD_SJR01");
        skippingRopeCodes.add("COD_SKIP2");
        wearOsTypes.add(45);
        wearOsTypes.add(196);
        rg02Types.add(191);
    }

    @StringRes
    public static int getAccessoryResId(String code) {
        // Fallback used when no branch matches and the code is not in deviceCodes.
        int resId = R.string.accessory_elmetra_third_party;

        // The branches mix equals and equalsIgnoreCase, so matching depends on case per code.
        // "cod_shoes" misses the equals test here, and isDeviceCode below is case-sensitive too,
        // so it ends on the fallback. "cod_walking" does match its equalsIgnoreCase branch. A null
        // code throws NullPointerException at this first comparison.
        if (code.equals("COD_SHOES")) {
            resId = R.string.accessory_codoonshoe;
        } else if (code.equals("COD_SHOES_V2")) {
            resId = R.string.accessory_codoonshoe2;
        } else if (code.equalsIgnoreCase("COD_WALKING")) {
            resId = R.string.accessory_elmetra_walking;
        } else if (code.equalsIgnoreCase("COD_MARATHON")) {
            resId = R.string.accessory_codoonshoe_42k;
        } else if (code.equals("COD_SHOES10_2")) {
            resId = R.string.accessory_codoonshoe_v2;
        } else if (code.equals("COD_SHOES21_2")) {
            resId = R.string.accessory_codoonshoe21k_v2;
        } else if (code.equalsIgnoreCase("COD_WALKING_2")) {
            resId = R.string.accessory_elmetra_walking_v2;
        } else if (code.equalsIgnoreCase("COD_MARATHON42_2")) {
            resId = R.string.accessory_codoonshoe_42k_v2;
        } else if (code.equalsIgnoreCase("COD_RG03")) {
            resId = R.string.accessory_elmetra_smart_chip_1;
        } else if (code.equalsIgnoreCase("COD_RG02")) {
            resId = R.string.accessory_elmetra_smart_chip_1;
        } else if (code.equalsIgnoreCase("COD_BRA")) {
            resId = R.string.accessory_elmetra_bra;
        } else if (code.equalsIgnoreCase("COD_HRM")) {
            resId = R.string.accessory_elmetra_hr_band_2020;
        } else if (code.equalsIgnoreCase("Smart Control")) {
            resId = R.string.accessory_elmetra_one_more;
        } else if (code.equalsIgnoreCase("COD_HP18Q01")) {
            resId = R.string.accessory_elmetra_quiet;
        } else if (code.equalsIgnoreCase("COD_HP18H01")) {
            resId = R.string.accessory_elmetra_zhifei;
        } else if (code.equalsIgnoreCase("COD_FITNESS")) {
            resId = R.string.accessory_elmetra_fitness;
        } else if (code.equalsIgnoreCase("COD_SCALES")) {
            resId = R.string.accessory_elmetra_scale;
        } else if (code.equalsIgnoreCase("COD_BFS04")) {
            resId = R.string.accessory_elmetra_scale_ito;
        } else if (code.equalsIgnoreCase("COD_B")) {
            resId = R.string.accessory_elmetra_scale_lite;
        } else if (code.equalsIgnoreCase("COD_BFS03")) {
            resId = R.string.accessory_elmetra_wifi_scale;
        } else if (code.equalsIgnoreCase("COD_XQ_TREADMILL")) {
            resId = R.string.accessory_elmetra_xq_treadmill;
        } else if (code.equalsIgnoreCase("YESOUL")) {
            resId = R.string.accessory_elmetra_yesoul;
        } else if (code.equalsIgnoreCase("COD_SJR01")) {
            resId = R.string.accessory_elmetra_skip;
        } else if (code.equalsIgnoreCase("COD_SKIP2")) {
            resId = R.string.accessory_elmetra_skip;
        } else if (code.equalsIgnoreCase("WEAR OS")) {
            resId = R.string.accessory_elmetra_wear_os;
        } else if (code.equalsIgnoreCase("OPPO WEAR OS")) {
            resId = R.string.accessory_elmetra_oppo_os_watch;
        } else if (isDeviceCode(code)) {
            resId = AccessoryRegistry.registry.getResIdByCode(code);
        }

        return resId;
    }

    public static String getAudioDeviceName(int type) {
        // Gives "" for any type outside audioDeviceTypes instead of SparseArray's null. For
        // example, 178 gives its stored name and 170 gives "".
        return isAudioType(type) ? audioDeviceNames.get(type) : "";
    }

    public static String getDisplayName(String code) {
        // Returns "" when no Context is held, before any code comparison. A null code is therefore
        // tolerated only in that case.
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }

        // These three headset codes return fixed literals instead of going through
        // getAccessoryResId. Every other code uses the resource string.
        if (code.equalsIgnoreCase("Smart Control")) {
            return "iBFree 2智能耳机";
        } else if (code.equalsIgnoreCase("COD_HP18Q01")) {
            return "Quiet 智能耳机";
        } else if (code.equalsIgnoreCase("COD_HP18H01")) {
            return "AcmeHifi智能耳机";
        }

        return context.getString(getAccessoryResId(code));
    }

    public static String getSportTypeName(String code) {
        // The order of these checks matters. Running-shoe codes are tested first, and a code that
        // matches nothing falls through to the same label as the running-shoe branch.
        if (isRunningShoeCode(code)) {
            return "跑鞋";
        }

        if (code.equals("COD_WALKING") || code.equals("COD_WALKING_2")) {
            return "健步鞋";
        }

        if (code.equals("COD_FITNESS")) {
            return "健身鞋";
        }

        // isHiddenName looks in the list of cached device codes and isHiddenCode looks in the
        // hidden device codes. So cached registry devices get the first label and hidden ones the
        // second.
        if (isHiddenName(code)) {
            return "手环";
        }

        if (isHiddenCode(code)) {
            return "手表";
        }

        return "跑鞋";
    }

    /**
     * The fixed inverse of getTypeByCode. Types 45 and 196 map to code strings that getTypeByCode
     * does not handle itself, and any other unlisted type, including -1 from a failed prefix
     * parse, is resolved by the registry.
     */
    public static String getCodeByType(int deviceType) {
        if (deviceType == 170) {
            return "COD_SHOES";
        }
        if (deviceType == 172) {
            return "COD_WALKING";
        }
        if (deviceType == 177) {
            return "COD_MARATHON";
        }
        if (deviceType == 186) {
            return "COD_SHOES10_2";
        }
        if (deviceType == 189) {
            return "COD_RG03";
        }
        if (deviceType == 191) {
            return "COD_RG02";
        }
        if (deviceType == 1000000) {
            return "COD_WALKING_2";
        }
        if (deviceType == 188) {
            return "COD_MARATHON42_2";
        }
        if (deviceType == 187) {
            return "COD_SHOES21_2";
        }
        if (deviceType == 173) {
            return "COD_BRA";
        }
        if (deviceType == 202) {
            return "COD_HRM";
        }
        if (deviceType == 174) {
            return "COD_SHOES_V2";
        }
        if (deviceType == 175) {
            return "Smart Control";
        }
        if (deviceType == 178) {
            return "COD_HP18Q01";
        }
        if (deviceType == 179) {
            return "COD_HP18H01";
        }
        if (deviceType == 176) {
            return "COD_FITNESS";
        }
        if (deviceType == 180) {
            return "COD_SCALES";
        }
        if (deviceType == 201) {
            return "COD_BFS04";
        }
        if (deviceType == 206) {
            return "COD_B";
        }
        if (deviceType == 181) {
            return "COD_BFS03";
        }
        if (deviceType == 500) {
            return "COD_XQ_TREADMILL";
        }
        if (deviceType == 45) {
            return "WEAR OS";
        }
        if (deviceType == 196) {
            return "OPPO WEAR OS";
        }
        if (deviceType == 190) {
            return "YESOUL";
        }
        if (deviceType == 183) {
            return "COD_SJR01";
        }
        if (deviceType == 205) {
            return "COD_SKIP2";
        }
        return AccessoryRegistry.registry.getNameByType(deviceType);
    }

    public static boolean isSupportedType(int type) {
        return AccessoryRegistry.isSupportedType(type);
    }

    public static boolean isExtendedType(int type) {
        return AccessoryRegistry.isExtendedType(type);
    }

    public static String getLocalizedNameByType(int type) {
        // Converts type to code and then code to resource string. It needs a non-null Context,
        // because getLocalizedName calls getString directly.
        return getLocalizedName(getCodeByType(type));
    }

    /**
     * These raw-typed getters return the live shared lists, not copies. The static initializer's
     * registry callback appends through them, and any caller can too.
     */
    public static List getBandTypes() {
        return bandTypes;
    }

    public static List getBandCodes() {
        return bandCodes;
    }

    public static List getHiddenTypes() {
        return hiddenTypes;
    }

    public static List getHiddenCodes() {
        return hiddenCodes;
    }

    public static List getCachedTypes() {
        return cachedTypes;
    }

    public static List getHiddenNames() {
        return hiddenNames;
    }

    public static boolean isBandType(int type) {
	// The int is autoboxed to Integer because List.indexOf takes an Object. The test is therefore
	// by value, not by position.
	return bandTypes.indexOf(type) != -1;
    }

    /**
     * Whether the device shows a course's state sent to it (screen cast): the catalog's watch models.
     */
    public static boolean supportsTouping(int type) {
        // A type the registry does not know gives null here, and the method returns false.
        DeviceCapabilities device = AccessoryRegistry.registry.getDevice(type);
        return device != null && device.isWatch();
    }

    public static boolean isBandCode(String code) {
        return bandCodes.indexOf(code) != -1;
    }

    public static boolean isShoeV2Code(String code) {
        return shoeV2DeviceCodes.indexOf(code) != -1;
    }

    public static boolean isSportType(int type) {
	return sportDeviceTypes.indexOf(type) != -1;
    }

    public static boolean isShoeV2Type(int type) {
	return shoeV2Types.indexOf(type) != -1;
    }

    public static boolean isRunningShoeCode(String code) {
        return runningShoeCodes.indexOf(code) != -1;
    }

    public static boolean isTreadmillCode(String code) {
        return treadmillCodes.indexOf(code) != -1;
    }

    public static boolean isHiddenType(int type) {
	return hiddenTypes.indexOf(type) != -1;
    }

    public static boolean isWearOsType(int type) {
	return wearOsTypes.indexOf(type) != -1;
    }

    public static boolean isRunningShoeType(int type) {
	return runningShoeTypes.indexOf(type) != -1;
    }

    public static boolean isYesoulType(int type) {
	return yesoulTypes.indexOf(type) != -1;
    }

    public static boolean isXqTreadmillType(int type) {
	return treadmillTypes.indexOf(type) != -1;
    }

    public static boolean isHiddenOrCachedType(int type) {
        // True if the type is in either registry-derived list. Since the initializer makes those
        // lists exclusive, at most one side matches per registry device.
        return isHiddenType(type) || isCachedType(type);
    }

    public static boolean isEquipmentType(int type) {
        return equipmentTypes.indexOf(type) != -1;
    }

    public static boolean isSportOrAudioType(int type) {
	// A type that is in neither list returns false. Sport types are tested before audio types.
	if (isSportType(type)) {
	    return true;
	}
	if (isAudioType(type)) {
	    return true;
	}
	return false;
    }

    public static int parseTypePrefix(String code) {
        // Null or empty input gives -1, which no category list contains. So the code-based
        // predicates built on this method return false for such input.
        if (TextUtils.isEmpty(code)) {
            return -1;
        }
        try {
            // Only the text before the first dash is parsed, so "189-0-0" gives 189. Input with no
            // dash is parsed whole, so "191" gives 191. Text like "abc-1" throws
            // NumberFormatException, which is caught, and the method returns -1.
            String prefix = code.split("-")[0];
            return Integer.parseInt(prefix);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getCodeByPrefix(String code) {
        // When parsing fails, the -1 still goes to getCodeByType, which passes it on to the
        // registry's getNameByType.
        int type = parseTypePrefix(code);
        return getCodeByType(type);
    }

    /**
     * Returns the input unchanged when it is null, empty or not parseable. Otherwise it returns
     * lowercase hex of bytes 7 to 12 from parseMacBytes.
     */
    public static String getMacSuffix(String code) {
        String mac2;
        String str = code;
        if (!TextUtils.isEmpty(str)) {
            String str2 = str;
            byte[] bytes = parseMacBytes(str);
            // parseMacBytes returns either null or a 13-byte array, so a non-null result always
            // passes the length test.
            if (bytes != null && bytes.length == 13) {
                String addr = "";
                for (int i = 7; i < bytes.length; i++) {
                    // Masking with 255 stops sign extension, so byte -1 prints as "ff" and not
                    // "ffffffff". Single digits get a leading zero. For "1-2-3-4-5-6-7-8" the
                    // result is "050006000708".
                    String tmp = Integer.toHexString(bytes[i] & 255);
                    if (tmp.length() == 1) {
                        tmp = "0" + tmp;
                    }
                    addr = addr + tmp;
                }
                str2 = addr;
            }
            mac2 = str2;
        } else {
            mac2 = str;
        }
        return mac2;
    }

    public static int getTypeByCode(String code) {
	    // The first fifteen codes match in any letter case, and the rest from "COD_FITNESS" on
	    // need an exact match. Unmatched codes are resolved by the registry. A null code throws
	    // NullPointerException.
	    if (code.equalsIgnoreCase("COD_SHOES")) {
	        return 170;
	    }
	    if (code.equalsIgnoreCase("COD_WALKING")) {
	        return 172;
	    }
	    if (code.equalsIgnoreCase("COD_MARATHON")) {
	        return 177;
	    }
	    if (code.equalsIgnoreCase("COD_SHOES10_2")) {
	        return 186;
	    }
	    if (code.equalsIgnoreCase("COD_WALKING_2")) {
	        return 1000000;
	    }
	    if (code.equalsIgnoreCase("COD_SHOES21_2")) {
	        return 187;
	    }
	    if (code.equalsIgnoreCase("COD_MARATHON42_2")) {
	        return 188;
	    }
	    if (code.equalsIgnoreCase("COD_RG03")) {
	        return 189;
	    }
	    if (code.equalsIgnoreCase("COD_RG02")) {
	        return 191;
	    }
	    if (code.equalsIgnoreCase("COD_BRA")) {
	        return 173;
	    }
	    if (code.equalsIgnoreCase("COD_HRM")) {
	        return 202;
	    }
	    if (code.equalsIgnoreCase("COD_SHOES_V2")) {
	        return 174;
	    }
	    if (code.equalsIgnoreCase("Smart Control")) {
	        return 175;
	    }
	    if (code.equalsIgnoreCase("COD_HP18Q01")) {
	        return 178;
	    }
	    if (code.equalsIgnoreCase("COD_HP18H01")) {
	        return 179;
	    }
	    if (code.equals("COD_FITNESS")) {
	        return 176;
	    }
	    if (code.equals("COD_SCALES")) {
	        return 180;
	    }
	    if (code.equals("COD_BFS04")) {
	        return 201;
	    }
	    if (code.equals("COD_B")) {
	        return 206;
	    }
	    if (code.equals("COD_BFS03")) {
	        return 181;
	    }
	    if (code.equals("COD_XQ_TREADMILL")) {
	        return 500;
	    }
	    if (code.equals("YESOUL")) {
	        return 190;
	    }
	    if (code.equals("COD_SJR01")) {
	        return 183;
	    }
	    if (code.equals("COD_SKIP2")) {
	        return 205;
	    }
	    return AccessoryRegistry.registry.getTypeByCode(code);
    }

    public static String getLocalizedName(String deviceCode) {
        // No null-context guard here, unlike getDisplayName. getString is called on whatever
        // ContextHolder returns.
        return ContextHolder.getContext().getString(getAccessoryResId(deviceCode));
    }

    public static byte[] parseMacBytes(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // Requires at least one dash and at least eight fields. String.split drops trailing empty
        // fields, so "1-2-3-4-5-6-7-" counts seven fields and returns null.
        if (!code.contains("-")) {
            return null;
        }

        String[] fragments = code.split("-");
        if (fragments.length < 8) {
            return null;
        }

        int[] numbers = new int[fragments.length];
        try {
            // Every field is parsed, including any beyond the eighth, so a non-numeric or empty
            // field anywhere returns null. An empty field comes from a double dash. Only fields 0
            // to 7 go into the result.
            for (int i = 0; i < fragments.length; i++) {
                numbers[i] = Integer.parseInt(fragments[i]);
            }
        } catch (Exception e) {
            return null;
        }

        // Layout of the 13 bytes: field 0 gives 1 byte, fields 1 to 3 give 2 bytes each with the
        // high byte first, field 4 gives 1 byte, fields 5 and 6 give 2 bytes each, and field 7
        // gives 1 byte. That is 1+6+1+4+1 = 13.
        int len = 13;
        byte[] mac = new byte[len];
        mac[0] = (byte) (numbers[0] & 0xFF);
        // A two-byte field splits into high and low bytes. 258 becomes 0x0102, so mac[1]=1 and
        // mac[2]=2. Bits above 0xFFFF are dropped, and single-byte fields keep only their low 8
        // bits, so 300 becomes 44.
        mac[1] = (byte) ((numbers[1] & 0xFF00) >> 8);
        mac[2] = (byte) (numbers[1] & 0xFF);
        mac[3] = (byte) ((numbers[2] & 0xFF00) >> 8);
        mac[4] = (byte) (numbers[2] & 0xFF);
        mac[5] = (byte) ((numbers[3] & 0xFF00) >> 8);
        mac[6] = (byte) (numbers[3] & 0xFF);
        mac[7] = (byte) (numbers[4] & 0xFF);
        mac[8] = (byte) ((numbers[5] & 0xFF00) >> 8);
        mac[9] = (byte) (numbers[5] & 0xFF);
        mac[10] = (byte) ((numbers[6] & 0xFF00) >> 8);
        mac[11] = (byte) (numbers[6] & 0xFF);
        mac[12] = (byte) (numbers[7] & 0xFF);
        return mac;
    }

    public static String getMacAddress(String code) {
        // Returns null for unparseable input, whereas getMacSuffix returns its input in that case.
        byte[] mac = parseMacBytes(code);
        if (mac == null || mac.length != 13) {
            return null;
        }

        byte[] newMac = new byte[6];
        // Bytes 7 to 12 come from fields 4 to 7 of the identifier and form the six-byte address
        // passed to the formatter.
        System.arraycopy(mac, 7, newMac, 0, 6);
        return HexUtils2.toHexCompact(newMac);
    }

    public static boolean isCachedType(int type) {
	return cachedTypes.indexOf(type) != -1;
    }

    public static boolean isRg02Type(int type) {
	return rg02Types.indexOf(type) != -1;
    }

    public static boolean isAudioType(int type) {
	return audioDeviceTypes.indexOf(type) != -1;
    }

    public static boolean isKnownType(int type) {
	return deviceTypes.indexOf(type) != -1;
    }

    public static boolean isRgChipCode(String code) {
	// Parses the numeric prefix first, so "189-…" and "191-…" are true. Unparseable input becomes
	// -1 and gives false.
	return isRgChipType(parseTypePrefix(code));
    }

    public static boolean isRgChipType(int type) {
	return rgChipTypes.indexOf(type) != -1;
    }

    public static boolean isQuietHifiName(String name) {
        // Exact, case-sensitive match against the two stored names. getQuietHifiTypeByName below
        // accepts any case and longer names that start with either one.
        return quietHifiNames.indexOf(name) != -1;
    }

    public static boolean isQuietHifiType(int type) {
	return quietHifiTypes.indexOf(type) != -1;
    }

    public static boolean isScaleType(int type) {
	return scaleTypes.indexOf(type) != -1;
    }

    public static boolean isHiddenCode(String code) {
	return hiddenCodes.indexOf(code) != -1;
    }

    public static boolean isWearOsCode(String code) {
	// True when the dash prefix parses to 45 or 196.
	return isWearOsType(parseTypePrefix(code));
    }

    public static boolean isSkippingRopeType(int type) {
	return skippingRopeTypes.indexOf(type) != -1;
    }

    public static boolean isTreadmillType(int type) {
	return treadmillTypes.indexOf(type) != -1;
    }

    public static boolean isHiddenOrCachedCode(String code) {
	return isHiddenOrCachedType(parseTypePrefix(code));
    }

    public static void checkNotNull(String value) {
	if (value == null) {
            throw new IllegalArgumentException("must not be null");
        }
    }

    /**
     * "ELMETRA Quiet" is tested before "ELMETRA Hifi". A name matching neither gives -1.
     */
    public static int getQuietHifiTypeByName(String name) {
        // The match is a case-insensitive prefix test, so a longer name that starts with the first
        // label still gives 178.
        if (StringUtils.startsWithIgnoreCase(name, "ELMETRA Quiet")) {
            return 178;
        }

        if (StringUtils.startsWithIgnoreCase(name, "ELMETRA Hifi")) {
            return 179;
        }

        return -1;
    }

    public static String buildYesoulCode(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }

        try {
            // Drops the first three characters and the last one, removes dashes, and prefixes the
            // fixed code string of type 190. For "AA-BB-CC-DD" the kept part is "BB-CC-D", giving
            // the prefix plus "BBCCD". A 3-character input throws inside substring, which is
            // caught and gives "". A 4-character input gives the prefix alone.
            return "YESOUL" + mac.substring(3, mac.length() - 1).replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceDisplayName(String code) {
        Context context = ContextHolder.getContext();

        // Null gives null, while any unmatched non-null code is returned unchanged at the end.
        if (code == null) {
            return null;
        }
        // Codes from deviceCodes resolve first through getLocalizedName. The legacy branches below
        // are only reached for codes outside that list, and they use exact, prefix, contains or
        // case-insensitive tests depending on the branch.
        if (isDeviceCode(code)) {
            return getLocalizedName(code);
        } else if (code.equals("CANDY")) {
            return context.getString(R.string.device_elmetra_candy);
        } else if (code.equals("CBL")) {
            return context.getString(R.string.device_elmetra_bandBLE);
        } else if (code.equals("elmetra")) {
            return context.getString(R.string.device_elmetra_weixin_band);
        } else if (code.equals("CSBS")) {
            return context.getString(R.string.device_elmetra_band);
        } else if (code.equals("CSL")) {
            return context.getString(R.string.device_elmetra_smile);
        } else if (code.equals("Aster")) {
            return context.getString(R.string.device_elmetra_znwb);
        } else if (code.equals("ZTECBL")) {
            return context.getString(R.string.device_elmetra_zte);
        } else if (code.equals("Aster")) {
            return context.getString(R.string.device_elmetra_mtk);
        } else if (code.equals("COD_WXC")) {
            return context.getString(R.string.me_item_title_zfc);
        } else if (code.equals("COD_SCALES")) {
            return context.getString(R.string.device_elmetra_scales);
        } else if (code.equals("COD_BFS04")) {
            return context.getString(R.string.device_elmetra_scales_ito);
        } else if (code.equals("COD_B")) {
            return context.getString(R.string.device_elmetra_scales_lite);
        } else if (code.equals("COD_BFS03")) {
            return context.getString(R.string.accessory_elmetra_wifi_scale);
        } else if (code.equals("heart_rate_sensor")) {
            return context.getString(R.string.device_elmetra_heart_rate);
        } else if (code.equals("cod_mi")) {
            return context.getString(R.string.device_elmetra_mi);
        } else if (code.startsWith("Smartband")) {
            return context.getString(R.string.device_elmetra_lenovo);
        } else if (code.contains("Goblin")) {
            return context.getString(R.string.accessory_name_zte_keep_guard);
        } else if (code.equals("Heartrate Sensor")) {
            return context.getString(R.string.accessory_name_elmetra_heart_rate);
        } else if (code.contains("Jabra")) {
            return context.getString(R.string.accessory_name_jabra_hearset);
        } else if (code.contains("UPWEAR")) {
            return context.getString(R.string.accessory_name_union_pay_jiede);
        } else if (code.equalsIgnoreCase("COD_TB")) {
            return context.getString(R.string.accessory_name_shose_tebu);
        } else if (code.equalsIgnoreCase("G1")) {
            return context.getString(R.string.accessory_name_gps_band_gala);
        } else if (code.contains("STCBL")) {
            return context.getString(R.string.accessory_name_santian);
        } else if (code.contains("COD_HRM")) {
            return context.getString(R.string.accessory_elmetra_hr_band_2020);
        } else if (isDeviceCode(code)) {
            return context.getString(AccessoryRegistry.registry.getResIdByCode(code));
        }
        return code;
    }

    public static boolean isSyncable(String deviceCode) {
        // Null counts as syncable. Only the exact codes "CSBS" and "CANDY" give false, and
        // isConnectionAllowed relies on that.
        return deviceCode == null || (!deviceCode.equals("CSBS") && !deviceCode.equals("CANDY"));
    }

    @Deprecated
    public static boolean isFirstPartyDevice(String deviceCode) {
        // Null counts as true. Otherwise one exact legacy code, or a case-sensitive "cod_" prefix,
        // gives true, so "COD_SHOES" gives false.
        if (deviceCode == null) {
            return true;
        }

        return deviceCode.equals("elmetra") || deviceCode.startsWith("cod_");
    }

    public static boolean isCompatibleType(int type) {
	return AccessoryRegistry.isCompatibleType(type);
    }

    @StringRes
    public static int getAccessoryResIdFromDb(String code) {
        int resId = R.string.accessory_elmetra_third_party;

        if (code.equals("COD_SHOES")) {
            resId = R.string.accessory_codoonshoe;
        } else if (code.equals("COD_SHOES_V2")) {
            resId = R.string.accessory_codoonshoe2;
        } else if (code.equalsIgnoreCase("COD_WALKING")) {
            resId = R.string.accessory_elmetra_walking;
        } else if (code.equalsIgnoreCase("COD_MARATHON")) {
            resId = R.string.accessory_codoonshoe_42k;
        } else if (code.equals("COD_SHOES10_2")) {
            resId = R.string.accessory_codoonshoe_v2;
        } else if (code.equals("COD_SHOES21_2")) {
            resId = R.string.accessory_codoonshoe21k_v2;
        } else if (code.equalsIgnoreCase("COD_WALKING_2")) {
            resId = R.string.accessory_elmetra_walking_v2;
        } else if (code.equalsIgnoreCase("COD_MARATHON42_2")) {
            resId = R.string.accessory_codoonshoe_42k_v2;
        } else if (code.equalsIgnoreCase("COD_RG03")) {
            resId = R.string.accessory_elmetra_smart_chip_1;
        } else if (code.equalsIgnoreCase("COD_RG02")) {
            resId = R.string.accessory_elmetra_smart_chip_1;
        } else if (code.equalsIgnoreCase("COD_BRA")) {
            resId = R.string.accessory_elmetra_bra;
        } else if (code.equalsIgnoreCase("COD_HRM")) {
            resId = R.string.accessory_elmetra_hr_band_2020;
        } else if (code.equalsIgnoreCase("Smart Control")) {
            resId = R.string.accessory_elmetra_one_more;
        } else if (code.equalsIgnoreCase("COD_HP18Q01")) {
            resId = R.string.accessory_elmetra_quiet;
        } else if (code.equalsIgnoreCase("COD_HP18H01")) {
            resId = R.string.accessory_elmetra_zhifei;
        } else if (code.equalsIgnoreCase("COD_FITNESS")) {
            resId = R.string.accessory_elmetra_fitness;
        } else if (code.equalsIgnoreCase("COD_SCALES")) {
            resId = R.string.accessory_elmetra_scale;
        } else if (code.equalsIgnoreCase("COD_BFS04")) {
            resId = R.string.accessory_elmetra_scale_ito;
        } else if (code.equalsIgnoreCase("COD_B")) {
            resId = R.string.accessory_elmetra_scale_lite;
        } else if (code.equalsIgnoreCase("COD_BFS03")) {
            resId = R.string.accessory_elmetra_wifi_scale;
        } else if (code.equalsIgnoreCase("COD_XQ_TREADMILL")) {
            resId = R.string.accessory_elmetra_xq_treadmill;
        } else if (code.equalsIgnoreCase("YESOUL")) {
            resId = R.string.accessory_elmetra_yesoul;
        } else if (code.equalsIgnoreCase("COD_SJR01")) {
            resId = R.string.accessory_elmetra_skip;
        } else if (code.equalsIgnoreCase("COD_SKIP2")) {
            resId = R.string.accessory_elmetra_skip;
        } else if (code.equalsIgnoreCase("WEAR OS")) {
            resId = R.string.accessory_elmetra_wear_os;
        } else if (code.equalsIgnoreCase("OPPO WEAR OS")) {
            resId = R.string.accessory_elmetra_oppo_os_watch;
        } else if (isDeviceCode(code)) {
            resId = AccessoryRegistry.registry.getDbResIdByCode(code);
        }

        return resId;
    }

    public static boolean isHiddenName(String name) {
	// hiddenNames holds the model codes of cached registry devices, so this tests for a
	// cached-device code.
	return hiddenNames.indexOf(name) != -1;
    }

    public static boolean isAudioDeviceCode(String code) {
        return audioDeviceCodes.indexOf(code) != -1;
    }

    public static boolean isAudioDeviceName(String name) {
        // Passes the type-to-name map itself to StringUtils, so the check runs against the three
        // stored headset names.
        return StringUtils.startsWithAnyValue(name, audioDeviceNames);
    }

    public static boolean isDeviceCode(String code) {
	return deviceCodes.indexOf(code) != -1;
    }

    public static boolean isQuietHifiCode(String code) {
        // Delegates to StringUtils with the two stored headset codes, unlike isAudioDeviceCode,
        // which needs an exact match.
        return StringUtils.startsWithAnyString(code, quietHifiCodes);
    }

    public static int[] toCachedTypeArray() {
        // Copies the list into a new array at call time. Types appended to the list afterwards do
        // not show up in an array already returned.
        int[] types = new int[cachedTypes.size()];
        for (int i = 0; i < cachedTypes.size(); i++) {
            types[i] = cachedTypes.get(i).intValue();
        }
        return types;
    }

    public static int[] toSportTypeArray() {
        int[] types = new int[sportDeviceTypes.size()];
        for (int i = 0; i < sportDeviceTypes.size(); i++) {
            types[i] = sportDeviceTypes.get(i).intValue();
        }
        return types;
    }

    public static int[] toHiddenTypeArray() {
        int[] types = new int[hiddenTypes.size()];
        for (int i = 0; i < hiddenTypes.size(); i++) {
            types[i] = hiddenTypes.get(i).intValue();
        }
        return types;
    }

    public static List<Integer> getSportTypes() {
	// Returns the live shared list, so changes made by a caller alter what isSportType answers.
	return sportDeviceTypes;
    }

    public static List<String> getDeviceCodes() {
	return deviceCodes;
    }

    @Deprecated
    public static boolean isUnknownDevice(String deviceCode) {
        // Null or empty counts as unknown. Any other code is known if it matches one of the
        // patterns below.
        if (TextUtils.isEmpty(deviceCode)) {
            return true;
        }

        // Several tests here are looser than elsewhere. The "cod_" prefix is checked after
        // lowercasing, so "COD_X" is known. Any code containing "g1" in any case is known, for
        // example "xg1z".
        return !(deviceCode.equals("CSL")
                || isDeviceCode(deviceCode)
                || deviceCode.equals("elmetra")
                || deviceCode.equals("CBL")
                || deviceCode.equals("CANDY")
                || deviceCode.equals("ZTECBL")
                || deviceCode.toLowerCase().startsWith("cod_")
                || deviceCode.contains("Goblin")
                || deviceCode.startsWith("STCBL")
                || deviceCode.contains("UPWEAR")
                || deviceCode.toUpperCase().contains("G1")
                || deviceCode.equalsIgnoreCase("COD_TB")
                || deviceCode.equals("CSBS"));
    }

    public static String getDefaultChooseKey(int sportType) {
        // The sport type is appended in decimal, so 3 gives "DEFAULT_CHOOSE_DEVICE_3".
        return "DEFAULT_CHOOSE_DEVICE_" + sportType;
    }

    public static ElmetraHealthDevice toHealthDevice(DeviceConfig device) {
        // Null gives null. The fields copied here are the same ones fromHealthDevice copies back,
        // and fromHealthDevice also recomputes the display name.
        if (device == null) {
            return null;
        }

        ElmetraHealthDevice result = new ElmetraHealthDevice();
        result.device_type_name = device.mDeviceType;
        result.isBle = device.isBle;
        result.address = device.identity_address;
        result.id = device.product_id;
        result.isAutoSync = device.isAutoSync;
        result.iscanFriend = device.isCanFriends;
        result.isRomBand = device.isRomDevice;
        return result;
    }

    public static boolean isSameMajorMinor(String currentVersion, String checkVersion) {
	// Splits on dots, pads the shorter string with ".0" until both have the same part count, and
	// then compares only the first one or two parts. "2" against "2.0.1" becomes "2.0.0", so parts
	// 2 and 0 match and it returns true. A non-numeric part throws NumberFormatException, which is
	// not caught. A null argument throws NullPointerException.
	String[] currentVersions = currentVersion.split("\\.");
	String[] checkVersions = checkVersion.split("\\.");
	int width = Math.max(currentVersions.length, checkVersions.length);
	if (currentVersions.length != checkVersions.length) {
	    if (currentVersions.length < width) {
		for (int i = 0; i < width - currentVersions.length; i++) {
		    currentVersion = currentVersion.concat(".0");
		}
	    } else if (checkVersions.length < width) {
		for (int i2 = 0; i2 < width - checkVersions.length; i2++) {
		    checkVersion = checkVersion.concat(".0");
		}
	    }
	}
	int[] current = new int[width];
	int[] check = new int[width];
	String[] currentVersions2 = currentVersion.split("\\.");
	for (int i3 = 0; i3 < width; i3++) {
	    current[i3] = Integer.parseInt(currentVersions2[i3]);
	}
	String[] checkVersions2 = checkVersion.split("\\.");
	for (int i4 = 0; i4 < width; i4++) {
	    check[i4] = Integer.parseInt(checkVersions2[i4]);
	}
	if (width >= 2) {
	    // With two or more parts, the major and minor numbers must both match. "2.3.9" against
	    // "2.3" is true, and "2.4" against "2.3" is false.
	    return current[0] == check[0] && current[1] == check[1];
	}
	if (width == 1) {
	    return current[0] == check[0];
	}
	return false;
    }

    public static boolean isVersionCompatible(String currentVersion, String checkVersion) {
	// Passes inclusive=false, so equal versions give false. For example, "1.2.0" against "1.2.0"
	// is false and "1.3" against "1.2.9" is true.
	return isVersionAtLeast(currentVersion, checkVersion, false);
    }

    public static List<String> getSportDeviceCodes() {
	return sportDeviceCodes;
    }

    public static boolean isRegisteredOrWearOsType(int type) {
	// The registry check is extended by the two fixed types 45 and 196, which come from the fixed
	// wearOsTypes list.
	return AccessoryRegistry.isRegisteredType(type) || isWearOsType(type);
    }

    public static String getEquipKindName(int equipKind) {
        // With no Context the result is "". Kinds not listed in the switch also give "". The
        // default label sits first, but a switch picks its case by value, not by position.
        Context context = ContextHolder.getContext();
        String equipKindName = "";

        if (context == null) {
            return "";
        }

        switch (equipKind) {
            default:
                break;

            case 1:
                equipKindName = context.getString(R.string.equip_kind_shoe);
                break;

            case 2:
                equipKindName = context.getString(R.string.equip_kind_bra);
                break;

            case 3:
                equipKindName = context.getString(R.string.equip_kind_earphone);
                break;

            case 4:
                equipKindName = context.getString(R.string.equip_kind_watch);
                break;

            case 5:
                equipKindName = context.getString(R.string.equip_kind_band);
                break;

            case 6:
                equipKindName = context.getString(R.string.equip_kind_heart);
                break;

            case 7:
                equipKindName = context.getString(R.string.equip_kind_scale);
                break;

            case 8:
                equipKindName = context.getString(R.string.equip_kind_treadmill);
                break;

            case 9:
                equipKindName = context.getString(R.string.equip_kind_bicycle);
                break;

            case 10:
                equipKindName = context.getString(R.string.equip_kind_skipping_rope);
                break;

            case 11:
                equipKindName = context.getString(R.string.equip_kind_genie);
                break;

            case 999:
                equipKindName = context.getString(R.string.equip_kind_hr_band);
                break;

            case 65536:
                equipKindName = context.getString(R.string.equip_kind_third_heart);
                break;

            case -6:
                equipKindName = context.getString(R.string.equip_kind_cadence);
                break;

            case -4:
                equipKindName = context.getString(R.string.equip_kind_watch_band);
                break;

            case -3:
                equipKindName = context.getString(R.string.equip_kind_third_bicycle);
                break;
        }

        return equipKindName;
    }

    public static int getCapacityCategory(int type) {
        // Zero or negative types give -1 before any list is consulted.
        if (type <= 0) {
            return -1;
        }

        // The order decides overlaps. Sport types come first. Types 173 and 202 are checked
        // explicitly, so a registry band type that is not one of them falls to the hidden or
        // cached checks. Hidden (2) is tested before cached (9). For example, 175 gives 3, 183
        // gives 8 and 190 gives 7.
        if (isSportType(type)) {
            return 1;
        } else if (type == 173) {
            return 4;
        } else if (type == 202) {
            return 4;
        } else if (isAudioType(type)) {
            return 3;
        } else if (isScaleType(type)) {
            return 5;
        } else if (type == 500) {
            return 6;
        } else if (type == 190) {
            return 7;
        } else if (isSkippingRopeType(type)) {
            return 8;
        } else if (isHiddenType(type)) {
            return 2;
        } else if (isCachedType(type)) {
            return 9;
        } else {
            return -1;
        }
    }

    public static boolean isWearableType(int type) {
	// A registry wearable, or one of the fixed types 45 and 196, counts.
	return AccessoryRegistry.isWearableType(type) || isWearOsType(type);
    }

    public static int[] buildDataFrame(int priority, int rx, int ry, int rz, int pitch, int dec, int steps, int altitude, int heartRate, int hrv, int time, int rand, boolean useRand) {
        // The frame has 14 slots when useRand is true and 13 otherwise. Slots 0 to 10 take the
        // arguments in order.
        int[] frame;

        if (useRand) {
            frame = new int[14];
        } else {
            frame = new int[13];
        }

        frame[0] = priority;
        frame[1] = rx;
        frame[2] = ry;
        frame[3] = rz;
        frame[4] = pitch;
        frame[5] = dec;
        frame[6] = steps;
        frame[7] = altitude;
        frame[8] = heartRate;
        frame[9] = hrv;
        frame[10] = time;

        // Slots 11 and 12 are zero in every frame. rand only reaches slot 13 in the longer frame,
        // and it is dropped when useRand is false.
        frame[11] = 0;
        frame[12] = 0;

        if (frame.length > 13) {
            frame[13] = rand;
        }

        return frame;
    }

    public static boolean isVersionAtLeast(String currentVersion, String refVersion, boolean inclusive) {
        // An empty current version fails, and an empty reference passes, before any parsing.
        if (TextUtils.isEmpty(currentVersion)) {
            return false;
        }

        if (TextUtils.isEmpty(refVersion)) {
            return true;
        }

        // Splits on '.', '-' or '_' and compares at most the first three parts numerically. That
        // makes "1.10" greater than "1.9".
        String[] current = currentVersion.split("[.\\-_]");
        String[] ref = refVersion.split("[.\\-_]");
        if (current == null) {
            return false;
        }

        if (ref == null) {
            return true;
        }

        int count = Math.min(3, Math.min(current.length, ref.length));
        for (int i = 0; i < count; i++) {
            String currentStr = current[i];
            String refStr = ref[i];

            int currentPart;
            int refPart;

            // An unparseable current part gives false and an unparseable reference part gives
            // true. Either way the comparison ends at that part.
            try {
                currentPart = Integer.parseInt(currentStr);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                refPart = Integer.parseInt(refStr);
            } catch (Exception e2) {
                e2.printStackTrace();
                return true;
            }

            if (currentPart == refPart) {
                continue;
            } else {
                // The first unequal part decides. "2.0" against "1.9.9" is true at the first part.
                return currentPart > refPart;
            }
        }

        // Reached when every compared part is equal, including when one version has extra parts
        // beyond the shorter one. "1.2.3-beta" against "1.2.3" and "1.2" against "1.2.5" both
        // return inclusive.
        return inclusive;
    }

    public static boolean isPairableType(int type) {
        // Any type in the hidden, cached or fixed watch lists can be paired.
        return isHiddenType(type)
                || isCachedType(type)
                || isWearOsType(type);
    }

    public static boolean isSupportedName(String name, int connectiontype) {
        // The list is rebuilt on each call and includes the current deviceCodes, so codes the
        // registry added during initialization are recognized too.
        List blueToothNames = new ArrayList<>();
        blueToothNames.add("Smartband");
        blueToothNames.add("UPWEAR");
        blueToothNames.add("Jabra");
        blueToothNames.add("Heartrate Sensor");
        blueToothNames.add("CBL");
        blueToothNames.add("CANDY");
        blueToothNames.add("elmetra");
        blueToothNames.add("CSBS");
        blueToothNames.add("CSL");
        blueToothNames.add("COD_WXC");

        for (int i = 0; i < deviceCodes.size(); i++) {
            blueToothNames.add(deviceCodes.get(i));
        }

        blueToothNames.add("Goblin");
        blueToothNames.add("STCBL");

        blueToothNames.add("Aster");
        blueToothNames.add("ZTECBL");

        blueToothNames.add("G1");
        blueToothNames.add("COD_TB");

        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < blueToothNames.size(); i++) {
                String str = (String) blueToothNames.get(i);
                // The prefix test is case-sensitive, while the equality test ignores case. "CSL-2"
                // passes by prefix, "csl" passes by equality, but "csl-2" matches neither.
                if (name.startsWith(str) || name.equalsIgnoreCase(str)) {
                    return true;
                }
            }
        }
        // A name that matches nothing, or that is null or empty, still passes when bit 4 of
        // connectiontype is set. For example, 6 & 4 = 4 gives true.
        return (connectiontype & 4) == 4;
    }

    public static void fillProductId(DeviceConfig deviceConfig) {
        // Changes the config only when product_id is empty, identity_address is set and
        // function_type is 4. Otherwise the object is left untouched.
        if (deviceConfig != null && TextUtils.isEmpty(deviceConfig.product_id)) {
            if (!TextUtils.isEmpty(deviceConfig.identity_address) && deviceConfig.function_type == 4) {
                deviceConfig.product_id = MacFormatter.formatExtendedId(deviceConfig.identity_address, 65536);
            }
        }
    }

    public static boolean isVersionHigher(String currentVersion, String refVersion, boolean inclusive) {
        // Pads the shorter version with ".0" parts, parses every part, and walks left to right.
        // Before the last part, a greater current part returns true, a smaller one returns false,
        // and equal parts move on. A part that does not parse throws NumberFormatException.
        String[] current = currentVersion.split("\\.");
        String[] ref = refVersion.split("\\.");
        int length = Math.max(current.length, ref.length);
        if (current.length != ref.length) {
            if (current.length < length) {
                for (int i = 0; i < length - current.length; i++) {
                    currentVersion = currentVersion.concat(".0");
                }
            } else if (ref.length < length) {
                for (int i2 = 0; i2 < length - ref.length; i2++) {
                    refVersion = refVersion.concat(".0");
                }
            }
        }

        int[] currentInts = new int[length];
        int[] refInts = new int[length];
        String[] current2 = currentVersion.split("\\.");
        for (int i3 = 0; i3 < length; i3++) {
            currentInts[i3] = Integer.parseInt(current2[i3]);
        }

        String[] ref2 = refVersion.split("\\.");
        for (int i4 = 0; i4 < length; i4++) {
            refInts[i4] = Integer.parseInt(ref2[i4]);
        }

        for (int i5 = 0; i5 < length; i5++) {
            if (i5 != length - 1) {
                if (currentInts[i5] <= refInts[i5]) {
                    // An empty body means the parts are equal, so the loop moves to the next part.
                    if (currentInts[i5] >= refInts[i5]) {
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else if (inclusive) {
                return currentInts[i5] >= refInts[i5];
            } else {
                return currentInts[i5] > refInts[i5];
            }
        }
        // Reached only when both strings split into zero parts, as "." does, because String.split
        // drops trailing empty strings.
        return false;
    }

    public static String getCapacityName(int capacity) {
        // With no Context, or a capacity outside 1 to 8, the result is "".
        Context context = ContextHolder.getContext();
        if (context == null) {
            return "";
        }

        String name = "";
        switch (capacity) {
            case 1:
                name = context.getString(R.string.capacity_heart);
                break;
            case 2:
                name = context.getString(R.string.capacity_step_freq);
                break;
            case 3:
                name = context.getString(R.string.capacity_step_att);
                break;
            case 4:
                name = context.getString(R.string.capacity_body_score);
                break;
            case 5:
                name = context.getString(R.string.capacity_treadmill);
                break;
            case 6:
                name = context.getString(R.string.capacity_bicycle);
                break;
            case 7:
                name = context.getString(R.string.capacity_gesture_track);
                break;
            case 8:
                name = context.getString(R.string.capacity_skipping_rope);
                break;
        }

        return name;
    }

    public static boolean isDataAvailable2(long[] data) {
        boolean isNotZero = false;
        // Needs more than ten entries. Shorter or null arrays count as unavailable.
        if (data != null && data.length > 10) {
            long sum = 0;
            for (int i = 0; i < data.length; i++) {
                // skip the 1st and 6th entries
                if (i != 0 && i != 5) {
                    // Negative values can cancel positive ones. With eleven entries that are all
                    // zero except data[5]=100, the sum is 0 and the result is false.
                    sum += data[i];
                }
            }
            isNotZero = sum > 0;
        }
        // Logs each evaluation under the "paint" tag before returning.
        BleLog.info("paint", "isDataAvailable(): " + (isNotZero ? "available" : "false because data is 0"));
        return isNotZero;
    }

    public static boolean isConnectionAllowed(String deviceCode, String deviceAddress) {
        boolean allowed = false;

        // A null code or address refuses the connection before the syncable check. So null is
        // rejected here, even though isSyncable treats null as syncable.
        if (deviceAddress == null || deviceCode == null) {
            return false;
        }

        if (isSyncable(deviceCode)) {
            return true;
        }

        // After the isSyncable check, only "CSBS" and "CANDY" can reach here. Each needs its own
        // address prefix, such as "12-" for "CSBS".
        if (deviceCode.equals("CSBS")) {
            allowed = deviceAddress.startsWith("12-");
        } else if (deviceCode.equals("CANDY")) {
            allowed = deviceAddress.startsWith("13-");
        }

        return allowed;
    }

    public static DeviceConfig fromHealthDevice(ElmetraHealthDevice healthDevice) {
        if (healthDevice == null) {
            return null;
        }

        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.mDeviceType = healthDevice.device_type_name;
        deviceConfig.product_id = healthDevice.id;
        deviceConfig.identity_address = healthDevice.address;
        deviceConfig.isBle = healthDevice.isBle;
        // The display name is derived from the type code through getDeviceDisplayName, so a null
        // type gives a null name.
        deviceConfig.deviceCH_Name = getDeviceDisplayName(deviceConfig.mDeviceType);
        deviceConfig.isAutoSync = healthDevice.isAutoSync;
        deviceConfig.isRomDevice = healthDevice.isRomBand;
        deviceConfig.isCanFriends = healthDevice.iscanFriend;
        return deviceConfig;
    }

    public static String[] getDeviceTexts(String type, Context context) {
        // A null type gives null. Otherwise both entries start as the type string, and known types
        // replace them with a title in slot 0 and a description in slot 1.
        if (type == null) {
            return null;
        }

        String[] texts = new String[2];
        texts[1] = type;
        texts[0] = type;

        // Only known types call context.getString. An unknown type returns the type string twice
        // without touching the Context.
        if (type.equals("rom_device")) {
            texts[0] = context.getString(R.string.device_elmetra_rom);
            texts[1] = context.getString(R.string.accessory_health_describe);
        } else if (type.equals("step_trace")) {
            texts[0] = context.getString(R.string.elmetra_device_health_trace);
            texts[1] = context.getString(R.string.accessory_health_describe);
        } else if (type.equals("weight")) {
            texts[0] = context.getString(R.string.me_item_title_zfc);
            texts[1] = context.getString(R.string.accessory_weight_describe);
        } else if (type.equals("heart_rate_sensor")) {
            texts[0] = context.getString(R.string.accessory_heart_rate_device);
            texts[1] = context.getString(R.string.accessory_heart_rate_describe);
        } else if (type.equals("shose")) {
            texts[0] = context.getString(R.string.accessory_shose_device);
            texts[1] = context.getString(R.string.device_shose_des);
        } else if (type.equals("gps_band")) {
            texts[0] = context.getString(R.string.accessory_gps_band);
            texts[1] = context.getString(R.string.device_gps_band_des);
        }

        return texts;
    }

    public static String getDeviceIconUrl(int deviceType) {
        String imageUrl = "";

        // Kinds 1 and 4 each have their own icon, kinds 3 and 5 share one, and every other kind
        // shares the last.
        if (deviceType == 1) {
            imageUrl = "https://img3.acme.example/backend_8c7701c6-7c7c-452b-aa55-780d82bb7e05_1509527001502_33_33_png";
        } else if (deviceType == 4) {
            imageUrl = "https://img3.acme.example/backend_8c7701c6-7c7c-452b-aa55-780d82bb7e05_1509527021671_33_33_png";
        } else if (deviceType == 3 || deviceType == 5) {
            imageUrl = "https://img3.acme.example/backend_8c7701c6-7c7c-452b-aa55-780d82bb7e05_1509526803406_33_33_png";
        } else {
            imageUrl = "https://img3.acme.example/backend_8c7701c6-7c7c-452b-aa55-780d82bb7e05_1509526973306_33_33_png";
        }

        return imageUrl;
    }

    public static boolean hasFlag(int source, int flag) {
	// The source is masked to its low 8 bits first, so a flag above 255 can never match. For
	// example, source 0x105 with flag 0x100 gives false, and with flag 4 gives true.
	return (source & 255 & flag) != 0;
    }

    public static boolean isSmartWatchType(int type) {
	// Type 197 appears in none of the category lists built above, so this check stands alone.
	return type == 197;
    }
}
