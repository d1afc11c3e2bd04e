package app.skip;

/**
 * User info as the watch keeps it (age, gender, weight kg, step length cm; height for the headset).
 */
public class TimeInfo {
    public int age;
    public int gender;
    public float weight;
    public int stepLength;
    public int height;
}
