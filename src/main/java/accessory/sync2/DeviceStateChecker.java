/*
 * Two boolean queries: whether a connection exists and whether operations may proceed.
 */
package accessory.sync2;

public interface DeviceStateChecker {

    boolean isConnected();

    boolean canOperate();
}
