package shoe.model.device;

/**
 * 运动鞋信息
 */
public class ExtendedDeviceInfo extends DeviceInfo {
}
