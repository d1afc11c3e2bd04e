/*
 * Groups one ActivityType summary with its sensor samples, readings, timed events and markers;
 * SyncPayload carries lists of these bundles.
 */
package shoe.model.device;

import java.util.List;

public class WorkoutBundle {
    public shoe.model.device.ActivityType activity;
    public List<SensorSample> samples;
    public List<shoe.model.device.Reading> readings;
    public List<shoe.model.device.TimedMarker> events;
    public List<shoe.model.device.Marker> markers;
}
