/*
 * Connection states reported to RscConnectorCallback as the status changes.
 */
package app.ble.connector

enum class ConnectionStatus {
    /**
     * 未连接
     */
    DISCONNECTED,

    /**
     * 连接中
     */
    CONNECTING,

    /**
     * 已连接
     */
    CONNECTED,
}
