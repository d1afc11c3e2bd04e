package app.common.core.bean.data;

/**
 * A synced sport data set, as device.protocol.SyncCallback hands it on (no member is read in the tree).
 */
public class SportSyncData {
}
