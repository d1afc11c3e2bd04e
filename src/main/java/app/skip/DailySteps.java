package app.skip;

import java.util.List;

import shoe.model.device.DeviceTime;

/**
 * One day of step records synced from a watch.
 */
public class DailySteps {
    public DeviceTime date;
    public List<StepRecord> records;
}
