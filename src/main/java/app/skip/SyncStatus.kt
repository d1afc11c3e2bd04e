/*
 * Lists the four states a sync can report, as used by SyncDataProgress.
 */
package app.skip

enum class SyncStatus {
    SYNCING,
    SUCCESS,
    FAILED,
    CANCEL,
}
