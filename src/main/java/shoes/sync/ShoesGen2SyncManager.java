/*
 * Splits raw Bluetooth bytes from a second-generation shoe into single frames and decodes those
 * frames into motion, capability, progress and setting callbacks. processBytes cuts the incoming
 * buffer into 0xAA-headed command frames and 0xB?-headed 20-byte run frames, and hands each one to
 * the parent class. handleCommand then switches on the command id in byte 1, decodes the payloads
 * it knows and passes every other id back to the parent. Step and run frame requests go through to
 * the parent only while the shared SyncStatus reports a sync in progress.
 */
package shoes.sync;

import android.content.Context;

import app.cache.proto.BleIndoorSportInfo;
import app.sport.data.BleMessages.MotionMatrix;
import app.sport.data.BleMessages.SensorCapability;
import app.device.util.BleLog;
import app.device.util.ByteUtils;
import app.device.util.ByteUtils2;
import app.ble.sensor.SensorDataDecoder;
import app.elmetra.shoe.FrameDecoderImpl;
import app.device.frame.ProtocolParser;
import accessory.sync2.SyncStatus;
import app.util2.RingBuffer;

import java.nio.ByteOrder;

public class ShoesGen2SyncManager extends ShoesSyncManager {

    /**
     * Log tag used by the two request methods when they drop a request.
     */
    public static final String TAG3	= "CodoonShoesGen2SyncManager";

    /**
     * Holds the same callback object given to the parent constructor, kept here with its extended
     * type so handleCommand can call the extra result methods.
     */
    public ExtendedDeviceCallback extendedListener;
    /**
     * Shared sync state that requestStepFrame and requestRunFrame check before forwarding a
     * request.
     */
    public SyncStatus syncState;

    public ShoesGen2SyncManager(Context context, ExtendedDeviceCallback cb, SyncStatus syncState) {
        super(context, cb);

        extendedListener = cb;
        this.syncState = syncState;
    }

    /**
     * Decodes five samples, each an accelerometer triple followed by a gyroscope triple. After the
     * 3 skipped header bytes this uses 5 × 6 × 2 = 60 bytes, so 63 bytes are needed, though the
     * check asks for 64. Each value is a big-endian 16-bit number shifted by 30000 and divided by
     * 1000; for example, 31500 gives 1.5 and 30000 gives 0.
     */
    private MotionMatrix onRunFrame(byte[] frame) {
        if (frame == null || frame.length < 64) {
            BleLog.error("paint", "");
            return null;
        }

        final int VAL_5G = 30000;

        RingBuffer buf = new RingBuffer(frame);
        // Skips the header, the command id and the length byte before the first sample.
        buf.read(3);

        MotionMatrix motion = new MotionMatrix();
        final int row = 5;
        final int column = 3;
        motion.accelerometer = new float[row][column];
        motion.gyroscope = new float[row][column];

        for (int i = 0; i < row; i++) {
            // read x asix
            int ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.accelerometer[i][0] = (ret - VAL_5G) / 1000.0f;

            // read y asix
            ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.accelerometer[i][1] = (ret - VAL_5G) / 1000.0f;

            // read z asix
            ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.accelerometer[i][2] = (ret - VAL_5G) / 1000.0f;



            // read x asix
            ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.gyroscope[i][0] = (ret - VAL_5G) / 1000.0f;

            // read y asix
            ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.gyroscope[i][1] = (ret - VAL_5G) / 1000.0f;

            // read z asix
            ret = ByteUtils.bytesToIntBigEndian(buf.read(2));
            motion.gyroscope[i][2] = (ret - VAL_5G) / 1000.0f;
        }

        return motion;
    }

    @Override
    public void processBytes(byte[] buffer) {
        RingBuffer buf = new RingBuffer(buffer);
        // The loop reads one candidate header byte at a time. A branch that cuts out a complete
        // frame continues the loop; any branch that lacks enough bytes reaches the final break,
        // and whatever is left in this buffer is dropped.
        while (buf.getSize() >= 1) {
            int ret;
            byte cmd = buf.readByte();

            if (cmd == (byte) 0xAA) {
                // Requires a subcommand, a length byte and at least one more byte before an 0xAA
                // frame is attempted.
                if (buf.getSize() >= 3) {
                    byte subcmd = buf.readByte();
                    if ((subcmd & 0xff) == 0xf3) {
                        // Hands over the remainder from this frame on. Control then
                        // reaches the final break, so nothing after it is parsed here.
                        RingBuffer frame = new RingBuffer(10, true);
                        frame.write(new byte[]{cmd, subcmd});
                        frame.write(buf.readAll());
                        super.processBytes(frame.readAll());
                    } else {
                        // The single length byte counts payload bytes only; one extra trailing
                        // byte follows them. For example, length 4 copies 5 more bytes, making an
                        // 8-byte frame with the three header bytes.
                        ret = ByteUtils.bytesToIntBigEndian(buf.read(1));
                        RingBuffer frame = new RingBuffer(10, true);
                        int length = ret;
                        // If the declared length runs past the buffer, this branch does not
                        // continue, so the outer break ends parsing for this call.
                        if (buf.getSize() >= length + 1) {
                            frame.write(new byte[]{cmd});
                            frame.write(new byte[]{subcmd});
                            frame.write(new byte[]{(byte)ret});//datalen
                            frame.write(buf.read(length + 1));

                            super.processBytes(frame.readAll());


                            continue;
                        }
                    }
                }else{
                    break;
                }
            } else {
                // bytes that are not 0xB? run frame headers are skipped
                if ((byte) (cmd & 0xf0) != (byte) 0xb0) {
                    continue;
                }
                // A run frame is the header byte plus 19 more, 20 bytes in all; a shorter tail is
                // left unparsed.
                if (buf.getSize() >= 19) {
                    RingBuffer frame = new RingBuffer(10, true);
                    frame.write(new byte[]{cmd});
                    frame.write(buf.read(19));
                    super.processBytes(frame.readAll());
                    continue;
                }
            }

            break;
        }
    }

