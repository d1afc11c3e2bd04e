/*
 * Builds outgoing command frames. Each method picks an opcode and an optional payload and passes
 * them to the inherited buildPacket or buildEmptyPacket, returning the framed bytes for the caller
 * to send. Several commands choose their opcode by device model: 172 and 1000000 share one branch,
 * 176 has its own, and other models take a default. AccessoryUtils type checks add further
 * branches. The opcodes are decimal forms of ShoeCommandCodes values, for example 101 is
 * STOP_SPORT (0x65).
 */
package app.elmetra.shoe;

import app.device.frame.PacketBuilder;
import app.device.util.AccessoryUtils;
import app.device.util.BleLog;
import app.util2.RingBuffer;
import androidx.annotation.IntRange;

public class ShoeCommandHelper extends PacketBuilder {

    public static final String TAG = "ElmetraShoesCommandHelper";


    public byte[] startCommandForMode(
            int deviceModel, int mode, @IntRange(from = 0L, to = 255L) int method, boolean indoor) {
        // This check runs before the model switch, so an RG-chip device asked for indoor mode 0
        // gets the indoor-run frame (158) whatever its model number.
        if (indoor && AccessoryUtils.isRgChipType(deviceModel) && 0==mode) {
            return startIndoorRunCommand();// 发送开始运动命令
        }

        switch (deviceModel){
            // Models 172 and 1000000 ignore mode and always get opcode 138.
            case 172:
            case 1000000:
                BleLog.info(TAG, "");
                return buildEmptyPacket(138);
            case 176:
                // Only modes 0, 1, 3, 4 and 5 are mapped. Mode 2, or any other value, leaves the
                // switch and falls back to opcode 100 below.
                switch (mode) {
                    case 0: BleLog.info(TAG, "[开始健身鞋跑步]"); return buildPacket(100, new byte[]{});
                    case 1: BleLog.info(TAG, "[开始健身鞋健走]"); return buildPacket(138, new byte[]{});
                    case 3: BleLog.info(TAG, "[开始健身鞋骑行]"); return buildPacket(88,  new byte[]{});
                    case 4: BleLog.info(TAG, "[开始健身鞋跳绳]"); return buildPacket(90,  new byte[]{});
                    case 5: BleLog.info(TAG, "[开始健身鞋椭圆机]"); return buildPacket(92,  new byte[]{});
                }
                break;
            default:
                // For other models, only RG-chip devices in mode 3 get the cycling opcode 88;
                // everything else falls through.
                if (AccessoryUtils.isRgChipType(deviceModel) && 3 == mode) {
                    BleLog.info(TAG, "[开始Nimbus骑行]");
                    return buildEmptyPacket(88);
                }
                break;
        }

        BleLog.info(TAG, "");
        // The fallback 100 is START_RUN (0x64).
        return buildEmptyPacket(100);
    }

    /**
     * The data bytes are passed to buildPacket unchanged; only the opcode depends on the model
     * (141, 95, or 103 = SEND_DATA 0x67).
     */
    public byte[] commandWithData(int deviceModel, byte[] data) {
        switch (deviceModel) {
            case 172:
            case 1000000:
                BleLog.info(TAG, "");
                return buildPacket(141, data);

            case 176:
                BleLog.info(TAG, "");
                return buildPacket(95, data);

            default:
                BleLog.info(TAG, "");
                return buildPacket(103, data);
        }
    }

    /**
     * 设备型号为176时附带参数1
     */
    public byte[] setModeCommand(int shoeBrandModel) {
        BleLog.info(TAG, "");
        switch (shoeBrandModel) {
            case 176:
                // Model 176 uses the same opcode 20 as other models, with a one-byte payload
                // added.
                return buildPacket(20,new byte[]{1});

            default:
                return buildEmptyPacket(20);
        }
    }

