/*
 * Single-method callback that receives one BaseSportRecord result.
 */
package accessory.sync2;

import app.device.config.sport.BaseSportRecord;

public interface ResultListener {
    void onResult(BaseSportRecord result);
}
