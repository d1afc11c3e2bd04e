package ble.accessory;

import app.device.core.accessory.AccessoryRegistry;
import app.device.util.AccessoryUtils;

/**
 * How WatchBandSyncManager2 treats a product type: sport devices sync GPS sport data; raw-link
 * devices (registered device models) pass their frames through the one-in-flight command queue.
 */
public class AccessoryType {

    public static boolean isSportDevice(int type) {
        return AccessoryUtils.isSportType(type);
    }

    public static boolean isRawLinkDevice(int type) {
        return AccessoryRegistry.isRegisteredType(type);
    }
}
