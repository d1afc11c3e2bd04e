/*
 * Sets up app-wide services when the process starts and keeps a list of open activities so that
 * all of them can be finished together. `attachBaseContext` runs first: it installs MultiDex and
 * hands this context to `BleInit`. `onCreate` then sets the shared context holders, analytics,
 * Bluetooth and the static `INSTANCE`, and registers the home-key receiver. It also configures
 * crash reporting so that only the main process uploads, and starts the device-info report.
 * Activities join `activityStack` through `addActivity` and leave it through `removeActivity` or
 * `finishAllActivity`.
 */
package com.elmetra.tvsport

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.text.TextUtils
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity
import androidx.multidex.MultiDex
import app.analytics.SensorsDataTracker
import app.context.AppContextHolder
import app.context.UserSession
import app.util.TrainingLogger
import app.ble.BleInit
import com.elmetra.tvsport.receiver.HomeWatcherReceiver
import com.tencent.bugly.crashreport.CrashReport
import device.identity.DeviceInfoReporter
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class ElmetraApplication : Application() {
    // Activity栈
    private val activityStack: MutableList<FragmentActivity> = ArrayList()

    companion object {
        // Assigned near the end of `onCreate`, after analytics and Bluetooth init. Reading it
        // earlier throws `UninitializedPropertyAccessException`.
        lateinit var INSTANCE: ElmetraApplication
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed in `attachBaseContext` so that classes in secondary dex files can be loaded
        // before any `onCreate` code runs.
        MultiDex.install(this)
        BleInit.context = this
    }

    override fun onCreate() {
        // The context holder and source id are filled in before `super.onCreate()`, so they are
        // already set when the rest of `onCreate` runs.
        AppContextHolder.appContext = this
        AppContextHolder.sourceId = 30000.toString()
        super.onCreate()
        SensorsDataTracker.init(this)
        BleInit.init(this)
        INSTANCE = this
        // the home key (the system's close-dialogs broadcast, reason "homekey") finishes every activity and ends the app
        registerReceiver(HomeWatcherReceiver(), IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        //bugly
        val context: Context = getApplicationContext()
        val packageName: String = context.getPackageName()
        // Comes from `getProcessName` below and is null whenever `/proc` can't be read.
        val processName: String? = getProcessName(Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        //仅在主进程上报
        strategy.setUploadProcess(processName == null || processName == packageName)
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
        //设置渠道
        CrashReport.setAppChannel(context, 30000.toString())
        CrashReport.setUserId(UserSession.userId)
        // the device-identity report (asynchronous): its answer is the device id that SignatureInterceptor signs with
        val info = packageManager.getPackageInfo(packageName, 0)
        DeviceInfoReporter.reportDeviceInfoIfNeeded(this, packageName, info.versionName,
            PackageInfoCompat.getLongVersionCode(info).toString(), 30000.toString(), false)
    }

    /**
     * 获取进程名
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        return try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName: String = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            processName
        } catch (throwable: Throwable) {
            (throwable as java.lang.Throwable).printStackTrace()
            // Any failure while opening or reading gives null, and the caller treats null as the
            // main process.
            null
        } finally {
            // The reader is closed on both the success path and the failure path. A failure while
            // closing is only printed.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * 移除Activity
     */
    fun removeActivity(activity: FragmentActivity) {
        activityStack.remove(activity)
    }

    /**
     * 添加Activity
     */
    fun addActivity(activity: FragmentActivity) {
        activityStack.add(activity)
    }

    /**
     * 结束并移除所有activity
     */
    fun finishAllActivity() {
        TrainingLogger.logTraining("finishAllActivity")
        // Each activity is asked to finish, then the list is emptied. A later `removeActivity` for
        // one of them finds nothing and leaves the list unchanged.
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }
}
