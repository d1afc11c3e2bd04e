/*
 * Single-method callback that is handed one int count.
 */
package accessory.sync2;

public interface CountListener {

    void onCountChanged(int count);
}
