package device.identity.net.model;

/**
 * The device-identity server's answer: the device id it keeps for the device and the time (epoch
 * seconds) until which that report holds.
 */
public class ResponseData {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String deviceId;
        private String expireDate;

        public String getDeviceId() {
            return deviceId;
        }

        public String getExpireDate() {
            return expireDate;
        }
    }
}
