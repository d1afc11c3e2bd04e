/*
 * Plain holder pairing a DeviceTime with an int kind code.
 */
package shoe.model.device;

public class TimedMarker {
    public DeviceTime time;
    public int kind;
}
