/*
 * Adapts the walking-shoe protocol to ShoesSyncManager. Incoming header bytes and walk frame types
 * are rewritten in place before the base handles them, stored records are parsed by
 * WalkingDataParseHelper, and each run-frame request sends a 2-byte start index.
 */
package device.shoes.sync;

import android.content.Context;

import app.device.util.BleLog;
import app.device.frame.ProtocolParser;
import app.elmetra.shoe.ShoeCommandHelper;
import shoes.sync.HealthDeviceCallback;
import shoes.sync.ShoesSyncManager;

public class WalkingShoesSyncManager extends ShoesSyncManager {
    public WalkingShoesSyncManager(Context context, HealthDeviceCallback callback) {
        super(context, callback);
    }

    @Override
    public void processBytes(byte[] bytes) {
        // A header byte 0xC3 becomes 0xB3: the high nibble 0xC is replaced by 0xB and the low
        // nibble kept. The caller's array is changed in place.
        if ((bytes[0] & 0xf0) == 0xc0) {
            // 将 0xc0 转换为 0xb0 作为功能号
            bytes[0] = (byte) ((bytes[0] & 0xf) | 0xb0);
        }

        super.processBytes(bytes);
    }

    @Override
    public void handleCommand(byte[] bytes) {
        int cmdId = bytes[1] & 0xff;
        // Walk step, gear and state frames take the codes 0xE4, 0xE5 and 0xE6 before base
        // handling, while mode frames pass through unchanged.
        switch (cmdId) {
            case ShoesCommands.STEP_FRAME_WALK: {
                bytes[1] = (byte) 0xe4;
                break;
            }
            case ShoesCommands.GEAR_FRAME_WALK: {
                bytes[1] = (byte) 0xe5;
                break;
            }
            case ShoesCommands.STATE_FRAME_WALK: {
                bytes[1] = (byte) 0xe6;
                break;
            }
        }
        super.handleCommand(bytes);
    }

    @Override
    public ProtocolParser createParser() {
        return new WalkingDataParseHelper();
    }

    @Override
    public void requestRunFrame(int start) {
        // end is only used in the log; the command carries start as two big-endian bytes, e.g. 300
        // as 01 2C.
        int end = start + framesPerBlock - 1;
        BleLog.info("ElmetraShoesSyncManager", "getRunFromFrame(): [读取健走帧数数据] " + start + " to " + end);
        byte[] buffer = new byte[2];
        buffer[0] = (byte) ((start >> 8) & 0xff);
        buffer[1] = (byte) (start & 0xff);
        byte[] b = new ShoeCommandHelper().commandWithData(172, buffer);
        writeCommand(b);
    }
}
