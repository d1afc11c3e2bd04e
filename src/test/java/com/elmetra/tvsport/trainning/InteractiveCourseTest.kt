/*
 * Drives the interactive course player under Robolectric. setUp installs FakeWatch and connects it
 * through BleCenter before each test, and pauses the choreographer so frames advance only with
 * looper time. play stores a one-course record in Room, writes a JavaScript course script into the
 * course's hashed package directory, and opens TrainingCoursesActivePlayActivity with the course
 * id and the watch's product id. The first test follows the script's bridge calls into the
 * player's views and the watch screen, feeds two sensor samples and expects the result activity.
 * The second checks that a group started from a time callback leaves the course running.
 */
package com.elmetra.tvsport.trainning

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.ble2.BleCenter
import app.common.DiskPaths
import app.training.CourseStatus
import app.util.CacheDirHash
import com.elmetra.base.room.ElmetraTvDatabase
import com.elmetra.base.room.entity.TrainingClassDetailData
import com.elmetra.base.room.entity.TrainingStepClassData
import com.elmetra.base.room.entity.TrainingStepClassListData
import com.elmetra.tvsport.R
import com.elmetra.tvsport.runUntil
import com.elmetra.tvsport.start.TvPlayback
import com.elmetra.tvsport.trainning.activity.TrainingClassResultActivity
import com.elmetra.tvsport.trainning.activity.TrainingCoursesActivePlayActivity
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import standin.ble.FakeWatch
import java.io.File
import java.time.Duration

