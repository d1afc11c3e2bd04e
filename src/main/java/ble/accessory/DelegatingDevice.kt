package ble.accessory

/**
 * Device that keeps every default of [DeviceCapabilities].
 */
class DelegatingDevice : DeviceCapabilities
