/*
 * Plays a guided training class: it loads the class's steps from the local database, then runs
 * them one at a time, showing each step's looping video, thumbnail and target, and running a
 * one-second countdown that drives voice cues, progress circles and the trained-time label.
 * Control runs from initData to initTrainingClass, initTrainingStepData and initTrainingStepView.
 * The player's render-start event then calls videoRenderingStart, which plays the prepare or rest
 * cue before startCountDown. When a countdown ends, finishAction rebuilds the next step after a
 * sound, or completeTraining opens the result screen. Pause and resume stop and restart the video,
 * voice and countdown, and add up paused milliseconds so the reported duration leaves them out.
 */
package com.elmetra.tvsport.trainning.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingStepClassData
import com.elmetra.base.view.CircleProgressView
import com.elmetra.base.view.TrainingProgressView
import com.elmetra.tvsport.R
import com.elmetra.tvsport.trainning.TrainingClassExitFragment
import com.elmetra.tvsport.trainning.component.TrainingClassVoiceManager
import app.dance.data.TrainingActionDataWrapper
import com.elmetra.tvsport.widget.ElmetraFocusButton
import com.elmetra.tvsport.widget.ui.BaseActivity
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.widget.PLVideoTextureView

import app.analytics.SensorPropertiesBean
import app.analytics.SensorsDataTracker
import app.auth.SingleSchedulersTransformer
import app.util.CacheDirHash
import com.elmetra.base.util.DateTimeHelper
import com.elmetra.base.util.ThreadUtils
import app.util.TimeFormatUtil
import app.util.TrainingLogger
import app.util.autoDisposableDefault
import app.util.disposeSafely
import app.common.DiskPaths
import app.common.FileUtils
import com.elmetra.tvsport.utils.PlayerManager
import app.common.display
import app.common.setVisible

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Open so subclasses can override step setup, the per-second update and the pause, resume and
 * destroy hooks; the companion start() always launches this base class.
 */
open class TrainingClassPlayActivity : BaseActivity() {

    /**
     * Lazy so the extra is read only after the activity has its intent; a missing extra gives 0.
     */
    private val classId by lazy { intent.getLongExtra("classId", 0) }

    private val db by lazy { ElmetraTvDatabase.getDatabase() }

    // 训练课程详情数据
    protected var classDetail: TrainingClassDetailData? = null

    // 当前的动作索引
    private var stepIndex = 0

    // 训练课程步骤列表
    private val stepList: MutableList<TrainingStepClassData> = mutableListOf()

    // 倒计时总时间
    private var countDownTime = 0L

    // 暂停总时间
    protected var pauseTotalTime = 0L

    // 暂停时间
    private var pauseTime = 0L

    // 已训练显示时间 单位ms
    private var showTrainingTotalTime = 0L

    // 是否为暂停状态
    protected var isPause = false

    // 课程开始时间
    protected var startTime = 0L

    // 每个动作第一次初始化
    private var stepFirstInit = true

    // 课程结束退出中
    protected var isExit = false

    // 动作资源路径
    private var resourcePath = ""

    // 动作数据
    protected var actionDataWrapper = TrainingActionDataWrapper()

    /**
     * The running per-second countdown; startCountDown, pauseTraining and resetData dispose it
     * first, so only one stream ticks at a time.
     */
    protected var countDownSub: Disposable? = null

    // 动作总数
    protected var actionCount = 0

    // 语音管理类
    private var classVoiceManager : TrainingClassVoiceManager ?= null

    // 是否初始化过
    private var textureViewInit = false

    override fun initViews() {

        // Paired with PlayerManager.instance.release() in onDestroy.
        PlayerManager.instance.setup();

        val videoPlayer = findViewById<PLVideoTextureView>(R.id.videoPlayer)

        videoPlayer.setCoverView(findViewById(R.id.videoPlayerMask));
        videoPlayer.setBufferingIndicator(findViewById<ProgressBar>(R.id.videoPlayerProgressBar));
        videoPlayer.setDisplayAspectRatio(2);
        // Looping keeps the step video repeating until a new path is set for the next step.
        videoPlayer.setLooping(true)
        val options = AVOptions()
        options.setInteger("mediacodec", 2);
        videoPlayer.setAVOptions(options);

        // Each path set in initTrainingStepView leads here, so playback starts as soon as the
        // step's video is ready.
        videoPlayer.setOnPreparedListener {
            TrainingLogger.logTraining("videoPlayer onPrepared")
            videoPlayer.start()
        }

        videoPlayer.setOnInfoListener { what, _ ->
            // 3: 视频开始渲染
            if (what == 3) {
                videoRenderingStart()
            }
        }

        initData()
    }