/** An interactive course: its script on the bridge, the watch's sensor stream through the motion matcher. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner::class)
class InteractiveCourseTest {
    /**
     * A custom getter, so the application is read on each access rather than stored when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before every test, so the tests only read it after install has run.
     */
    private lateinit var watch: FakeWatch

    @Before
    fun setUp() {
        // the dance strip bounces all through the course: frames come at 60 Hz as app time passes (not back to back)
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, a 16 ms delay gives one frame per 16 ms of looper time,
        // about 62 frames per second of app time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // The watch is installed before connect is called with its product id, and setUp fails
        // unless the connection shows within runUntil(3).
        watch = FakeWatch.install()
        BleCenter.connect(watch.productId)
        assertTrue(runUntil(3) { watch.isConnected() })
    }

    /** Keeps the course in Room with its unpacked package (the script) and opens the interactive player. */
    private fun play(script: String): TrainingCoursesActivePlayActivity {
        // class_id 9 must match the classId extra built below, and interactive_js_name names the
        // file written into dir; the step's video file is not written here.
        val course = TrainingClassDetailData(class_id = 9, name = "互动课", source_package = "http://host/9.zip", calorie = 80,
            interactive_js_name = listOf("index.js"),
            steps_list = listOf(TrainingStepClassListData(listOf(TrainingStepClassData(step_id = 1, name = "开合跳", video_url = "1.mp4")))))
        // DiskPaths.TRAINING_CLASS_RESOURCE_DIR plus the md5 of source_package plus an underscore;
        // the second test rebuilds this path from the same URL literal, so changing either side
        // breaks it.
        val dir = File(DiskPaths.TRAINING_CLASS_RESOURCE_DIR + CacheDirHash.md5(course.source_package) + "_")
        dir.mkdirs()
        File(dir, "index.js").writeText(script)
        // Run on the io scheduler and awaited, so the row exists before the activity is created;
        // replacing keeps a single row for class_id 9.
        ElmetraTvDatabase.getDatabase().classDao().insertOrReplace(course).subscribeOn(Schedulers.io()).blockingAwait()
        val intent = Intent(app, TrainingCoursesActivePlayActivity::class.java).putExtra("classId", 9L).putExtra("equipProductId", watch.productId)
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(TrainingCoursesActivePlayActivity::class.java, intent).setup().get()
    }

    /**
     * Converts the view's text to a String so it compares equal to string literals.
     */
    private fun TrainingCoursesActivePlayActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aScriptedCourseMatchesTheWatchsMotionAndEndsOnItsResult() {
        val player = play(COURSE)
        // the script started the group and the motion track; the promise of hasTrainedMotionBefore settled
        assertTrue(runUntil(5) { player.text(R.id.scoreATv) == "scoreA = 0.0" })
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.danceGroup).visibility)
        assertEquals(Color.GREEN, (player.findViewById<View>(R.id.trackView).background as ColorDrawable).color)
        // The test reads index 3 of the watch screen as the course status and index 1 as the
        // course name; both must show within runUntil(3).
        assertTrue(runUntil(3) { watch.screen[3] == CourseStatus.TRAINING_OR_LIVE.value && watch.screen[1] == "互动课" })

        // Button 1 pauses and button 2 resumes; the pause is checked both on the watch status and
        // on the player's pauseGroup.
        watch.press(1)
        assertTrue(runUntil(3) { watch.screen[3] == CourseStatus.PAUSE.value })
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.pauseGroup).visibility)
        watch.press(2)
        assertTrue(runUntil(3) { watch.screen[3] == CourseStatus.TRAINING_OR_LIVE.value })

        // the matcher needs the model's two points: one sample is not yet a match
        watch.sample(floatArrayOf(0f, 0f, 1f), floatArrayOf(0f, 0f, 0f), 96)
        // Both must hold in the same poll: the sample's third argument, 96, shown as the heart
        // rate, and pSize at 1 after this first sample.
        assertTrue(runUntil(3) { player.text(R.id.heartrateValue) == "96" && player.text(R.id.pSizeTv) == "pSize = 1" })
        // This sample (1, 0, 1) equals the model's second g_sensor point, and the first sample
        // equalled its first point (0, 0, 1), so both model points are now covered.
        watch.sample(floatArrayOf(1f, 0f, 1f), floatArrayOf(0f, 0f, 0f), 98)
        // Compared with its spaces; motionDone passes level 3 to updateMotionLevel when count_add
        // is truthy, and this label is what the test expects for it.
        assertTrue(runUntil(5) { player.findViewById<TextView>(R.id.levelTv).text == " GREAT " })
        var result: Intent? = null
        // nextStartedActivity removes the intent it returns, so the also block keeps it in result
        // on the poll that first sees one.
        assertTrue(runUntil(5) { shadowOf(app).nextStartedActivity?.also { result = it } != null })
        assertEquals(TrainingClassResultActivity::class.java.name, result!!.component!!.className)
        // Extras are strings: the course name, calorie 80, and a count of 1 for the single matched
        // motion.
        assertEquals(listOf("互动课", "80", "1"), listOf("name", "cal", "count").map { result!!.getStringExtra(it) })
        // stopTrainingCourse in motionDone is expected to leave the watch showing the END status.
        assertTrue(runUntil(3) { watch.screen[3] == CourseStatus.END.value })
    }

    @Test
    fun aGroupStartedWhileASubscriptionIsPendingKeepsTheCourseRunning() {
        // the step's video plays, so its countdown and the script's time subscriptions run
        TvPlayback.install()
        // The same hashed directory that play builds from the same source_package; writing 1.mp4
        // before play means its mkdirs finds the directory present.
        val dir = File(DiskPaths.TRAINING_CLASS_RESOURCE_DIR + CacheDirHash.md5("http://host/9.zip") + "_")
        dir.mkdirs()
        File(dir, "1.mp4").writeText("video")
        val player = play(REGROUP)
        // tick starts the next group while tock is still subscribed
        assertTrue(runUntil(25) { player.text(R.id.scoreATv) == "scoreA = 1.0" })
        // A check that is never true makes runUntil wait its full limit, letting tock and the
        // following loop work run before finishing is checked.
        runUntil(5) { false }
        assertFalse(player.isFinishing)
    }

    companion object {
        /**
         * Besides initialize, which reports one motion and the device id, only start and tick do
         * anything: start opens a group and subscribes tick at 1.5 and tock at 3.5, and tick opens
         * a second group (action_id 2, index 1) and posts scoreA 1.
         */
        const val REGROUP = """
var bridge = NativeModules.CDBridgeInterActiveTraining;
BatchedBridge.registerCallableModule('InteractiveTraining', {
  initialize: function (user, equipment) { bridge.updateTrainingCourseInfo({ total_motion_count: 1, device: equipment.device_id }); },
  start: function () {
    bridge.startGroupAction({ video_name: '1.mp4', action_id: 1, action_name: '开合跳', motion_thumbnail: '', index: 0,
      callback_function: 'groupEnd', total_time: 30, action_group: [{ start_time: 0, end_time: 4, action_name: '开合跳', action_image: 'jump.png' }] });
    bridge.subscribeTimeCallback(1.5, 'tick');
    bridge.subscribeTimeCallback(3.5, 'tock');
  },
  tick: function () {
    bridge.startGroupAction({ video_name: '1.mp4', action_id: 2, action_name: '深蹲', motion_thumbnail: '', index: 1,
      callback_function: 'groupEnd', total_time: 30, action_group: [{ start_time: 0, end_time: 4, action_name: '深蹲', action_image: 'jump.png' }] });
    bridge.updateMotionLevelDebugInfo({ scoreA: 1 });
  },
  tock: function () {},
  groupEnd: function () {},
  didUpdateHeartRate: function (heart) {},
  didUpdateActionTime: function (time) {},
  stop: function () {}
});
"""
        /**
         * start opens teaching, starts one group of total_time 30, queries
         * hasTrainedMotionBefore(1), and starts tracking with a two-point g_sensor_list at 50 Hz
         * for both rule and model; motionDone posts level 3 or 0, stops tracking and then stops
         * the course, in that order.
         */
        const val COURSE = """
var bridge = NativeModules.CDBridgeInterActiveTraining;
BatchedBridge.registerCallableModule('InteractiveTraining', {
  initialize: function (user, equipment) {
    bridge.updateTrainingCourseInfo({ total_motion_count: 1, device: equipment.device_id });
  },
  start: function () {
    bridge.startTeachAction({});
    bridge.startGroupAction({ video_name: '1.mp4', action_id: 1, action_name: '开合跳', motion_thumbnail: '', index: 0,
      callback_function: 'groupEnd', total_time: 30,
      action_group: [{ start_time: 0, end_time: 4, action_name: '开合跳', action_image: 'jump.png' }] });
    bridge.hasTrainedMotionBefore(1).then(function (trained) { bridge.updateMotionLevelDebugInfo({ scoreA: trained ? 1 : 0 }); });
    bridge.startTrackDynamicMotion({ FLAT_LIMIT: 0.1, SUM_STAGE: 1, RANDOM_COUNT: 0, LOW_PASS: 0.5, finish_score: 0.8,
      min_total_time: 0, max_total_time: 5000, g_sensor_list: [{ x: 0, y: 0, z: 1, time: 0 }, { x: 1, y: 0, z: 1, time: 20 }],
      time_scale: 1, x_ratio: 1, y_ratio: 1, rule_hz: 50, model_hz: 50, _6backRange: 0, _6forwardRange: 0,
      modelDirection: 0, wristLocation: 0, crownOrientation: 1, progressMode: 0, withGyo: false, callback_function: 'motionDone' });
  },
  motionDone: function (result) {
    bridge.updateMotionLevel(result.count_add ? 3 : 0, 1);
    bridge.stopMotionTrack();
    bridge.stopTrainingCourse();
  },
  groupEnd: function () {},
  didUpdateHeartRate: function (heart) {},
  didUpdateActionTime: function (time) {},
  stop: function () {}
});
"""
    }
}
