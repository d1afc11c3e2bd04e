/*
 * Holds one day's per-minute values for a product and user; getContent and setContent pass the
 * array reference itself, so edits on either side show in the other.
 */
package app.sport.data;

import java.io.Serializable;

public class DailyContent implements Serializable {

    public String the_day;
    // 产品唯一标识
    public String product_id;
    // 用户唯一标识
    public String user_id;
    // 分钟内容
    public int[] content;

    public String getTheDay() {
        return the_day;
    }

    public int[] getContent() {
        return content;
    }

    public String getProductId() {
        return product_id;
    }

    public void setTheDay(String theDay) {
        this.the_day = theDay;
    }

    public void setProductId(String productId) {
        this.product_id = productId;
    }

    public void setContent(int[] content) {
        this.content = content;
    }
}
