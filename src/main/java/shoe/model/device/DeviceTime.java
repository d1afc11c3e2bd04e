/*
 * Calendar-style date and time fields with conversions to and from Calendar, epoch milliseconds,
 * formatted text and compact byte arrays. Every factory goes through fromCalendar, which fills all
 * fields including dayOfWeek. toMillis backs format2 and toDateString. Calendar and
 * SimpleDateFormat are used with the JVM default time zone and locale throughout. Each byte
 * encoder returns null rather than throwing when encoding fails.
 */
package shoe.model.device;

import app.device.util.ByteUtils2;

import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 设备时间
 */

public class DeviceTime {

    /**
     * These patterns can be passed to parse or format2; as non-final statics they are shared by
     * every caller.
     */
    public static   String DATE_TIME_FORMAT="yyyy-MM-dd HH:mm:ss";
    public static String DATE_TIME_FILE_FORMAT="yyyy-MM-dd_HH-mm-ss";
    public static String DATE_MINUTE_FORMAT="yyyy-MM-dd HH:mm";
    // 年,格式为yyyy
    public int year;
    // 月,从1-12
    public int month;
    // 日,从1-31
    public int day;
    // 时,从0-23
    public int hour;
    // 分,从0-59
    public int minute;
    // 秒,从0-59
    public int second;
    // 毫秒
    public int millisecond;
    //星期
    public int dayOfWeek;

    /**
     * Shifts the zero-based Calendar month to 1-12 and maps weekdays to Monday 1 through Sunday 7.
     * A Sunday gives DAY_OF_WEEK 1, minus 1 is 0, and it is stored as 7; a Monday gives 1.
     */
    public static DeviceTime fromCalendar(Calendar calendar) {
        DeviceTime odmTime = new DeviceTime();
        odmTime.year = calendar.get(Calendar.YEAR);
        odmTime.month = calendar.get(Calendar.MONTH) + 1;
        odmTime.day = calendar.get(Calendar.DAY_OF_MONTH);
        odmTime.hour = calendar.get(Calendar.HOUR_OF_DAY);
        odmTime.minute = calendar.get(Calendar.MINUTE);
        odmTime.second = calendar.get(Calendar.SECOND);
        odmTime.millisecond = calendar.get(Calendar.MILLISECOND);
       // 日历方法周日为1
            int dayNumAtWeek=calendar.get(Calendar.DAY_OF_WEEK)-1;
            //如果是0 设备端也用7
            odmTime.dayOfWeek=dayNumAtWeek>0?dayNumAtWeek:7;
        return odmTime;
    }
    /**
     * On a parse failure it prints the stack trace and returns null, so callers must check the
     * result. A fresh SimpleDateFormat per call means no formatter instance is shared.
     */
    public static DeviceTime parse(String dateStr, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        return fromCalendar(cal);
    }

    /**
     * Current instant in the default time zone, millisecond and weekday included.
     */
    public static DeviceTime now() {
        Calendar cal=Calendar.getInstance();
        return fromCalendar(cal);
    }

    /**
     * Writes seven bytes, rereading each value's decimal digits as hex, so 25 becomes 0x25. Only
     * the last two digits of the year are kept: a year ending in 05 gives 0x05.
     */
    public  byte[] toBytesWithWeek() {
        byte[] data = new byte[7];
        try {
            data[0] = (byte) Integer.parseInt(year % 100 + "", 16);
            data[1] = (byte) Integer.parseInt(month + "", 16);
            data[2] = (byte) Integer.parseInt(day + "", 16);
            data[3] = (byte) Integer.parseInt(hour + "", 16);
            data[4] = (byte) Integer.parseInt(minute + "", 16);
            data[5] = (byte) Integer.parseInt(second + "", 16);
            if(dayOfWeek<1||dayOfWeek>7){
                String message = "dayInWeek is invalid, "+dayOfWeek;
            }
            // Clamps dayOfWeek into 1-7 and writes it back to the field, so calling this method
            // changes the object: 0 becomes 1 and 9 becomes 7. The weekday byte is not reread as
            // hex.
            dayOfWeek=Math.min(7, dayOfWeek);
            dayOfWeek=Math.max(1,dayOfWeek);
            data[6] = (byte) dayOfWeek;
        } catch (Exception e) {
            // Any exception prints its trace and yields null instead of a partial array.
            e.printStackTrace();
            String message = "OdmTime to bytes error, "+this;
       return null;
        }
        return data;
    }


