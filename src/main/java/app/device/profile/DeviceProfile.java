package app.device.profile;

/**
 * The profile a connector keeps for its device (AbstractDeviceConnector.deviceProfile).
 */
public class DeviceProfile {
}
