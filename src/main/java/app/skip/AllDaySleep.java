package app.skip;

import java.util.List;

import shoe.model.device.DeviceTime;

/**
 * Sleep states (0, 1, 2) from a start time, one per slot.
 */
public class AllDaySleep {
    public DeviceTime date;
    public List<Integer> states;
}
