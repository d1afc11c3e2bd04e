/*
 * Reports read results as an index, an index and value pair, or completion.
 */
package device.protocol;

/**
 * Read 命令回调接口
 */
public interface ReadCallback extends BaseCallback {

    void onReadDone();

    void onReadIndex(int index);

    void onReadValue(int index, int value);
}