    private fun initData() {
        TrainingLogger.logTraining("initData")
        // The subscription is passed through autoDisposableDefault(this), and the callback fills
        // classDetail and stepList before any step code runs.
        db.classDao().queryByClassId(classId)
            .compose(SingleSchedulersTransformer())
            .autoDisposableDefault(this).subscribe { it ->
                classDetail = it
                TrainingLogger.logTraining("get data from db")
                // Flattens the grouped steps into one ordered list, skipping null groups; for
                // example groups [a,b] and [c] give [a,b,c], and actionCount becomes 3.
                it.steps_list?.forEach { step ->
                    step.steps?.forEach { stepData ->
                        stepList.add(stepData)
                    }
                }
                // An empty list ends the screen here, so later code can read stepList[stepIndex]
                // knowing the list has at least one element.
                if (stepList.isNotEmpty()) {
                    actionCount = stepList.size
                    initTrainingClass(it)
                } else {
                    showToast("训练课程数据加载失败")
                    finish()
                }

            }
    }

    // 初始化训练课程动作
    open fun initTrainingClass(data: TrainingClassDetailData) {
        TrainingLogger.logTraining("initTrainingCourses")
        classVoiceManager = TrainingClassVoiceManager(this,data.source_package)
        // Every step's video_url is appended to this directory, which is named after the md5 of
        // the source package plus "_".
        resourcePath = DiskPaths.TRAINING_CLASS_RESOURCE_DIR + CacheDirHash.md5(data.source_package) + "_" + File.separator

        findViewById<Group>(R.id.commonGroup).setVisible(true)
        findViewById<Group>(R.id.landscapeGroup).setVisible(true)

        // Used by completeTraining, together with pauseTotalTime, to compute the reported training
        // duration.
        startTime = System.currentTimeMillis()
        findViewById<TrainingProgressView>(R.id.classProgress).maxProgress = stepList.size
        classVoiceManager?.prepare()
        initTrainingStepData()
    }

    // 初始化训练课程单个步骤
    private fun initTrainingStepData() {
        TrainingLogger.logTraining("initTrainingStepData stepIndex = " + stepIndex)
        // Disposes the previous countdown and clears the wrapper before the new step's fields are
        // written.
        resetData()
        val action = stepList.get(stepIndex)
        // On the last step there is no following step, so nextAction falls back to the step
        // itself.
        val nextAction = if ((stepIndex) == stepList.size - 1) {
            action
        } else {
            stepList.get(stepIndex + 1)
        }

        // Type 2 is a rest step: it shows the next step's video, id and thumbnail so the user can
        // preview the coming move, while actionName keeps the rest step's own name.
        actionDataWrapper.isRestAction = (action.type == 2)

        actionDataWrapper.videoName = if (!actionDataWrapper.isRestAction) {
            resourcePath + action.video_url
        } else {
            resourcePath + nextAction.video_url
        }

        actionDataWrapper.actionId = if (!actionDataWrapper.isRestAction) {
            action.step_id.toInt()
        } else {
            nextAction.step_id.toInt()
        }

        actionDataWrapper.actionName = action.name

        if(actionDataWrapper.isRestAction){
            actionDataWrapper.nextActionName = nextAction.name
        }

        actionDataWrapper.motionThumbnail = if (!actionDataWrapper.isRestAction) {
            action.icon
        } else {
            nextAction.icon
        }

        // Timed target (type 2) counts target_value seconds. Counted target (type 4) lasts reps
        // times once_duration, for example 10 reps × 3 s = 30 s. Any other type leaves these
        // fields as reset() left them.
        if (action.target_type == 2) {
            actionDataWrapper.actionTotalTime = action.target_value.toInt()

            actionDataWrapper.targetTime = action.target_value
            actionDataWrapper.targetType = 1
        } else if (action.target_type == 4) {
            actionDataWrapper.actionTotalTime = (action.target_value * action.once_duration.toInt()).toInt()

            actionDataWrapper.targetCount = action.target_value.toInt()
            actionDataWrapper.targetType = 2
        }

        // Only the first entry of each audio list is used; an empty but non-null list makes get(0)
        // throw.
        actionDataWrapper.preAudioList = action.pre_audio_list?.get(0)?.file_name_list

        actionDataWrapper.audioList = action.audio_list?.get(0)?.audio_list

        // once_duration is cut to whole seconds before being stored as a float.
        actionDataWrapper.onceDuration = action.once_duration.toInt().toFloat()

        TrainingLogger.logTraining("actionDataWrapper = " + actionDataWrapper)

        initTrainingStepView()
    }

