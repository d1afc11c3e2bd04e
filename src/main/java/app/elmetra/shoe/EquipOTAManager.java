/*
 * Loads an upgrade file on an IO thread, cuts it into numbered packets with a running checksum,
 * and then runs the upgrade as a reply-driven exchange on the main thread. start builds the packet
 * queue and sends an opening command. Each device reply passed to dealResponse2 picks the next
 * step: asking for settings, sending bursts of packets, and finally sending a check command that
 * carries the checksum. Every outgoing byte array leaves through Callback.onSendData, and the
 * callback field doubles as the running flag: while it is null, sends and replies are ignored.
 * stop2 cancels loading, reports failure if a callback is still set, and clears the queue and
 * checksum.
 */
package app.elmetra.shoe;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import app.device.util.BleLog;
import app.device.util.FileUtils;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 蓝牙鞋设备 升级管理器
 */
public class EquipOTAManager {
    public static final String TAG = "EquipOTAManager";

    //每包数据字节数
    public static int BLOCK_SIZE = 14;
    //16个指令需要发送一个空命令
    public static int BLOCK_INTERVAL = 16;

    /**
     * Set by start and cleared by stop2 or by a final result; while it is null, every send and
     * reply handler does nothing.
     */
    public Callback callback;
    /**
     * Accumulated over every block while a file is split and set once the split completes; reset
     * to 0 in stop2, which start calls first.
     */
    public int checksum;
    /**
     * Packet count computed by loadFile, reported as the total in onProgress.
     */
    public int blockCount;
    public Subscription subscription;
    public String localFilePath;
    /**
     * Packets waiting to be sent, interleaved with empty separator arrays that are removed but
     * never sent.
     */
    public Queue<byte[]> blockQueue = new ArrayDeque<>();
    /**
     * Negative means the opening command is a device-info read; otherwise it is a level command
     * for this position.
     */
    public int shoePosition = -1;
    public ShoeCommandHelper protocol = new ShoeCommandHelper();

    public void setParams2(String localFilePath, int shoePosition) {
        BleLog.debug(TAG, "setParams(): localFilePath=" + localFilePath + ", shoePosition=" + shoePosition);
        this.localFilePath = localFilePath;
        // A negative argument keeps the previous position, so once a position is set it cannot be
        // reset to -1 through this method.
        if (shoePosition > -1) {
            this.shoePosition = shoePosition;
        }
    }

