/*
 * Receives sync start, stop and errors carrying a code and message.
 */
package accessory.sync2

interface SyncCallback {
    fun onSyncStart()
    fun onSyncError(errorCode: String, errorMessage: String)
    fun onSyncStop()
}
