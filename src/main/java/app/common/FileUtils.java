/*
 * Static helpers for Android asset and file input/output: reading an asset as text, copying an
 * asset to a path, reading a whole file into bytes, writing bytes to a file, deleting a directory
 * tree, querying file size and checking external storage state. readBytes is the only helper that
 * propagates IOException. The asset and save helpers print the stack trace and return, so their
 * callers see a failure only as an empty or partial result.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Lines are decoded as UTF-8 and appended with their terminators dropped, so an asset holding
     * "a\nb" comes back as "ab". On an IOException the text read so far is returned, which is ""
     * if the asset could not be opened.
     */
    public static String readAssetText(Context context, String fileName) {
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));

            String str = "";
            while ((str = reader.readLine()) != null)//逐行读取文件
            {
                result += str;
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Only MEDIA_MOUNTED counts, so a read-only mount returns false here, unlike in
     * isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;// SD卡可用
        }
        return false;
    }

    /**
     * Reads the file to its end in 1000-byte chunks and returns all of its bytes. The finally
     * block closes the input stream even when a read throws, and the exception still reaches the
     * caller.
     */
    public static byte[] readBytes(File file) throws IOException {

        FileInputStream in = new FileInputStream(file);
        try {

        ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1000);

        byte[] data = new byte[1000];

        //循环读取

        while (true) {

            int len = in.read(data);

            if (len != -1) {

                bytestream.write(data, 0, len);

            } else {

                break;

            }

        }

        bytestream.close();
        return bytestream.toByteArray();
        } finally {
            in.close();
        }

    }
    /**
     * 从asset复制文件到指定路径
     */
    public static void copyAsset(Context context, String pathFrom, String fileTo) {
        InputStream input = null;
        OutputStream output = null;
        try {
            AssetManager am = context.getAssets();
            input = am.open(pathFrom);
            // FileOutputStream creates or truncates fileTo, so an existing file is overwritten.
            // The parent directory must already exist, or the open fails and the error is printed.
            output = new FileOutputStream(fileTo);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断外部存储器是否可用
     *
     * @return true 可用 false不可用
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * Deletes depth first, since File.delete only removes empty directories. The first child that
     * cannot be deleted stops the walk and returns false, leaving later siblings and the directory
     * itself in place. A path that is not a directory is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null when the directory cannot be read, and the directory itself is
            // then deleted without walking its children.
            if (null == children) {
                try {
                    return dir.delete();
                } catch (Exception e) {
                    return false;
                }
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取文件大小，文件不存在时返回0
     */
    public static long getFileSize(String url) {
        // An empty file also yields 0, so the result cannot tell a missing file from an empty one.
        File file = new File(url);
        if (file.exists())
            return file.length();
        return 0;
    }

    /**
     * Creates dirPath if needed, removes any existing file of that name, then writes data in a
     * single write. Open and write failures are printed, and the method returns normally.
     */
    public static void saveBytes(String dirPath, String fileName, byte[] data) {
        File dirs=new File(dirPath);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File file = new File(dirPath + File.separator + fileName);
        if (file.exists())
            file.delete();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
