/*
 * Names the preference keys that WifiScalePrefs reads and writes. @file:JvmName lets Java code
 * reach them as WifiScaleKeys.KEY_*.
 */
@file:JvmName("WifiScaleKeys")

package app.equip.protocol

const val KEY_MTU_CONFIGURED: String = "has_mtu_configured"

const val KEY_TX_MTU: String = "configured_tx_mtu"

const val KEY_RX_MTU: String = "configured_rx_mtu"

const val KEY_PCB_VERSION: String = "wifi_scale_pcb_version"

const val KEY_WIFI_VERSION: String = "wifi_scale_wifi_version"

const val KEY_BLE_VERSION: String = "wifi_scale_ble_version"
