/*
 * Reports whether syncing is active; progress defaults to null unless overridden.
 */
package accessory.sync2

import app.skip.SyncDataProgress

interface SyncStatus {
    fun isSyncing2(): Boolean
    fun getSyncProgress(): SyncDataProgress? {
        return null
    }
}