    open fun initTrainingStepView() {
        TrainingLogger.logTraining("initTrainingStepView")
        val data = actionDataWrapper
        findViewById<ImageView>(R.id.pauseActionIv).display(data.motionThumbnail)
        data.audioList?.let { classVoiceManager?.setAudioList(it) }
        findViewById<TextView>(R.id.landscapeActionName).setText(data.actionName)

        findViewById<TextView>(R.id.pauseActionTvName).setText(data.actionName)
        findViewById<TextView>(R.id.restActionTvName).setText(data.nextActionName)

        // 计时 / 计量
        val currentTimeStr = if (data.targetType == 1) {
            getShowTime(data.currentTime.toLong())
        } else {
            data.currentCount.toString()
        }
        findViewById<TextView>(R.id.landscapeActionTrainingTime).setText(currentTimeStr)

        val totalTimeStr = if (data.targetType == 1) {
            "/" + getShowTime(data.targetTime.toLong())
        } else {
            "/" + data.targetCount
        }
        findViewById<TextView>(R.id.landscapeActionTotalTime).setText(totalTimeStr)


        // The arrows are hidden on the first and last step, so stepping back below 0 or forward
        // past the end is not offered.
        findViewById<Button>(R.id.leftArrowIv).setVisible(stepIndex != 0)
        findViewById<Button>(R.id.rightArrowIv).setVisible(stepIndex != stepList.size - 1)
        findViewById<TrainingProgressView>(R.id.classProgress).setProgress(stepIndex + 1)
        // Setting the path starts the chain prepare, start, render start, and then
        // videoRenderingStart.
        findViewById<PLVideoTextureView>(R.id.videoPlayer).setVideoPath(data.videoName)

        // During rest the main control cannot take focus; the rest circle's maximum is the rest
        // length, and focus goes to the rest pause button.
        if (data.isRestAction) {
            findViewById<View>(R.id.restGroup).setVisible(true)
            findViewById<Button>(R.id.landscapeControl).setFocusable(false)
            findViewById<ImageView>(R.id.restActionIv).display(data.motionThumbnail)
            findViewById<CircleProgressView>(R.id.restActiveProgress).setMaxProgress(data.actionTotalTime)
            findViewById<ElmetraFocusButton>(R.id.restPause).requestFocus()
        } else {
            findViewById<View>(R.id.restGroup).setVisible(false)
            findViewById<Button>(R.id.landscapeControl).setFocusable(true)
        }

        if (stepIndex == stepList.size - 1) {
            findViewById<Button>(R.id.leftArrowIv).requestFocus()

        } else if (stepIndex == 0) {
            findViewById<Button>(R.id.rightArrowIv).requestFocus()
        }

    }

    /**
     * The first render of a step plays its cue: rest pauses the video, plays the rest sound and
     * counts down at once, while a move waits for the prepare voice. Later renders only restart
     * the countdown, which continues from leftTime.
     */
    open fun videoRenderingStart(){
        TrainingLogger.logTraining("videoRenderingStart stepFirstInit = " + stepFirstInit)
        if (stepFirstInit) {
            stepFirstInit = false
            if (actionDataWrapper.isRestAction) {
                findViewById<PLVideoTextureView>(R.id.videoPlayer).pause()
                classVoiceManager?.playRaw(R.raw.rest)
                startCountDown()
            } else {
                playVoiceStepPrepare()
            }
        } else {
            startCountDown()
        }
    }

