/*
 * Checks whether the current Wi-Fi network's primary DNS server, taken from WifiManager's DHCP
 * info, matches one of three fixed addresses. Each isUsingServer check reads the dns1 integer,
 * formats it as a dotted quad and compares it with its constant as a string. A null context skips
 * the system service and yields false.
 */
package app.auth

import android.content.Context
import android.net.wifi.WifiManager
import java.util.Locale

/**
 * HTTP DNS 工具类：判断当前 Wi-Fi 的首选 DNS 服务器是否为指定地址
 */
object HttpDnsUtil {
    const val TAG = "HttpDNS"

    const val DNS_SERVER_A = "203.0.113.1"
    const val DNS_SERVER_B = "203.0.113.2"
    const val DNS_SERVER_C = "203.0.113.3"

    /**
     * 判断当前 Wi-Fi 的首选 DNS 是否为指定的服务器，context 为空时返回 false
     */
    fun isUsingServerB(context: Context?): Boolean {
        return DNS_SERVER_B == context?.let { getWifiDnsAddress(it) }
    }

    fun isUsingServerC(context: Context?): Boolean {
        return DNS_SERVER_C == context?.let { getWifiDnsAddress(it) }
    }

    fun isUsingServerA(context: Context?): Boolean {
        return DNS_SERVER_A == context?.let { getWifiDnsAddress(it) }
    }

    /**
     * 将 IP 地址的整数表示转换为点分十进制表示
     */
    private fun formatIpAddress(ipAddress: Int): String {
        return String.format(
            Locale.US,
            "%d.%d.%d.%d",
            ipAddress and 0xFF,
            (ipAddress shr 8) and 0xFF,
            (ipAddress shr 16) and 0xFF,
            (ipAddress shr 24) and 0xFF
        )
    }

    /**
     * 通过 Wi-Fi 管理器获取当前网络使用的 DNS 地址
     */
    private fun getWifiDnsAddress(context: Context): String {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcpInfo = wifiManager.dhcpInfo
        val dns1 = dhcpInfo.dns1
        val dns2 = dhcpInfo.dns2
        return formatIpAddress(dns1)
    }
}
