package app.core.device.feature;

import accessory.sync.RangeHolder;
import app.device.core.accessory.AccessoryRegistry;

/**
 * Optional watch/band features by product type. The features belong to the registered device
 * models (AccessoryRegistry); a type that no model declares has none of them.
 */
public class AccessoryFeatures {

    /** The alarm list query on connect. */
    public static boolean isFeatureSupported(int type) {
        return AccessoryRegistry.isRegisteredType(type);
    }

    /** The app info text (2,28) with the user's record info. */
    public static boolean supportsAppInfo(int type) {
        return AccessoryRegistry.isRegisteredType(type);
    }

    /**
     * Longest notify text in bytes: what one write holds (RangeHolder's maximum) less the frame
     * (6 bytes) and the 2-byte type, kept even for UTF-16LE.
     */
    public static int maxNameBytes(int type) {
        return (RangeHolder.INSTANCE.getMaximum() - 8) & ~1;
    }
}
