package app.devices

/**
 * explain:设备辅助类
 */
class DeviceHelper
