/*
 * Single-method callback that receives a boolean enabled flag.
 */
package accessory.sync2;

public interface SwitchListener {
    void onSwitchChanged(boolean enabled);
}
