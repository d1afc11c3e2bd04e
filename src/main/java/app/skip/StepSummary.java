package app.skip;

/**
 * One step summary of the headset's sport data: steps, calories (kcal) and metres.
 */
public class StepSummary {
    public int steps;
    public float calorie;
    public int meters;

    @Override
    public String toString() {
        return "StepSummary{steps=" + steps + ", calorie=" + calorie + ", meters=" + meters + "}";
    }
}
