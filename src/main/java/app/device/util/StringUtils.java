/*
 * String checks and joins: blank tests, digit-only phone number checks keyed by country code,
 * case-insensitive prefix and equality tests, fixed-width splitting, and joining arrays and lists
 * with a separator. Empty checks go through Android's TextUtils.isEmpty, so null and the empty
 * string are treated alike. The comparison helpers lowercase and trim both sides before comparing.
 */
package app.device.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isBlankString(String string) {
        if (string != null) {
            // Trimming first makes a whitespace-only string count as blank.
            string = string.trim();
        }
        return TextUtils.isEmpty(string);
    }

    public static boolean isPhoneNumber(String phoneNum) {
        if (phoneNum == null)
            return false;
        // Accepts exactly 8, 10 or 11 ASCII digits with nothing else, so a string of 11 digits
        // matches while one with a leading + or a space does not.
        Pattern p = Pattern.compile("^\\d{11}$");
        Pattern p2 = Pattern.compile("^\\d{8}$");
        Pattern p3 = Pattern.compile("^\\d{10}$");
        Matcher m11 = p.matcher(phoneNum);
        Matcher m8 = p2.matcher(phoneNum);
        Matcher m10 = p3.matcher(phoneNum);
        if (m11.matches() || m8.matches() || m10.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean startsWithIgnoreCase(String string, String target) {
        // Returns false whenever either side is empty, even when both are; the match ignores case
        // and surrounding spaces.
        return !TextUtils.isEmpty(string) && !TextUtils.isEmpty(target) &&
                string.toLowerCase().trim().startsWith(target.toLowerCase().trim());
    }

    public static boolean equalsIgnoreCase(String string, String target) {
        // Unlike String.equalsIgnoreCase, two empty strings give false here.
        return !TextUtils.isEmpty(string) && !TextUtils.isEmpty(target) &&
                string.toLowerCase().trim().equals(target.toLowerCase().trim());
    }

    /**
     * @return true: 列表为空或长度为0
     */
    public static boolean isListEmpty(List arr) {
        return arr == null || arr.size() == 0;
    }

    /**
     * 按长度进行字符分割
     *
     * @param str    待分割的字符串
     * @param length 字符串长度
     */
    public static String[] splitByLength(String str, int length) {
        // Integer division drops any remainder; e.g. "abcdefg" with length 3 gives {"abc", "def"}.
        // A length of 0 throws ArithmeticException.
        int size = str.length() / length;
        String[] strings = new String[size];
        for (int i = 0; i < size; i++) {
            strings[i] = str.substring(i * length, (i + 1) * length);
        }
        return strings;
    }

    /**
     * 拼接字符串数组
     *
     * @param parts     字符串数组
     * @param separator 连接字符
     */
    public static String joinArray(String[] parts, String separator) {
        if (parts == null || parts.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            // The separator goes only between parts, never after the last one; a null part is
            // appended as the text "null".
            if (i == parts.length - 1) {
                sb.append(parts[i]);
            } else {
                sb.append(parts[i]);
                sb.append(separator);
            }
        }
        return new String(sb);
    }


    /**
     * 验证手机号码
     *
     * @param countryCode 区号
     * @param phone       手机号
     */
    public static boolean isValidPhoneNumber(String countryCode, String phone) {
        if (isBlankString(countryCode) || isBlankString(phone)) {
            return false;
        } else {
            // The default is 11 digits; codes 852 and 853 need 8 and 886 needs 10. The code is
            // compared exactly, so "+852" or " 852" falls back to 11.
            Pattern pattern = Pattern.compile("^\\d{11}$");
            if (countryCode.equals("852") || countryCode.equals("853")) {
                pattern = Pattern.compile("^\\d{8}$");
            } else if (countryCode.equals("886")) {
                pattern = Pattern.compile("^\\d{10}$");
            }
            Matcher m = pattern.matcher(phone);
            return m.matches();
        }
    }

    /**
     * 拼接字符串列表
     *
     * @param list      字符串列表
     * @param separator 连接字符
     */
    public static String joinList(List<String> list, String separator) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // Same joining rule as joinArray: separators only between elements.
            if (i == list.size() - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i));
                sb.append(separator);
            }
        }
        return new String(sb);
    }

    /**
     * 检查给定字符串是否以提供字符串集合其中任意一个或多个字符开头
     */
    public static boolean startsWithAnyString(String string, List<String> targets) {
        boolean startsWithAny = false;
        if (!TextUtils.isEmpty(string) && targets != null) {
            string = string.toLowerCase().trim();
            for (String target : targets) {
                // Each target is lowercased and trimmed too; an empty target matches any non-empty
                // string, and a null entry throws NullPointerException.
                if (string.startsWith(target.toLowerCase().trim())) {
                    startsWithAny = true;
                    break;
                }
            }
        }
        return startsWithAny;
    }

    /**
     * 检查给定字符串是否以提供字符串集合其中任意一个或多个字符开头
     */
    public static boolean startsWithAnyValue(String string, SparseArray<String> targets) {
        boolean startsWithAny = false;
        if (!TextUtils.isEmpty(string) && targets != null) {
            string = string.toLowerCase().trim();
            for (int i = 0, count = targets.size(); i < count; i++) {
                // Only the values are compared, never the SparseArray keys; as above, an empty
                // value matches every non-empty string.
                if (string.startsWith(targets.valueAt(i).toLowerCase().trim())) {
                    startsWithAny = true;
                    break;
                }
            }
        }
        return startsWithAny;
    }

    /**
     * 字符串比较, 允许字符串为 null
     *
     * @see java.lang.String#equals(Object)
     */
    public static boolean equalsNullable(String str1, String str2) {
        // Two nulls count as equal; a null and a non-null never do.
        return (str1 == null ? str2 == null : str1.equals(str2));
    }

}
