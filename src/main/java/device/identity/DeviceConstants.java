/*
 * Collects the shared keys, names, timeouts and paths that the storage, reporting and network code
 * refer to.
 */
package device.identity;

import android.os.Environment;

public class DeviceConstants {

    /**
     * Each key serves both as the SharedPreferences key and as the file name under STORAGE_DIR.
     */
    public static final String DEVICE_ID_KEY="KEY_DEVICE_ID";   //保存到本地的设备id
    public static final String UUID_KEY="KEY_UUID";             //保存到本地的UUID
    /**
     * Its stored value is compared with the current time in seconds, so it must parse as a long.
     */
    public static final String EXPIRE_DATE_KEY="KEY_EXPIRE_DATE";//保存到本地的过期时间

    public static final int CONNECT_TIMEOUT = 20 * 1000; // 请求网络时，连接时的超时时间
    public static final int READ_TIMEOUT = 20 * 1000; // 请求网络时，读取时的超时时间
    public static final String PREFS_NAME="DEVICE_ID";
    public static final String HOST_PRIMARY="api.deviceid.example";
    public static final String HOST_SECONDARY="api2.deviceid.example";
    //采点的url接口
    public static final String DBID_URL="https://api.deviceid.example/index/dbid";

    public static final String TABLE_DEVICE = "device_table";
    public static final String COLUMN_DEVICE_ID = "deviceid";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_EXPIRE_DATE = "expiredate";

    public static final String TABLE_DEVICE_INFO = "deviceinfo";
    /**
     * Resolved once when the class loads; for example, DEVICE_ID_KEY maps to STORAGE_DIR +
     * "KEY_DEVICE_ID.property".
     */
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.deviceid/";

}
