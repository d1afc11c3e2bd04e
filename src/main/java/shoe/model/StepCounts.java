/*
 * Gson-exposed step tallies held as plain ints: left and right counts, full, forefoot and heel
 * steps, landing time, and inside and outside gait.
 */
package shoe.model;

import com.google.gson.annotations.Expose;

public class StepCounts {
    @Expose
    public int rightCount;
    @Expose
    public int leftCount;
    @Expose
    public int fullSteps;
    @Expose
    public int forefootSteps;
    @Expose
    public int heelSteps;
    @Expose
    public int landingTime;
    @Expose
    public int insideGait;
    @Expose
    public int outsideGait;
}
