/*
 * Splits the upgrade file as its parent does, but takes the payload size from a settable packet
 * length minus six and ends a burst after every sixteenth packet. Everything else, including
 * start, dealResponse2 and the send loop, comes from EquipOTAManager, so the packets built here
 * follow the same reply-driven exchange.
 */
package app.elmetra.shoe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;

import app.device.util.FileUtils;

/**
 *  按可设置的包长拆分升级文件的升级管理器
 */
public class GenieEquipOTAManager extends EquipOTAManager {
    public static final String TAG_GENIE = "GenieEquipOTAManager";
    /**
     * The default of 20 gives a 14-byte payload, the same size as the parent's BLOCK_SIZE.
     */
    public int blockSize = 20;

    // 每包数据字节数
    private int getDataSize() {
        // 减去信息位
        return blockSize - 6;
    }

    public void setBlockSize(int blockSize) {
        // Takes effect on the next start, because loadFile and splitBlocks read it while building
        // the queue.
        this.blockSize = blockSize;
    }

    @Override
    public Queue<byte[]> splitBlocks(byte[] fileBytes, int blockCount) {
        //拆分
        Queue<byte[]> result = new ArrayDeque<>();
        byte[] data;
        byte[] block;
        int sum = 0;
        for (int p = 0; p < blockCount; p++) {
            block = null;
            if (p == blockCount - 1) { //最后一包
                int left = fileBytes.length - p * getDataSize();
                if (0 != left) {
                    block = new byte[left];
                }
            }
            if (block == null) { //块
                block = new byte[getDataSize()];
            }
            System.arraycopy(fileBytes, p * getDataSize(), block, 0, block.length);
            //计算校验数
            sum = Checksum.calculate(block, block.length, sum);
            //增加包序号
            data = new byte[block.length + 2];
            //填充包序号
            data[0] = (byte) ((p >> 8) & 0xff); //高位在前
            data[1] = (byte) (p & 0xff);
            System.arraycopy(block, 0, data, 2, data.length - 2);
            result.add(protocol.rawCommand(data));
            // Separators follow packets 15, 31 and 47, so every full burst holds 16 packets, where
            // the parent's first burst holds 17.
            if ((p + 1) % BLOCK_INTERVAL == 0) { //16个需要增加一个空包
                result.add(emptyBlock());
            }
        }
        checksum = sum;
        return result;
    }

    @Override
    public Queue<byte[]> loadFile(String localFilePath) {
        File file = new File(localFilePath);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        long fileLength = file.length();
        long CL0 = fileLength % getDataSize();
        long CL1 = fileLength / getDataSize();
        // Ceiling division with the settable size: a blockSize of 20 gives 14-byte payloads, so a
        // 30-byte file needs 3 packets.
        blockCount = (int) ((long) 0 == CL0 ? CL1 : CL1 + 1);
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
}
