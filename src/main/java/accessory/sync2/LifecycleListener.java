/*
 * Declares start, an active toggle and release calls, all without results.
 */
package accessory.sync2;

public interface LifecycleListener {

    void start();

    void setActive(boolean active);

    void release();
}
