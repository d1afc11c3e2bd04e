package app.ota;

/**
 * What one OTA sends besides the image: the file path, the device's audio name and code, the
 * version and force-update switches, and the config frame's enable flag with its optional names
 * (up to 32 bytes each) and MACs (12 hex digits each).
 */
public class OtaConfig {
    public String filePath;
    public String audioDeviceName;
    public boolean checkVersion;
    public String codeByPrefix;
    public boolean forceUpdate;
    public boolean enabled;
    public boolean hasNameA;
    public boolean hasNameB;
    public String nameA;
    public String nameB;
    public boolean hasMacA;
    public boolean hasMacB;
    public String macA;
    public String macB;

    public OtaConfig(String filePath) {
        this.filePath = filePath;
    }
}
