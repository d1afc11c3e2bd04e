/*
 * Adapts the parent sync manager to this shoe's framing. processBytes rewrites a 0xC_ header to
 * 0xB_ before the parent sees it. handleCommand remaps command bytes to codes the parent handles,
 * or decodes sport-state frames itself and reports them to the listener. createParser supplies
 * ShoeDataParser, and requestRunFrame asks for a block of history frames.
 */
package fitness.shoe.sync;

import android.content.Context;

import app.device.util.BleLog;
import app.elmetra.shoe.ShoeCommandHelper;
import app.device.frame.ProtocolParser;
import shoes.sync.HealthDeviceCallback;
import shoes.sync.ShoesSyncManager;

import java.util.Arrays;

public class ShoeSyncManager extends ShoesSyncManager {
    public ShoeSyncManager(Context context, HealthDeviceCallback listener) {
        super(context, listener);
    }

    @Override
    public void processBytes(byte[] bytes) {
        // Only the high nibble changes, e.g. 0xC3 becomes 0xB3; the caller's array is modified in
        // place.
        if ((bytes[0] & 0xF0) == 0xC0) {
            bytes[0] = (byte) ((0xB0) | (bytes[0] & 0x0F));
        }
        super.processBytes(bytes);
    }

    // 4和232为运动状态帧，直接解析；其余转换命令码后交给父类处理
    @Override
    public void handleCommand(byte[] bytes) {
        // Byte 1 is the command; the replacement values -28, -27 and -26 are 0xE4, 0xE5 and 0xE6.
        int command = bytes[1] & 0xFF;
        switch (command) {
            case 10: {
                bytes[1] = -28;
                break;
            }
            case 11: {
                bytes[1] = -27;
                break;
            }
            case 216:
            case 218:
            case 220: {
                bytes[1] = -28;
                break;
            }
            case 217:
            case 219:
            case 221: {
                bytes[1] = -27;
                break;
            }
            case 222: {
                bytes[1] = -26;
                break;
            }
            // Command 4 is rewritten to 3 in the caller's array, then handled the same way as 232,
            // without reaching the parent.
            case 4:
                bytes[1] = 3;
                // fall through
            case 232: {
                // The payload is the bytes[2] bytes that start at index 3, and parseSportState
                // needs at least 7 of them.
                byte[] data = Arrays.copyOfRange(bytes, 3, (bytes[2] & 0xFF) + 3);
                listener.onDeviceInfo(ShoeDataParser.parseSportState(data));

                return;
            }
        }
        super.handleCommand(bytes);
    }

    @Override
    public ProtocolParser createParser() {
        return new ShoeDataParser();
    }

    @Override
    public void requestRunFrame(int frameStart) {
        BleLog.info("ElmetraShoesSyncManager", "getRunFromFrame(): [读取健身帧数数据] " + frameStart + " to " + (framesPerBlock + frameStart - 1));
        ShoeCommandHelper commandHelper = new ShoeCommandHelper();
        // The frame number is sent as two big-endian bytes, e.g. 300 gives 0x01 0x2C; bits above
        // 16 are dropped.
        byte[] frame = {(byte) ((frameStart >> 8) & 0xFF), (byte) (frameStart & 0xFF)};
        byte[] command = commandHelper.commandWithData(176, frame);
        writeCommand(command);
    }
}
