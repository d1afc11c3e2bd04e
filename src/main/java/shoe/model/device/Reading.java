/*
 * Plain holder for a long timestamp with two double values.
 */
package shoe.model.device;

public class Reading {
    public long timestamp;
    public double value;
    public double secondValue;
}
