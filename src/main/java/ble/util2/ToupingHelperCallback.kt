/*
 * Receives each delivery from ToupingHelper, called on the main thread.
 */
package ble.util2

import app.training.TrainingData

interface ToupingHelperCallback {
    fun onData(data:TrainingData)
}