    private fun playVoiceStepPrepare() {
        TrainingLogger.logTraining("playVoiceStepPrepare")
        // Skipped while finishing or paused, so a queued prepare voice cannot start a countdown
        // behind the pause overlay.
        if (!isFinishing && !isPause) {
            classVoiceManager?.playPrepare(actionDataWrapper.preAudioList, {
                // Rewinds the video when the prepare voice ends, so the move starts in step with
                // the first count.
                findViewById<PLVideoTextureView>(R.id.videoPlayer).seekTo(0)
                startCountDown()
            })
        }
    }

    protected fun startCountDown() {

        TrainingLogger.logTraining("startCountDown")

        // A leftTime above zero means the step was paused partway, so the countdown resumes from
        // there instead of restarting.
        countDownTime = if (actionDataWrapper.leftTime > 0) {
            actionDataWrapper.leftTime.toLong()
        } else {
            actionDataWrapper.actionTotalTime.toLong()
        }

        TrainingLogger.logTraining("countDownTime = " + countDownTime)

        countDownSub?.disposeSafely()
        // Ticks 0, 1, 2, … each second, shifted by 500 ms; takeUntil lets the matching tick
        // through, so a 30 s step emits ticks 0..29. The predicate reads the countDownTime field
        // on every tick, so restAdd lengthens a running countdown.
        countDownSub = Flowable.interval(0L, 1L, TimeUnit.SECONDS).delay(500L, TimeUnit.MILLISECONDS)
            .takeUntil(Predicate<Long> { it == countDownTime - 1 })
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposableDefault(this)
            .subscribe {

                TrainingLogger.logTraining("it = " + it)
                // For countDownTime 30, tick 0 gives leftTime 29 and tick 29 gives leftTime 0.
                actionDataWrapper.leftTime = (countDownTime - it - 1).toInt()

                val i = actionDataWrapper.elapsedTime
                updateTrainingUI(i)

                // Percent complete; coerceAtLeast(1) keeps a zero total from dividing by zero.
                findViewById<CircleProgressView>(R.id.landscapeProgressBar).setProgress(i * 100 / actionDataWrapper.actionTotalTime.coerceAtLeast(1))
                if (actionDataWrapper.isRestAction) {
                    findViewById<CircleProgressView>(R.id.restActiveProgress).setProgress(i)
                    findViewById<TextView>(R.id.restActiveProgressValue).setText(actionDataWrapper.leftTime.toString())
                } else {
                    //训练总时长
                    showTrainingTotalTime += 1000
                    // The trained-time label grows by one second only on ticks of non-rest steps.
                    showTrainingTime()
                }
                //do finish action
                if (it == (countDownTime - 1)) {
                    // The final tick ends the step and moves forward.
                    finishAction()
                }
            }

        afterStartCountDown()
    }

    /**
     * Called right after the countdown is subscribed; empty here.
     */
    open fun afterStartCountDown(){ }

    // 每秒播放的语音
    open fun updateTrainingUI(actionTrainingTime: Int){
        // Timed steps say "hold" at 7 s left, read out 5..1, and otherwise stop the voice. Counted
        // steps announce a rep when (t-1) % d == 0 and count t/d + 1; with d = 3, t = 1, 4 and 7
        // give reps 1, 2 and 3.
        if (!actionDataWrapper.isRestAction) {
            if (actionDataWrapper.targetType == 1) {
                if (actionDataWrapper.leftTime == 7) {
                    classVoiceManager?.playRaw(R.raw.hold)
                }else if (1 <= actionDataWrapper.leftTime && 5 >= actionDataWrapper.leftTime) {
                    classVoiceManager?.playNumber(actionDataWrapper.leftTime,false)
                } else {
                    classVoiceManager?.playStop()
                }
                findViewById<TextView>(R.id.landscapeActionTrainingTime).setText(getShowTime(actionTrainingTime.toLong()))
                actionDataWrapper.currentTime = actionTrainingTime
            } else {
                if (actionDataWrapper.leftTime > 0) {
                    val onceDuration = actionDataWrapper.onceDuration.toInt().coerceAtLeast(1)
                    val countRemainder = (actionTrainingTime - 1) % onceDuration
                    val count = (actionTrainingTime / onceDuration + 1)
                    if (actionTrainingTime > 0) {
                        if (countRemainder == 0) {
                            classVoiceManager?.playNumber(count,false)
                            findViewById<TextView>(R.id.landscapeActionTrainingTime).setText(count.toString())

                            actionDataWrapper.currentCount = count
                        }
                    }
                }
            }

        }
        // Runs on every tick, rest steps included.
        classVoiceManager?.playCount(actionTrainingTime)
        // 播放动作计数语音
    }

