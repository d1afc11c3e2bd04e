/*
 * Formats byte arrays as two-digit lowercase hex text in three styles: separated by single spaces,
 * compact, or with a space before every byte.
 */
package ble.util2;

public class HexUtils2 {

    // Builds the spaced hex text of the bytes without using it
    public static void printHex(String label, byte... data){
        if(data != null) {
            int length = data.length;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("");
        for (byte b : data) {
            // Masking with 0xFF makes negative bytes print as two digits, so -1 gives "ff" and not
            // a sign-extended value.
            String numStr = Integer.toHexString(b & 0xFF);
            sb.append(numStr.length() == 1 ? " 0"+numStr : " "+numStr);
        }
        String hexString = sb.toString();
    }


    /**
     * 字节数组转16进制字符串，每个字节以" "分割。
     * {@link #toSpacedHex(byte...)}
     */
    public static String toHexString(byte... b) {
        // Null or empty input yields the literal text "bytes is null"; {0x0A, (byte)0xFF} yields
        // "0a ff".
        if(b == null || b.length == 0){
            return "bytes is null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, j = b.length; i < j; i++) {
            String numStr = Integer.toHexString((int) b[i] & 0xFF);
            sb.append(numStr.length() == 1 ? "0" + numStr : numStr);
            if (i != j - 1) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * 字节数组转16进制字符串，紧凑的形式。即2个字节之间没有空格。
     * <p/>
     * {@link #toHexString(byte...)}
     */
    public static String toHexCompact(byte... b) {
        // Null or empty input gives ""; {0x0A, (byte)0xFF} gives "0aff".
        if(b == null || b.length == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte numStr1 : b) {
            String numStr = Integer.toHexString(numStr1 & 0xFF);
            sb.append(numStr.length() == 1 ? "0" + numStr : "" + numStr);
        }
        return sb.toString();
    }

    public static String toSpacedHex(byte... data) {
        // Unlike toHexString, every byte, the first included, is preceded by a space, so {0x0A,
        // (byte)0xFF} gives " 0a ff".
        if (data == null || data.length == 0) {
            return "bytes is null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("");
        for (byte b : data) {
            String numStr = Integer.toHexString(b & 0xFF);
            sb.append(numStr.length() == 1 ? " 0" + numStr : " " + numStr);
        }
        return sb.toString();
    }

}
