/*
 * Builds user-info packets with ShoeCommandHelper's builders: a read with command 7 and no
 * payload, and a write with command 5.
 */
package app.ble.device;

import app.elmetra.shoe.ShoeCommandHelper;
import app.device.util.BleLog;

public class CommandHelper extends ShoeCommandHelper
{
    public static final String TAG6 = "BraCommandHelper";

    public byte[] readUserInfo()
    {
        BleLog.info(TAG6, "[\u83B7\u53D6\u7528\u6237\u4FE1\u606F]");
        return buildEmptyPacket(7);
    }

    public byte[] writeUserInfo(int sex, int weight, int stepLength, int heightInCm, int steps, boolean isKg)
    {
        BleLog.info(TAG6, "[\u5199\u5165\u7528\u6237\u4FE1\u606F]");
        // Height is sent high byte first, so 175 gives 0x00, 0xAF; the other values keep only
        // their low byte, and isKg sends 2, else 1.
        return buildPacket(5, new byte[] {
            (byte)(sex & 0xff), (byte)(weight & 0xff), (byte)(stepLength & 0xff), (byte)((0xff00 & heightInCm) >> 8), (byte)(heightInCm & 0xff), (byte)(steps & 0xff), 
            (byte)((isKg ? 2 : 1) & 0xff)
        });
    }
}
