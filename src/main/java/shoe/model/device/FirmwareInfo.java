/*
 * Gson-exposed firmware, hardware, serial and model descriptors plus step counts. Static helpers
 * convert packed version codes and date-time strings.
 */
package shoe.model.device;

import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import shoe.model.StepCounts;

public class FirmwareInfo {
    @Expose
    //固件版本
    public String firmwareVersion;

    @Expose
    //硬件版本
    public String hardwareVersion;

    @Expose
    //计步信息
    public StepCounts counts;

    @Expose
    //序列号
    public String serialNumber;
    @Expose
    public String model;

    /**
     * 版本码转成字符串
     */
    public static String versionToString(int version) {
        // Takes the major part from the high byte and the minor part from the low byte, so 258
        // gives 1.2; versionToInt reverses it.
        return (version / 256) + "." + (version % 256);
    }
    /**
     * 版本字符型转成int
     */
    public static int versionToInt(String versionCode) throws ParseException {

        // Reads only the first two dot-separated parts, so 1.2.9 gives 1*256+2 = 258. Non-numeric
        // or empty parts throw NumberFormatException rather than ParseException.
        String[] codes = versionCode.split("\\.");
        int i = 0;
        if (codes.length > 0) {
            i += Integer.parseInt(codes[0]) * 256;
            i += codes.length > 1 ? Integer.parseInt(codes[1]) : 0;
        }
        return i;
    }

    /**
     * 时间字符串转成时间戳
     */
    public static long parseDateTime(String datetime) throws ParseException {
        // Both date helpers build a new formatter per call and use the default time zone;
        // unparseable text throws ParseException.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.parse(datetime).getTime();
    }

    public static String formatDateTime(long time) {
        Date date = new Date(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

}
