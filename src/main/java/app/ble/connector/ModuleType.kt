package app.ble.connector

enum class ModuleType {
    /**
     * A-GPS
     */
    AGPS,

    /**
     * 升级固件
     */
    FIRMWARE,

    /**
     * BP模块
     */
    BP,

    /**
     * 温湿度传感器模块
     */
    TP,
}
