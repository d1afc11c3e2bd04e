/*
 * Keeps one stored force-update flag that applies only to products whose parsed type prefix is
 * 179.
 */
package app.ota

import app.context2.ContextHolder
import app.device.util.AccessoryUtils
import ble.util2.PrefsUtil

object ForceUpdatePrefs {

    fun isForceUpdate(productId: String?): Boolean {
        // Null or blank ids, and any other prefix, read as false without touching storage.
        if (productId.isNullOrBlank() || AccessoryUtils.parseTypePrefix(productId) != 179) {
            return false
        }
        // The key does not include productId, so every qualifying product shares one flag.
        return PrefsUtil.getBoolean(
            ContextHolder.getContext(),
            forceUpdateKey,
            false
        )
    }

    fun setForceUpdate(productId: String?, forceUpdate: Boolean) {
        // Writes for products that do not qualify are ignored.
        if (productId.isNullOrBlank() || AccessoryUtils.parseTypePrefix(productId) != 179) {
            return
        }
        PrefsUtil.putBoolean(
            ContextHolder.getContext(),
            forceUpdateKey,
            forceUpdate
        )
    }
}
