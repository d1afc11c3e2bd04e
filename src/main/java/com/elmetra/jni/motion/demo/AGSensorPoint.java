/*
 * Mutable sample holding three accelerometer axes, three gyroscope axes, a timestamp and a running
 * index. It offers copy and array constructors and a conversion to the accelerometer-only
 * SensorPoint.
 */
package com.elmetra.jni.motion.demo;

import com.elmetra.jni.motion.SensorPoint;

public class AGSensorPoint {
    public float ax = 0f, ay = 0f, az = 0f, gx = 0f, gy = 0f, gz = 0f;
    public long time = 0;
    public int index = 0;

    public AGSensorPoint() {
    }

    /**
     * Copies all eight fields, including index and time.
     */
    public AGSensorPoint(AGSensorPoint point) {
        this.ax = point.ax;
        this.ay = point.ay;
        this.az = point.az;
        this.gx = point.gx;
        this.gy = point.gy;
        this.gz = point.gz;
        this.index = point.index;
        this.time = point.time;
    }

    /**
     * Reads only elements 0 to 2 of each array, so each array must be at least that long. index
     * stays 0 for the caller to set.
     */
    public AGSensorPoint(float[] at, float[] gt, long time) {
        this.ax = at[0];
        this.ay = at[1];
        this.az = at[2];
        this.gx = gt[0];
        this.gy = gt[1];
        this.gz = gt[2];
        this.time = time;
    }

    public float getAx() {
        return ax;
    }

    public float getAy() {
        return ay;
    }

    public float getAz() {
        return az;
    }

    public float getGx() {
        return gx;
    }

    public float getGy() {
        return gy;
    }

    public float getGz() {
        return gz;
    }

    public long getTime() {
        return time;
    }

    public void setAx(float ax) {
        this.ax = ax;
    }

    public void setAy(float ay) {
        this.ay = ay;
    }

    public void setAz(float az) {
        this.az = az;
    }

    public void setGx(float gx) {
        this.gx = gx;
    }

    public void setGy(float gy) {
        this.gy = gy;
    }

    public void setGz(float gz) {
        this.gz = gz;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Copies the accelerometer axes and the time; the gyroscope values and index are not carried
     * over.
     */
    public SensorPoint toASensorPoint(){
        final SensorPoint asPoint = new SensorPoint();
        asPoint.x = ax;
        asPoint.y = ay;
        asPoint.z = az;
        asPoint.time = this.time;
        return asPoint;
    }

    @Override
    public String toString() {
        return "ax:" + ax + " ay:" + ay + " az:" + az + " gx:" + gx + " gy:" + gy + " gz:" + gz + " time:" + time;
    }
}
