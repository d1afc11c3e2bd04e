/*
 * Holds one exported shoe record whose step details arrive as untyped rows and are converted
 * lazily into StepRecord objects. getParsedDetails runs parseDetails when its cache is null or
 * empty. forEachStep and hasScores read parsedDetails directly, so they see nothing until a parse
 * or setParsedDetails has filled it. forEachStep pairs each step with the power sample at the same
 * index.
 */
package shoe.model;

import app.device.util.CollectionUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShoeRecord implements Serializable {

    @Expose
    public int full_steps;
    @Expose
    public int forefoot_steps;
    @Expose
    public int heel_steps;
    @Expose
    public String firmware_version;
    @Expose
    public int landing_time;
    @Expose
    public String equipment_id;
    @Expose
    public String product_id;
    /**
     * Each row is read by position, and parseDetails needs at least nine columns per row.
     */
    @Expose
    public List<List<Object>> details;
    @Expose
    public ShoeScores scores;
    @Expose
    public PowerData powers;
    public List<StepRecord> parsedDetails;

    public void setParsedDetails(List<StepRecord> parsedDetails) {
        this.parsedDetails = parsedDetails;
    }

    /**
     * An empty cache is treated like a missing one and parsed again. The result is never null:
     * with null details or no valid rows it is an empty list.
     */
    public List<StepRecord> getParsedDetails() {
        if(parsedDetails==null||parsedDetails.size()==0){
            parseDetails();
        }
        return parsedDetails;
    }

    /**
     * Either argument is null when its list is missing or shorter than the other at that index.
     */
    public interface StepCallback {
        void accept(@Nullable StepRecord step, @Nullable PowerSample power);
    }

    /**
     * Loops to the longer of the two lists, so 3 steps and 5 power samples give 5 calls, and the
     * last two have a null step.
     */
    public void forEachStep(StepCallback callback) {
        int stepCount = parsedDetails != null ? parsedDetails.size() : 0;
        int powerCount = powers != null && powers.samples != null ? powers.samples.size() : 0;
        int len = Math.max(stepCount, powerCount);
        for (int i = 0; i < len; i++) {
            callback.accept(stepAt(i), powerAt(i));

        }
    }

    /**
     * Combines a non-null scores check with CollectionUtils.isListEmpty on parsedDetails. It never
     * parses, so call getParsedDetails first when details may still be raw.
     */
    public boolean hasScores() {
        return scores != null && !CollectionUtils.isListEmpty(parsedDetails);
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing when the list is absent or i is
     * out of range; powerAt works the same way.
     */
    private StepRecord stepAt(int i) {
        if (parsedDetails != null && i >= 0 && i < parsedDetails.size()) {
            return parsedDetails.get(i);
        }
        return null;
    }

    private PowerSample powerAt(int i) {
        if (powers != null && powers.samples != null && i >= 0 && i < powers.samples.size()) {
            return powers.samples.get(i);
        }
        return null;
    }

    public static class StepRecord implements Serializable {

        @Expose
        public String date;
        @Expose
        public int full_landing;
        @Expose
        public int forefoot_landing;
        @Expose
        public int heel_landing;
        @Expose
        public int inside_gait;
        @Expose
        public int outside_gait;
        @Expose
        public float landing;
        @Expose
        public float buffer;
        @Expose
        public float lifting;

    }

    /**
     * A non-String element makes the cast throw ClassCastException, while null passes through as
     * null.
     */
    private String asString(Object object) {
        return (String) object;
    }

    /**
     * Integer is returned as is, and BigDecimal drops its fraction through intValue, so 3.9
     * becomes 3. Other values reach the final cast, which throws ClassCastException for
     * non-Integer types and NullPointerException for null.
     */
    private int asInt(Object object) {
        if(object instanceof Integer){
            return (Integer) object;
        }
        if(object instanceof BigDecimal){
            return ((BigDecimal) object).intValue();
        }
        return (Integer) object;
    }

    /**
     * Checks BigDecimal, Integer, Float and Double in that order. Anything else fails at the final
     * cast, and null throws on unboxing.
     */
    private float asFloat(Object object) {
        if(object instanceof BigDecimal){
          return ((BigDecimal)object).floatValue();
        }
       if (object instanceof Integer){
           return ((Integer) object).floatValue();
       }
      if ( object instanceof Float){
          return (Float) object;
      }
       if ( object instanceof Double){
           return ((Double) object).floatValue();
       }
        return (Float) object;
    }

    /**
     * Fills the cache only while it is empty, so repeated calls add no duplicates. Rows shorter
     * than nine elements are skipped, and elements past index 8 are ignored.
     */
    public void parseDetails() {
        if (parsedDetails == null) {
            parsedDetails = new ArrayList<>();
        }
        if (parsedDetails.size() == 0 && details != null) {
            for (List<Object> detail : details) {
                if (detail.size() < 9) {
                    continue;
                }
                StepRecord instance = new StepRecord();
                instance.date = asString(detail.get(0));
                // Column order differs from field order: index 1 is forefoot and 2 is full
                // landing, and buffer at 6 comes before landing at 7.
                instance.forefoot_landing = asInt(detail.get(1));
                instance.full_landing = asInt(detail.get(2));
                instance.heel_landing = asInt(detail.get(3));
                instance.inside_gait = asInt(detail.get(4));
                instance.outside_gait = asInt(detail.get(5));
                instance.buffer = asFloat(detail.get(6));
                instance.landing = asFloat(detail.get(7));
                instance.lifting = asFloat(detail.get(8));
                parsedDetails.add(instance);
            }
        }
    }

}
