/*
 * Streams a file to the device over BLE in numbered 14-byte frames, and reports progress and the
 * device's verdict to a ConnectionListener. startUpgrade sends an opening query. processBytes
 * answers each response code with the next command until code 241 makes UpgradeHandler open the
 * file and write frame 0. After each completed write, onOpen posts a progress message, and the
 * handler writes the next frame, except after every 16th frame, when it waits for response 243. At
 * end of file the running checksum is sent, and response 244 gives pass or fail, restarting at
 * most twice in a row.
 */
package app.elmetra.shoe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.util.BleLog;

import device.protocol.BaseCallback;
import device.protocol.ConnectionListener;

import shoes.sync.BaseBleManager;
import shoes.sync.BaseDeviceSyncManager;
import shoes.sync.BleDataCallback;
import shoes.sync.BleStateCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class UpgradeManager extends BaseDeviceSyncManager {

    /**
     * File bytes carried per frame. writeFrame prepends a 2-byte index, and initParams divides the
     * file length by this value to get totalFrames.
     */
    public static int FRAME_SIZE = 14;
    public Handler handler;
    public ConnectionListener listener;
    public static final String TAG = "ElmetraEquipUpgradeManager";
    public String filePath;
    public int totalFrames;
    public boolean cdShoe;
    /**
     * True while data frames are still being written: set on each successful read in writeFrame,
     * cleared at end of file or on a read error. The handler's progress step stops once it is
     * false.
     */
    public boolean sending;
    /**
     * Set by onOpen once the previous write has completed and cleared as the next frame goes out,
     * so response 243 only writes when no write is outstanding.
     */
    public boolean writeReady;
    /**
     * Records a 243 that arrived before onOpen for the last write, so onOpen writes the next frame
     * directly instead of posting progress.
     */
    public boolean changedPending;
    public ShoeCommandHelper frameEncoder;
    public int sentFrames;
    public FileInputStream fileStream;
    public int checksum = 0;
    public long fileLength = 0;
    public int retryCount = 0;

    @Override
    public BaseBleManager createBleManager() {
        return bleManager;
    }

    /**
     * Registers this object as both state and data callback of the BLE manager, so onOpen and
     * processBytes receive its events. Handler messages, and the frame writes they trigger, run on
     * the main looper.
     */
    public UpgradeManager(Context context, ConnectionListener connectionListener, BaseBleManager baseBleManager, BaseCallback callback, boolean isCdShoe) {
        super(context, callback);
        this.cdShoe = isCdShoe;
        bleManager = baseBleManager;
        listener = connectionListener;
        baseBleManager.setOpCallbackValue((BleStateCallback) this);
        baseBleManager.setCallback((BleDataCallback) this);
        frameEncoder = new ShoeCommandHelper();
        handler = new UpgradeHandler();
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * A retry or a non-cd shoe starts with the device-info query. Otherwise the current state is
     * read first, and its 232 response chooses the next step.
     */
    public void startUpgrade(boolean retry) {
        BleLog.info(TAG, "startUpgrade(): retry=" + retry + ", iscdshoe=" + cdShoe);
        if (retry || !cdShoe) {
            writeCommand(frameEncoder.readDeviceInfoCommand());
        } else {
            writeCommand(frameEncoder.readCurrentStateCommand());
        }
    }

    @Override
    public void onReceivedFailed2() {
        BleLog.debug(TAG, "receivedFailed()");
        listener.onConnectFailed();
    }

    /**
     * Treated as completion of a write. If a 243 came first, the next frame is written at once.
     * Otherwise writeReady is set before posting message 2, so a later 243 can proceed.
     */
    @Override
    public void onOpen() {
        if (handler != null) {
            if (changedPending) {
                BleLog.warn(TAG, "onWriteSuccess(): already call 'changed', so do send");
                changedPending = false;
                handler.sendEmptyMessage(1);
                return;
            }
            writeReady = true;
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Stops the transfer: drops every queued handler message so no further frame is written,
     * resets sending and retryCount, stops the timer, disconnects and closes the file stream.
     */
    @Override
    public void clearPending() {
        super.clearPending();
        handler.removeCallbacksAndMessages(null);
        sending = false;
        retryCount = 0;
        if (timer != null) {
            timer.stop();
        }
        if (bleManager != null) {
            bleManager.disconnect();
        }
        FileInputStream fileInputStream = fileStream;
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Reads the next bytes from fileStream, so calls must come in frame order after initParams has
     * opened the stream; frameIndex only labels the frame. At end of file it closes the stream and
     * sends the checksum command instead.
     */
    private void writeFrame(int frameIndex) {
        byte[] buffer = new byte[FRAME_SIZE];
        try {
            int read = fileStream.read(buffer);
            if (read != -1) {
                BleLog.debug(TAG, "writeFrameToDevice(): write frame:" + frameIndex + ", total:" + totalFrames + ", len=" + read);
                sending = true;
                // 所有累加后的值 校验和
                checksum = Checksum.update(buffer, read, checksum);

                // The body is the 2-byte index plus exactly the bytes read, so a 100-byte file
                // ends with a 4-byte frame carrying 2 data bytes.
                byte[] frame = new byte[(read + 2)];
                // 包序号占前两个字节，高字节在前
                frame[0] = (byte) (frameIndex >> 8 & 0xff);
                frame[1] = (byte) (frameIndex & 0xff);
                for (int index = 2; index < frame.length; index++) {
                    frame[index] = buffer[index - 2];
                }
                byte[] rawCommand = frameEncoder.rawCommand(frame);
                writeCommand(rawCommand);
            } else {
                BleLog.debug(TAG, "writeFrameToDevice(): read out file length, send [校验和]=" + Integer.toHexString(checksum));
                sending = false;

                try {
                    fileStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                byte[] clearCommand = frameEncoder.clearCommand(checksum);
                writeCommand(clearCommand);
            }
        } catch (IOException e) {
            e.printStackTrace();
            BleLog.error(TAG, "writeFrameToDevice(): " + e);
            sending = false;
            listener.onResultFlag(false, retryCount);
        }
    }

    @Override
    public boolean handleCustomMessage(Message message) {
        if (message.what != timeoutMessage) {
            return false;
        }
        BleLog.debug(TAG, "handMessage(): NOTIFY_SUCCESS, to upgrade");
        startUpgrade(false);
        return true;
    }

    /**
     * Dispatches on the code in byte 1; the payload starts at byte 3 with its length in byte 2.
     * Arrays.copyOfRange zero-pads if that length runs past the data.
     */
    @Override
    public void processBytes(byte[] data) {
        if (data == null || data.length <= 3) {
            return;
        }

        // 返回的命令
        int backCmd = (data[1] & 0xff);
        // 载荷数据
        byte[] load = Arrays.copyOfRange(data, 3, (data[2] & 0xff) + 3);
        boolean verified = true;
        if (backCmd == 241) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(3);
            }
        } else if (backCmd == 232) {
            // A non-zero runStoreState first ends the sport session; otherwise the flow goes
            // straight to the device-info query.
            if (DefaultDataParser.parse(data).runStoreState != 0) {
                writeCommand(new ShoeCommandHelper().endSportCommand(-1, -1));
            } else {
                writeCommand(frameEncoder.readDeviceInfoCommand());
            }
        } else if (backCmd == 229) {
            writeCommand(frameEncoder.readDeviceInfoCommand());
        } else if (backCmd == 240) {
            writeCommand(frameEncoder.readSettingsCommand());
        } else if (backCmd == 243) {
            // 243 resumes sending after the handler's pause. It writes at once if the last write
            // has completed; otherwise changedPending defers it to onOpen.
            if (this.handler != null) {
                if (this.writeReady) {
                    this.handler.sendEmptyMessage(1);
                    return;
                }
                BleLog.warn(TAG, "dealResponse(): 'changed comes', but 'succeed' has not called yet, so wait...");
                changedPending = true;
            }
        } else if (backCmd == 244) {
            if ((load[0] & 0xFF)  != 0) {
                verified = false;
            }
            BleLog.debug(TAG, "dealResponse(): " + (verified ? "通过校验，升级成功" : "校验出错，升级失败，需重新升级"));
            if (!verified) {
                // Failures one and two restart with startUpgrade(true); the third leaves
                // retryCount at 3 and only reports (false, 3).
                retryCount++;
                if (retryCount < 3) {
                    startUpgrade(true);
                }
            } else {
                retryCount = 0;
            }
            listener.onResultFlag(verified, retryCount);
        } else {
            BleLog.error(TAG, "not need response");
        }
    }

    public class UpgradeHandler extends Handler {
        public static final int MSG_START = 1;
        public static final int MSG_SEND_FRAME = 2;
        public static final int MSG_FINISH = 3;

        public UpgradeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 1) {
                if (what == 2) {
                    // After frame n is written, sentFrames is n + 1, so sending pauses after
                    // frames 15, 31, 47 and so on, once 16, 32 or 48 frames are out.
                    if (UpgradeManager.this.sending) {
                        UpgradeManager.this.listener.onPair(UpgradeManager.this.sentFrames, UpgradeManager.this.totalFrames);
                        if (UpgradeManager.this.sentFrames % 16 == 0) {
                            BleLog.warn(UpgradeManager.TAG, "handleMessage(): has sent 16 frames, waiting response");
                            return;
                        } else {
                            UpgradeManager.this.handler.sendEmptyMessage(1);
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (what == 3) {
                    UpgradeManager.this.initParams();
                    if (UpgradeManager.this.fileStream == null) {
                        UpgradeManager.this.listener.onResultFlag(false, UpgradeManager.this.retryCount);
                        return;
                    }
                    UpgradeManager.this.handler.sendEmptyMessage(1);
                    return;
                } else {
                    return;
                }
            }
            UpgradeManager.this.writeReady = false;
            UpgradeManager upgradeManager = UpgradeManager.this;
            upgradeManager.writeFrame(upgradeManager.sentFrames);
            UpgradeManager.this.sentFrames++;
        }
    }

    /**
     * Only an existing, non-empty file resets the counters and opens a new stream; any other file
     * is just logged.
     */
    private void initParams() {
        File file = new File(filePath);
        String str;
        if (!file.exists() || file.length() == 0) {
            str = "because file is invalid";
        } else {
            fileLength = file.length();
            long extraFrame = 0;
            // totalFrames is the length divided by FRAME_SIZE, rounded up: 100 bytes gives 7 full
            // frames plus 1 for the remaining 2, so 8 in all.
            long remainder = fileLength % FRAME_SIZE;
            long fullFrames = fileLength / FRAME_SIZE;
            if (0 != remainder) {
                extraFrame = 1;
            }
            totalFrames = (int) (fullFrames + extraFrame);
            sentFrames = 0;
            checksum = 0;
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileStream = null;
            try {
                fileStream = new FileInputStream(file);
                str = "ready to send";
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                str = "because " + e2;
            }
        }
        BleLog.debug(TAG, "initParams(): " + str);
    }
}
