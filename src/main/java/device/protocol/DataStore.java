/*
 * Holds an Android Context, a chosen storage kind and a log tag as plain public fields.
 */
package device.protocol;

import android.content.Context;

public class DataStore {
    public Context context;
    public StorageType storageType;
    public String tag = "SaveManager";

    public enum StorageType {XML, DATABSE}

}
