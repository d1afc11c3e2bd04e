/*
 * Lists the three phases an MTU probe can be in.
 */
package app.elmetra.shoe

internal enum class MtuTaskStatus {
    IDLE,
    TX_TEST,
    RX_TEST
}
