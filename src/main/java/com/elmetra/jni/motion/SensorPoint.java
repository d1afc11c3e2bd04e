package com.elmetra.jni.motion;

/**
 * One point of a motion model (or a filtered acceleration sample): three axes and a time.
 */
public class SensorPoint {
    public float x = 0f, y = 0f, z = 0f;
    public long time = 0;

    public SensorPoint() {
    }

    public SensorPoint(float x, float y, float z, long time) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.time = time;
    }

    public SensorPoint(SensorPoint point) {
        this(point.x, point.y, point.z, point.time);
    }
}
