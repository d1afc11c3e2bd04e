/*
 * Collects device facts, each read defensively so a missing value usually comes back as an empty
 * string: IMEI, brand, model, app version name, and Wi-Fi and Ethernet MAC addresses.
 * getDeviceSignature joins IMEI, model, brand and Wi-Fi MAC and hashes them into a hex digest.
 * ping runs the system ping tool and keeps its first non-empty output line in a static field that
 * getPingHost returns.
 */
package app.pay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import device.identity.DebugLog;

import app.pay.core.SdkLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;

public class DeviceInfo {

    /**
     * Null until ping reads a non-empty line; once set, later pings leave it unchanged.
     */
    public static String pingHost;

    // IMEI
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If the service lookup or getDeviceId throws, the catch leaves imei at its initial
            // empty value.
            imei = tm.getDeviceId();
            if (imei == null || imei.length() <= 0) {
                return "";
            }
            imei = imei.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    // 品牌
    public static String getBrand() {
        String ret = android.os.Build.BRAND;
        if (ret != null && ret.length() > 0) {
            return ret;
        }
        return "";
    }

    // 应用版本
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String ret = info.versionName;
            if (ret != null && ret.length() > 0) {
                return ret;
            }
        } catch (Exception e) {
        }
        return "";
    }

    // 设备名称
    public static String getModel() {
        String ret = android.os.Build.MODEL;
        if (ret != null && ret.length() > 0) {
            return ret;
        }
        return "";
    }

    // 网卡地址
    public static String getWifiMac(Context context) {
        // This getter has no try block, so a failing system service call propagates;
        // getDeviceSignature catches it.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        if (info != null) {
            String ret = info.getMacAddress();
            if (ret != null && ret.length() > 0) {
                return ret;
            }
        }
        return "";
    }
    
    public static String md5(String input) {
        MessageDigest digest;
        try {
            // If the digest lookup throws, the method returns an empty string instead of a hash.
            digest = MessageDigest.getInstance("");
        } catch (Exception err) {
            err.printStackTrace();
            return "";
        }
        byte[] inputBytes = input.getBytes();
        byte[] digestBytes = digest.digest(inputBytes);
        StringBuffer buffer = new StringBuffer();
        // Each digest byte becomes two lowercase hex digits; 0x0A gets a leading zero and gives
        // "0a", not "a".
        for (int i = 0; i < digestBytes.length; i++) {
            int j = digestBytes[i] & 0xFF;
            String str = Integer.toHexString(j);
            if (str.length() == 1) {
                buffer.append("0");
            }
            buffer.append(str);
        }
        return buffer.toString();
    }

    // 设备签名
    public static String getDeviceSignature(Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            // The four values are joined without separators, so an empty IMEI or MAC simply drops
            // out of the hashed text.
            sb.append(getImei(context));
            sb.append(getModel());
            sb.append(getBrand());
            sb.append(getWifiMac(context));
            return md5(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static void ping(String url) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        StringBuilder sb = new StringBuilder();
        // -c1 sends a single probe and -q limits output to the summary lines.
        Process process = runtime.exec("/system/bin/ping -q -c1 " + url);
        BufferedReader successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        String s;
        // All standard output is read before standard error, and every line is logged under the
        // "http" tag.
        while ((s = successResult.readLine()) != null) {
            DebugLog.logWarningWithTag("http", "ping successResult s " + s);
            if (TextUtils.isEmpty(pingHost) && !TextUtils.isEmpty(s)) {
                pingHost = s;
            }
            sb.append(s);
        }
        while ((s = errorResult.readLine()) != null) {
            DebugLog.logWarningWithTag("http", "ping errorResult s " + s);
            sb.append(s);
        }
    }
    
    public static String getEthernetMac() {
        String str = "";
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/eth0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Reads until readLine returns null, joining all trimmed lines; on IOException the
            // collected text so far is returned.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial += str.trim();// 去空格
                }
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }
    
    public static String getPingHost() {
        // Returns null when no ping has produced output yet.
        SdkLogger.log("pingHost----", pingHost);
        return pingHost;
    }

}
