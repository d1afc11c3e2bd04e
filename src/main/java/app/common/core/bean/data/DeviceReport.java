/*
 * Holds one shoe reading as public mutable fields, which the shoe parsers assign directly. Its
 * toString prints only a subset of them for logging.
 */
package app.common.core.bean.data;

/**
 * One shoe reading: a real-time frame or one minute of a run record, as the shoe parsers fill it.
 */
public class DeviceReport {
    public long time_stamp;
    public int dataType;
    public int state;
    public int step;
    public float distance;
    public float calories;
    public int stride;
    public int frontOnStep;
    public int backOnStep;
    public int exceptFrontBackStep;
    public int inFootCount;
    public int outFootCount;
    public int exceptInOutStep;
    public float cachPower;
    public int touchDownTimeMs;
    public int soaringTimeMs;
    public int avgPower;
    public int overpronation;
    public int internalRotation;
    public int stomp_count;
    public int totalNum;
    public int noBreakTimes;
    public int maxNoBreakCount;
    public int newestNoBreakCount;

    /**
     * The printed text leaves out dataType, stride, both except counts, and every field after
     * cachPower except totalNum. A value missing from a log line may still be set.
     */
    @Override
    public String toString() {
        return "DeviceReport{time_stamp=" + time_stamp + ", state=" + state + ", step=" + step + ", distance=" + distance
                + ", calories=" + calories + ", frontOnStep=" + frontOnStep + ", backOnStep=" + backOnStep
                + ", inFootCount=" + inFootCount + ", outFootCount=" + outFootCount + ", cachPower=" + cachPower
                + ", totalNum=" + totalNum + "}";
    }
}
