/*
 * Runs a first-order exponential smoothing filter over sensor samples (float arrays, double arrays
 * or single SensorPoint values). When isHigh is set, it turns that into a high-pass filter by
 * subtracting the smoothed value from the raw sample. Each input type keeps its own
 * previous-output state, created from the first sample it sees, so each overload acts as a
 * separate filter. The AGSensorPoint overload feeds the SensorPoint filter through a reused
 * scratch point and writes the result back into the caller's acceleration fields.
 */
package com.elmetra.jni.motion.demo;

import com.elmetra.jni.motion.SensorPoint;

public class LHPassWarpper {
    public float[] fPre = null;
    public float[] fOut = null;
    public double[] dPre = null;
    public double[] dOut = null;
    public SensorPoint pointPre = null;
    public SensorPoint pointOut = null;

    public boolean isHigh;
    public float lowPoss;

    public SensorPoint pointAG = new SensorPoint();

    public LHPassWarpper(boolean isHighPass, float high) {
        isHigh = isHighPass;
        lowPoss = high;
    }

    /**
     * The first call only records the sample and returns it unchanged, even in high-pass mode.
     * Later calls blend the previous output with the new sample: with lowPoss 0.9, previous 10 and
     * sample 20, the result is 0.9*10 + 0.1*20 = 11, and the high-pass output is 20 - 11 = 9. The
     * arrays are sized by the first call, so later inputs must be no longer. The returned array is
     * fOut itself and is overwritten on the next call.
     */
    public float[] fill(float[] sensor) {
        int len = sensor.length;
        if (fPre == null) {
            fPre = new float[len];
            fOut = new float[len];
            System.arraycopy(sensor, 0, fPre, 0, len);
            System.arraycopy(sensor, 0, fOut, 0, len);
        } else {
            for (int i = 0; i < len; ++i ) {
                fOut[i] = fPre[i] * lowPoss + (1-lowPoss) * sensor[i];
            }
            // The smoothed value, not the high-pass result, is kept as the previous state, so the
            // filter stays a plain low-pass internally.
            System.arraycopy(fOut, 0, fPre, 0, len);
            if (isHigh) {
                for (int i = 0; i < len; ++i) {
                    fOut[i] = sensor[i] - fOut[i];
                }
            }
        }
        return fOut;
    }

    public double[] fill(double[] sensor) {
        int len = sensor.length;
        if (dPre == null) {
            dPre = new double[len];
            dOut = new double[len];
            System.arraycopy(sensor, 0, dPre, 0, len);
            System.arraycopy(sensor, 0, dOut, 0, len);
        } else {
            for (int i = 0; i < len; ++i ) {
                dOut[i] = lowPoss * dPre[i] + (1-lowPoss) * sensor[i];
            }
            System.arraycopy(dOut, 0, dPre, 0, len);
            if (isHigh) {
                for (int i = 0; i < len; ++i) {
                    dOut[i] = sensor[i] - dOut[i];
                }
            }
        }
        return dOut;
    }

    public SensorPoint fill(SensorPoint sensor) {
        if (pointPre == null) {
            pointPre = new SensorPoint(sensor);
            pointOut = new SensorPoint(sensor);
        } else {
            pointOut.x = pointPre.x * lowPoss + (1-lowPoss) * sensor.x;
            pointOut.y = pointPre.y * lowPoss + (1-lowPoss) * sensor.y;
            pointOut.z = pointPre.z * lowPoss + (1-lowPoss) * sensor.z;
            pointOut.time = sensor.time;

            pointPre.x = pointOut.x;
            pointPre.y = pointOut.y;
            pointPre.z = pointOut.z;
            pointPre.time = pointOut.time;

            if (isHigh) {
                pointOut.x = sensor.x - pointOut.x;
                pointOut.y = sensor.y - pointOut.y;
                pointOut.z = sensor.z - pointOut.z;
            }
        }
        // Returns a new SensorPoint built from pointOut rather than pointOut itself, because
        // pointOut is rewritten on the next call.
        return new SensorPoint(pointOut);
    }

    /**
     * Shares pointPre with fill(SensorPoint), so mixing both overloads on one instance feeds them
     * a single filter state. Gyroscope fields and time are not written back.
     */
    public void fill(AGSensorPoint sensor) {
        pointAG.x = sensor.ax;
        pointAG.y = sensor.ay;
        pointAG.z = sensor.az;
        pointAG.time = sensor.time;
        SensorPoint out = fill(pointAG);
        sensor.ax = out.x;
        sensor.ay = out.y;
        sensor.az = out.z;
    }

}
