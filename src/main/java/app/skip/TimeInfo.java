package app.skip;

/**
 * User info as the watch keeps it (age, gender, weight kg, step length cm; height for the headset).
 */
public class TimeInfo {
    public int age;
    public int gender;
    public float weight;
    public int stepLength;
    public int height;

    /**
     * The headset's 14-byte user info: height, weight, age and gender one byte each, the rest
     * reserved (zero).
     */
    public byte[] toBytes() {
        byte[] data = new byte[14];
        data[0] = (byte) height;
        data[1] = (byte) weight;
        data[2] = (byte) age;
        data[3] = (byte) gender;
        return data;
    }
}
