/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and reads its "reason" extra. It logs each of the four
 * known reasons through TrainingLogger. Only the home-key reason goes further: it finishes every
 * activity and ends the process.
 */
package com.elmetra.tvsport.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Process
import com.elmetra.tvsport.ElmetraApplication
import app.util.TrainingLogger
import kotlin.system.exitProcess

class HomeWatcherReceiver : BroadcastReceiver() {
    private val SYSTEM_REASON = "reason"
    private val SYSTEM_HOME_KEY = "homekey"
    private val SYSTEM_RECENT_APPS = "recentapps"
    private val SYSTEM_LOCK = "lock"
    private val SYSTEM_ASSIST = "assist"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            val reason = intent.getStringExtra(SYSTEM_REASON)
            // A null or unknown reason matches no branch, so nothing is logged or done.
            when (reason) {
                SYSTEM_HOME_KEY -> {
                    TrainingLogger.logTraining("HOME_KEY")
                    // Home key ends the whole app
                    ElmetraApplication.INSTANCE.finishAllActivity()
                    Process.killProcess(Process.myPid())
                    exitProcess(0)
                }
                SYSTEM_RECENT_APPS -> {
                    TrainingLogger.logTraining("RECENT_APPS")
                }
                SYSTEM_LOCK -> {
                    TrainingLogger.logTraining("LOCK")
                }
                SYSTEM_ASSIST -> {
                    TrainingLogger.logTraining("ASSIST")
                }
            }
        }
    }
}
