package app.skip;

/**
 * One step record of a day: three step counts, their total, an average and a scale.
 */
public class StepRecord {
    public int first;
    public int second;
    public int third;
    public int total;
    public float average;
    public int scale;
}
