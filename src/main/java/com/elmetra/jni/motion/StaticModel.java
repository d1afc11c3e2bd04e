package com.elmetra.jni.motion;

import java.util.List;

/**
 * A pose to hold, for the native matcher: the pose's points and the time it must be held.
 */
public class StaticModel {
    public List<SensorPoint> pointList;
    public int minTime;
    public float currHz;
}
