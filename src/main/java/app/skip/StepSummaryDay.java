package app.skip;

import shoe.model.device.DeviceTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A day of the headset's sport data: its start time and the step summaries that follow it, in
 * order.
 */
public class StepSummaryDay {
    public DeviceTime startTime;
    public List<StepSummary> summaries = new ArrayList<>();

    @Override
    public String toString() {
        return "StepSummaryDay{startTime=" + startTime + ", summaries=" + summaries + "}";
    }
}
