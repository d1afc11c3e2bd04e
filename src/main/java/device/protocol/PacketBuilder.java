/*
 * Builds outgoing device command packets as int arrays, each element normally holding one byte
 * value from 0 to 255. Most packets start with 0xAA, then a command byte, then a length byte, then
 * any payload. The last element is a checksum: the low 8 bits of the sum of every earlier element.
 * Fixed packets carry that checksum as a literal, and the rest compute it with a summing loop.
 * Most builders log a label through BleLog first. There is no other shared state, so calls may
 * come in any order.
 */
package device.protocol;

import app.device.util.BleLog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PacketBuilder {

    public static String logTag = "SendData";

    /**
     * The checksum literal is the low byte of the preceding sum: 0xAA + 0x41 = 0xEB.
     */
    public static int[] bindDevice(){
        BleLog.info(logTag,"[绑定设备]");
        return new int[]{0xAA, 0x41, 0x00, 0xEB};
    }


    /**
     * The length byte is datas.length. Example: {0x01} gives {AA, 06, 01, 01, B2}.
     */
    public static int[] updateUserInfo2(int[] datas) {
        BleLog.info(logTag, "[更新用户信息2]");
        int[] sendCmds = new int[datas.length + 4];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x06;
        sendCmds[2] = datas.length;
        for(int i = 0; i < datas.length; i++) {
            sendCmds[i + 3] = datas[i];
        }
        // This relies on the last slot starting at 0 in the new array, so adding into it gives the
        // plain sum.
        for(int i = 0; i < (sendCmds.length - 1); i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }


    public static int[] connectDevice() {
        BleLog.info(logTag, "[连接设备]");
        int[] sendCmds = { 0xAA, 0x01, 0x00, 0Xab };
        return sendCmds;
    }



    public static int[] getDeviceId() {
        BleLog.info(logTag, "[获取设备ID]");
        int[] sendCmds = { 0xAA, 0x04, 0x00, 0Xae };
        return sendCmds;
    }



    public static int[] getDeviceStartTime() {
        BleLog.info(logTag, "[获取设备开始时间]");
        int[] sendCmds = { 0xAA, 0x0B, 0x00, 0Xb5 };
        return sendCmds;
    }



    public static int[] getDeviceTypeVersion() {
        BleLog.info(logTag, "[获取设备类型和版本]");
        int[] sendCmds = { 0xAA, 0x02, 0X00, 0Xac };
        return sendCmds;
    }

    public static int[] getDeviceStatus() {
        int[] sendCmds = { 0xAA, 0x07, 0X00, 0Xb1 };
        return sendCmds;
    }

    public static int[] getUserInfo2() {
        BleLog.info(logTag, "[获取用户信息2]");
        int[] sendCmds = { 0xAA, 0x08, 0X00, 0Xb2 };
        return sendCmds;
    }



    public static int[] getDataFrameCount() {
        BleLog.info(logTag, "[获取设备数据帧总数]");
        int[] sendCmds = { 0xAA, 0x0C, 0X00, 0Xb6 };
        return sendCmds;
    }


    // 询问时蓝牙蓝牙信息
    public static int[] blueFriendRequest() {
        BleLog.info(logTag, "[BlueFriendRequst]");
        int[] sendCmds = { 0xAA, 0x51, 0X00, 0x00 };
        // Sums 0xAA + 0x51 = 0xFB into the zero-filled last slot. The mask keeps only the low byte
        // once a sum exceeds 255.
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }


    // 警告时发送的信息
    public static int[] blueFriendWarning() {
        BleLog.info(logTag, "[BlueFriendWarning]");
        int []sendCmds = { 0xAA, 0x52, 0X00, 0x00 };
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }


    public static int[] bootMode() {
        BleLog.info(logTag, "[BootMode]");
        int[] sendCmds = { 0xAA, 0x70, 0X00, 0x1A };
        return sendCmds;
    }


    public static int[] connectBootOrder() {
        BleLog.info(logTag, "[ConnectBootOrder]");
        int[] sendCmds = { 0xAA, 0x71, 0X00, 0x1B };
        return sendCmds;
    }


    public static int[] connectBootVersion() {
        BleLog.info(logTag, "[ConnectBootVersion]");
        int[] sendCmds = { 0xAA, 0x72, 0X00, 0x1C };
        return sendCmds;
    }


    public static int[] weightScaleConnect() {
        BleLog.info(logTag, "[WeightScaleConnect]");
        // This packet starts with 0x68 rather than 0xAA. Its checksum works out to 0x69.
        int[] sendCmds = { 0x68, 0x01, 0X00, 0x00 };
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }



    /**
     * The length byte stays 0x0D whatever the size of params. The array is params.length + 5 long.
     * Example: command 0x01 with no params gives {AA, 03, 0D, 01, BB}.
     */
    public static int[] buildIndexedPacket(int command, int[] params) {
        int dataLength = 1 + params.length;
        int packetLength = 4 + dataLength;
        int[] packet = new int[packetLength];
        packet[0] = 0xAA;
        packet[1] = 0x03;
        packet[2] = 0x0D;
        packet[3] = command;
        int checksum = 0;
        checksum += packet[0] + packet[1] + packet[2] + packet[3];
        for (int i = 0; i < params.length; i++) {
            packet[i + 4] = params[i];
            checksum += packet[i + 4];
        }
        packet[packetLength - 1] = checksum & 0xff;
        return packet;
    }


    /**
     * The length byte is fixed at 0x0E. The checksum covers the header plus every data value,
     * taking the low byte of the total.
     */
    public static int[] updateUserInfo(int []datas) {
        BleLog.info(logTag, "[更新用户信息]");
        int[] sendCmds = new int[3 + datas.length + 1];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x05;
        sendCmds[2] = 0x0E;
        int sum = 0;
        sum = sendCmds[0] + sendCmds[1] + sendCmds[2];
        for(int i=0;i<datas.length;i++){
            sendCmds[i+3] = datas[i];
            int data = 0;
            data = datas[i];
            sum += data;
        }

        sendCmds[sendCmds.length-1] = sum & 0xff;
        return sendCmds;
    }


    /**
     * Fills the checksum in place. The last slot must hold 0 beforehand, because the sum is added
     * to whatever it already holds. A null array is ignored, but an empty one would fail at index
     * -1.
     */
    public static void appendChecksum(int[] sendCmds) {
        if (null == sendCmds) {return;}
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
    }


    public static int[] clearData() {
        BleLog.info(logTag, "[清除数据]");
        int[] sendCmds  = { 0xAA, 0x14, 0X00, 0Xbe };
        return sendCmds;
    }

    /**
     * Produces the same bytes as updateUserInfo, without logging.
     */
    public static int[] buildUpdateUserInfo(int[] datas) {
        int[] sendCmds = new int[3 + datas.length + 1];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x05;
        sendCmds[2] = 0x0E;
        int sum = 0;
        sum = sendCmds[0] + sendCmds[1] + sendCmds[2];
        for(int i=0;i<datas.length;i++){
            sendCmds[i+3] = datas[i];
            int data = 0;
            data = datas[i];
            sum += data;
        }

        sendCmds[sendCmds.length-1] = sum & 0xff;
        return sendCmds;
    }


    /**
     * Always yields {AA, 52, 00, FC}, the same packet as blueFriendWarning, without logging.
     */
    public static int[] buildBlueFriendWarning(int check) {
        int[] sendCmds = { 0xAA, 0x52, 0X00, 0x00 };
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }


    public static int[] bootEnd(int dataLength) {
        BleLog.info(logTag, "[BootEnd]");
        // Splits dataLength into high and low bytes. Example: 0x0123 gives {AA, 74, 02, 01, 23,
        // 44}.
        int[] sendCmds = { 0xAA, 0x74, 0X02, dataLength >> 8, dataLength & 0xff, 0x00 };
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        BleLogUtil.formatInts(sendCmds);
        return sendCmds;
    }


    /**
     * The layout is a 3-byte header, six time fields, a weekday, then the checksum, 11 elements in
     * all. Formatting and Calendar both use the default time zone.
     */
    public static int[] updateTime(long nowTime) {
        BleLog.info(logTag, "[更新时间]");

        int[] sendCmds = new int[11];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x0A;
        sendCmds[2] = 0x07;
        SimpleDateFormat sdf = new SimpleDateFormat("yy MM dd HH mm ss");
        Date date = new Date(nowTime);
        String time = sdf.format(date);
        String []times = time.split(" ");
        int sum = 0;
        sum = sendCmds[0] + sendCmds[1] + sendCmds[2];
        for(int i=0;i<times.length;i++){
            // Each two-digit decimal field is parsed as hex, so the digits are packed one per
            // nibble, for example minute 59 becomes 0x59.
            sendCmds[i+3] = Integer.valueOf(times[i], 16);
            int data = 0;
            data = sendCmds[i+3];
            sum += data;
        }
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        // Calendar numbers Sunday as 1 through Saturday as 7. This maps Monday to 0 and Sunday to
        // 6, for example (1 - 2 + 7) % 7 = 6.
        int i= (mCalendar.get(Calendar.DAY_OF_WEEK)-2+7)%7;
        sendCmds[9] = i;
        sum += i;
        sendCmds[sendCmds.length-1] = sum & 0xff;
        return sendCmds;
    }


    public static int[] getDataFrame(int num) {
        BleLog.info(logTag, "[获取设备数据第" + num + "帧]");
        // The frame number is split into two bytes. Example: 300 (0x012C) gives {AA, 11, 02, 01,
        // 2C, EA}.
        int[] sendCmds = { 0xAA, 0x11, 0X02, num >> 8, num & 0xff, 0x00 };
        for (int i = 0; i < sendCmds.length - 1; i++) {
            sendCmds[sendCmds.length - 1] += sendCmds[i];
        }
        sendCmds[sendCmds.length - 1] = 0xff & sendCmds[sendCmds.length - 1];
        return sendCmds;
    }


    /**
     * Holds a 3-byte header, a 2-byte block index n, the data, and a checksum, so it is
     * datas.length + 6 long. The length byte is fixed at 0x0E.
     */
    public static int[] buildUploadData(int n, byte[] datas) {
        int length = datas.length + 6;
        int[] sendCmds = new int[length];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x73;
        sendCmds[2] = 0x0E;
        sendCmds[3] = n >> 8; //数据段
        sendCmds[4] = n & 0xff; //数据段
        for(int i=0;i<datas.length;i++){
            // The mask turns signed bytes into 0–255, for example -1 becomes 255, so the checksum
            // adds unsigned values.
            sendCmds[i+5] = datas[i]&0xff;
        }
        int sum = 0;
        for(int i=0; i < sendCmds.length-1; i++){
            sum += sendCmds[i];
        }
        sendCmds[sendCmds.length-1] = sum & 0xff;
        String testStr = "";
        for(int i=0; i < sendCmds.length;i++){
            testStr += "," + Integer.toHexString(sendCmds[i]);
        }
        return sendCmds;
    }


    /**
     * Copies only the first dataLength bytes, so datas must hold at least that many. The length
     * byte counts the two index bytes plus the data. Example: dataLength 16 gives 0x12.
     */
    public static int[] buildBootUploadData(int n, byte[] datas, int dataLength) {
        BleLog.info(logTag, "[BootUploadData]");
        int[] sendCmds = new int[dataLength + 6];
        sendCmds[0] = 0xAA;
        sendCmds[1] = 0x73;
        sendCmds[2] = dataLength + 2;
        // The shift binds tighter than the mask, so this is (n >> 8) & 0xff, the high byte of n.
        sendCmds[3] = n >> 8 & 0xff;
        sendCmds[4] = n & 0xff;
        for(int i=0;i<dataLength;i++){
            sendCmds[i+5] = datas[i]&0xff;
        }
        int sum = 0;
        for(int i=0; i < sendCmds.length-1; i++){
            sum += sendCmds[i];
        }
        sendCmds[sendCmds.length-1] = sum & 0xff;
        BleLogUtil.formatInts(sendCmds);
        return sendCmds;
    }
}
