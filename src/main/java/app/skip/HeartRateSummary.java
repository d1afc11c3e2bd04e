package app.skip;

import java.util.List;

/**
 * Heart-rate segments synced from one device.
 */
public class HeartRateSummary {
    public List<SegmentRecord> segments;
    public String deviceAddress;
}
