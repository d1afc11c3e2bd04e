/*
 * Routes command replies from the band to ProtocolListener callbacks by command id, reading
 * payload bytes that start after a 7-byte header. Most settings replies only log and pass on the
 * status byte at index 5. Alarm lists and alarm updates can arrive over several packets: each
 * packet's payload is appended to its own RingBuffer and parsed only when the end flag is set.
 * Command 196 instead merges whole packets into one growing byte array. These caches persist
 * across calls on the same instance, so the packets of one reply must arrive in order, and release
 * clears them.
 */
package app.band.sync;

import app.device.frame.ProtocolListener;
import app.device.util.BleLog;
import app.ota2.TimeCodec;
import app.sport.data.BleMessages;
import app.util2.RingBuffer;

import java.util.Arrays;

public class WatchBandControlFuncController {
    public static String TAG = "WatchBandControlFuncController";

    // 列表缓存
    public RingBuffer alarmBuffer, alarmUpdateBuffer;

    // 多包接收缓存
    public byte[] multiPacketBuffer;

    /**
     * Used for command 30: skips the 7-byte header and appends everything up to, but not
     * including, the packet's last byte to alarmUpdateBuffer. On the final packet it parses the
     * gathered bytes as schedules for onAlarmListResult.
     */
    private void handleAlarmUpdate(byte[] buffer, boolean hasEndFlag, ProtocolListener listener) {
        if (alarmUpdateBuffer == null) {
            alarmUpdateBuffer = new RingBuffer(100, true);
        }
        RingBuffer ringBuffer = new RingBuffer(buffer);
        ringBuffer.skip(7);
        alarmUpdateBuffer.write(ringBuffer.read(ringBuffer.getSize() - 1));
        if (hasEndFlag) {
            listener.onAlarmListResult(TimeCodec.parseSchedules(alarmUpdateBuffer.readAll()));
        }
    }

    /**
     * Command 199: the byte at index 7 is reported for every packet, but the record list is parsed
     * only from the final packet. Earlier packets pass null, so only the last packet's own records
     * reach the listener.
     */
    private void handleDataPacket(byte[] buffer, boolean hasEndFlag, ProtocolListener listener) {
        if (hasEndFlag) {
            listener.onReminderSettings(buffer[7], TimeCodec.parseRecordList(buffer));
        } else {
            listener.onReminderSettings(buffer[7], null);
        }
    }

    /**
     * Command 196: the first packet is kept whole, header included. Each later packet adds its
     * bytes from index 7 through its second-to-last byte, written starting at the old last index,
     * so that old last byte is overwritten.
     */
    private void accumulatePacket(byte[] buffer, boolean hasEndFlag, ProtocolListener listener) {
        if (multiPacketBuffer == null) {
            multiPacketBuffer = buffer;
        } else {
            int end = multiPacketBuffer.length - 1;
            multiPacketBuffer = Arrays.copyOf(multiPacketBuffer, multiPacketBuffer.length + buffer.length - 8);
            System.arraycopy(buffer, 7, multiPacketBuffer, end, buffer.length - 8);
            // Rewrites the big-endian length at indices 3 and 4 as total length minus 6; for
            // example, a 20-byte first packet plus a 15-byte packet gives 27 bytes, stored as 0x00
            // 0x15 (21).
            multiPacketBuffer[3] = (byte) ((multiPacketBuffer.length - 6) >> 8);
            multiPacketBuffer[4] = (byte) (multiPacketBuffer.length - 6);
        }
        if (hasEndFlag) {
            listener.onTripleInfos(TimeCodec.parseItemList(multiPacketBuffer));
            // Cleared after parsing so the next reply starts a fresh buffer.
            multiPacketBuffer = null;
        }
    }

