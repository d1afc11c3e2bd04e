/*
 * Reports sync progress for one SyncType. The factories set progress to -1 for failed and
 * cancelled, and to 100 for success.
 */
package app.skip

data class SyncDataProgress(
    val type: SyncType,
    val progress: Int,
    val status: SyncStatus
) {
    companion object {
        fun cancelled(type: SyncType) =
            SyncDataProgress(type, -1, SyncStatus.CANCEL)

        fun failed(type: SyncType) =
            SyncDataProgress(type, -1, SyncStatus.FAILED)

        fun succeeded(type: SyncType) =
            SyncDataProgress(type, 100, SyncStatus.SUCCESS)
    }

    /**
     * The two-argument form always marks the progress as SYNCING.
     */
    constructor(type:SyncType,progress: Int) : this(type,progress,SyncStatus.SYNCING)

}
