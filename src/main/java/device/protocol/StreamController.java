/*
 * Controls stream parsing: start and stop, int-array payloads, a parse-state step, a
 * DataStore.StorageType target, and close.
 */
package device.protocol;

/**
 * 流数据解析控制器（逐收流模式）
 */
public interface StreamController {
    void onStreamInts(int[] payload);
    void onStreamClose();
    void onStreamData(DataStore.StorageType target);
    void start();
    void onStreamStep(int parseState);
    void stop();
}
