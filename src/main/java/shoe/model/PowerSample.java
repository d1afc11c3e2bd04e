/*
 * One exported point of a power series: an int power value paired with an int seconds value.
 */
package shoe.model;

import com.google.gson.annotations.Expose;

public class PowerSample {

    @Expose
    public int power;
    @Expose
    public int seconds;
}
