/*
 * Plain data holder for device display fields; label starts non-null, other references start null.
 */
package device.connector;

import android.graphics.drawable.Drawable;

public class DeviceInfo {
    public String label = "";
    public String mac;
    public String name;
    public String model;
    public int status;
    public String type;
    public Drawable icon;
    public String vendor;
    public String version;
    public boolean enabled;
}
