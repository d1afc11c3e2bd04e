package app.ble.connector

/**
 * This is internal, so it cannot be seen outside this module.
 */
internal enum class DataType {
    GLOBAL,
    SPORT,
    STEP,
    SLEEP,
    HEART,
    LOG,
    FLASH_BUFFER,
    SKIP,
    TEMPERATURE,
}