    // 开始
    public void start(final Callback callback) {
        // Stopping first cancels any earlier load and reports an unsuccessful finish to the old
        // callback before the new one is stored.
        stop2();
        this.callback = callback;
        subscription = Observable.just(localFilePath)
                .map(new Func1<String, Queue<byte[]>>() {
                    @Override
                    public Queue<byte[]> call(String localFilePath) {
                        return loadFile(localFilePath);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Queue<byte[]>>() {
                    @Override
                    public void call(Queue<byte[]> blocks) {
                        // stop2 may have run while the file was loading; returning here discards
                        // the loaded packets instead of putting them into the cleared queue.
                        if (EquipOTAManager.this.callback == null) {
                            return;
                        }
                        if (blocks != null) {
                            EquipOTAManager.this.blockQueue = blocks;
                            if (shoePosition < 0) {
                                notifyBlock(protocol.readDeviceInfoCommand());
                            }else {
                                notifyBlock(protocol.setLevelCommand(shoePosition));
                            }
                        }else {
                            // A missing, empty or unreadable file ends the upgrade, and stop2
                            // reports onFinish(false).
                            EquipOTAManager.this.stop2();
                        }
                    }
                });
    }

    // 是否为分隔用的空包
    public static boolean isEmptyBlock(byte[] block) {
        // Only a zero-length array counts; null, which peek returns on an empty queue, does not.
        return block != null && block.length == 0;
    }

    // 停止
    public synchronized void stop2() {
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (null != callback) {
            BleLog.warn(TAG, "stop()");
            // A callback still set here means the upgrade did not complete, so failure is reported
            // before the callback is dropped.
            callback.onFinish(false);
            callback = null;
        }
        blockQueue.clear();
        checksum = 0;
    }

    // response处理
    public boolean dealResponse2(byte[] cmdData) {
        if (null == callback) {
            return false;
        }
        // Byte 1 is read as the command code, byte 2 as the parameter length, and the parameters
        // start at byte 3; copyOfRange pads with zeros when the stated length runs past the end of
        // the array.
        if (null != cmdData && cmdData.length >= 4) {
            int cmdCode = cmdData[1] & 0xff;
            int length = cmdData[2] & 0xff;
            byte[] paramData = Arrays.copyOfRange(cmdData, 3, 3 + length);
            switch (cmdCode) {
                case ProtocolCodes.CODE_240:
                    // The first upgrade reply answers the opening command, and the exchange
                    // continues by asking for settings.
                    notifyBlock(protocol.readSettingsCommand());
                    break;
                case ProtocolCodes.CODE_241:
                    // Sends the first burst of packets.
                    sendBlocks();
                    break;
                case ProtocolCodes.CODE_243:
                    //通知进度
                    if (null != callback) {
                        ByteBuffer paramBuffer = ByteBuffer.wrap(paramData).order(ByteOrder.BIG_ENDIAN);
                        // The first two parameter bytes, read big-endian and unsigned, are passed
                        // on as the current progress against blockCount.
                        int success = paramBuffer.getShort() & 0xffff;
                        callback.onProgress(success, blockCount);
                    }
                    // Each progress reply releases the next burst; once the queue is empty, the
                    // clear command carrying the file checksum is sent.
                    if (sendBlocks()) {
                        notifyBlock(protocol.clearCommand(checksum));
                    }
                    break;
                case ProtocolCodes.CODE_244:
                    int res = paramData[0] & 0xff;
                    // A zero first parameter byte means the device passed its check.
                    boolean success = res == 0;
                    BleLog.debug(TAG, "dealResponse(): " + (success ? "通过校验，升级成功" : "校验出错，升级失败，需重新升级"));
                    if (null != callback) {
                        callback.onFinish(success);
                        // Nulling the callback before stop2 keeps stop2 from reporting a second,
                        // failed finish.
                        callback = null;
                        stop2();
                    }
                    break;
                default:
                    // Returning false tells the caller that the reply was not consumed here.
                    return false;
            }
            return true;
        }
        return false;
    }

    //发送多个包
    //返回是否发送完毕
    private boolean sendBlocks() {
        if (null == callback) {
            return false;
        }
        byte[] block = blockQueue.peek();
        while (block != null) {
            // Queued packets are sent in order until the entry after one is a separator, which is
            // removed unsent to end the burst. With the base split, separators follow packets 16,
            // 32 and 48, so the first burst holds 17 packets and each later full burst holds 16.
            notifyBlock(blockQueue.poll());
            if (isEmptyBlock(blockQueue.peek())) { // 不发送空包
                blockQueue.poll();
                BleLog.debug(TAG, "sendBlock(): curBlock sendOver");
                break;
            }
            block = blockQueue.peek();
        }
        // True when nothing remains, including when the last packet was followed by a separator
        // that was just removed.
        return blockQueue.isEmpty();
    }

    public static byte[] emptyBlock() {
        return new byte[0];
    }

    public Queue<byte[]> loadFile(String localFilePath) {
        File file = new File(localFilePath);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        long fileLength = file.length();
        // Ceiling division: a 30-byte file gives 30 / 14 = 2 with remainder 2, so 3 packets.
        long CL0 = fileLength % BLOCK_SIZE;
        long CL1 = fileLength / BLOCK_SIZE;
        blockCount = (int) ((long) 0 != CL0 ? ++CL1 : CL1);
        //读取文件
        byte[] fileBytes = null;
        try {
            fileBytes = FileUtils.readFileBytes(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return splitBlocks(fileBytes, blockCount);
    }

    public Queue<byte[]> splitBlocks(byte[] fileBytes, int blockCount) {
        //拆分
        Queue<byte[]> result = new ArrayDeque<>();
        byte[] data;
        byte[] block;
        int sum = 0;
        for (int p = 0; p < blockCount; p++) {
            block = null;
            if (p == blockCount - 1) { //最后一包
                // Bytes left for the final packet; for 30 bytes and 3 packets, 30 - 28 = 2, so the
                // last payload is 2 bytes long.
                int left = fileBytes.length - p * BLOCK_SIZE;
                if (0 != left) {
                    block = new byte[left];
                }
            }
            if (block == null) { //块
                block = new byte[BLOCK_SIZE];
            }
            System.arraycopy(fileBytes, p * BLOCK_SIZE, block, 0, block.length);
            //计算校验数
            sum = Checksum.calculate(block, block.length, sum);
            //增加包序号
            data = new byte[block.length + 2];
            //填充包序号
            data[0] = (byte) ((p >> 8) & 0xff); //高位在前
            data[1] = (byte) (p & 0xff);
            System.arraycopy(block, 0, data, 2, data.length - 2);
            result.add(protocol.rawCommand(data));
            // The p > 0 test keeps a separator from following packet 0, so the first separator
            // lands after packet 16.
            if (p > 0 && p % BLOCK_INTERVAL == 0) { //16个需要增加一个空包
                result.add(emptyBlock());
            }
        }
        // Stored only once the whole file is split; clearCommand sends this value at the end of
        // the upgrade.
        checksum = sum;
        return result;
    }

    public interface Callback {
        void onFinish(boolean success);

        void onProgress(int current, int total);

        void onSendData(byte[] data);
    }

    private void notifyBlock(byte[] curBlock) {
        if (null != callback) {
            callback.onSendData(curBlock);
        }
    }
}
