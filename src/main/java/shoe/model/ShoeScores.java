/*
 * Serializable score set of doubles: total, rank, five sub-scores (stability, speed, gait,
 * lifting, step) and diff_from_last, all exposed to Gson. It can be built empty and filled field
 * by field, or filled at once through either value constructor.
 */
package shoe.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 鞋子评分数据
 */
public class ShoeScores implements Serializable {

    /**
     * Leaves every score at 0.0. It must be declared explicitly because the value constructors
     * would otherwise remove the implicit no-argument one.
     */
    public ShoeScores() {
    }

    @Expose
    public double total;
    @Expose
    public double rank;
    @Expose
    public double stability;
    @Expose
    public double speed;
    @Expose
    public double gait;
    @Expose
    public double lifting;
    @Expose
    public double step;
    @Expose
    public double diff_from_last;

    /**
     * Delegates with diff_from_last set to 0, so that field reads 0.0 whenever it is not supplied.
     */
    public ShoeScores(double total,
                      double rank,
                      double stability,
                      double speed,
                      double gait,
                      double lifting,
                      double step
    ) {
        this(total, rank, stability, speed, gait, lifting, step, 0);
    }

    public ShoeScores(double total,
                      double rank,
                      double stability,
                      double speed,
                      double gait,
                      double lifting,
                      double step,
                      double diff_from_last

    ) {
        this.total = total;
        this.rank = rank;
        this.stability = stability;
        this.speed = speed;
        this.gait = gait;
        this.lifting = lifting;
        this.step = step;
        this.diff_from_last = diff_from_last;
    }

    /**
     * Lists all eight fields in declaration order with their raw double values, for example
     * total=85.0.
     */
    @Override
    public String toString() {
        return "ShoeScores{" +
                "total=" + total +
                ", rank=" + rank +
                ", stability=" + stability +
                ", speed=" + speed +
                ", gait=" + gait +
                ", lifting=" + lifting +
                ", step=" + step +
                ", diff_from_last=" + diff_from_last +
                '}';
    }
}
