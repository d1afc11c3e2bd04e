/*
 * Serializable record of one session. It holds equipment identifiers, three long timing values,
 * raw detail rows as string lists, scores, a sprint count, a type code and power data. Gson
 * includes only the @Expose fields when exposure filtering is on.
 */
package shoe.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SessionData implements Serializable {

    /**
     * The constants 0, 1 and 2 sit beside SessionTypeDef, which has source retention and is
     * discarded at compile time.
     */
    public static final int TYPE_FIRST = 0x00;
    public static final int TYPE_SECOND = 0x01;
    public static final int TYPE_THIRD = 0x02;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionTypeDef {}

    @Expose
    public String equipment_id;
    @Expose
    public String product_id;
    @Expose
    public String equipment_name;
    @Expose
    public long landingtime;
    @Expose
    public long holdingtime;
    @Expose
    public long liftingtime;
    @Expose
    public List<List<String>> details;
    @Expose
    public ShoeScores scores;
    @Expose
    public int sprints;
    @Expose
    public int type;
    @Expose
    public PowerData powers;

}
