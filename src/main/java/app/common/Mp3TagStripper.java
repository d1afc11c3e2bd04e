/*
 * Strips ID3 tags from an MP3 stream by passing it through files in the temp directory. The stream
 * is copied to music.mp3, the leading ID3v2 block is dropped into music.mp301, and a trailing
 * 128-byte ID3v1 block is dropped into music.mp3001. The first two files are then deleted and the
 * path of the third is returned. appendStripped runs this and appends the result to another file.
 * Every call reuses the same fixed names, so each call overwrites the previous call's result.
 */
package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Mp3TagStripper {


    private static final int BUFFER_LEN = 4096;

    /**
     * Opens song in append mode, so stripped audio is added after any existing content. The
     * stripped temp file is deleted afterwards, and the absolute path of song is returned.
     * stripTags consumes and closes mp3Input.
     */
    public static String appendStripped(InputStream mp3Input, String song) throws IOException {
        File cache = new File(song);
        FileOutputStream cmp = new FileOutputStream(cache, true);
        String mp3Path = stripTags(mp3Input);
        File mp3File = new File(mp3Path);
        FileInputStream tmpInput = new FileInputStream(mp3File);
        byte[] buf = new byte[BUFFER_LEN];
        int len;

        while ((len = tmpInput.read(buf)) != -1) {
            cmp.write(buf, 0, len);
        }
        tmpInput.close();
        cmp.close();
        if (mp3File.exists())
            mp3File.delete();
        return cache.getAbsolutePath();
    }

    /**
     * 去掉MP3封面等头尾标签信息，存于临时文件夹内
     *
     * @param mp3Inout 音频流
     * @return 返回删除头尾标签后的文件路径
     */
    public static String stripTags(InputStream mp3Inout) throws IOException {

        String pathTmp = getTempDir() + File.separator + "music.mp3";
        File tmp = new File(pathTmp);
        FileOutputStream out = new FileOutputStream(tmp);
        int readLen = 0;
        byte[] byteRead = new byte[1024];

        while ((readLen = mp3Inout.read(byteRead)) != -1) {
            out.write(byteRead, 0, readLen);
        }
        mp3Inout.close();
        out.flush();
        out.close();
        RandomAccessFile tempRaf = new RandomAccessFile(tmp, "rw");
        File cache = new File(pathTmp + "01");

        FileOutputStream fos = new FileOutputStream(cache);
        byte[] flagHead = new byte[3];
        tempRaf.read(flagHead);
        String headTAG = new String(flagHead);
        if (headTAG.equals("ID3")) {
            /** ID3记录的头10个字节，可以用来判断是否包含ID3标签 */
            tempRaf.seek(6);

            byte[] lengthByte = new byte[4];

            tempRaf.read(lengthByte);

            /**
             * caculate the length of music ID3
             */
            int tmpLength = ((lengthByte[0] & 0x7f) << 21) + ((lengthByte[1] & 0x7f) << 14)
                    + ((lengthByte[2] & 0x7f) << 7) + (lengthByte[3] & 0x7f);

            // The size in bytes 6 to 9 is syncsafe, 7 bits per byte, and excludes the 10-byte
            // header. For size bytes 00 00 02 01 it is (2 << 7) + 1 = 257, so copying starts at
            // offset 267.
            tempRaf.seek(tmpLength + 10);
            byte[] buf = new byte[BUFFER_LEN];
            int len;

            while ((len = tempRaf.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            tempRaf.close();
        } else {
            // Without an ID3 prefix the whole file is copied unchanged.
            tempRaf.seek(0);

            byte[] buf = new byte[BUFFER_LEN];
            int len;

            while ((len = tempRaf.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            tempRaf.close();
        }

        RandomAccessFile tempCache = new RandomAccessFile(cache, "rw");
        File target = new File(pathTmp + "001");

        /**
         * 设置读取MP3文件尾部128字节标签的指针
         * 然后读取3个字节
         * 接下来用String 进行匹配，查看是否存在TAG字段
         */
        byte[] endByte = new byte[3];
        // An ID3v1 tag occupies exactly the last 128 bytes and starts with TAG. A file shorter
        // than 128 bytes gives a negative offset, which seek rejects with an IOException.
        tempCache.seek(tempCache.length() - 128);
        tempCache.read(endByte);
        String endTAG = new String(endByte);

        if (!endTAG.equals("TAG")) {
            FileOutputStream targetOut = new FileOutputStream(target);
            tempCache.seek(0);
            byte[] buf = new byte[BUFFER_LEN];
            int len;

            while ((len = tempCache.read(buf)) != -1) {
                targetOut.write(buf, 0, len);
            }
            tempCache.close();
            targetOut.close();
        } else {
            FileOutputStream targetOut = new FileOutputStream(target);
            tempCache.seek(0);

            /** 设置数组保证除了尾部标签外的数据进行缓存 */
            byte[] buf = new byte[(int) (tempCache.length() - 128)];
            tempCache.read(buf);
            targetOut.write(buf);

            tempCache.close();
            targetOut.close();
        }
        if (tmp.exists())
            tmp.delete();
        if (cache.exists())
            cache.delete();
        return target.getAbsolutePath();
    }

    /**
     * Creates the directory given by DiskPaths if it is missing and returns its absolute path.
     */
    public static String getTempDir() {
        File tmpDir = new File(DiskPaths.INSTANCE.getTempPath());
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir.getAbsolutePath();
    }
}
