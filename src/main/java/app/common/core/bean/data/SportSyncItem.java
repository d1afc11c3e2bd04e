package app.common.core.bean.data;

/**
 * One item of a synced sport list, as device.protocol.SyncCallback hands it on (no member is read in the tree).
 */
public class SportSyncItem {
}
