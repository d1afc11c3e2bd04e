/*
 * Converts between dash-separated decimal accessory identifiers and colon-separated upper-case hex
 * MAC strings. formatIdFromMac emits the type followed by one decimal field per byte.
 * formatExtendedId emits eight fields with the middle four bytes packed into two 16-bit values,
 * reversing the bytes for some types. The formatMacFrom methods undo these layouts. convertToMac
 * picks the layout from the type that AccessoryUtils parses from the identifier, and returns an
 * empty string when no layout applies. Decimal-to-hex steps go through toUpperHex2 or toHex2,
 * which pad single digits to two.
 */
package app.device.util;

import android.text.TextUtils;

public class MacFormatter {

    /**
     * Expects the type followed by six decimal bytes, skips field 0 and renders the rest, so
     * fields 10 and 255 become "0A" and "FF".
     */
    public static String formatMacFromSeven(String[] array) {
        if(array.length != 7){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 1; i < 7; i ++){
            builder.append(toUpperHex2(array[i]));
            if(i != 6){
                builder.append(":");
            }
        }

        return builder.toString();
    }

    /**
     * Reads fields 3 to 6 of a seven-field string, treating fields 4 and 5 as 16-bit values. It
     * emits field 6, then field 5's low and high byte, then field 4's low and high byte, then
     * field 3. E.g. field 5 = 4660 (0x1234) contributes "34:12".
     */
    public static String formatMacFromDashedSeven(String macAddress) {
        String[] array = macAddress.split("[-]");
        if(array.length != 7){
            return "";
        }
        int noDashStr5 = Integer.parseInt(array[4]);
        int noDashStr4 = Integer.parseInt(array[5]);
        StringBuilder builder = new StringBuilder();
        builder.append(toUpperHex2(array[6]))
                .append(":")
                .append(toUpperHex2(String.valueOf(noDashStr4 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(String.valueOf((noDashStr4 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(String.valueOf(noDashStr5 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(String.valueOf((noDashStr5 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(array[3]));

        return builder.toString();
    }

    /**
     * Reads the layout that formatExtendedId writes for reversed types and restores the original
     * byte order. It emits field 7, field 6's low then high byte, field 5's low then high byte,
     * then field 4. E.g. field 6 = 515 (0x0203) gives "03:02".
     */
    public static String formatMacFromEightReversed(String[] array) {
        if(array.length != 8){
            return "";
        }
        int str5 = Integer.parseInt(array[5]);
        int str6 = Integer.parseInt(array[6]);
        StringBuilder builder = new StringBuilder();
        builder.append(toUpperHex2(array[7]))
                .append(":")
                .append(toUpperHex2(String.valueOf(str6 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(String.valueOf((str6 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(String.valueOf(str5 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(String.valueOf((str5 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(array[4]));

        return builder.toString();
    }

    /**
     * Reads the unreversed layout of formatExtendedId and ignores fields 0 to 3. It emits field 4,
     * field 5's high then low byte, field 6's high then low byte, then field 7. So
     * type-0-0-0-1-515-1029-6 gives "01:02:03:04:05:06".
     */
    public static String formatMacFromEight(String[] array) {
        if(array.length != 8){
            return "";
        }
        int str5 = Integer.parseInt(array[5]);
        int str6 = Integer.parseInt(array[6]);
        StringBuilder builder = new StringBuilder();
        builder.append(toUpperHex2(array[4]))
                .append(":")
                .append(toUpperHex2(String.valueOf((str5 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(String.valueOf(str5 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(String.valueOf((str6 & 0xFF00) >> 8)))
                .append(":")
                .append(toUpperHex2(String.valueOf(str6 & 0x00FF)))
                .append(":")
                .append(toUpperHex2(array[7]));

        return builder.toString();
    }

    public static String bytesToMac(byte[] macAddress) {
        // Fewer than six bytes yields an empty string, and bytes after the sixth are ignored.
        // Masking with 0xFF turns a signed byte such as -1 into 255 before formatting, giving
        // "FF".
        if(macAddress == null || macAddress.length < 6){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < 6; i ++){
            builder.append(toUpperHex2(String.valueOf(macAddress[i] & 0xFF)));
            if(i != 5){
                builder.append(":");
            }
        }
        return builder.toString();
    }

    public static String toHex2(String value){
        // The input is decimal text. Values 0 to 15 get a leading zero, values above 255 produce
        // more than two digits, and non-numeric text throws NumberFormatException.
        String result = Integer.toHexString(Integer.parseInt(value));
        if(result.length() == 1){
            result = "0" + result;
        }
        return result;
    }

    public static String toUpperHex2(String value){
        // Same as toHex2 but upper case, e.g. "10" gives "0A".
        String result = Integer.toHexString(Integer.parseInt(value));
        if(result.length() == 1){
            result = "0" + result;
        }
        return result.toUpperCase();
    }

    public static int parseHex(String value){
        // Null or empty text counts as 0. Otherwise the text is read as hexadecimal, e.g. "1B"
        // gives 27, and non-hex text throws NumberFormatException.
        if (value == null || "".equals(value)) {
            return 0;
        }
        return Integer.valueOf(value, 16);
    }

    public static String convertToMac(String macAddress){

        if(TextUtils.isEmpty(macAddress)){
            return "";
        }

        String[] array = macAddress.split("[-]");
        // Fewer than two dash-separated fields means there is no type followed by bytes.
        if(array.length <= 1){
            return "";
        }

        // The order of the checks below decides which layout applies when a type matches more than
        // one group.
        int accessoryType = AccessoryUtils.parseTypePrefix(macAddress);
        if(AccessoryUtils.isXqTreadmillType(accessoryType)){
            return formatMacFromSeven(array);
        }
        // These types use the byte-reversed eight-field layout that formatExtendedId writes for
        // the same types.
        if(AccessoryUtils.isSportType(accessoryType)
                || accessoryType == 173
                || accessoryType == 202
        ){
            // sport device
            return formatMacFromEightReversed(array);
        }
        // Types in this group yield an empty string, the same as unknown types.
        if(accessoryType == 190
                || AccessoryUtils.isSkippingRopeType(accessoryType)
                || AccessoryUtils.isAudioType(accessoryType)
        ){
            // don't handle now
            return "";
        }
        if(accessoryType == 180
                || accessoryType == 201
                || accessoryType == 206){
            // For these types, each field after the type is one byte, so dashToColonMac converts
            // the fields directly.
            return dashToColonMac(accessoryType, macAddress);
        }

        // Types that AccessoryUtils reports as known, plus 65536 and 65537, use the unreversed
        // eight-field layout.
        if(AccessoryUtils.isKnownType(accessoryType)
                || accessoryType == 65536
                || accessoryType == 65537
        ){
            return formatMacFromEight(array);
        }
        return "";
    }

    public static String dashToColonMac(int type, String macAddressWithDash) {

        StringBuilder result = new StringBuilder();

        String[] array = macAddressWithDash.split("[-]");
        for (int i = 0; i < array.length; i ++) {

            // Only the leading field is dropped when its text equals the type; a byte field with
            // the same value is kept.
            if (i != 0 || !array[i].equals(type + "")) { // filter out the type value

                result.append(toUpperHex2(array[i]));

                if (i != array.length - 1) {
                    result.append(":");
                }
            }
        }

        return result.toString();
    }

    /**
     * Drops the leading field when its text equals the type, and emits lower-case hex with no
     * separator.
     */
    public static String dashToHexString(int type, String macAddressWithDash) {
        StringBuilder result = new StringBuilder();

        String[] array = macAddressWithDash.split("[-]");
        for (int i = 0; i < array.length; i ++) {
            // Example: type 201 with "201-10-255" gives "0aff".
            if (i != 0 || !array[i].equals(type + "")) { // filter out the type value
                result.append(toHex2(array[i]));
            }
        }

        return result.toString();
    }

    /**
     * @param macAddress : colon delimited or plain hex string
     * @param type : accessory type index
     * @return type followed by the decimal value of each byte, dash delimited
     */
    public static String formatIdFromMac(String macAddress, int type) {
        // Blank input is logged and yields null rather than an empty string.
        if (StringUtils.isBlankString(macAddress)) {
            BleLog.debug("getProductId", "macAddress is empty");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String[] array = null;
        // Colon-separated input is split on ':'. Otherwise the string is cut into two-character
        // pairs and a trailing odd character is dropped, so "0A1B" and "0A:1B" both give fields 10
        // and 27.
        if (macAddress.contains(":")) { // by spliter
            array = macAddress.split(":");
        } else { // by length step
            char[] macCharArray = macAddress.toCharArray();
            array = new String[macCharArray.length / 2];
            int k = 0;
            for (int i = 0; i < macCharArray.length; i++) {
                if (i % 2 != 0) {
                    array[k] = (String.valueOf(macCharArray[i - 1]) + String.valueOf(macCharArray[i]));
                    ++k;
                }
            }
        }
        for (int i = 0; i < array.length; i ++) {
            // Each field becomes its decimal value, so type 5 with "0A:1B" gives "5-10-27".
            builder.append(parseHex(array[i]) + "");
            if (i != array.length - 1) {
                builder.append("-");
            }
        }
        return type + "-" + builder.toString();
    }

    /**
     * @param macAddress : colon delimited or plain hex string of six bytes
     * @param type : accessory type index
     * @return type-0-0-0-b0-(b1 << 8 + b2)-(b3 << 8 + b4)-b5, or null if there are not six bytes
     */
    public static String formatExtendedId(String macAddress, int type) {
        if (StringUtils.isBlankString(macAddress)) {
            BleLog.debug("getProductId", "macAddress is empty");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String[] array = null;
        if (macAddress.contains(":")) { // by spliter
            array = macAddress.split(":");
        } else { // by length step
            char[] macCharArray = macAddress.toCharArray();
            array = new String[macCharArray.length / 2];
            int k = 0;
            for (int i = 0; i < macCharArray.length; i++) {
                if (i % 2 != 0) {
                    array[k] = (String.valueOf(macCharArray[i - 1]) + String.valueOf(macCharArray[i]));
                    ++k;
                }
            }
        }
        // Any byte count other than six returns null, whichever form the input took.
        if (array.length != 6) {
            return null;
        }

        // reverse
        if(AccessoryUtils.isSportType(type)
                || type == 173
                || type == 202
        ){
            // Reversing first lets formatMacFromEightReversed restore the original order when
            // these types are decoded.
            CollectionUtils.reverseArray(array);
        }



        // Packs bytes 1-2 and 3-4 into 16-bit values. For a type that is not reversed,
        // "01:02:03:04:05:06" with type 7 gives "7-0-0-0-1-515-1029-6", which formatMacFromEight
        // turns back into the same MAC.
        return builder.append(type)
                .append("-0-0-0-")
                .append(parseHex(array[0]))
                .append("-")
                .append((parseHex(array[1]) << 8) + parseHex(array[2]))
                .append("-")
                .append((parseHex(array[3]) << 8) + parseHex(array[4]))
                .append("-")
                .append(parseHex(array[5]))
                .toString();
    }
}
