/*
 * Declares connect, disconnect, pause toggle and shutdown calls with no return values.
 */
package accessory.sync2;

public interface ConnectionLifecycle {
    void connect();

    void disconnect();

    void setPaused(boolean pause);

    void shutdown();
}
