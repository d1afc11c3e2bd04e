/*
 * Plain holder for one activity's summary. It pairs a type code and its names with start, end and
 * update times as DeviceTime, and with totals such as distance, calories, steps, heart rate and
 * speeds. nameOf turns the code into a display label.
 */
package shoe.model.device;

public class ActivityType {
    public int code;
    public String name;
    public String shortName;
    public int duration;
    public DeviceTime start;
    public DeviceTime end;
    public int distance;
    public int calories;
    public float averageSpeed;
    public float maxSpeed;
    public float minSpeed;
    public int steps;
    public int heartRate;
    public int strides;
    public int category;
    public DeviceTime updated;
    public float ratio;
    public float factor;
    public int level;

    /**
     * Codes 0 to 7 map to fixed labels. Any other code, negatives included, yields the unknown
     * prefix followed by the number, so 9 gives that prefix then 9.
     */
    public static String nameOf(int code) {
        switch (code) {
            case 0:
                return "室内健走";
            case 1:
                return "室外健走";
            case 2:
                return "室内跑步";
            case 3:
                return "室外跑步";
            case 4:
                return "骑行";
            case 5:
                return "滑雪";
            case 6:
                return "滑冰";
            case 7:
                return "登山";
        }
        return "未知:" + code;
    }
}