    /**
     * Builds epoch milliseconds from the stored fields and ignores dayOfWeek. Calendar is lenient
     * by default, so out-of-range fields roll over: month 13 lands in January of the next year.
     */
    public  long toMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }
    /**
     * Six bytes: years since 2000 clamped at 0, then month, day, hour, minute and second. Unlike
     * toBytesWithWeek, values are not reread as hex, so a year 30 past 2000 is handed to
     * ByteUtils2.intToBytes as 30, and the first byte is kept.
     */
    public byte[] toBytes() {
        byte[] data = new byte[6];
        try {
            data[0] = ByteUtils2.intToBytes(Math.max(0, year - 2000), 1, ByteOrder.BIG_ENDIAN)[0];
            data[1] = ByteUtils2.intToBytes(month, 1, ByteOrder.BIG_ENDIAN)[0];
            data[2] = ByteUtils2.intToBytes(day, 1, ByteOrder.BIG_ENDIAN)[0];
            data[3] = ByteUtils2.intToBytes(hour, 1, ByteOrder.BIG_ENDIAN)[0];
            data[4] = ByteUtils2.intToBytes(minute, 1, ByteOrder.BIG_ENDIAN)[0];
            data[5] = ByteUtils2.intToBytes(second, 1, ByteOrder.BIG_ENDIAN)[0];
        } catch (Exception e) {
            e.printStackTrace();
            String message = "OdmTime to bytes error, "+this;
            return null;
        }
        return data;
    }

    /**
     * Date-only text in the default time zone, produced through format2 and toMillis.
     */
    public  String toDateString() {
        return format2("yyyy-MM-dd");
    }

    /**
     * Fills every field, millisecond included, from the instant in the default time zone.
     */
    public static DeviceTime fromMillis(long millis) {
       Calendar calendar=Calendar.getInstance();
       calendar.setTime(new Date(millis));
       return   fromCalendar(calendar);
    }
    /**
     * 距离今日的年龄
     * @param ymdString 年日格式字符串
     * @param format 年日格式
     */
    public static int ageInYears(String ymdString, String format) {
        // Subtracts years, then takes one off when the reference month and day have not yet been
        // reached this year. A reference of month 6 day 10 checked on month 6 day 9 gives one
        // less. A parse failure, a future date or a date later this same year all end at 0,
        // because the result is never below 0.
        DeviceTime referTime = DeviceTime.parse(ymdString, format);
        final DeviceTime now = DeviceTime.now();
        int age = 0;
        if (referTime != null) {
            age = now.year - referTime.year;
            int month = now.month - referTime.month;
            int day = now.day - referTime.day;
            if (age >= 0) {
                if (month > 0 || (month == 0 && day >= 0)) {
                    //no change
                } else {
                    age--;
                }
            } else {
                age = 0;
            }
        }
        return Math.max(0, age);
    }
    /**
     * 无星期的
     * 时间的字节数据 y m d h m
     */
    public byte[] toCompactBytes() {
        // Uses the same year-since-2000 clamp and per-byte conversion as toBytes, without seconds.
        byte[] data = new byte[5];
        try {
            data[0] = ByteUtils2.intToBytes(Math.max(0, year - 2000), 1, ByteOrder.BIG_ENDIAN)[0];
            data[1] = ByteUtils2.intToBytes(month, 1, ByteOrder.BIG_ENDIAN)[0];
            data[2] = ByteUtils2.intToBytes(day, 1, ByteOrder.BIG_ENDIAN)[0];
            data[3] = ByteUtils2.intToBytes(hour, 1, ByteOrder.BIG_ENDIAN)[0];
            data[4] = ByteUtils2.intToBytes(minute, 1, ByteOrder.BIG_ENDIAN)[0];
        } catch (Exception e) {
            e.printStackTrace();
            String message = "OdmTime to bytes error, "+this;
          return  null;
        }
        return data;
    }
    /**
     * Formats the toMillis instant with the given pattern, so any lenient roll-over from toMillis
     * shows up in the text.
     */
    public String format2(String dateformat) {
        final SimpleDateFormat format = new SimpleDateFormat(dateformat);
        return format.format(new Date(toMillis()));
    }
    /**
     * Lists all eight fields and labels dayOfWeek as dayInWeek; the byte encoders build their
     * error text from it.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("[ ");
        text.append(" year=").append(year);
        text.append(" month=").append(month);
        text.append(" day=").append(day);
        text.append(" hour=").append(hour);
        text.append(" minute=").append(minute);
        text.append(" second=").append(second);
        text.append(" millisecond=").append(millisecond);
        text.append(" dayInWeek=").append(dayOfWeek);
        text.append(" ]");
        return text.toString();
    }

}
