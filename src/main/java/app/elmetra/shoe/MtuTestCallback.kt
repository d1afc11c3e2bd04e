/*
 * Receives MTU probe requests and the final probe result.
 */
package app.elmetra.shoe

interface MtuTestCallback {
    fun reportMtuResult(isSuccess: Boolean, maxRx: Int, maxTx: Int)

    fun requestRxMtu(mtu: Int)

    fun requestTxMtu(mtu: Int)
}
