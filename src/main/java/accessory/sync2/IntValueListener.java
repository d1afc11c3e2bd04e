/*
 * Single-method callback that receives one int value.
 */
package accessory.sync2;

public interface IntValueListener {
    void onIntValue(int value);
}
