/*
 * Handler subclass bound to a given Looper, adding no behaviour.
 */
package app.util2

import android.os.Handler
import android.os.Looper

class LooperHandler(looper: Looper) : Handler(looper) {
}
