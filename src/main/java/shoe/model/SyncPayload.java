/*
 * Container pairing an int version with lists of WorkoutBundle, TrainSummary and SwimSession
 * items; no field carries @Expose.
 */
package shoe.model;

import app.cache.proto.SwimSession;
import app.cache.proto.TrainSummary;

import shoe.model.device.WorkoutBundle;

import java.util.List;

public class SyncPayload {
    public int version;
    public List<WorkoutBundle> sessions;
    public List<TrainSummary> records;
    public List<SwimSession> devices;
}
