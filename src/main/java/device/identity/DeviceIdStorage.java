/*
 * Persists each value in a private SharedPreferences file and in a per-key properties file under
 * STORAGE_DIR, reconciling the two on read. On a conflict the file copy is preferred. The first
 * file failure or rejected device ID is kept in lastError, which blocks all later file access and
 * is reported to the server.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class DeviceIdStorage {
    public Context context;
    public SharedPreferences prefs;
    /**
     * Created on the first getInstance call and keeps that first Context for the life of the
     * process.
     */
    public static DeviceIdStorage instance;
    /**
     * Never cleared, so once it is set every later file read returns "" and every later file write
     * is skipped.
     */
    public Exception lastError;


    public DeviceIdStorage(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(DeviceConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DeviceIdStorage getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdStorage(context);
        }
        return instance;
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    private void putStringToPrefs(final String key, final String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveToFile(String key,String value){
        if (lastError!=null) {
            return;
        }
        try {
            Properties deviceProperties = new Properties();
            deviceProperties.setProperty(key, value);
            File deviceIdFile = new File(getFilePath(key));
            // mkdir creates only one directory level, and the file is pre-created only in this
            // branch; otherwise FileOutputStream creates it.
            if (!deviceIdFile.getParentFile().exists()){
                deviceIdFile.getParentFile().mkdir();
                deviceIdFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(deviceIdFile);
            try {
                deviceProperties.store(fos, "");
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            lastError=e;
            DebugLog.logDebug(e.getMessage());
        }
    }

    private String readFromFile(String key){
        if (lastError!=null){
            return "";
        }
        try {
            Properties deviceProperties = new Properties();
            File deviceIdFile = new File(getFilePath(key));
            // A missing file is not an error and leaves lastError untouched.
            if (!deviceIdFile.exists()){
                return "";
            }
            FileInputStream fis = new FileInputStream(getFilePath(key));
            try {
                deviceProperties.load(fis);
            } finally {
                fis.close();
            }
            // Returns null when the file exists but lacks the key.
            return deviceProperties.getProperty(key);
        } catch (Exception e) {
            lastError=e;
            DebugLog.logDebug(e.getMessage());
            return "";
        }
    }

    public void saveValue(final String key,final String value){

        // Device IDs of five characters or fewer are refused and recorded in lastError, which also
        // stops later file access.
        if (DeviceConstants.DEVICE_ID_KEY.equals(key)
                &&(value==null||value.length()<=5)){
            lastError=new IllegalArgumentException("KEY_DEVICE_ID illegal, deviceId is "+value);
            return;
        }
        putStringToPrefs(key, value);
        saveToFile(key,value);

    }
    /**
     * For example, prefs "a" with file "b" returns "b" and rewrites prefs, while prefs "a" with an
     * empty file rewrites the file. These write-backs bypass saveValue's length check.
     */
    public String getValue(final String key){
        String prefsValue = prefs.getString(key, "");
        String fileValue = readFromFile(key);

        if (TextUtils.isEmpty(prefsValue)) {
            putStringToPrefs(key, fileValue);
            return fileValue;
        }

        if (TextUtils.isEmpty(fileValue)) {
            saveToFile(key,prefsValue);
            return prefsValue;
        }

        if (!TextUtils.equals(prefsValue, fileValue)) {
            putStringToPrefs(key, fileValue);
            return fileValue;
        }
        return prefsValue;
    }

    private String getFilePath(String key){
       return DeviceConstants.STORAGE_DIR+key +".property";
    }

    public Exception getLastError() {
        return lastError;
    }
}
