/*
 * Exercises TrainingClassPlayActivity, the step-by-step course player, with TvPlayback installed
 * before each test and RxJava plugins reset after it. play stores a class_id 7 course built from
 * steps made by step(), writes a small file for each step's video into the hashed package
 * directory, and opens the player. The tests then poll the countdown, rest panel and step name
 * with runUntil. Together they cover a full run to the result activity, a rest extended and
 * skipped, arrow navigation with pause, an arrow pressed late in a second, and the exit dialog on
 * back.
 */
package com.elmetra.tvsport.trainning

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.DiskPaths
import app.util.CacheDirHash
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingStepClassData
import com.elmetra.base.room.entity.TrainingStepClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.runUntil
import com.elmetra.tvsport.start.TvPlayback
import com.elmetra.tvsport.start.TvResourcesShadow
import com.elmetra.tvsport.trainning.activity.TrainingClassPlayActivity
import com.elmetra.tvsport.trainning.activity.TrainingClassResultActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The step course player, from a course kept in Room and its unpacked package, to the result screen. */
@Config(shadows = [TvResourcesShadow::class])
@RunWith(RobolectricTestRunner::class)
class TrainingClassPlayTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TvPlayback.install()

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /**
     * Defaults give a type 1 step with a target_value of 3.0, which the first test sees as a
     * "/3''" total; rests pass type = 2. video_url is "<id>.mp4", the file name play writes.
     */
    private fun step(id: Long, name: String, type: Int = 1, seconds: Double = 3.0) = TrainingStepClassData(
        type = type, step_id = id, name = name, video_url = "$id.mp4", target_type = 2, target_value = seconds, once_duration = 1.0)

    /** Keeps the course in Room with its package unpacked where the download leaves it, and opens the player. */
    private fun play(vararg steps: TrainingStepClassData): TrainingClassPlayActivity {
        val course = TrainingClassDetailData(class_id = 7, name = "测试课", source_package = "http://host/7.zip", calorie = 60,
            steps_list = listOf(TrainingStepClassListData(steps.toList())))
        val dir = File(DiskPaths.TRAINING_CLASS_RESOURCE_DIR + CacheDirHash.md5(course.source_package) + "_")
        dir.mkdirs()
        // A file exists for every step, so each step's video name resolves inside dir.
        steps.forEach { File(dir, it.video_url).writeText("video") }
        // Awaited on the io scheduler so the row exists before the activity is created.
        ElmetraTvDatabase.getDatabase().classDao().insertOrReplace(course).subscribeOn(Schedulers.io()).blockingAwait()
        // A Long extra of 7, matching class_id above.
        val intent = Intent(app, TrainingClassPlayActivity::class.java).putExtra("classId", 7L)
        return Robolectric.buildActivity(TrainingClassPlayActivity::class.java, intent).setup().get()
    }

    private fun TrainingClassPlayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private fun TrainingClassPlayActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * performClick runs the view's click listener synchronously; its Boolean result is ignored by
     * callers.
     */
    private fun TrainingClassPlayActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun aCoursePlaysThroughToItsResult() {
        val player = play(step(1, "开合跳"), step(2, "休息", type = 2, seconds = 2.0))
        // The count runs up in seconds with two apostrophes after it: "2''" is two seconds into
        // the 3-second first step.
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionTrainingTime) == "2''" })
        assertEquals("/3''", player.text(R.id.landscapeActionTotalTime))
        // Once the 3-second step ends, the type 2 step is expected to show the rest group.
        assertTrue(runUntil(10) { player.shown(R.id.restGroup) })
        var result: Intent? = null
        assertTrue(runUntil(10) { shadowOf(app).nextStartedActivity?.also { result = it } != null })
        assertEquals(TrainingClassResultActivity::class.java.name, result!!.component!!.className)
        // count "2" for the two steps and cal "60" from the course's calorie, all read as strings.
        assertEquals(listOf("测试课", "2", "60"), listOf("name", "count", "cal").map { result!!.getStringExtra(it) })
        // 3 + 2 seconds of steps gives at least 00:00:05; the range up to 9 allows for step
        // changes and polling. The time string doubles as the failure message.
        assertTrue(result!!.getStringExtra("time"), result!!.getStringExtra("time")!!.matches(Regex("00:00:0[5-9]")))
        assertTrue(player.isFinishing)
    }

    @Test
    fun aRestGrowsByTwentySecondsAndCanBeSkipped() {
        val player = play(step(1, "休息", type = 2, seconds = 2.0), step(2, "深蹲"))
        // The rest comes first, so its panel names the next step; "1" is its last second of 2.
        assertTrue(runUntil(5) { player.text(R.id.restActiveProgressValue) == "1" })
        assertEquals("深蹲", player.text(R.id.restActionTvName))
        player.click(R.id.restAdd)
        // restAdd adds twenty seconds: 1 becomes 21, which reaches 19 two seconds later.
        assertTrue(runUntil(5) { player.text(R.id.restActiveProgressValue) == "19" })
        assertTrue(player.shown(R.id.restGroup))
        player.click(R.id.restJump)
        // restJump ends the rest early, hiding its panel and showing the next step by name.
        assertTrue(runUntil(5) { !player.shown(R.id.restGroup) && player.text(R.id.landscapeActionName) == "深蹲" })
    }

    @Test
    fun arrowsStepBothWaysAndPauseHoldsTheCountdown() {
        // Both steps last 30 seconds, so neither ends by itself during the test.
        val player = play(step(1, "开合跳", seconds = 30.0), step(2, "深蹲", seconds = 30.0))
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionTrainingTime) == "1''" })
        // No left arrow on the first step, and no right arrow on the last one below.
        assertFalse(player.shown(R.id.leftArrowIv))
        player.click(R.id.rightArrowIv)
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionName) == "深蹲" })
        assertFalse(player.shown(R.id.rightArrowIv))
        // back from the last step: the course goes on with the first, it doesn't end
        player.click(R.id.leftArrowIv)
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionName) == "开合跳" })
        // The first step's count runs again after going back.
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionTrainingTime) == "2''" })
        player.click(R.id.landscapeControl)
        assertTrue(player.shown(R.id.pauseGroup))
        // Three units of time pass while paused; the count must stay at 2''.
        runUntil(3) { false }
        assertEquals("2''", player.text(R.id.landscapeActionTrainingTime))
        player.click(R.id.pauseContinue)
        assertFalse(player.shown(R.id.pauseGroup))
        // After continue the count moves on to 3''.
        assertTrue(runUntil(3) { player.text(R.id.landscapeActionTrainingTime) == "3''" })
        // No activity was started, so going back and pausing did not end the course.
        assertTrue(shadowOf(app).nextStartedActivity == null)
    }

    @Test
    fun anArrowOnATimedStepOutlastsTheSecondsTick() {
        val player = play(step(1, "开合跳", seconds = 30.0), step(2, "深蹲", seconds = 30.0))
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionTrainingTime) == "1''" })
        // Advances the main looper clock by 700 ms after "1''" shows, so the click lands shortly
        // before the next one-second tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // its cue still plays as the next second stops the voice: the step changes when the cue ends
        player.click(R.id.rightArrowIv)
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionName) == "深蹲" })
    }

    @Test
    fun backAsksBeforeLeaving() {
        val player = play(step(1, "开合跳", seconds = 30.0), step(2, "深蹲"))
        assertTrue(runUntil(5) { player.text(R.id.landscapeActionTrainingTime) == "1''" })
        // Presses back, lets the looper run, and looks up the fragment tagged "exit"; the cast
        // fails the test when no dialog is shown.
        fun exitDialog(): TrainingClassExitFragment {
            player.onBackPressed()
            runUntil(1) { false }
            return player.supportFragmentManager.findFragmentByTag("exit") as TrainingClassExitFragment
        }
        exitDialog().requireView().findViewById<View>(R.id.noBtn).performClick()
        runUntil(1) { false }
        // noBtn leaves the player running; the second back press opens the dialog again.
        assertFalse(player.isFinishing)
        exitDialog().requireView().findViewById<View>(R.id.yesBtn).performClick()
        // yesBtn finishes the activity at once, checked without running the looper.
        assertTrue(player.isFinishing)
    }
}
