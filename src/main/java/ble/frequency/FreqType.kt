/*
 * Lists the three kinds that FreqData records in dataFreqType. Their declaration order fixes the
 * ordinals 0 to 2.
 */
package ble.frequency

enum class FreqType{
    ANY,
    CAN_NOT_SPECIFY,
    SPECIFY_BY_MAP
}
