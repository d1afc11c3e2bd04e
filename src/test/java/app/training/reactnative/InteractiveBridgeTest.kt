package app.training.reactnative

import android.app.Activity
import com.elmetra.tvsport.runUntil
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReadableNativeMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The course script's 20 calls to the CDBridgeInterActiveTraining module, as InteractiveTrainingPackage registers it. */
@RunWith(RobolectricTestRunner::class)
class InteractiveBridgeTest {
    class Course : Activity(), InteractiveTrainingCallback {
        val calls = ArrayList<String>()
        private fun call(name: String, vararg args: Any?) { calls += name + args.joinToString(",", "(", ")") }
        override fun hasTrainedMotionBefore(action_id: Int): Boolean { call("hasTrainedMotionBefore", action_id); return action_id == 7 }
        override fun playVoice(text: String?, priority: Int, time_out: Int) = call("playVoice", text, priority, time_out)
        override fun playVoiceWithFile(fileName: String?, priority: Int, time_out: Int) = call("playVoiceWithFile", fileName, priority, time_out)
        override fun startGroupAction(params: ReadableNativeMap) = call("startGroupAction", params.getInt("action_id"))
        override fun startRestAction(params: ReadableNativeMap) = call("startRestAction", params.getInt("total_time"))
        override fun startTeachAction(params: ReadableNativeMap) = call("startTeachAction", params.getString("name"))
        override fun startTrackDynamicMotion(params: ReadableNativeMap) = call("startTrackDynamicMotion", params.getArray("g_sensor_list")!!.getMap(1)!!.getDouble("x"))
        override fun startTrackStaticMotion(params: ReadableNativeMap) = call("startTrackStaticMotion", params.getBoolean("withGyo"))
        override fun startTrainingAction(params: ReadableNativeMap) = call("startTrainingAction", params.getMap("target")!!.getInt("count"))
        override fun stopMotionTrack() = call("stopMotionTrack")
        override fun stopTrainingAction(params: ReadableNativeMap) = call("stopTrainingAction", params.getInt("action_id"))
        override fun stopTrainingCourse() = call("stopTrainingCourse")
        override fun subscribeTimeCallback(time: Double, function_name: String) = call("subscribeTimeCallback", time, function_name)
        override fun updateMotionCount(count: Int) = call("updateMotionCount", count)
        override fun updateMotionLevel(level: Int, combo_count: Int) = call("updateMotionLevel", level, combo_count)
        override fun updateMotionLevelDebugInfo(params: ReadableNativeMap) = call("updateMotionLevelDebugInfo", params.getDouble("scoreA"))
        override fun updateMotionResponse(response: Double) = call("updateMotionResponse", response)
        override fun updateMotionState(state: Int) = call("updateMotionState", state)
        override fun updateMotionTime(time: Int) = call("updateMotionTime", time)
        override fun updateTrainingCourseInfo(params: ReadableNativeMap) = call("updateTrainingCourseInfo", params.getInt("total_motion_count"))
    }

    private fun run(course: Course, script: String) {
        val bundle = File.createTempFile("course", ".js").apply { writeText(script) }
        return ReactInstanceManager.builder().setApplication(RuntimeEnvironment.getApplication()).setCurrentActivity(course)
            .setJSBundleFile(bundle.path).addPackage(InteractiveTrainingPackage()).build()
            .createReactContextInBackground()
    }

    @Test
    fun everyScriptCallReachesTheActivityUnderItsNameAndPromisesSettle() {
        val course = Robolectric.buildActivity(Course::class.java).setup().get()
        run(course, """
var m = NativeModules.CDBridgeInterActiveTraining;
m.playVoice('加油', 1, 3); m.playVoiceWithFile('go.mp3', 2, 0);
m.startGroupAction({ action_id: 4 }); m.startRestAction({ total_time: 20 }); m.startTeachAction({ name: '开合跳' });
m.startTrackDynamicMotion({ g_sensor_list: [{ x: 0 }, { x: 1.5 }] }); m.startTrackStaticMotion({ withGyo: true });
m.startTrainingAction({ target: { count: 12 } }); m.stopMotionTrack(); m.stopTrainingAction({ action_id: 4 });
m.stopTrainingCourse(); m.subscribeTimeCallback(1.5, 'tick'); m.updateMotionCount(3); m.updateMotionLevel(4, 2);
m.updateMotionLevelDebugInfo({ scoreA: 0.5 }); m.updateMotionResponse(0.25); m.updateMotionState(1); m.updateMotionTime(30);
m.updateTrainingCourseInfo({ total_motion_count: 6 });
m.hasTrainedMotionBefore(7).then(function (trained) { m.updateMotionCount(trained ? 1 : 0); });
""")
        assertTrue(runUntil(5) { course.calls.size == 21 })
        assertEquals(listOf("playVoice(加油,1,3)", "playVoiceWithFile(go.mp3,2,0)", "startGroupAction(4)", "startRestAction(20)",
            "startTeachAction(开合跳)", "startTrackDynamicMotion(1.5)", "startTrackStaticMotion(true)", "startTrainingAction(12)",
            "stopMotionTrack()", "stopTrainingAction(4)", "stopTrainingCourse()", "subscribeTimeCallback(1.5,tick)",
            "updateMotionCount(3)", "updateMotionLevel(4,2)", "updateMotionLevelDebugInfo(0.5)", "updateMotionResponse(0.25)",
            "updateMotionState(1)", "updateMotionTime(30)", "updateTrainingCourseInfo(6)", "hasTrainedMotionBefore(7)",
            "updateMotionCount(1)"), course.calls)
    }
}