    /**
     * The same text is written to the main, rest and pause views, so it stays visible under either
     * overlay.
     */
    private fun showTrainingTime() {
        val time = "已训练 " + TimeFormatUtil.formatDuration(showTrainingTotalTime)
        findViewById<TextView>(R.id.trainingTotalTime).text = time
        findViewById<TextView>(R.id.restTime).text = time
        findViewById<View>(R.id.pauseGroup).findViewById<TextView>(R.id.pauseTime).text = time
    }

    /**
     * 动作完成
     */
    open fun finishAction(next: Boolean = true) {
        // next = false steps back one step, as the left arrow does.
        TrainingLogger.logTraining("finishAction")

        // Going on from the last step ends the whole training.
        if (next && stepIndex == stepList.size - 1) {
            completeTraining()
        } else {
            // 播放完成语音
            if (actionDataWrapper.isRestAction) {
                // The index changes only in the sound's completion callback, so the new step is
                // built after the cue finishes.
                classVoiceManager?.playRaw(R.raw.rest_over,onCompletion = {
                    stepIndex = if (next) stepIndex + 1 else stepIndex - 1
                    initTrainingStepData()
                })

            } else {
                classVoiceManager?.playRaw(R.raw.didi,onCompletion = {
                    stepIndex = if (next) stepIndex + 1 else stepIndex - 1
                    initTrainingStepData()
                })

            }
        }
    }

    /**
     * 获取动作秒数计时
     */
    protected fun getShowTime(time: Long): String {
        // 45 gives 45'', 65 gives 1'05'', and 130 gives 2'10''.
        val minute = (time / 60).toInt()
        val seconds = (time % 60).toInt()
        if (minute == 0) {
            return "$seconds''"
        }
        if (seconds < 10) {
            return "$minute'0$seconds''"
        }
        return "$minute'$seconds''"
    }

    /**
     * 训练完成
     */
    open fun completeTraining() {
        TrainingLogger.logTraining("stopTraining")
        // The class data is non-null here because steps only run after initData has set
        // classDetail. The duration is now minus startTime minus pauseTotalTime.
        classVoiceManager?.playRaw(R.raw.complete,onCompletion = {
            isExit = true
            TrainingClassResultActivity.start(
                this,
                classDetail!!.name,
                classDetail!!.background_img,
                actionCount.toString(),
                DateTimeHelper.getSportString(System.currentTimeMillis() - startTime - pauseTotalTime, true),
                classDetail!!.calorie.toString()
            )
            finish()
        })

    }

    /**
     * 停止训练
     */
    protected fun pauseTraining() {
        TrainingLogger.logTraining("pauseTraining")
        // The isPause guard keeps a second call (button, then onPause) from overwriting pauseTime
        // or pausing twice.
        if (!isPause) {
            findViewById<Button>(R.id.leftArrowIv).setVisible(false)
            findViewById<Button>(R.id.rightArrowIv).setVisible(false)
            findViewById<Button>(R.id.landscapeControl).setFocusable(false)
            isPause = true

            if (actionDataWrapper.isRestAction) {
                findViewById<View>(R.id.restGroup).setVisible(false)
            }

            pauseTime = System.currentTimeMillis()

            // When exiting, the pause overlay is not shown; finish() triggers onPause, which calls
            // this method.
            if (!isExit) {
                findViewById<View>(R.id.pauseGroup).setVisible(true)
                findViewById<ElmetraFocusButton>(R.id.pauseContinue).requestFocus()
            }

            findViewById<PLVideoTextureView>(R.id.videoPlayer).pause()
            // Stopping the stream keeps leftTime in the wrapper, so resume continues from the same
            // second.
            countDownSub?.disposeSafely()
            classVoiceManager?.pause()
            pauseActiveTraining()
        }
    }

    // 停止训练时可重写该方法加入活动变量的停止
    open fun pauseActiveTraining(){}

