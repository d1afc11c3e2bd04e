/*
 * Serializable record of one workout's totals for a product and user; start, end and creation
 * times are strings, while endLongtime and total_time are longs.
 */
package app.cache.proto;

import java.io.Serializable;

/**
 * 运动记录
 */
public class SportRecord implements Serializable {

    public long id;
    public String product_id;
    public String product_name;
    public String user_id;
    public String type_id;
    public int steps;
    public float calories;
    public float meters;
    public long endLongtime;
    public String start_time;
    public String end_time;
    public String create_time;

    public int is_upload = 0;
    public long total_time;

    public String filename = "";

}
