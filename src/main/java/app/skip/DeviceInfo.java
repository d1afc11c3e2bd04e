package app.skip;

/**
 * Device info reply of a watch or band: type, firmware "a.b" and hardware "a.b".
 */
public class DeviceInfo {
    public int type;
    public String firmwareVersion;
    public String hardwareVersion;

    @Override
    public String toString() {
        return "DeviceInfo{type=" + type + ", firmwareVersion=" + firmwareVersion + ", hardwareVersion=" + hardwareVersion + "}";
    }
}
