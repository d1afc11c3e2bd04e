package accessory.sync2;

import app.accessory.ble.model.result.SportResult;

public interface ResultListener {
    void onResult(SportResult result);
}