    // 恢复训练时可重写该方法加入活动变量的开始
    open fun resumeActiveTraining(){}

    // 销毁训练时可重写该方法加入活动变量的销毁
    open fun destroyTraining(){}

    /**
     * 重置数据
     */
    open fun resetData() {
        // Setting stepFirstInit makes the next render-start play the step's cue again.
        stepFirstInit = true
        countDownSub?.disposeSafely()
        actionDataWrapper.reset()
        findViewById<CircleProgressView>(R.id.landscapeProgressBar).setProgress(0)
    }

    /**
     * 恢复训练
     */
    protected fun resumeTraining() {
        TrainingLogger.logTraining("resumeTraining")
        if (isPause) {
            findViewById<Button>(R.id.leftArrowIv).setVisible(stepIndex != 0)
            findViewById<Button>(R.id.rightArrowIv).setVisible(stepIndex != stepList.size - 1)
            findViewById<Button>(R.id.landscapeControl).setFocusable(true)
            isPause = false

            findViewById<View>(R.id.pauseGroup).setVisible(false)

            if (actionDataWrapper.isRestAction) {
                findViewById<View>(R.id.restGroup).setVisible(true)
                findViewById<ElmetraFocusButton>(R.id.restPause).requestFocus()
            } else {
                if (stepIndex == stepList.size - 1) {
                    findViewById<Button>(R.id.leftArrowIv).requestFocus()
                } else {
                    findViewById<Button>(R.id.rightArrowIv).requestFocus()
                }
            }

            findViewById<PLVideoTextureView>(R.id.videoPlayer).start()

            // Adds the paused span, for example 12,000 ms, to pauseTotalTime and clears pauseTime
            // so it is counted only once.
            if (pauseTime > 0) {
                pauseTotalTime += System.currentTimeMillis() - pauseTime
                pauseTime = 0
            }

            classVoiceManager?.resume()
            resumeActiveTraining()
            // Resumes from the leftTime kept at pause.
            startCountDown()
        }
    }

    fun onViewClick(view: View) {
        when (view.id) {

            R.id.landscapeControl ->  //停止
                pauseTraining()

            R.id.pauseContinue ->  //重新开始
                resumeTraining()

            // Stop goes through the same confirmation dialog as the back key.
            R.id.pauseStop -> onBackPressed()

            R.id.restPause -> {
                pauseTraining()
            }

            // Adds 20 s to the running rest: the countdown end, the total time and the circle's
            // maximum all grow together.
            R.id.restAdd -> {
                countDownTime += 20
                actionDataWrapper.actionTotalTime += 20
                findViewById<CircleProgressView>(R.id.restActiveProgress).addMaxProgress(20)
            }

            R.id.restJump -> {
                finishAction()
            }

            R.id.leftArrowIv -> {
                finishAction(false)
            }

            R.id.rightArrowIv -> {
                finishAction()
            }
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_training_class_play
    }

    override fun onBackPressed() {
        // The screen closes only after confirmation; isExit is set first, so the onPause that
        // follows skips the pause overlay.
        TrainingClassExitFragment.showDialog(supportFragmentManager, "exit").block = { confirm ->
            if (confirm) {
                isExit = true
                finish()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        classVoiceManager?.destroy()
        findViewById<PLVideoTextureView>(R.id.videoPlayer).stopPlayback()
        destroyTraining()
        PlayerManager.instance.release()
        // Deletes the whole training resource directory on a delayed post, not just this class's
        // folder.
        ThreadUtils.postDelayed { FileUtils.deleteDir(File(DiskPaths.TRAINING_CLASS_RESOURCE_DIR)) }

    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses the class, and the user must press continue to go on.
        pauseTraining()
    }

    override fun onResume() {
        super.onResume()
        // Records a page-view event that carries the class id.
        SensorsDataTracker.trackEvent(SensorPropertiesBean("浏览页面", "课程播放页", classId.toString()))
    }


    companion object {
        /**
         * Passes the class id under the same "classId" key that the classId property reads.
         */
        fun start(context: Context, classId: Long) {
            val intent = Intent(context, TrainingClassPlayActivity::class.java)
            intent.putExtra("classId", classId)
            context.startActivity(intent)
        }
    }


}
