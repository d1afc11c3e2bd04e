/*
 * Holds the one-byte command codes, the frame head bytes and two int markers that PacketCodec and
 * its callers share. PacketCodec's builders take their codes from here. Some builders send a code
 * whose name does not match the builder's own name, so check the builder before you reuse a code.
 * Codes of 0x80 and above are cast to byte, which makes them negative in Java, so compare them
 * with received bytes as bytes or mask both sides with 0xFF.
 */
package app.ota;

public class CommandCodes {

    public static final byte CMD_GET_TIME = 0x01;
    public static final byte CMD_GET_DEVICE_INFO = 0x02;

    public static final byte CMD_GET_STEPS = 0x05;
    public static final byte CMD_GET_SPORT_DATA = 0x07;
    public static final byte CMD_SET_TIME = 0x0A;
    public static final byte CMD_GET_USER_INFO = 0x0B;

    public static final byte CMD_GET_HEART_RATE_DATA = 0x0C;

    public static final byte CMD_SET_SEDENTARY = 0x11;
    public static final byte CMD_SET_SPORT_DATA = 0x14;
    public static final byte CMD_SET_PHONE_INFO = 0x15;
    public static final byte CMD_SET_WEATHER = 0x16;

    public static final byte CMD_SET_ALARM_LIST = 0x19;

    public static final byte CMD_SET_NOTIFY = 0x1A;
    /**
     * The cast is needed because 0x98 (152) is above Byte.MAX_VALUE, so the stored value is 152 -
     * 256 = -104.
     */
    public static final byte CMD_GET_BATTERY = (byte) 0x98;

    public static final byte CMD_GET_FIRMWARE = 0x1F;

    public static final byte CMD_GET_STATUS = 0x1D;

    public static final byte CMD_SET_CALL_STATE = (byte) 0x81;

    public static final byte CMD_SET_SMS_STATE = (byte) 0x82;

    public static final byte CMD_SET_APP_STATE = (byte) 0x85;
    public static final byte CMD_SET_MUSIC_STATE = (byte) 0x87;

    public static final byte CMD_SET_CAMERA_STATE = (byte) 0x8A;

    public static final byte CMD_SET_FIND_DEVICE = (byte) 0x8B;

    public static final byte CMD_SET_SHUTDOWN = (byte) 0x8C;

    public static final byte CMD_0x91 = (byte) 0x91;

    public static final byte CMD_SET_SPORT_MODE = (byte) 0x94;

    public static final byte CMD_0x96 = (byte) 0x96;

    public static final byte CMD_SET_HEART_RATE_MODE = (byte) 0x9C;

    public static final byte CMD_SET_SLEEP_MODE = (byte)0x9D;

    public static final byte CMD_GET_ALARM_FLAG = (byte) 0x9F;

    public static final byte CMD_GET_HEART_RATE = (byte) 0x18;

    public static final byte CMD_GET_GOAL = (byte) 0x99;

    public static final byte CMD_0x9A = (byte) 0x9A;

    public static final byte CMD_0x9B = (byte) 0x9B;

    public static final byte CMD_GET_SPORT_MODE = (byte) 0x95;

    public static final byte CMD_SET_SCREEN_TIME = 0x1C;
    public static final byte CMD_SET_BRIGHTNESS = 0x1B;
    public static final byte CMD_SET_TIME_FORMAT = 0x09;

    /**
     * buildFrame writes only FRAME_HEAD_1 as byte 0, while parseFrame accepts either of these two
     * values in byte 0.
     */
    public static final byte FRAME_HEAD_1 = (byte) 0xAA;
    public static final byte FRAME_HEAD_2 = (byte) 0xAB;

    /**
     * These markers lie outside 0-255, so they can never equal a received byte once that byte is
     * masked with 0xFF.
     */
    public static final int SEGMENT_SPORT_DATA_START = 100000/*自定义标识*/;
    public static final int SEGMENT_SPORT_DATA_END = 100001/*自定义标识*/;

}
