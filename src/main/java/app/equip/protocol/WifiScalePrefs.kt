/*
 * Wraps the scale's persisted settings as properties. Every get and set goes straight to PrefsUtil
 * with ContextHolder's context, and nothing is cached. The defaults are false, 155 and the empty
 * string.
 */
package app.equip.protocol

import app.context2.ContextHolder
import ble.util2.PrefsUtil

object WifiScalePrefs {

    /**
     * WifiScaleConnection reads this each time it builds its queue to choose between
     * MtuNegotiateCmd and the MtuCommand plus MtuRequestCmd pair.
     */
    var mtuConfigured: Boolean
        get() = PrefsUtil.getBoolean(
            ContextHolder.getContext(),
            KEY_MTU_CONFIGURED,
            false
        )
        set(value) {
            PrefsUtil.putBoolean(
                ContextHolder.getContext(),
                KEY_MTU_CONFIGURED,
                value
            )
        }

    /**
     * WifiScaleDevice.initConnectInfo copies this into BleInfo.rssi, and it reads 155 until a
     * value is stored.
     */
    var configuredTxMtu: Int
        get() = PrefsUtil.getInt(
            ContextHolder.getContext(),
            KEY_TX_MTU,
            155
        )
        set(value) {
            PrefsUtil.putInt(
                ContextHolder.getContext(),
                KEY_TX_MTU,
                value
            )
        }

    /**
     * Shares the default of 155 with configuredTxMtu but is stored under its own key.
     */
    var configuredRxMtu: Int
        get() = PrefsUtil.getInt(
            ContextHolder.getContext(),
            KEY_RX_MTU,
            155
        )
        set(value) {
            PrefsUtil.putInt(
                ContextHolder.getContext(),
                KEY_RX_MTU,
                value
            )
        }

    /**
     * The three version strings read as empty until something stores them.
     */
    var pcbVersion: String
        get() = PrefsUtil.getString(
            ContextHolder.getContext(),
            KEY_PCB_VERSION,
            ""
        )
        set(value) {
            PrefsUtil.putString(
                ContextHolder.getContext(),
                KEY_PCB_VERSION,
                value
            )
        }

    var wifiVersion: String
        get() = PrefsUtil.getString(
            ContextHolder.getContext(),
            KEY_WIFI_VERSION,
            ""
        )
        set(value) {
            PrefsUtil.putString(
                ContextHolder.getContext(),
                KEY_WIFI_VERSION,
                value
            )
        }

    var bleVersion: String
        get() = PrefsUtil.getString(
            ContextHolder.getContext(),
            KEY_BLE_VERSION,
            ""
        )
        set(value) {
            PrefsUtil.putString(
                ContextHolder.getContext(),
                KEY_BLE_VERSION,
                value
            )
        }
}
