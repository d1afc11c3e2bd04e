package shoe.model.device;

/**
 * Plain holder for one timed sample: two doubles, three floats, a flags int and a sequence number.
 */
public class SensorSample {

    public DeviceTime time;
    public double primary;
    public double secondary;
    public float floatX;
    public float floatY;
    public float floatZ;
    public int flags;
    public int sequence;

}