    public byte[] queryModeCommand(int shoeBrandModel) {
        switch (shoeBrandModel) {
            case 176:
                BleLog.info(TAG, "");
                // Model 176 uses 132; every other model uses 131, which is QUERY_MODE (0x83).
                return buildEmptyPacket(132);

            default:
                BleLog.info(TAG, "");
                return buildEmptyPacket(131);
        }
    }

    public byte[] stopSportCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(101);
    }

    public byte[] stopWalkCommand() {
        BleLog.info(TAG, "");
        // Opcode 139 is also what endSportCommand sends for models 172 and 1000000.
        return buildEmptyPacket(139);
    }

    public byte[] getStatusCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(32);
    }

    public byte[] opcode65Command() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(65);
    }

    public byte[] opcode4Command() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(4);
    }

    public byte[] resetCommand() {
        return buildEmptyPacket(111);
    }

    public byte[] readRawSensorCommand() {
        BleLog.info(TAG, "[获取原始的三轴传感器数据]");
        return buildEmptyPacket(23);
    }

    public byte[] readStateCommand() {
        return buildEmptyPacket(133);
    }

    public byte[] readCurrentStateCommand() {
        BleLog.info(TAG, "[读取当前状态]");
        return buildEmptyPacket(104);
    }

    public byte[] readDeviceInfoCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(112);
    }

    public byte[] readSettingsCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(113);
    }

    public byte[] readBatteryCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(12);
    }

    public byte[] readVersionCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(13);
    }

    public byte[] readTimeCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(105);
    }

    public byte[] syncTimeCommand() {
        BleLog.info(TAG, "[更新设备时间]");
        // The timestamp is taken when the frame is built. A frame built early and sent later
        // carries that earlier time.
        return buildPacket(10, encodeTimestamp(System.currentTimeMillis()));
    }

    public byte[] queryDeviceTypeCommand() {
        BleLog.info(TAG, "[获取设备类型和版本号]");
        return buildEmptyPacket(2);
    }

    public byte[] enableCommand() {
        BleLog.info(TAG, "");
        return buildPacket(9, new byte[]{0x00});
    }

    public byte[] resetRunDataCommand() {
        BleLog.info(TAG,"[重置运动数据]");
        return buildPacket(18, new byte[]{0x01});
    }

    public byte[] startIndoorRunCommand() {
        BleLog.info(TAG, "[开始室内跑步]");
        return buildPacket(158, null);
    }


    public byte[] enableSensorOnCommand() {
        // A payload of 0x00 switches the sensor on, matching SWITCH_ON. disableSensorCommand sends
        // 0x01 (SWITCH_OFF) with the same opcode.
        return buildPacket(106, new byte[]{0x00});
    }

    public byte[] disableSensorCommand() {
        return buildPacket(106, new byte[]{0x01});
    }

    // 负载为 0,1,2,... 的递增字节序列，长度为 payloadSize - 4
    public byte[] packPayloadCommand(int payloadSize) {
        RingBuffer ringBuffer = new RingBuffer(payloadSize-4);
        for ( int i = 0;i < payloadSize - 4;i++) {
            // The (byte) cast wraps past 127, so i = 200 is written as -56 and i = 256 as 0. A
            // payloadSize of 20 gives the bytes 0 to 15.
            ringBuffer.write(new byte[]{ (byte) i});
        }
        return buildPacket(107, ringBuffer.readAll());
    }


    public byte[] setLevelCommand(int cadence) {
        BleLog.info(TAG, "");
        // Only the low 8 bits of cadence are sent, so 300 becomes 44. Opcode 112 is also used by
        // readDeviceInfoCommand, which sends no payload.
        return buildPacket(112, new byte[]{(byte)(cadence & 0xFF)});
    }

    public byte[] opcode116Command(int shoeBrandModel) {
        BleLog.info(TAG, "");
        // The shoeBrandModel argument is not used. clearCommand sends the same opcode 116 with a
        // 2-byte checksum.
        return buildPacket(116, new byte[]{});
    }


    /**
     * 选择运动模式
     */
    public byte[] selectModeCommand(int conPlatform) {
        // The default opcode 102 is SELECT_MODE (0x66).
        switch (conPlatform) {
            case 172:
            case 1000000:
                BleLog.info(TAG, "");
                return buildEmptyPacket(140);

            case 176:
                BleLog.info(TAG, "");
                return buildEmptyPacket(94);

            default:
                BleLog.info(TAG, "");
                return buildEmptyPacket(102);
        }
    }

    public byte[] setTargetCommand(int target) {
        // Only the low byte of target is sent, so 256 becomes 0.
        return buildPacket(108, new byte[]{(byte) target});
    }

    public byte[] setLimitCommand(final int limit) {
        final byte[] payload = new byte[1];
        payload[0] = (byte) limit;
        return buildPacket(110, payload);
    }

    public byte[] endSportCommand(int shoeBrandModel, int recordId) {
        // Models 172 and 1000000 get opcode 139. Running-shoe types get a bare 101. All other
        // models get 101 plus the low byte of recordId, so 257 is sent as 1.
        switch (shoeBrandModel) {
            case 172:
            case 1000000:
                BleLog.info(TAG, "");
                return buildEmptyPacket(139);
        }

        if (AccessoryUtils.isRunningShoeType(shoeBrandModel)) {
            BleLog.info(TAG, "");
            return buildEmptyPacket(101);
        }

        BleLog.info(TAG, "[结束所有运动] " + recordId);
        return buildPacket(101, new byte[]{(byte)(recordId&0xff)});
    }

    public byte[] stopRecordCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(93);
    }

    public byte[] setRunRecordLimitCommand(int runRecordLimit) {
        BleLog.info(TAG, ""+runRecordLimit);
        return buildPacket(16, new byte[]{(byte) runRecordLimit});
    }

    public byte[] startSportCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(91);
    }

    public byte[] setRangeCommand(int max, int min) {
        // Max comes before min, and each is truncated to its low byte.
        return buildPacket(109, new byte[] {(byte) max, (byte) min});
    }

    public byte[] stopAllCommand() {
        BleLog.info(TAG, "");
        return buildEmptyPacket(89);
    }

    public byte[] buildTimeCommand(int slot, int distance, int speed) {
        byte[] payload;
        // The 14-byte payload holds the low bytes of slot, distance and speed, followed by 11 zero
        // bytes. For example, (2, 5, 10) becomes 02 05 0A then zeros.
        payload = new byte[14];
        payload[0] = (byte) (slot & 0xFF);
        payload[1] = (byte) (distance & 0xFF);
        payload[2] = (byte) (speed & 0xFF);

        for (int i = 3; i < payload.length; i++) {
            payload[i] = (byte) 0;
        }

        BleLog.info(TAG, "" + slot + "_" + distance+ "_"  + speed + "]");
        return buildPacket(5, payload);
    }


    // 升级结束: 累加校验和, 高字节在前
    public byte[] clearCommand(int checksum) {
        // Shifting then casting keeps bits 8 to 15 and bits 0 to 7, and drops anything above 16
        // bits. For example, 0x1234 is sent as 12 34.
        return buildPacket(116, new byte[]{(byte) (checksum >> 8), (byte) checksum});
    }

    public byte[] rawCommand(byte... tail) {
        // The given bytes go out unchanged under opcode 115.
        return buildPacket(115, tail);
    }

    // 负载: 分贝值, 1, 限制, 2, 限制
    public byte[] setPaceCommand(int currentDecibels, int limit) {
        // Opcode 134 is SET_PACE (0x86). For example, (60, 80) gives the payload 3C 01 50 02 50.
        byte[] payload = new byte[5];
        payload[0] = (byte) currentDecibels;
        payload[1] = 1;
        payload[2] = (byte) limit;
        payload[3] = 2;
        payload[4] = (byte) limit;
        return buildPacket(134, payload);
    }

    public byte[] startPaceCommand() {
        BleLog.info(TAG, "");
        // Opcode 159 is START_PACE (0x9F).
        return buildPacket(159, null);
    }


}
