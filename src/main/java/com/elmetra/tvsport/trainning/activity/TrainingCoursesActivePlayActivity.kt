/*
 * Runs an interactive training course in which a JavaScript bundle, loaded into a React Native
 * instance, drives the session while the activity supplies it with wristband sensor data, heart
 * rates and timed callbacks. initTrainingClass finds the bundle, builds the React context in the
 * background, calls "initialize" once it is ready, and hooks up the wristband. The script then
 * calls back through the InteractiveTrainingCallback methods to show the course, start groups,
 * queue timed callbacks, start motion matching and end the course. Queued callbacks sit in
 * subscribeNativeList and actionHandler fires them one at a time, measuring time from
 * subscribeStartTime minus paused time. Course status and action progress are mirrored to the
 * watch through touping until an END status has been sent.
 */
package com.elmetra.tvsport.trainning.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.view.CircleProgressView
import com.elmetra.base.view.TrainingProgressView
import app.sport.data.BleMessages.MotionMatrix
import app.training.CourseStatus as TrainingCourseStatus
import app.training.CourseType as TrainingCourseType
import app.training.TrainingData as WristbandTrainingDataBean
import app.device.util.AccessoryUtils
import app.device.util.BleLog
import com.elmetra.base.util.DateTimeHelper
import com.elmetra.base.util.ThreadUtils
import app.util.TrainingLogger
import app.util.disposeSafely
import app.common.ext.showToast
import app.util.CacheDirHash.md5
import com.elmetra.jni.motion.DebugInfo
import com.elmetra.jni.motion.DynamicModel
import com.elmetra.jni.motion.DynamicResult
import com.elmetra.jni.motion.MotionTeller
import com.elmetra.jni.motion.SensorPoint
import com.elmetra.tvsport.R
import app.dance.data.DanceData
import app.training.reactnative.InteractiveTrainingCallback
import app.training.reactnative.InteractiveTrainingPackage
import app.common.DiskPaths
import app.common.display
import app.common.setVisible
import com.elmetra.tvsport.widget.DanceResponseView
import com.elmetra.tvsport.widget.DanceSurfaceView
import app.ble2.BleCenter as BandConnector
import app.ble.connector.ConnectionStatus
import app.ble.connector.TransferAction
import app.ble.connector.WatchBandConnectorCallback
import ble.util2.ToupingHelper
import ble.util2.ToupingHelperCallback
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.NativeArray
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.common.LifecycleState
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.pili.pldroid.player.widget.PLVideoTextureView
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class TrainingCoursesActivePlayActivity: TrainingClassPlayActivity(), InteractiveTrainingCallback {

    /**
     * Wristband product id from the launching intent, or empty when the extra is missing. It keys
     * the BandConnector calls in this class and is passed to the script as device_id.
     */
    private val equipProductId: String by lazy {
        intent.getStringExtra("equipProductId") ?: ""
    }


    /**
     * Sum and count of positive heart readings. getAvgHeart turns them into the average that is
     * sent to the watch.
     */
    private var heartSum = 0L
    private var heartCount = 0

    /**
     * Stays 0 until the first countdown finishes. afterStartCountDown relies on that to tell a
     * first start from a restart after a pause.
     */
    private var subscribeStartTime = 0L
    /**
     * Wall-clock time when the last pause began. resumeActiveTraining adds each paused span to
     * pauseSubscribeTotalTime, and calculateTimer subtracts that total.
     */
    private var pauseSubscribeTime = 0L
    private var pauseSubscribeTotalTime = 0L
    /**
     * Time in ms of the queued callback currently being timed. It is sent to the script in seconds
     * when the callback fires.
     */
    private var currentSubscribeTime = 0L
    /**
     * Set once an END status has been sent to the watch, after which touping does nothing.
     */
    private var hasToupingEnd = false
    /**
     * ScaleAnimatorListener sets this true while the bounce animation runs, so startActive knows
     * to cancel the running set first.
     */
    private var isScale = false
    private var scaleAnimatorSet: AnimatorSet? = null
    /**
     * Lets only the first counted match of each startTrackDynamicMotion call reach the script.
     */
    private var stopDynamicTrack = false

    // region JS
    private val JS_MODULE = "InteractiveTraining"
    /**
     * Directory holding the course's videos and script, set in initTrainingClass. moduleFilePath
     * is the JS bundle inside it.
     */
    private var resourceFilePath = ""
    private var moduleFilePath = ""
    /**
     * Built lazily on first access. In initTrainingClass that access comes after moduleFilePath is
     * assigned, so the builder reads the real bundle path. SoLoader is initialised before the
     * builder runs.
     */
    private val reactInstanceManager: ReactInstanceManager by lazy {
        SoLoader.init(this, false)
        ReactInstanceManager.builder()
            .setApplication(application)
            .setCurrentActivity(this)
            .setJSBundleFile(moduleFilePath).addPackage(MainReactPackage())
            .addPackage(InteractiveTrainingPackage())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .build()
    }

    /**
     * 调用RN方法
     */
    private fun callJSFunction(function: String, arguments: NativeArray = WritableNativeArray()) {
        // When the React context is not initialised yet, currentReactContext is null and the call
        // is dropped without being logged.
        reactInstanceManager.currentReactContext?.let {
            TrainingLogger.logTraining("Native call $function")
            TrainingLogger.logTraining("arguments = $arguments")
            // Every call targets the JS module named by JS_MODULE. Callback function names come
            // from the script's own parameters.
            it.catalystInstance.callFunction(JS_MODULE, function, arguments)
        }
    }

    /**
     * A pending timed callback. time is in ms of training time, with pauses excluded, and
     * function_name is the script function to call when that time is reached.
     */
    inner class SubscribeNativeWrapper(var time: Long, var function_name: String)
    // endregion

    private val connectorCallback = object: WatchBandConnectorCallback {
        /**
         * Reconnects on DISCONNECTED and restarts sensor streaming on every CONNECTED, so
         * streaming resumes after a reconnection.
         */
        override fun onConnectionStatusChange(status: ConnectionStatus) {
            if (status == ConnectionStatus.DISCONNECTED) {
                BandConnector.connect(equipProductId)
            } else if (status == ConnectionStatus.CONNECTED) {
                BandConnector.startSensorDataTrans(equipProductId)
            }
        }
        override fun onSensorData(data: MotionMatrix) {
            // Each sensor packet goes to the native motion matcher, which produces the results
            // handled in startTrackDynamicMotion.
            MotionTeller.getInstance().fill(data.accelerometer, data.gyroscope, data.count)
            val heartData = data.indexes
            if (heartData != null && heartData.isNotEmpty()) {
                // Only the first entry of indexes is read as the heart rate. Zero or negative
                // values show "--" and are neither sent to the script nor averaged.
                val heartValue = heartData[0]
                TrainingLogger.logTraining("heartValue = $heartValue")
                if (heartValue > 0) {
                    (getViewById(R.id.heartrateValue) as TextView).apply {
                        text = heartValue.toString()
                    }
                    updateHeartRate(heartValue)
                    addHeart(heartValue)
                } else {
                    (getViewById(R.id.heartrateValue) as TextView).apply {
                        text = "--"
                    }
                }
            }
        }
        override fun onSportOrTrainingControlReq(control: TransferAction) {
            // Lets the watch pause, resume or close the session. Any other action is ignored.
            when (control) {
                TransferAction.PAUSE -> { // 暂停
                    pauseTraining()
                }
                TransferAction.RESUME -> { // 继续
                    resumeTraining()
                }
                TransferAction.FINISH -> {
                    finish()
                }
                else -> {}
            }
        }
    }

    /**
     * One reused snapshot for status updates. updateCurrentCourseStatus changes only courseStatus
     * before sending it, and initEquip fills its course and action fields.
     */
    private val toupingData = WristbandTrainingDataBean().apply {
        courseType = TrainingCourseType.INTERACTIVE_TRAINING.value
        courseStatus = TrainingCourseStatus.UNKNOWN.value
    }

    /**
     * Fills the data object given to onData with totals and current action progress, then pushes
     * it to the band.
     */
    private val toupingHelperCallback = object: ToupingHelperCallback {
        override fun onData(data: WristbandTrainingDataBean) {
            // Whole seconds of training excluding pauses, from the base class fields. startTime is
            // reset when the script calls updateTrainingCourseInfo.
            data.totalTime = (((System.currentTimeMillis() - startTime - pauseTotalTime) / 1000).toInt())
            data.avgHeart = getAvgHeart()

            classDetail?.apply {
                if (is_long_video_fitness == 1) {
                    // For long-video courses, calorie is scaled by progress. This uses the
                    // incoming actualValue, because it is only overwritten further down. Example:
                    // calorie 200, actualValue 30, targetTime 60 gives 0.5 and 100 kcal. Progress
                    // is capped at 1.0, and a zero target gives 0.
                    val oProgress = if (actionDataWrapper.targetTime.toInt() != 0) { (data.actualValue.toDouble() / actionDataWrapper.targetTime) } else { 0.0 }
                    val progress = oProgress.coerceAtMost(1.0)
                    data.calorie = (calorie.toDouble() * progress).toInt()
                } else {
                    data.calorie = calorie.toInt()
                }
                data.courseName = name
            }
            data.actionName = actionDataWrapper.actionName

            // Rest actions are reported as type 1, with the rest length as target and elapsed
            // seconds as actual.
            if (actionDataWrapper.isRestAction) {
                data.actionType = 1
                data.targetValue = actionDataWrapper.actionTotalTime
                data.actualValue = actionDataWrapper.elapsedTime
            } else {
                data.actionType = actionDataWrapper.targetType
                // targetType 1 means a time target, taken from targetTime. Otherwise the target is
                // targetCount.
                data.targetValue = if (actionDataWrapper.targetType == 1) actionDataWrapper.targetTime.toInt() else actionDataWrapper.targetCount
                // isTimeTrigger takes precedence over the target type when choosing the actual
                // value.
                data.actualValue =
                    if (actionDataWrapper.isTimeTrigger) { actionDataWrapper.elapsedTime }
                    else if (actionDataWrapper.targetType == 1) {
                        actionDataWrapper.elapsedTime
                    } else {
                        actionDataWrapper.currentCount
                    }
            }

            BandConnector.touping(equipProductId, data)
        }
    }

    private val toupingHelper = ToupingHelper(toupingHelperCallback)

    private val subscribeNativeList = ArrayList<SubscribeNativeWrapper>()
    /**
     * Handles message 1001 on the main thread. Each message fires the head of subscribeNativeList,
     * removes it, and calls calculateTimer to arm the next one, so at most one message is pending
     * from this chain.
     */
    private val actionHandler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            TrainingLogger.logTraining("Native call currentSubscribeTime = $currentSubscribeTime")
            TrainingLogger.logTraining("function = ${subscribeNativeList[0].function_name}")
            //传给JS的时间单位为秒
            val writableArray = WritableNativeArray()
            // Example: a callback queued for 12500 ms is sent as 12.5.
            writableArray.pushDouble(currentSubscribeTime / 1000.0)
            callJSFunction(subscribeNativeList[0].function_name, writableArray)
            subscribeNativeList.removeAt(0)
            calculateTimer()
        }
    }

    // region 训练流程
    override fun initTrainingClass(data: TrainingClassDetailData) {
        // Counts the script's groups as they start, not the course's steps. It drives the progress
        // bar and the result screen.
        actionCount = 0 // counts the script's groups as they start (not the course's steps)
        // Resource directory named from md5 of source_package followed by "_" and a path
        // separator.
        resourceFilePath = "${DiskPaths.TRAINING_CLASS_RESOURCE_DIR}${md5(data.source_package)}_${File.separator}"
        // The first entry of interactive_js_name is the bundle file. The !! throws if the list is
        // null.
        moduleFilePath = "$resourceFilePath${data.interactive_js_name!![0]}"
        TrainingLogger.logTraining("equipProductId = $equipProductId")
        TrainingLogger.logTraining("moduleFilePath = $moduleFilePath")

        // A missing bundle ends the screen before React or the wristband is touched.
        if (!File(moduleFilePath).exists()) {
            "训练课程数据加载失败".showToast()
            finish()
            return
        }
        // The listener is added before createReactContextInBackground, so "initialize" is sent
        // once the context exists. The user and equipment values are fixed numbers plus the device
        // id.
        reactInstanceManager.addReactInstanceEventListener(object: ReactInstanceManager.ReactInstanceEventListener {
            override fun onReactContextInitialized(context: ReactContext) {
                TrainingLogger.logTraining("onReactContextInitialized")
                val writableNativeMapUser = WritableNativeMap().apply {
                    putInt("user_gender", 1) //TODO 设置用户性别
                    putInt("user_age", 20) //TODO 设置年龄
                    putInt("rest_heart_rate", 0) //TODO 设置静息心率
                }
                val writableNativeMapEquipment = WritableNativeMap().apply {
                    putInt("equipment_type", 0) //TODO 设置设备类型
                    putInt("wrist_location", 0) //TODO 设置左右手
                    putInt("crown_orientation", 1) //TODO 设置表冠方向
                    putString("device_id", equipProductId)
                }
                val args = WritableNativeArray().apply {
                    this.pushMap(writableNativeMapUser)
                    this.pushMap(writableNativeMapEquipment)
                }
                callJSFunction("initialize", args)
            }
        })
        reactInstanceManager.createReactContextInBackground()
        // This registers the band callback right away, so heart readings may arrive before the
        // React context exists. callJSFunction drops those.
        initEquip(data)
    }

    /**
     * After the first countdown, it waits 300 ms, then starts the subscription clock, arms the
     * timer and plays the dance strip. After later countdowns it only re-arms the timer from the
     * time that remains and plays again.
     */
    override fun afterStartCountDown() {
        // Rest actions keep their status and do not switch to TRAINING_OR_LIVE.
        if (!actionDataWrapper.isRestAction) {
            updateCurrentCourseStatus(TrainingCourseStatus.TRAINING_OR_LIVE.value)
        }
        if (subscribeStartTime == 0L) { // 首次开始
            ThreadUtils.postDelayed(300){
                subscribeStartTime = System.currentTimeMillis()
                calculateTimer()
                (getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceSurface) as DanceSurfaceView).play()
            }

        } else { // 视频暂停后再恢复训练显示
            calculateTimer()
            (getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceSurface) as DanceSurfaceView).play()
        }
    }
    /**
     * 更新当前课程状态
     */
    private fun updateCurrentCourseStatus(status: Int) {
        BleLog.error("Touping", "updateCurrentCourseStatus, status=$status")
        toupingData.apply {
            courseStatus = status
        }
        // The watch receives the update only if touping's checks pass.
        touping(toupingData)
    }
    /**
     * 手表
     */
    private fun initEquip(data: TrainingClassDetailData) {
        // Registers the band callback and starts streaming even when classDetail is null. The
        // START snapshot is only sent when classDetail is set.
        TrainingLogger.logTraining("initEquip")
        BandConnector.addWatchBandConnectorCallback(equipProductId, connectorCallback)
        BandConnector.startSensorDataTrans(equipProductId)
        classDetail?.let { detail ->
            toupingData.apply {
                courseName = detail.name
                courseStatus = TrainingCourseStatus.START.value
                calorie = 0
                actionName = actionDataWrapper.actionName
                actionType = actionDataWrapper.targetType
                targetValue = if (actionDataWrapper.targetType == 1) actionDataWrapper.targetTime.toInt() else actionDataWrapper.targetCount
                // Same actual-value rule as toupingHelperCallback: isTimeTrigger or a time target
                // reports elapsed time, and anything else reports the count.
                actualValue = if (actionDataWrapper.isTimeTrigger) { actionDataWrapper.elapsedTime }
                else if (actionDataWrapper.targetType == 1) { actionDataWrapper.elapsedTime } else { actionDataWrapper.currentCount }
            }
            touping(toupingData)
        }
    }
    /**
     * 按第一个订阅的时间点计算下一次回调JS的延时
     */
    private fun calculateTimer() {
        // Delay = head's time minus training time elapsed without pauses. Example: head 10000 ms,
        // started 4000 ms ago with 1000 ms paused, gives 3000 elapsed and a 7000 ms delay. An
        // empty queue arms nothing.
        if (!subscribeNativeList.isEmpty()) {
            currentSubscribeTime = subscribeNativeList[0].time
            val subscribePastTime = System.currentTimeMillis() - subscribeStartTime - pauseSubscribeTotalTime
            TrainingLogger.logTraining("pauseSubscribeTotalTime = $pauseSubscribeTotalTime")
            TrainingLogger.logTraining("subscribePastTime = $subscribePastTime")
            startTimer(currentSubscribeTime - subscribePastTime)
        }
    }
    private fun startTimer(delay: Long) {
        TrainingLogger.logTraining("startTimer")
        TrainingLogger.logTraining("delay = $delay")
        // A time that has already passed gives a negative delay, which Handler treats as 0, so it
        // fires at once. 1001 is the code pause and reset remove.
        actionHandler.sendEmptyMessageDelayed(1001, delay)
    }
    /**
     * 更新心率
     */
    private fun updateHeartRate(heartValue: Int) {
        val writableNativeMap = WritableNativeMap().apply {
            putInt("heart_rate", heartValue)
            // The timestamp is in Unix seconds.
            putInt("time", (System.currentTimeMillis() / 1000).toInt())
        }
        val args = WritableNativeArray().apply {
            this.pushMap(writableNativeMap)
        }
        callJSFunction("didUpdateHeartRate", args)
    }
    /**
     * 更新当前动作运动时间
     */
    override fun updateTrainingUI(actionTrainingTime: Int) {
        (getViewById(R.id.landscapeActionTrainingTime) as TextView).apply {
            // The label shows the wrapper's elapsed time, while the script receives the
            // actionTrainingTime argument.
            text = getShowTime(actionDataWrapper.elapsedTime.toLong())
        }
        val args = WritableNativeArray().apply { this.pushInt(actionTrainingTime) }
        callJSFunction("didUpdateActionTime", args)
    }
    /**
     * 暂停训练（运动动画暂停）
     */
    override fun pauseActiveTraining() {
        // Removing message 1001 stops queued callbacks from firing while paused. Re-arming is left
        // to afterStartCountDown once the countdown ends.
        MotionTeller.getInstance().pause()
        actionHandler.removeMessages(1001)
        pauseSubscribeTime = System.currentTimeMillis()
        (getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceSurface) as DanceSurfaceView).pause()
        updateCurrentCourseStatus(TrainingCourseStatus.PAUSE.value)
    }
    /**
     * 唤醒训练（运动动画恢复运动）
     */
    override fun resumeActiveTraining() {
        MotionTeller.getInstance().goOn()
        startActive(getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceActive))
        // Adds the paused span so calculateTimer shifts every later callback by it.
        pauseSubscribeTotalTime += System.currentTimeMillis() - pauseSubscribeTime
        // The watch receives RESUME and then TRAINING_OR_LIVE, in that order.
        updateCurrentCourseStatus(TrainingCourseStatus.RESUME.value)
        updateCurrentCourseStatus(TrainingCourseStatus.TRAINING_OR_LIVE.value)
    }
    /**
     * 投屏训练数据到手表
     */
    private fun touping(data: WristbandTrainingDataBean) {
        // Sends only for bands whose type prefix supports touping, and only until END has been
        // sent. Sending END sets the flag and releases the helper, so later calls, such as the one
        // in onDestroy, send nothing.
        if (!hasToupingEnd && AccessoryUtils.supportsTouping(AccessoryUtils.parseTypePrefix(equipProductId))) {
            if (data.courseStatus == TrainingCourseStatus.END.value) {
                hasToupingEnd = true
            }
            toupingHelper.touping(data)
            if (hasToupingEnd) {
                toupingHelper.release()
            }
        }
    }
    override fun videoRenderingStart() {
        // The countdown starts only after the video reports that rendering has begun.
        startCountDown()
    }
    /**
     * 结束当前动作
     */
    override fun finishAction(next: Boolean) {
        // Ignores next and tells the script the action ended, through the callback name the script
        // gave in startGroupAction.
        callJSFunction(actionDataWrapper.functionName)
    }

    override fun destroyTraining() {
        // Clears every pending handler message before the React instance is destroyed, then stops
        // streaming and unregisters from the band.
        actionHandler.removeCallbacksAndMessages(null)
        reactInstanceManager.destroy()
        BandConnector.stopSensorDataTrans(equipProductId)
        BandConnector.removeWatchBandConnectorCallback(equipProductId, connectorCallback)
    }
    override fun resetData() {
        TrainingLogger.logTraining("resetData")
        // Runs at the start of each group. Callbacks still queued from the previous group are
        // dropped and their timer message removed.
        countDownSub.disposeSafely()
        actionDataWrapper.reset()
        (getViewById(R.id.landscapeProgressBar) as CircleProgressView).apply {
            progress = 0
        }
        actionHandler.removeMessages(1001)
        subscribeNativeList.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends END after the base teardown. If stopTrainingCourse already sent END, touping skips
        // it.
        updateCurrentCourseStatus(TrainingCourseStatus.END.value)
        toupingHelper.release()
    }
    /**
     * 平均心率
     */
    private fun getAvgHeart(): Int {
        // Integer average, for example 70, 75 and 80 give 225 / 3 = 75. It is 0 when no positive
        // reading has arrived.
        val avgHeart = if (heartCount == 0) {
            0
        } else {
            (heartSum / heartCount).toInt()
        }
        return avgHeart
    }
    private fun addHeart(heart: Int) {
        if (heart > 0) {
            heartSum += heart.toLong()
            heartCount++
        }
    }

    override fun completeTraining() {
        // isExit stops the bounce loop in ScaleAnimatorListener before the result screen opens.
        isExit = true
        // Passes the group count, the elapsed time without pauses, and the course's full calorie
        // value.
        TrainingClassResultActivity.start(
            this,
            classDetail!!.name,
            classDetail!!.background_img,
            actionCount.toString(),
            DateTimeHelper.getSportString(
                System.currentTimeMillis() - startTime - pauseTotalTime,
                true
            ),
            classDetail!!.calorie.toString()
        )
        finish()
    }

    // The step player's layout with the dance strip, heart rate and debug figures over it.
    override fun layoutId(): Int {
        return R.layout.activity_training_courses_active_play
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * 获取view
     * @param id id
     * @return View
     */
    private fun getViewById(id: Int): View? {
        // A null result from findViewById is stored too, but view == null makes the next call look
        // it up again.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun startRestAction(params: ReadableNativeMap?) {
        updateCurrentCourseStatus(TrainingCourseStatus.REST.value)
    }
    /**
     * The script reports the course: the panels are shown, startTime restarts so durations count
     * from here, progress max comes from total_motion_count, and the script is told to start.
     */
    override fun updateTrainingCourseInfo(params: ReadableNativeMap) {
        TrainingLogger.logTraining("JS call updateTrainingCourseInfo")
        TrainingLogger.logTraining(params.toString())
        (getViewById(R.id.commonGroup) as Group).setVisible(true)
        (getViewById(R.id.landscapeGroup) as Group).setVisible(true)
        (getViewById(R.id.heartrateGroup) as Group).setVisible(true)
        startTime = System.currentTimeMillis()
        (getViewById(R.id.classProgress) as TrainingProgressView).apply {
            maxProgress = params.getInt("total_motion_count")
        }
        callJSFunction("start")
    }
    override fun hasTrainedMotionBefore(action_id: Int): Boolean {
        // Every action is treated as not trained before.
        return false
    }
    override fun startTrackStaticMotion(params: ReadableNativeMap?) {
    }
    override fun startTrainingAction(params: ReadableNativeMap?) {
        updateCurrentCourseStatus(TrainingCourseStatus.TRAINING_OR_LIVE.value)
    }
    override fun updateMotionLevelDebugInfo(params: ReadableNativeMap) {
        TrainingLogger.logTraining("JS call updateMotionLevelDebugInfo")
        TrainingLogger.logTraining(params.toString())
        // Only the scores present in params are updated. The others keep their last text.
        if (params.hasKey("scoreA")) {
            val scoreA = params.getDouble("scoreA").toFloat()
            (getViewById(R.id.scoreATv) as TextView).apply {
                text = "scoreA = $scoreA"
            }
        }
        if (params.hasKey("scoreB")) {
            val scoreB = params.getDouble("scoreB").toFloat()
            (getViewById(R.id.scoreBTv) as TextView).apply {
                text = "scoreB = $scoreB"
            }
        }
        if (params.hasKey("scoreC")) {
            val scoreC = params.getDouble("scoreC").toFloat()
            (getViewById(R.id.scoreCTv) as TextView).apply {
                text = "scoreC = $scoreC"
            }
        }
    }

    override fun stopMotionTrack() {
        TrainingLogger.logTraining("JS call stopMotionTrack")
        // Pauses the matcher and marks the track view red. startTrackDynamicMotion turns it green
        // again.
        MotionTeller.getInstance().pause()
        getViewById(R.id.trackView)!!.setBackgroundColor(Color.RED)
    }
    override fun stopTrainingCourse() {
        TrainingLogger.logTraining("JS call stopTrainingCourse")
        // Stops the script and the matcher, opens the result screen and finishes, then sends END,
        // in that order.
        callJSFunction("stop")
        MotionTeller.getInstance().stopAll()
        completeTraining()
        updateCurrentCourseStatus(TrainingCourseStatus.END.value)
    }
    override fun stopTrainingAction(params: ReadableNativeMap) {
        TrainingLogger.logTraining("JS call stopTrainingAction")
        TrainingLogger.logTraining(params.toString())
        // Only ends the action when action_id matches the current one. Stopping any other id is
        // ignored.
        if (params.getInt("action_id") == actionDataWrapper.actionId) {
            finishAction()
        }
    }
    override fun startTeachAction(params: ReadableNativeMap?) {
        updateCurrentCourseStatus(TrainingCourseStatus.INTRODUCTION.value)
    }

    override fun startGroupAction(params: ReadableNativeMap) {
        TrainingLogger.logTraining("JS call startGroupAction")
        TrainingLogger.logTraining(params.toString())
        // Resets progress and pending callbacks before the wrapper is refilled for the new group.
        resetData()

        actionDataWrapper.apply {
            isStarAction = true
            isGroupAction = true
            videoName = params.getString("video_name") ?: ""
            actionId = params.getInt("action_id")
            actionName = params.getString("action_name") ?: ""
            motionThumbnail = params.getString("motion_thumbnail") ?: ""
            functionName = params.getString("callback_function") ?: ""
            index = params.getInt("index")
            actionTotalTime = params.getInt("total_time")
            // Groups are always time targets, with targetTime equal to total_time.
            targetType = 1
            targetTime = actionTotalTime.toDouble()
            val array = params.getArray("action_group")
            if (array != null) {
                val list = (0 until array.size()).map { array.getMap(it) }
                // Appends one DanceData per action_group entry. Missing fields default to 0.0 or
                // an empty string, and a null array adds nothing.
                danceData.addAll(list.map { item ->
                    DanceData(
                        item?.getDouble("start_time") ?: 0.0,
                        item?.getDouble("end_time") ?: 0.0,
                        item?.getString("action_name") ?: "",
                        item?.getString("action_image") ?: ""
                    )
                })
            }
        }
        // The count starts at 1 for the first group and moves the course progress bar.
        actionCount++
        (getViewById(R.id.classProgress) as TrainingProgressView).apply {
            setProgress(actionCount)
        }
        initTrainingStepView()
        updateCurrentCourseStatus(TrainingCourseStatus.TRAINING_OR_LIVE.value)
    }

    override fun initTrainingStepView() {
        TrainingLogger.logTraining("initTrainingStepView")
        actionDataWrapper.apply {
            (getViewById(R.id.pauseActionIv) as ImageView).display(motionThumbnail)
            if (isRestAction) { // 休息动作
                (getViewById(R.id.restActionIv) as ImageView).display(motionThumbnail)
                (getViewById(R.id.restActiveProgress) as CircleProgressView).apply {
                    maxProgress = actionTotalTime
                }
            }
            (getViewById(R.id.landscapeActionName) as TextView).apply {
                text = actionName
            }
            (getViewById(R.id.pauseActionTvName) as TextView).apply {
                text = actionName
            }
            (getViewById(R.id.restActionTvName) as TextView).apply {
                text = nextActionName
            }
            (getViewById(R.id.landscapeActionTrainingTime) as TextView).apply {
                text = getShowTime(actionTotalTime.toLong())
            }
            // The rest panel is shown only for rest actions.
            getViewById(R.id.restGroup).setVisible(isRestAction)
            (getViewById(R.id.videoPlayer) as PLVideoTextureView).apply {
                // The video file is looked up in the course resource directory.
                this.setVideoPath(resourceFilePath + videoName)
            }

            getViewById(R.id.danceGroup).setVisible(true)
            (getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceSurface) as DanceSurfaceView).init(actionDataWrapper.danceData, resourceFilePath)
            // startActive uses the view's height as the pivot, and that height is 0 until the view
            // has been laid out.
            ThreadUtils.postDelayed(500){
                startActive(getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceActive))
            }
            (getViewById(R.id.landscapeControl) as Button).apply {
                requestFocus()
            }

        }
    }

    /**
     * 显示动作评级
     */
    override fun updateMotionLevel(level: Int, combo_count: Int) {
        TrainingLogger.logTraining("JS call updateMotionLevel")
        TrainingLogger.logTraining("level = $level")
        TrainingLogger.logTraining("combo_count = $combo_count")
        with((getViewById(R.id.danceGroup)!!.findViewById<View>(R.id.danceResponse) as DanceResponseView)){
            // Levels 0 to 4 map to MISS through PERFECT. Any other level shows no animation.
            when (level) {
                0 -> startAnim(" MISS ", combo_count)
                1 -> startAnim(" OK ", combo_count)
                2 -> startAnim(" GOOD ", combo_count)
                3 -> startAnim(" GREAT ", combo_count)
                4 -> startAnim(" PERFECT ", combo_count)
            }
        }
    }

    /**
     * 订阅JS时间回调
     */
    override fun subscribeTimeCallback(time: Double, function_name: String) {
        TrainingLogger.logTraining("JS call subscribeTimeCallback")
        TrainingLogger.logTraining("time = $time")
        TrainingLogger.logTraining("function_name = $function_name")
        //转换为毫秒
        subscribeNativeList.add(SubscribeNativeWrapper((time * 1000).toLong(), function_name))
    }

    override fun updateMotionResponse(response: Double) {}

    override fun playVoice(text: String?, priority: Int, time_out: Int) {}

    override fun playVoiceWithFile(fileName: String?, priority: Int, time_out: Int) {}

    override fun updateMotionCount(count: Int) {}

    override fun updateMotionState(state: Int) {}

    override fun updateMotionTime(time: Int) {}

    /**
     * 开始动捕匹配
     */
    override fun startTrackDynamicMotion(params: ReadableNativeMap) {
        TrainingLogger.logTraining("JS call startTrackDynamicMotion")
        TrainingLogger.logTraining(params.toString())
        // Each call builds a new model from the script's parameters and starts a new matching run.
        val dynamicModel = DynamicModel()
        dynamicModel.flatLimit = (params.getDouble("FLAT_LIMIT")).toFloat()
        dynamicModel.sumStage = params.getInt("SUM_STAGE")
        dynamicModel.randomCount = params.getInt("RANDOM_COUNT")
        dynamicModel.lowPass = (params.getDouble("LOW_PASS")).toFloat()
        dynamicModel.needScore = (params.getDouble("finish_score")).toFloat()
        dynamicModel.minTime = params.getInt("min_total_time")
        dynamicModel.maxTime = params.getInt("max_total_time")

        val list = ArrayList<SensorPoint>()
        val sensorArray = params.getArray("g_sensor_list")!!
        val pointList = (0 until sensorArray.size()).map { sensorArray.getMap(it) }
        // Converts each g_sensor_list entry into a SensorPoint. A null entry becomes zeros.
        list.addAll(pointList.map { item ->
            SensorPoint(
                item?.getDouble("x")?.toFloat() ?: 0.0f,
                item?.getDouble("y")?.toFloat() ?: 0.0f,
                item?.getDouble("z")?.toFloat() ?: 0.0f,
                item?.getInt("time")?.toLong() ?: 0L
            )
        })
        dynamicModel.pointList = list

        dynamicModel.timeScale = (params.getDouble("time_scale")).toFloat()
        dynamicModel.xRatio = (params.getDouble("x_ratio")).toFloat()
        dynamicModel.yRatio = (params.getDouble("y_ratio")).toFloat()
        dynamicModel.ruleHz = (params.getDouble("rule_hz")).toInt()
        dynamicModel.modelHz = (params.getDouble("model_hz")).toFloat()

        dynamicModel._6backRange = (params.getDouble("_6backRange")).toFloat()
        dynamicModel._6forwardRange = (params.getDouble("_6forwardRange")).toFloat()
        // _6initPos starts as a default SensorPoint and is overwritten only when the script sends
        // one.
        dynamicModel._6initPos = SensorPoint()
        if (params.hasKey("_6initPos")) {
            dynamicModel._6initPos.x = (params.getMap("_6initPos")!!.getDouble("x")).toFloat()
            dynamicModel._6initPos.y = (params.getMap("_6initPos")!!.getDouble("y")).toFloat()
            dynamicModel._6initPos.z = (params.getMap("_6initPos")!!.getDouble("z")).toFloat()
            dynamicModel._6initPos.time = params.getMap("_6initPos")!!.getInt("time").toLong()
        }

        // Default quaternion [1, 0, 0, 0]. When _6initQuate is present, its first four values
        // replace it.
        dynamicModel._6initQuate = FloatArray(4) // SENSOR Quate Default
        dynamicModel._6initQuate[0] = 1.0f
        dynamicModel._6initQuate[1] = 0.0f
        dynamicModel._6initQuate[2] = 0.0f
        dynamicModel._6initQuate[3] = 0.0f
        if (params.hasKey("_6initQuate")) {
            val quateArray = params.getArray("_6initQuate")!!
            val ll = (0 until quateArray.size()).map { quateArray.getDouble(it).toFloat() }
            dynamicModel._6initQuate!![0] = ll[0]
            dynamicModel._6initQuate!![1] = ll[1]
            dynamicModel._6initQuate!![2] = ll[2]
            dynamicModel._6initQuate!![3] = ll[3]
        }

        dynamicModel.modelDirection = params.getInt("modelDirection")
        dynamicModel.currDirection = getCurrDirection(params)
        dynamicModel.progressMode = params.getInt("progressMode")
        dynamicModel.withGyo = params.getBoolean("withGyo")
        // The current sample rate is fixed at 50.
        dynamicModel.currHz = 50f

        val instance = MotionTeller.getInstance()
        // Cleared for each new run, so the run can report one match.
        stopDynamicTrack = false
        instance.startDynamic(dynamicModel, MotionTeller.MotionCallback<DynamicResult> {
            TrainingLogger.logTraining("startDynamic result")
            // Reports only the first counted result of this run. Later results are ignored until
            // the next startTrackDynamicMotion call.
            if (!stopDynamicTrack && it.countAdd) { //同一个动作一定一次有效匹配
                stopDynamicTrack = true
                val writableNativeMap = WritableNativeMap().apply {
                    putDouble("progress", it.progress.toDouble())
                    putBoolean("count_add", it.countAdd)
                    putDouble("total_time", it.timeCost.toDouble())
                    putInt("currState", it.currState)
                    putDouble("powerScore", it.powerScore.toDouble())
                }
                val args = WritableNativeArray().apply { this.pushMap(writableNativeMap) }
                callJSFunction(params.getString("callback_function")!!, args)
            }
        })

        MotionTeller.getInstance().registerDebugInfo(object :MotionTeller.MotionCallback<DebugInfo> {
            override fun on(metrics: DebugInfo) {
                TrainingLogger.logTraining("startDynamic debuginfo")
                // Debug figures are posted through ThreadUtils before the text views are updated.
                ThreadUtils.postDelayed {
                    (getViewById(R.id.runTimeTv) as TextView).apply {
                        text = "runTime = ${metrics.runTime}"
                    }
                    (getViewById(R.id.totalLossTv) as TextView).apply {
                        text = "totalLoss = ${metrics.totalLoss}"
                    }
                    (getViewById(R.id.pSizeTv) as TextView).apply {
                        text = "pSize = ${metrics.pSize}"
                    }
                    (getViewById(R.id.wSizeTv) as TextView).apply {
                        text = "wSize = ${metrics.wSize}"
                    }
                    (getViewById(R.id.stdMsTv) as TextView).apply {
                        text = "stdMs = ${metrics.stdMs}"
                    }
                    (getViewById(R.id.avgMsTv) as TextView).apply {
                        text = "avgMs = ${metrics.avgMs}"
                    }
                    (getViewById(R.id.hStdMsTv) as TextView).apply {
                        text = "hStdMs = ${metrics.hStdMs}"
                    }
                }
            }
        })
        // Green marks active tracking, and stopMotionTrack turns it red.
        getViewById(R.id.trackView)!!.setBackgroundColor(Color.GREEN)

    }

    /**
     * 根据佩戴手腕和表冠朝向得到设备方向
     */
    private fun getCurrDirection(params: ReadableNativeMap): Int {
        // The four combinations map to four directions: wrist 0 with crown 0 gives 3, wrist 0
        // otherwise gives 2, any other wrist with crown 0 gives 1, and otherwise 0.
        val wristLocation = params.getInt("wristLocation")
        val crownOrientation = params.getInt("crownOrientation")
        return if (wristLocation == 0) {
            if (crownOrientation == 0) 3 else 2
        } else {
            if (crownOrientation == 0) 1 else 0
        }
    }    // endregion

    private fun startActive(target: View) {
        TrainingLogger.logTraining("startActive")
        // Removes the old set's listeners before cancelling it, so its end event does not restart
        // it.
        if (isScale) {
            scaleAnimatorSet?.removeAllListeners()
            scaleAnimatorSet?.cancel()
            isScale = false
        }
        target.apply {
            // Pivot at the bottom edge, so the view squashes toward its base.
            pivotY = target.height.toFloat()
        }
        val storeAnimatorSet = AnimatorSet().apply {
            playSequentially(ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.3f), ObjectAnimator.ofFloat(target, "scaleY", 0.3f, 1f))
            // AnimatorSet duration applies to each child, so one down-and-up cycle takes 480 ms.
            duration = 240
            addListener(ScaleAnimatorListener(this, this@TrainingCoursesActivePlayActivity, target))
            start()
        }
        scaleAnimatorSet = storeAnimatorSet
    }

    /**
     * Restarts the bounce every time it ends, until the activity is exiting or paused.
     * resumeActiveTraining starts it again.
     */
    class ScaleAnimatorListener (private val set: AnimatorSet, private val activity: TrainingCoursesActivePlayActivity, private val view: View):
        AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            activity.isScale = true
        }
        override fun onAnimationEnd(animation: Animator) {
            activity.isScale = false
            if (!activity.isExit && !activity.isPause) {
                set.start()
            }
        }
    }
    companion object {
        /**
         * Launches the screen with the course id and the wristband product id as intent extras.
         */
        fun start(
            context: Context,
            classId: Long,
            equipProductId: String
        ) {
            val intent = Intent(context, TrainingCoursesActivePlayActivity::class.java)
            intent.putExtra("classId", classId)
            intent.putExtra("equipProductId", equipProductId)
            context.startActivity(intent)
        }
    }
}
