/*
 * Callbacks for connection progress and failure, pairing state with an error code, and address and
 * reset notifications.
 */
package device.protocol;

/**
 * 连接相关回调接口
 */
public interface ConnectionListener {
    void onConnectFailed();
    void onResultFlag(boolean flag, int param);
    void onPair(int state, int error);
    void onAddress2(String address);
    void onReset2();
    void onConnecting();
}
