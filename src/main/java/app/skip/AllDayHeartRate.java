package app.skip;

import java.util.List;

import app.cache.proto.PostureSegment;

/**
 * All-day heart-rate samples of one synced packet.
 */
public class AllDayHeartRate {
    public List<PostureSegment> samples;
}
