/*
 * Collects raw hardware identifiers (brand, model, serial, CPU serial and several MAC addresses)
 * and combines them into a persistent device ID and a random UUID. getDeviceId and getUuid first
 * look in DeviceIdStorage and derive and save a new value only when none is stored. As a result, a
 * stored value is reused on later calls. MAC lookups cache their result in static fields, where an
 * empty value means "look again", so a failed lookup is retried on every call.
 */
package device.identity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.UUID;

public class HardwareInfo {

    public static final String TAG = "i";
    public static String cachedEth0Mac="";
    public static String cachedWlan0Mac="";
    public static String cachedWifiMac = "";
    public static String cachedEfuseMac = "";

    /**
     * Defaults to sixteen zeros when no line contains "Serial" or the read fails; otherwise the
     * text after the first colon is trimmed, so "Serial : 00ab" gives "00ab".
     */
    public static String getCpuSerial() {
        String str = "", strCPU = "", cpuAddress = "0000000000000000";

        Process pp = null;
        LineNumberReader input = null;
        try {
            //读取CPU信息
            pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            //查找CPU序列号
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str != null) {
                    //查找到序列号所在行
                    if (str.contains("Serial")) {
                        //提取序列号
                        strCPU = str.substring(str.indexOf(":") + 1, str.length());
                        //去空格
                        strCPU = strCPU.trim();
                        cpuAddress = strCPU;
                        break;
                    }
                } else {
                    //文件结尾
                    break;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pp != null) {
                // The child process is destroyed whether or not a serial was found.
                pp.destroy();
            }
        }
        return cpuAddress;
    }

    public static String getDeviceId(Context context) {
        String deviceId = DeviceIdStorage.getInstance(context).getValue(DeviceConstants.DEVICE_ID_KEY);

        // A stored ID longer than five characters is reused, matching the length rule that
        // saveValue enforces.
        if (!TextUtils.isEmpty(deviceId)&&deviceId.length() > 5) {
            return deviceId;
        }

        try {
            String cpuAbi = getCpuSerial();
            String mac = getMacAddress(context);
            String model = getModel();
            String brand = getBrand();
            String serial = getSerialNumber();

            // The concatenation order brand, model, serial, CPU serial, MAC defines the ID;
            // changing it gives new IDs on devices without a stored one.
            deviceId = brand + model + serial +cpuAbi +mac;
            deviceId = HashHelper.getInstance().hash(deviceId);
        } catch (Exception e) {
            DebugLog.logDebug(e.getMessage());
            // The empty ID is then passed to saveValue, which refuses it and sets the storage's
            // lastError.
            deviceId = "";
        }
        DeviceIdStorage.getInstance(context).saveValue(DeviceConstants.DEVICE_ID_KEY, deviceId);
        return deviceId;
    }

    /**
     * The first non-empty source wins, in the order eth0, wlan0, WifiManager, then the efuse file;
     * the result is "" when all are empty.
     */
    public static String getMacAddress(Context context) {
        String mac = getEth0Mac();
        if (!TextUtils.isEmpty(mac)) { return mac;}

        mac = getWlan0Mac();
        if (!TextUtils.isEmpty(mac)) { return mac;}

        mac = getWifiMac(context);
        if (!TextUtils.isEmpty(mac)) { return mac;}

        mac = getEfuseMac();
        if (!TextUtils.isEmpty(mac)) { return mac;}

        return "";
    }

    public static String getBrand() {
        String brand = Build.BRAND;
        // Removes all whitespace, so "AB 12 C" becomes "AB12C" and spacing does not affect the ID.
        return brand.replaceAll("\\s+", "");
    }

    public static String getModel() {
        String model = Build.MODEL;
        return model.replaceAll("\\s+", "");
    }

    public static String getSerialNumber() {
        String sn = Build.SERIAL;
        return sn.replaceAll("\\s+", "");
    }

    public static String getEth0Mac() {
        if (!TextUtils.isEmpty(cachedEth0Mac)) {
            return cachedEth0Mac;
        }
        try {
            NetworkInterface nif = NetworkInterface.getByName("eth0");
            if (nif != null) {
                // Lowercase, unlike DeviceIdHelper.getWlan0MacAddress's uppercase output, so the
                // two classes can give different strings for the same address.
                cachedEth0Mac = bytesToMac(nif.getHardwareAddress());
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return cachedEth0Mac;
    }

    public static String getWlan0Mac() {
        if (!TextUtils.isEmpty(cachedWlan0Mac)) {
            return cachedWlan0Mac;
        }
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            if (nif != null) {
                cachedWlan0Mac = bytesToMac(nif.getHardwareAddress());
            }
        } catch (Throwable t) {
            DebugLog.logDebugWithTag(TAG, t.getMessage());
        }
        return cachedWlan0Mac;
    }

    /**
     * Formats bytes as lowercase two-digit hex joined by colons, so {0x0A, (byte) 0xFF} gives
     * "0a:ff"; null or empty input gives "".
     */
    public static String bytesToMac(byte[] addr) {
        String mac = "";
        try {
            if (addr != null && addr.length > 0) {
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    buf.append(String.format("%02x:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                mac = buf.toString();
            }
        } catch (Exception e) {
            DebugLog.logDebugWithTag(TAG, e.getMessage());
        }

        return mac;
    }

    public static String getWifiMac(Context context) {
        if (!TextUtils.isEmpty(cachedWifiMac)) {
            return cachedWifiMac;
        }

        WifiInfo wifiInfo = null;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo!=null&&!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
            cachedWifiMac = wifiInfo.getMacAddress();
        }
        // The fixed placeholder address is returned as "" here, but it is still stored in
        // cachedWifiMac.
        return cachedWifiMac.equals("02:00:00:00:00:00") ? "" : cachedWifiMac;
    }

    public static String getEfuseMac() {
        if (!TextUtils.isEmpty(cachedEfuseMac)) {
            return cachedEfuseMac;
        }
        String efuseMacFile = "/sys/class/efuse/mac";
        return readMacFromFile(efuseMacFile);
    }

    /**
     * Returns the first line as is, with no format check; gives "" for a missing or empty file or
     * a read error.
     */
    public static String readMacFromFile(String filePath) {
        String mac = "";
        BufferedReader br = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return ""; // file not exist.
            }
            br = new BufferedReader(new FileReader(filePath));
            String line = br.readLine();
            if (line != null) {
                return line;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mac;
    }

    /**
     * Once a non-empty UUID is stored it is returned on every later call; a new one hashes a
     * dashless random UUID, the Android ID and the current millis.
     */
    public static String getUuid(Context context){
        String uuid=DeviceIdStorage.getInstance(context).getValue(DeviceConstants.UUID_KEY);
        if(!TextUtils.isEmpty(uuid)){
            return uuid;
        }else {
            uuid= HashHelper.getInstance().hash(UUID.randomUUID().toString().replaceAll("-", "")
            + getAndroidId(context)
                    + System.currentTimeMillis());
        }
        DeviceIdStorage.getInstance(context).saveValue(DeviceConstants.UUID_KEY,uuid);
        return uuid;
    }
    public static String getAndroidId(Context context){
        // May be null, in which case getUuid's string concatenation appends "null".
        String androidId= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }
}
