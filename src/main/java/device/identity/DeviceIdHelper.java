/*
 * Derives device identifiers from the IMEI, the Android ID and a MAC address, hashing whichever
 * source is available first, and supplies the lookups those identifiers need. getMacAddress tries
 * a static cache, then the eth0 interface, then either the wlan0 interface or WifiManager. It
 * stores what it finds in cachedMac and normalizes the result; getDeviceId2 and
 * getCombinedDeviceId build on it. Most lookups catch their own errors and return an empty, null
 * or default value, so callers test results rather than catching exceptions. The remaining helpers
 * read MAC addresses from sysfs files or interface lists and format raw bytes as colon-separated
 * hex.
 */
package device.identity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @deprecated 已废弃
 *
 */
@Deprecated
public final class DeviceIdHelper {

    /**
     * Tag passed with every debug message from this class.
     */
    public static final String TAG = "e";
    /**
     * Set by getMacAddress, possibly to null when the eth0 lookup yields nothing; a null or empty
     * value makes the next call search again.
     */
    public static String cachedMac;

    /**
     * hash(imei)，取不到时 hash(androidid)，再取不到时 hash(mac)
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId2(Context context) {
        try {
            // getImei is called twice, once to test and once to hash, and both calls query
            // TelephonyManager.
            if (!TextUtils.isEmpty(getImei(context))) {
                return HashHelper.getInstance().hash(getImei(context));
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings
                    .Secure.ANDROID_ID))) {
                return HashHelper.getInstance().hash(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            // Reached when both the IMEI and the Android ID are empty; the MAC result may itself
            // be "", and it is hashed as is.
            return HashHelper.getInstance().hash(getMacAddress(context));

        } catch (Throwable e) {
            // Any failure, including one inside hashing, yields "" rather than a partial
            // identifier.
            DebugLog.logDebugWithTag(TAG, e.toString());
            return "";
        }
    }

    /**
     * 虚拟设备ID，使用多种机器标识符拼接而成：
     * hash(imei+mac+hash(androidid))，当imei获取不到的时候，拼接：hash(mac+hash(androidid))，再失败的话，将只返回hash(androidid)
     */
    @SuppressLint("HardwareIds")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static String getCombinedDeviceId(Context context) {
        // Sources are concatenated in the fixed order IMEI, MAC, Android ID hash; reordering them
        // changes every identifier derived this way.
        try {
            //android机器标识符拼接
            if (!TextUtils.isEmpty(getImei(context))) {
                // With an IMEI present, the MAC and the Android ID hash are appended even if
                // empty; for example, IMEI "123" with no MAC gives hash("123" + "" +
                // hash(androidId)).
                return HashHelper.getInstance().hash(getImei(context) + getMacAddress(context)
                        + getAndroidIdHash(context));
            } else if (!TextUtils.isEmpty(getMacAddress(context))) {
                return HashHelper.getInstance().hash(getMacAddress(context)
                        + getAndroidIdHash(context));
                //Android Id
            } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID))) {
                return HashHelper.getInstance().hash(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

            }
        } catch (Throwable e) {
            DebugLog.logDebugWithTag(TAG, e.toString());
        }
        // Reached both when all three sources are empty and after an exception; this hash is
        // outside the try, so a failure here propagates to the caller.
        return HashHelper.getInstance().hash(getMacAddress(context));
    }

    /*
     * Replace 'ANDROID_ID' with its hash
     */
    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getAndroidIdHash(Context context) {
        // Settings.Secure.getString may return null, and that value is passed to the hash
        // unchanged.
        return HashHelper.getInstance().hash(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 返回网络状态
     *
     * @return 0 无网络;  1 wifi;  2 其他网络
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager;
        NetworkInfo info;
        // "0" is also returned when the service lookup fails or throws, so "0" means no usable
        // network info rather than a confirmed offline state.
        String statusCode = "0";
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                // Any active network type other than Wi-Fi, such as mobile or Ethernet, maps to
                // "2".
                statusCode = info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return statusCode;
    }

    /**
     * 获取IMEI。若 IMEI 不合法，或长度大于 25 位，则返回 <code>""</code>
     *
     * @param context 作用域
     * @return IMEI
     */
    public static String getImei(Context context) {
        String result = "";
        try {
            // getDeviceId needs the phone-state permission; without it the platform throws
            // SecurityException, which is caught below, and "" is returned.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null && imei.length() > 0) {
                // Length is checked with spaces removed, but the original string, spaces included,
                // is returned; for example, a 30-character value with 6 spaces passes because 24 ≤
                // 25.
                if (imei.replace(" ", "").length() <= 25) {
                    result = imei;
                }
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return result;
    }

    /**
     * 获取设备的 MAC 地址，并标准化格式
     */
    @SuppressLint({"NewApi", "HardwareIds"})
    public static String getMacAddress(Context context) {
        String mac = "";
        // Order of lookup is cache, eth0, then wlan0 or WifiManager; the first non-empty source
        // wins and later ones are not tried.
        if (!TextUtils.isEmpty(cachedMac)) {
            mac = cachedMac;
        } else if (!TextUtils.isEmpty(cachedMac = getEth0Mac())) {
            mac = cachedMac;
        } else {
            try {
                // 有网络且 API 23+ 时读取 wlan0 网卡地址
                if (!"0".equals(getNetworkType(context)) && Build.VERSION.SDK_INT >= 23) {
                    // Taken only when getNetworkType reports a network and the API level is 23 or
                    // higher; cachedMac is set even if this returns "", so the next call searches
                    // again.
                    mac = cachedMac = getWlan0MacAddress();
                } else {
                    // Otherwise WifiManager's connection info supplies the address, and cachedMac
                    // is set only when that address is non-empty.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                        mac = cachedMac = wifiInfo.getMacAddress();
                    }
                }

            } catch (Throwable t) {
                DebugLog.logDebugWithTag(TAG, t.getMessage());
            }
        }

        // Every branch funnels through normalizeMac, so callers get either "" or colon-separated
        // two-character groups.
        return normalizeMac(mac);
    }

    /**
     * Formats the wlan0 bytes as uppercase hex pairs; for example, {0x0A, 0xFF} gives "0A:FF".
     * Returns "" when the interface or its address is absent.
     */
    public static String getWlan0MacAddress() {
        String mac = "";
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface != null) {
                byte[] addr = networkInterface.getHardwareAddress();
                if (addr != null && addr.length > 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : addr) {
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    mac = buf.toString();
                }
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return mac;
    }


    /**
     * Files are tried in the order eth0, wlan0, efuse; the first non-empty first line is returned
     * unchanged, with no format check.
     */
    public static String getMacFromFiles() {
        String[] MacFiles = {
                "/sys/class/net/eth0/address",
                "/sys/class/net/wlan0/address",
                "/sys/class/efuse/mac"};
        for (int i = 0; i < MacFiles.length; i++) {
            String mac = readFirstLine(MacFiles[i]);
            if (!mac.equals(""))
                return mac;
        }
        return "";
    }

    /**
     * Only the interface named wlan0, ignoring case, is used. A null hardware address gives "",
     * while no such interface or an exception gives the fixed placeholder returned at the end.
     */
    public static String getWlanMacFromInterfaces() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
            DebugLog.logDebugWithTag(TAG, e.getMessage());
        }
        return "02:00:00:00:00:00";
    }

    public static String getDeviceModel() {
        String ret = Build.MODEL;
        if (ret != null && ret.length() > 0) {
            return ret;
        }
        return "";
    }


    /**
     * Emits lowercase hex pairs joined by colons, with signed bytes mapped to 0–255: byte -1
     * becomes 255, giving "ff"; 5 gives "05"; 16 gives "10". A null array throws
     * NullPointerException to the caller.
     */
    public static String bytesToHex(byte[] bytes) throws Throwable {
        StringBuilder buf = new StringBuilder();
        int x;
        for (int i = 0; i < bytes.length; i++) {
            x = bytes[i];
            if (x >= 0 && x < 16) {
                buf.append('0');
                buf.append(Integer.toHexString(x));
            } else if (x >= 16) {
                buf.append(Integer.toHexString(x));
            } else {
                x += 256;
                buf.append(Integer.toHexString(x));
            }
            if (i != bytes.length - 1) {
                buf.append(':');
            }
        }
        return buf.toString();
    }


    /**
     * 获取有线网络的MAC地址
     *
     * @return mac地址
     */
    public static String getEth0Mac() {

        // Stays null when no interface is named eth0 or the conversion throws; getMacAddress
        // treats null as empty.
        String Mac = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en != null && en.hasMoreElements()) {
                NetworkInterface nint = en.nextElement();
                // Matches on the display name, not getName, and stops at the first match.
                String interfaceName = nint.getDisplayName();
                if (interfaceName != null) {
                    if ("eth0".equals(interfaceName)) {
                        // A null hardware address makes bytesToHex throw; the exception is caught
                        // below, so Mac remains null.
                        Mac = bytesToHex(nint.getHardwareAddress());
                        if (Mac.startsWith("0:"))
                            Mac = "0" + Mac;
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return Mac;
    }


    /**
     * 判断是否为有效的MAC地址
     *
     * @param mac mac地址
     * @return 是否为有效的MAC地址
     */
    public static boolean isValidMac(String mac) {
        // Requires exactly six colon-separated hex pairs in either case; matches() checks the
        // whole string, so any extra characters fail.
        String str = "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(mac);
        return m.matches();
    }

    /**
     * 标准化MAC地址
     *
     * @param mac MAC 地址
     * @return 标准化之后的MAC地址
     */
    public static String normalizeMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        // Valid addresses pass through unchanged, keeping their letter case.
        if (isValidMac(mac)) {
            return mac;
        }
        // split drops trailing empty segments, so "a:" yields one group. Each segment is forced to
        // two characters: longer ones keep their last two, one-character ones get a leading zero
        // and empty ones become "00". For example, "0:1a::abc" gives "00:1a:00:bc".
        String[] Mac = mac.split(":");
        StringBuilder tmp = new StringBuilder();
        boolean bFirst = true;
        for (String m : Mac) {
            String vv = "";
            if (m.length() > 2) {
                vv = m.substring(m.length() - 2, m.length());
            } else if (m.length() == 1) {
                vv = "0" + m;
            } else if (m.length() == 0) {
                vv = "00";
            } else {
                vv = m;
            }
            if (!bFirst)
                tmp.append(':');
            bFirst = false;
            tmp.append(vv);

        }
        return tmp.toString();
    }


    /**
     * 读文件，返回第一行字符串
     */
    public static String readFirstLine(String filename) {
        // Returns "" when the file is missing, unreadable or empty; the reader is closed whenever
        // it was opened.
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            // 读取文件
            bufferedReader = new BufferedReader(new FileReader(filename));
            // 读取数据
            line = bufferedReader.readLine();
        } catch (Exception e) {
            DebugLog.logDebugWithTag(TAG, e.getMessage());
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                DebugLog.logDebugWithTag(TAG, e.getMessage());
            }
        }
        if (line == null)
            line = "";
        return line;
    }
}
