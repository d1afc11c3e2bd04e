package app.ble.connector

/**
 * What RscConnector reports, on the main thread: its connection status when it changes, each
 * running speed and cadence measurement, and the steps and distance estimated between them.
 */
interface RscConnectorCallback {
    fun onConnectionStatusChange(status: ConnectionStatus)

    fun onWriteBatch(running: Boolean, speed: Float, cadence: Int, strideLength: Int?, totalDistance: Long?)

    fun onWriteFloat(type: Int, value: Float)
}
