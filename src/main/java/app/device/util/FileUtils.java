/*
 * Reads a whole file into a byte array, copying it through a 1000-byte buffer into a growing
 * in-memory stream.
 */
package app.device.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * 读取文件中的内容
     */
    public static byte[] readFileBytes(File inputFile) throws IOException {
        FileInputStream fin = new FileInputStream(inputFile);
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1000);
        byte[] buf = new byte[1000];
        int amount;
        try {
            while ((amount = fin.read(buf)) != -1) {
                bout.write(buf, 0, amount);
            }
        } finally {
            // Closing in finally releases the file even when a read throws; the IOException still
            // reaches the caller.
            fin.close();
        }
        bout.close();
        return bout.toByteArray();
    }
}
