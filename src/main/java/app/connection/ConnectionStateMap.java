package app.connection;

import app.ble.connector.ConnectionStatus;

public final class ConnectionStateMap {
    // Switch case index for each connection state ordinal
    public static final int[] CONNECTION_STATE_CASES = new int[ConnectionStatus.values().length];

    static {
        CONNECTION_STATE_CASES[ConnectionStatus.CONNECTED.ordinal()] = 1;
        CONNECTION_STATE_CASES[ConnectionStatus.CONNECTING.ordinal()] = 2;
    }
}
