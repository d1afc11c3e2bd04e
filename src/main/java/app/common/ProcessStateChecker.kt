/*
 * Reports whether the app's own process is in the foreground, visible, sleeping or in the
 * background by reading ActivityManager's list of running processes, and can end the app when it
 * is in the background. killIfInBackground calls getProcessState with the application instance and
 * acts only on the background result. Each step logs a tag through TrainingLogger.
 */
package app.common

import android.app.ActivityManager
import android.content.Context
import app.util.TrainingLogger
import com.elmetra.tvsport.ElmetraApplication
import kotlin.system.exitProcess

object ProcessStateChecker {

    /**
     * 进程处于前台
     */
    const val STATE_FOREGROUND = 1

    /**
     * 进程处于睡眠
     */
    const val STATE_SLEEPING = 2

    /**
     * 进程处于可见
     */
    const val STATE_VISIBLE = 3

    /**
     * 进程处于后台
     */
    const val STATE_BACKGROUND = 4

    /**
     * 如果程序切入后台，则kill掉进程
     */
    fun killIfInBackground() {
        with(TrainingLogger) {
            logTraining("checkBackground")
        }
        val applicationContext = ElmetraApplication.INSTANCE
        // Only STATE_BACKGROUND leads to shutdown; the foreground, visible and sleeping states
        // leave the process running.
        if (getProcessState(applicationContext) == STATE_BACKGROUND) {
            // Activities are finished before the process is killed, then exitProcess(0) is called
            // as well.
            ElmetraApplication.INSTANCE.finishAllActivity()
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(0)
        }
    }

    /**
     * 获取当前的进程状态
     */
    fun getProcessState(context: Context): Int {
        with(TrainingLogger) {
            logTraining("getProcessState")
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The list can be null; the code then skips the search and returns the background state.
        val processInfoList = activityManager.runningAppProcesses
        if (processInfoList != null) {
            processInfoList.forEach { processInfo ->
                if (processInfo.processName == context.getPackageName()) {
                    when (processInfo.importance) {
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> {
                            with(TrainingLogger) {
                                logTraining("FOREGROUND")
                            }
                            return STATE_FOREGROUND

                        }
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE -> {
                            with(TrainingLogger) {
                                logTraining("VISIBLE")
                            }
                            return STATE_VISIBLE
                        }
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING -> {
                            with(TrainingLogger) {
                                logTraining("SLEEPING")
                            }
                            return STATE_SLEEPING
                        }
                        else -> {
                            with(TrainingLogger) {
                                logTraining("BACKGROUND")
                            }
                            return STATE_BACKGROUND
                        }
                    }
                }
            }
            with(TrainingLogger) {
                logTraining("BACKGROUND")
            }
        }
        // Both a null list and a list with no matching process end here as background.
        return STATE_BACKGROUND
    }
}
