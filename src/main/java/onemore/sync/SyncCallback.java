package onemore.sync;

/**
 * What OneMoreBleManager hands to the 1MORE sync manager: each notification as it came, and the
 * outcome of an MTU request.
 */
public interface SyncCallback {

    void dealResponse(byte[] res);

    void onMtuChanged(boolean state, int mtu);
}