    /**
     * @param hasEndFlag 是否收取完整回复
     * @param isSuccess  回复是否表示成功
     * @param cmd        回复指令标识
     * @param buffer     回复负载
     */
    public void dispatchResponse(boolean hasEndFlag, boolean isSuccess, int cmd, ProtocolListener listener, byte[] buffer) {
        // Command ids not listed fall through with no callback. isSuccess only feeds the log text;
        // for plain settings replies the listener gets the status byte at index 5 instead.
        if (cmd == 129) {
            BleLog.warn(TAG, "CMD_ID_AND_TYPE_SETTING_RES" + isSuccess);
        } else if (cmd == 193) {
            BleMessages.PairStatus status = new BleMessages.PairStatus();
            // Masked to the range 0 to 255 so that bytes above 0x7F are not read as negative.
            status.first = buffer[7] & 0xff;
            status.second = buffer[8] & 0xff;
            listener.onPairStatus(status);
        } else if (cmd == 130) {
            BleLog.warn(TAG, "CMD_TIME_SETTING_RES" + isSuccess);
        } else if (cmd == 131) {
            BleLog.warn(TAG, "CMD_ALARM_SETTING_RES" + isSuccess);
            listener.onSetAlarmClock(buffer[5]);
        } else if (cmd == 195) {
            BleLog.warn(TAG, "CMD_GET_ALARM_RES" + isSuccess);
            handleAlarmList(buffer, hasEndFlag, listener);
        } else if (cmd == 30) {
            BleLog.warn(TAG, "CMD_ALARM_UPDATE" + isSuccess);
            handleAlarmUpdate(buffer, hasEndFlag, listener);
        } else if (cmd == 132) {
            BleLog.warn(TAG, "CMD_SPORTS_TARGET_SETTING_RES" + isSuccess);
        } else if (cmd == 196) {
            accumulatePacket(buffer, hasEndFlag, listener);
        } else if (cmd == 133) {
            BleLog.warn(TAG, "CMD_USERINFO_SETTING_RES" + isSuccess);
        } else if (cmd == 134) {
            BleLog.warn(TAG, "CMD_ANTI_LOST_SETTING_RES" + isSuccess);
        } else if (cmd == 135) {
            BleLog.warn(TAG, "CMD_SIT_LONG_SETTING_RES" + isSuccess);
            listener.onSetSitLong(buffer[5]);
        } else if (cmd == 199) {
            handleDataPacket(buffer, hasEndFlag, listener);
        } else if (cmd == 136) {
            BleLog.warn(TAG, "CMD_SLEEP_TIME_SETTING_RES" + isSuccess);
            listener.onSetBrightness(buffer[5]);
        } else if (cmd == 137) {
            BleLog.warn(TAG, "CMD_SYS_USER_SETTING_RES" + isSuccess);
        } else if (cmd == 202) {
            BleLog.warn(TAG, "CMD_GET_DRINK_NOTIFY_SETTING_RES" + isSuccess);
        } else if (cmd == 139) {
            listener.onSetMsgPush(buffer[5]);
        } else if (cmd == 203) {
            BleLog.warn(TAG, "CMD_GET_MSG_PUSH_SETTING_RES" + isSuccess);
        } else if (cmd == 140) {
            BleLog.warn(TAG, "CMD_VIBRATE_SETTING_RES" + isSuccess);
            listener.onSetUnit(buffer[5]);
        } else if (cmd == 141) {
            BleLog.warn(TAG, "CMD_DIAL_PLATE_SETTING_RES" + isSuccess);
            listener.onSetDialPlate(buffer[5]);
        } else if (cmd == 205) {
            listener.onGetDialPlate(buffer[5], buffer[7]);
        } else if (cmd == 142) {
            BleLog.warn(TAG, "CMD_EQUIP_AUTOPAUSE_SPORTS_SETTING_RES" + isSuccess);
            listener.onSetSportsAutoPause(buffer[5]);
        } else if (cmd == 206) {
            // 无需处理
        } else if (cmd == 143) {
            BleLog.warn(TAG, "CMD_EQUIP_SPORTS_KILOMETRES_SETTING_RES" + isSuccess);
            listener.onSetSportsNotify(buffer[5]);
        } else if (cmd == 207) {
            BleLog.warn(TAG, "CMD_GET_EQUIP_SPORTS_KILOMETRES_SETTING_RES" + isSuccess);
            listener.onAlarmFlag(TimeCodec.parseSignedPair(buffer));
        } else if (cmd == 144) {
            BleLog.warn(TAG, "CMD_EQUIP_SPORTS_BUTTON_SETTING_RES" + isSuccess);
            listener.onSetSportsBtnFunc(buffer[5]);
        } else if (cmd == 208) {
            listener.onSetScreen(buffer[5]);
        } else if (cmd == 147) {
            listener.onSetMode(buffer[5]);
        } else if (cmd == 200) {
            // 无需处理
        } else if (cmd == 146) {
            BleLog.warn(TAG, "CMD_SET_UP_ARM_LIGHT_RES" + isSuccess);
            listener.onSetRaiseToWake(buffer[5]);

        } else if (cmd == 150) {
            BleLog.warn(TAG, "CMD_SET_POWER_SAVING_MODE_RES" + isSuccess);
            listener.onSetWristMode(buffer[5]);

        } else if (cmd == 153) {
            BleLog.warn(TAG, "CMD_SET_LOCATION_INFO_RES" + isSuccess);

        } else if (cmd == 138) {
            BleLog.warn(TAG, "CMD_DRINK_NOTIFY_SETTING_RES" + isSuccess);
            listener.onSetVersion(buffer[5]);

        } else if (cmd == 148) {
            BleLog.warn(TAG, "CMD_SET_AUTO_RECORD_SPORT_RES" + isSuccess);
            listener.onCountValue(buffer[5]);

        } else if (cmd == 149) {
            BleLog.warn(TAG, "CMD_SET_DISTANCE_UNIT_RES" + isSuccess);
            listener.onSetRemind(buffer[5]);

        } else if (cmd == 154) {
            BleLog.warn(TAG, "CMD_SET_EMERGENCY_CONTACT_RES" + isSuccess);
            listener.onSetPage(buffer[5]);

        } else if (cmd == 155) {
            BleLog.warn(TAG, "CMD_SET_REST_HEART_RES" + isSuccess);

        } else if (cmd == 156) {
            BleLog.warn(TAG, "CMD_SET_APP_INFO_RES" + isSuccess);

        } else if (cmd == 157) {
            BleLog.warn(TAG, "CMD_SET_HARDWARE_LOG_RES" + isSuccess);
            listener.onSetGoal(buffer[5]);
        }
    }

    /**
     * Command 195 counterpart of handleAlarmUpdate, with its own buffer and onAlarmList as the
     * target, so the two replies can interleave without mixing bytes.
     */
    private void handleAlarmList(byte[] buffer, boolean hasEndFlag, ProtocolListener listener) {
        if (alarmBuffer == null) {
            alarmBuffer = new RingBuffer(100, true);
        }
        RingBuffer ringBuffer = new RingBuffer(buffer);
        ringBuffer.skip(7);
        alarmBuffer.write(ringBuffer.read(ringBuffer.getSize() - 1));
        if (hasEndFlag) {
            listener.onAlarmList(TimeCodec.parseSchedules(alarmBuffer.readAll()));
        }
    }

    /**
     * 释放缓存
     */
    public void release() {
        // The buffers are read out rather than set to null, so the same instances are reused for
        // the next reply.
        if (alarmBuffer != null) {
            alarmBuffer.readAll();
        }
        if (alarmUpdateBuffer != null) {
            alarmUpdateBuffer.readAll();
        }
        multiPacketBuffer = null;
    }
}
