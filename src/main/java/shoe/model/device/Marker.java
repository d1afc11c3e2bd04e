/*
 * Plain holder pairing a DeviceTime with an int index and a float value.
 */
package shoe.model.device;

public class Marker {
    public DeviceTime time;
    public int index;
    public float value;
}
