/*
 * Builds the scan filter for one device: a given MAC wins outright; otherwise the code's type
 * prefix picks the filter, and with neither input the filter is empty. The MAC goes in the first
 * FilterCompat argument and a code in the second.
 */
package ble.scan

import app.ble.search.FilterBleScanner
import app.device.util.AccessoryUtils
import app.device.util.MacFormatter

/**
 * 根据MAC 地址、编码，过滤条件：指定类型
 * @param code 编码
 * @param mac MAC 地址
 */
fun resolve(code:String?,mac:String? = null): FilterBleScanner.FilterCompat {

    /******************* 有mac地址用mac地址******************/
    if (mac != null) {
        return FilterBleScanner.FilterCompat(mac,null)
    }

    /******************* 根据编码过滤条件 **********************/

    if (code != null) {
        val deviceType = AccessoryUtils.parseTypePrefix(code)

        //编码转换为mac地址
        val macAddress = MacFormatter.convertToMac(code)

        // Type 0xBE filters by the full code built from the input, and 0xB3 gets a filter with no
        // criteria.
        return when (deviceType) {
            0xBE -> {
                val fullCode = AccessoryUtils.buildYesoulCode(code)
                FilterBleScanner.FilterCompat(null,fullCode)
            }
            0xB3 -> {
                FilterBleScanner.FilterCompat(null,null)
            }
            else -> {

                //其他一般情况，mac地址符合
                if (macAddress.isNullOrEmpty()) {
                    // Only when no MAC can be derived from the code does the filter fall back to
                    // the code looked up for its type.
                    val code = AccessoryUtils.getCodeByType(deviceType)
                    FilterBleScanner.FilterCompat(null, code)
                }else{
                    FilterBleScanner.FilterCompat(macAddress,null)
                }

            }
        }
    }

    return FilterBleScanner.FilterCompat(null, null)
}
