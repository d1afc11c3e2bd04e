package ble.accessory

import app.sport.data.BleMessages.GoalSetting

/**
 * What a device model is: its model code, name resources, the data types it syncs (auxTypes: the
 * further ones it can hold), its protocol, raise-to-wake window and features, and how AccessoryUtils
 * sorts it (band, hidden, cached). Every member has a default (DelegatingDevice keeps them all).
 */
interface DeviceCapabilities {
    val modelCode: String get() = ""
    val nameRes: Int get() = 0
    val shortNameRes: Int get() = nameRes
    val dbNameRes: Int get() = nameRes
    val supportedTypes: List<Int> get() = emptyList()
    val auxTypes: List<Int> get() = emptyList()
    val protocolVersion: Int get() = 0
    val scanWindow: GoalSetting get() = GoalSetting()
    val isWatch: Boolean get() = false
    val isBandDevice: Boolean get() = false
    val isHiddenDevice: Boolean get() = false
    val isCachedDevice: Boolean get() = false
    val isEncrypted: Boolean get() = false
    val packetSize: Int get() = 20
    val maxSessions: Int get() = 0
    val supportsAlarm: Boolean get() = false
    val supportsAlarmSetting: Boolean get() = false
    val supportsBatteryQuery: Boolean get() = false
    val supportsBleBond: Boolean get() = false
    val supportsBloodPressure: Boolean get() = false
    val supportsCalendar: Boolean get() = false
    val supportsCalls: Boolean get() = false
    val supportsCompass: Boolean get() = false
    val supportsDialSetting: Boolean get() = false
    val supportsFirmwareUpdate: Boolean get() = false
    val supportsHeartRate: Boolean get() = false
    val supportsHrv: Boolean get() = false
    val supportsLargeScreen: Boolean get() = false
    val supportsLocation: Boolean get() = false
    val supportsMusic: Boolean get() = false
    val supportsNfc: Boolean get() = false
    val supportsNotification: Boolean get() = false
    val supportsOta: Boolean get() = false
    val supportsPowerSaving: Boolean get() = false
    val supportsPressure: Boolean get() = false
    val supportsRemoteCamera: Boolean get() = false
    val supportsSedentary: Boolean get() = false
    val supportsSleep: Boolean get() = false
    val supportsSms: Boolean get() = false
    val supportsSpo2: Boolean get() = false
    val supportsSteps: Boolean get() = false
    val supportsTemperature: Boolean get() = false
    val supportsTimeSync: Boolean get() = false
    val supportsWatchFace: Boolean get() = false
    val supportsWeather: Boolean get() = false
    val supportsWristLift: Boolean get() = false
}
