package app.connection;

public final class ConnectionStateMap {
    // Switch case index for each connection state ordinal
    public static final int[] CONNECTION_STATE_CASES = new int[e.e.g.a.values().length];

    static {
        CONNECTION_STATE_CASES[e.e.g.a.CONNECTED.ordinal()] = 1;
        CONNECTION_STATE_CASES[e.e.g.a.CONNECTING.ordinal()] = 2;
    }
}
