/*
 * Configures the inherited OTA flow for one product. The constructor and setProductId both store
 * the id and run initialize. createConfig returns an OtaConfig that points at a fixed file name in
 * external storage and has version check, forced update and enabled all set to false.
 * WearableManager feeds in received bytes, connection changes and the link MTU; onMtuChanged keeps
 * the MTU in linkMtu, and getDefaultMtu returns it.
 */
package app.ota;

import android.os.Environment;

import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import shoes.sync.BaseDeviceSyncManager;

/**
 * Adapts OtaManager2 for these devices. The MTU is reported by onMtuChanged and every write result
 * triggers a resend.
 */
public class OtaManager extends OtaManager2 {

    public static final String TAG = "m";

    public String productId;

    @Override
    public int getDefaultMtu() {

        // linkMtu stays -1 until onMtuChanged runs. Before that, -1 is returned as it is.
        if (linkMtu < 0) {
            String msg = "get an invalid mMtu=" + linkMtu;
        }

        return linkMtu;
    }

    @Override
    public boolean isNewProfileSupported() {

        return true;
    }

    /**
     * Holds the value WearableManager passes in, which is the link MTU minus 3, or -1 until the
     * first report arrives.
     */
    public int linkMtu = -1;

    public OtaManager(BaseDeviceSyncManager deviceManager, String productId) {
        super(deviceManager, productId);
        this.productId = productId;
        BleLog.debug(TAG, "OdmOtaManager, init, productId=" + productId);
        initialize(productId);
    }

    @Override
    public void onWritten(int status) {
        super.onWritten(status);
        // The base class handles the status first, and then scheduleResend(10L) runs for every
        // status, success or failure alike.
        scheduleResend(10L);
    }

    @Override
    public void onMtuChanged(int mtu) {
        this.linkMtu = mtu;

    }

    public void setProductId(String productId) {
        this.productId = productId;
        // Runs initialize again with the new id, the same step the constructor performs.
        initialize(productId);
    }


    @Override
    public OtaConfig createConfig(String productId) {
        BleLog.debug(TAG, "getOtaConfig, productId=" + productId);
        OtaConfig info = new OtaConfig(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EG001.bin");
        info.audioDeviceName = AccessoryUtils.getAudioDeviceName(AccessoryUtils.parseTypePrefix(productId));

        info.checkVersion = false;
        // codeByPrefix comes from the full productId, while audioDeviceName above uses only the
        // type prefix parsed out of it.
        info.codeByPrefix = AccessoryUtils.getCodeByPrefix(productId);
        info.forceUpdate = false;
        info.enabled = false;
        return info;
    }
}
