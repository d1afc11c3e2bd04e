/*
 * Three transfer control actions: pause, resume and finish.
 */
package app.ble.connector

enum class TransferAction {

    /**
     * 暂停
     */
    PAUSE,

    /**
     * 继续
     */
    RESUME,

    /**
     * 完成
     */
    FINISH,
}
