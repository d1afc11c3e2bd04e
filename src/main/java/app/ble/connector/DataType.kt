/*
 * Names nine data categories, ranging from GLOBAL to TEMPERATURE.
 */
package app.ble.connector

enum class DataType {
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
