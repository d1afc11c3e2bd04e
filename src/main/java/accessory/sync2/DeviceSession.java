/*
 * Declares sensor-data, realtime-sync and sensor-capability calls, plus int constants grouped by
 * letter.
 */
package accessory.sync2;

import ble.frequency.FreqData;

public interface DeviceSession {

    /**
     * Values repeat across the groups (1 appears three times), so a value alone does not identify
     * its constant.
     */
    int STATE_CODE_O6 = 1;
    int STATE_CODE_P6 = 2;
    int STATE_CODE_Q6 = 3;
    int STATE_CODE_R6 = 4;
    int STATE_CODE_S6 = 1;
    int STATE_CODE_T6 = 2;
    int STATE_CODE_U6 = 3;
    int STATE_CODE_V6 = 4;
    int STATE_CODE_W6 = 5;
    int STATE_CODE_X6 = 0;
    int STATE_CODE_Y6 = 1;

    boolean getSensorData(int mode, int value);

    boolean setRealtimeSync(int status, int value);

    FreqData querySensorCapability();
}
