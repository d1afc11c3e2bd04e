/*
 * Keeps the registered device models in one static instance: a map from product type to
 * capabilities, held in registration order. It answers lookups by type or by model code. A code
 * that matches nothing gives -1, 0 or an empty string, and each static type check comes down to
 * whether the type is registered.
 */
package app.device.core.accessory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ble.accessory.DeviceCapabilities;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Device models known beyond AccessoryUtils' built-in tables, keyed by product type. AccessoryUtils
 * reads it when its tables are built and for every lookup that its tables miss.
 */
public class AccessoryRegistry {

    /**
     * This is the one shared instance that the static checks read, so models registered on any
     * other instance go unseen by them.
     */
    public static final AccessoryRegistry registry = new AccessoryRegistry();

    /**
     * Insertion order is kept, so codes, types and forEachDevice list models in registration
     * order. Registering a type again replaces its model but keeps its first position.
     */
    private final Map<Integer, DeviceCapabilities> devices = new LinkedHashMap<>();

    public void register(int type, DeviceCapabilities device) {
        devices.put(type, device);
    }

    public DeviceCapabilities getDevice(int type) {
        return devices.get(type);
    }

    /**
     * There is one entry per model, so two models sharing a code give that code twice.
     */
    public List<String> getDeviceCodes() {
        List<String> codes = new ArrayList<>();
        for (DeviceCapabilities device : devices.values()) {
            codes.add(device.getModelCode());
        }
        return codes;
    }

    public List<Integer> getDeviceTypes() {
        // This returns a copy, so changing the list does not change the registry.
        return new ArrayList<>(devices.keySet());
    }

    public void forEachDevice(Function2<Integer, DeviceCapabilities, Unit> action) {
        for (Map.Entry<Integer, DeviceCapabilities> entry : devices.entrySet()) {
            action.invoke(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The scan ignores case, and when two models share a code the earlier registration wins.
     */
    public int getTypeByCode(String code) {
        for (Map.Entry<Integer, DeviceCapabilities> entry : devices.entrySet()) {
            if (entry.getValue().getModelCode().equalsIgnoreCase(code)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public String getNameByType(int type) {
        DeviceCapabilities device = devices.get(type);
        return device == null ? "" : device.getModelCode();
    }

    public int getResIdByCode(String code) {
        // An unknown code becomes type -1, which finds no model unless -1 is registered, so the
        // result is 0.
        DeviceCapabilities device = devices.get(getTypeByCode(code));
        return device == null ? 0 : device.getNameRes();
    }

    public int getDbResIdByCode(String code) {
        DeviceCapabilities device = devices.get(getTypeByCode(code));
        return device == null ? 0 : device.getDbNameRes();
    }

    public static boolean isRegisteredType(int type) {
        return registry.devices.containsKey(type);
    }

    /**
     * This and the next two checks give exactly the same answer as isRegisteredType.
     */
    public static boolean isSupportedType(int type) {
        return isRegisteredType(type);
    }

    public static boolean isExtendedType(int type) {
        return isRegisteredType(type);
    }

    public static boolean isCompatibleType(int type) {
        return isRegisteredType(type);
    }

    public static boolean isWearableType(int type) {
        // A registered model that is a band gives false, and so does any unregistered type.
        return isRegisteredType(type) && !registry.devices.get(type).isBandDevice();
    }
}