    @Override
    public void handleCommand(byte[] command) {
        RingBuffer buf = new RingBuffer(command);

        // The command id is byte 1, after the header byte; payloads in the cases below start at
        // index 3.
        int cmd_id = command[1] & 0xFF;
        switch (cmd_id) {

            case 5:
                // Skips the header, the id and the length, leaving one feature byte followed by
                // (type, max) byte pairs.
                buf.skip(3);
                SensorCapability status = new SensorCapability();

                int feature = ByteUtils2.bytesToUnsignedInt(buf.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                status.feature = feature;
                // Only whole pairs are read, so a single trailing byte is ignored.
                while (buf.getSize() >= 2) {
                    int type = ByteUtils2.bytesToUnsignedInt(buf.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                    int max_value = ByteUtils2.bytesToUnsignedInt(buf.read(1), 0, 1, ByteOrder.BIG_ENDIAN);
                    status.maxByType.put(type, max_value);
                }
                extendedListener.onSettingResult(status);
                break;

            case 6:
                if (command.length > 4) {
                    // Payload decoding starts at offset 3 and is left to the shared sensor
                    // decoder; a null result sends no callback.
                    MotionMatrix ret = SensorDataDecoder.getInstance().parse(command, 3);
                    if (ret != null) {
                        extendedListener.onStatusResult(ret);
                    }
                }
                break;

            case 10:
            case 216:
            case 218:
            case 220:
                extendedListener.onProgress(0);
                break;

            case 11:
            case 217:
            case 219:
            case 221:
                extendedListener.onAckFlag(true);
                break;

            case 30:
                if(command.length >= 4){
                    // Byte 3 is passed as a signed Java byte, so raw values of 0x80 and above
                    // arrive as negative numbers.
                    extendedListener.onProgress(command[3]);
                }
                break;

            case 31:
                if(command.length >= 4){
                    // Byte 3 equal to zero means the ack succeeded; any other value reports false.
                    extendedListener.onAckFlag(command[3] == 0);
                }
                break;

            case 157:
                if(command.length >= 8){
                    // Reads two unsigned big-endian 16-bit values, from bytes 3–4 and from bytes
                    // 5–6.
                    extendedListener.onValueUpdate(
                            ByteUtils2.bytesToUnsignedInt(command, 3, 2, ByteOrder.BIG_ENDIAN),
                            ByteUtils2.bytesToUnsignedInt(command, 5, 2, ByteOrder.BIG_ENDIAN)
                    );
                }
                break;

            case 160:
                buf.skip(3);
                String date = "";
                if(buf.getSize()>=8){
                    // Reads four big-endian 16-bit values in order. The third is divided by 10, so
                    // a raw 123 becomes 12.3.
                    BleIndoorSportInfo bleIndoorSportInfo = new BleIndoorSportInfo(
                            date,
                            ByteUtils.bytesToIntBigEndian(buf.read(2)),
                            ByteUtils.bytesToIntBigEndian(buf.read(2)),
                            ByteUtils.bytesToIntBigEndian(buf.read(2)) / 10.0f,
                            ByteUtils.bytesToIntBigEndian(buf.read(2)));

                    extendedListener.onExtraData(bleIndoorSportInfo);
                }
                break;

            case 234:
                MotionMatrix motion = onRunFrame(command);
                if (motion != null) {
                    extendedListener.onStatusResult(motion);
                }
                break;

            case 235:
                if (command.length == 5) {
                    extendedListener.onUnitChange(command[3] & 0xFF);
                }
                break;

            case 236:
                // Passes the total command length rather than a value read from the payload.
                extendedListener.onSyncIndex(command.length);
                break;

            case 237:
                if(command.length == 5) {
                    int uc_hand = command[3] & 0xFF;
                    int uc_height = command[4] & 0xFF;
                    extendedListener.onRangeUpdate(uc_hand, uc_height);
                }
                break;

            case 238:
                if (command.length == 5) {
                    // The flag is always reported as true, with byte 3 passed on as a signed byte.
                    extendedListener.onFlagUpdate(true, command[3]);
                }
                break;

            case 239:
                if (command.length == 5) {
                    extendedListener.onModeChange(command[3]);
                }
                break;

            default :
                super.handleCommand(command);
                break;
        }
    }

    @Override
    public void requestStepFrame(int frame) {
        // Frame requests made while no sync is running are logged and dropped, not queued.
        if(syncState.isSyncing2()) {
            super.requestStepFrame(frame);
        }else{
            BleLog.warn(TAG3, "getStepFromFrame, but !isSyncing, so ignore");
        }
    }

    @Override
    public ProtocolParser createParser() {
        // Supplies the frame decoder the parent class uses for this shoe generation.
        return new FrameDecoderImpl();
    }

    @Override
    public void requestRunFrame(int frame) {
        if(syncState.isSyncing2()) {
            super.requestRunFrame(frame);
        }else{
            BleLog.warn(TAG3, "getRunFromFrame, but !isSyncing, so ignore");
        }
    }

    // raw sensor values are offset by 30000 and scaled by 1000
    private float decodeFloat(int intValue) {
        // For example, 28500 decodes to -1.5.
        return (intValue - 30000) / 1000.0f;
    }
}
