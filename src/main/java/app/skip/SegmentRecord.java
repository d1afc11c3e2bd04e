package app.skip;

import java.util.List;

import shoe.model.device.DeviceTime;

/**
 * One heart-rate segment: its start and end time, sample count and values.
 */
public class SegmentRecord {
    public DeviceTime startTime;
    public DeviceTime endTime;
    public int count;
    public List<Integer> values;
}
