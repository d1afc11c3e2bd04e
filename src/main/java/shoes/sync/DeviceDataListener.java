/*
 * Contract for reporting readiness and handling a device's response bytes.
 */
package shoes.sync;

import com.drarilor.bean.ElmetraBluethoothDevice;

public interface DeviceDataListener {
    boolean isReady();

    boolean handleResponse(ElmetraBluethoothDevice elmetraBluethoothDevice, byte[] data);
}
