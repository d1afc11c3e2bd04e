/*
 * Turns numeric Bluetooth GATT codes into readable labels for logs. Each of the three static
 * methods is a plain switch that falls back to "UNKNOWN". statusToString and
 * connectionStatusToString wrap the label together with the raw number, while stateToString
 * returns the bare label.
 */
package app.util2;

/**
 * 错误码
 * Gatt status code
 */
public class GattStatus {
    /**
     * Maps an operation status to its label: 133 gives "[GATT ERROR (133)]" and 999 gives
     * "[UNKNOWN (999)]".
     */
    public static String statusToString(int status) {
        String str;
        switch (status) {
            case 0:  // BluetoothGatt.GATT_SUCCESS:
                str = "SUCCESS";
                break;
            // Codes 1 to 17 each have their own label; 18 to 127 fall through to UNKNOWN.
            case 1:
                str = "GATT INVALID HANDLE";
                break;
            case 2:
                str = "GATT READ NOT PERMIT";
                break;
            case 3:
                str = "GATT WRITE NOT PERMIT";
                break;
            case 4:
                str = "GATT INVALID PDU";
                break;
            case 5:
                str = "GATT INSUF AUTHENTICATION";
                break;
            case 6:
                str = "GATT REQ NOT SUPPORTED";
                break;
            case 7:
                str = "GATT INVALID OFFSET";
                break;
            case 8:
                str = "GATT INSUF AUTHORIZATION";
                break;
            case 9:
                str = "GATT PREPARE Q FULL";
                break;
            case 10:
                str = "GATT NOT FOUND";
                break;
            case 11:
                str = "GATT NOT LONG";
                break;
            case 12:
                str = "GATT INSUF KEY SIZE";
                break;
            case 13:
                str = "GATT INVALID ATTR LEN";
                break;
            case 14:
                str = "GATT ERR UNLIKELY";
                break;
            case 15:
                str = "GATT INSUF ENCRYPTION";
                break;
            case 16:
                str = "GATT UNSUPPORT GRP TYPE";
                break;
            case 17:
                str = "GATT INSUF RESOURCE";
                break;
            // A second block of labels covers 128 to 143; 144 to 252 read as UNKNOWN.
            case 128:
                str = "GATT NO RESOURCES";
                break;
            case 129:
                str = "GATT INTERNAL ERROR";
                break;
            case 130:
                str = "GATT WRONG STATE";
                break;
            case 131:
                str = "GATT DB FULL";
                break;
            case 132:
                str = "GATT BUSY";
                break;
            case 133:  // BluetoothGatt.GATT_ERROR:
                str = "GATT ERROR";
                break;
            case 134:
                str = "GATT CMD STARTED";
                break;
            case 135:
                str = "GATT ILLEGAL PARAMETER";
                break;
            case 136:
                str = "GATT PENDING";
                break;
            case 137:
                str = "GATT AUTH FAIL";
                break;
            case 138:
                str = "GATT MORE";
                break;
            case 139:
                str = "GATT INVALID CFG";
                break;
            case 140:
                str = "GATT SERVICE STARTED";
                break;
            case 141:
                str = "GATT ENCRYPTED NO MITM";
                break;
            case 142:
                str = "GATT NOT ENCRYPTED";
                break;
            case 143:
                str = "GATT CONGESTED";
                break;
            // 253 to 255 and 257 have labels, while 256 reads UNKNOWN here even though
            // connectionStatusToString labels it.
            case 253:
                str = "GATT CCCD CFG ERROR";
                break;
            case 254:
                str = "GATT PROCEDURE IN PROGRESS";
                break;
            case 255:
                str = "GATT VALUE OUT OF RANGE";
                break;
            case 257:
                str = "TOO MANY OPEN CONNECTIONS";
                break;
            default:
                str = "UNKNOWN";
        }

        // The raw number is always appended, so even an UNKNOWN result keeps the original code.
        return "[" + str + " (" + status + ")]";
    }

    /**
     * 连接状态
     * 0=STATE_DISCONNECTED, 1=STATE_CONNECTING, 2= STATE_CONNECTED, 3=STATE_DISCONNECTING
     *
     * @param state 0-disconnect, 2-connected
     * @return String
     */
    public static String stateToString(int state) {
        // Returns only the label with no number, so an unknown state loses its value in the text.
        String str;
        switch(state) {
            case 0:
                str = "STATE_DISCONNECTED";
                break;
            case 1:
                str = "STATE_CONNECTING";
                break;
            // Labels for 2 and 3 have no STATE_ prefix, unlike 0 and 1, so any text matching must
            // use these exact strings.
            case 2:
                str = "CONNECTED";
                break;
            case 3:
                str = "DISCONNECTING";
                break;
            default:
                str = "UNKNOWN";
                break;
        }
        return str;
    }

    /**
     * 连接状态status的含义
     *
     * @param status gatt status
     * @return String
     */
    public static String connectionStatusToString(int status) {
        // A separate table for connection-change statuses: it agrees with statusToString on 0 and
        // on 0x85 (133, "GATT ERROR") but gives other labels for 1 and 8.
        String str;
        switch(status) {
            case 0x00:
                str = "SUCCESS";
                break;
            case 0x01:
                str = "GATT CONN L2C FAILURE";
                break;
            case 0x08:
                str = "GATT CONN TIMEOUT"; //连接超时
                break;
            case 0x13:
                str = "GATT CONN TERMINATE PEER USER";
                break;
            case 0x16:
                str = "GATT CONN TERMINATE LOCAL HOST";
                break;
            case 0x22:
                str = "GATT CONN LMP TIMEOUT";
                break;
            case 0x3E:
                str = "GATT CONN FAIL ESTABLISH";
                break;
            case 0x85:
                str = "GATT ERROR";
                break;
            // 0x100 is 256, the only value in this table above 0xFF.
            case 0x100:
                str = "GATT CONN CANCEL ";
                break;
            default:
                str = "UNKNOWN";
                break;
        }
        // Same "[LABEL (code)]" format as statusToString, with the code printed in decimal, so
        // 0x13 prints as 19.
        return "[" + str + " (" + status + ")]";
    }
}
