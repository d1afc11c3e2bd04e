package com.elmetra.jni.motion.demo

import android.content.Intent
import android.widget.TextView
import app.ble2.BleCenter
import com.elmetra.tvsport.R
import com.elmetra.tvsport.runUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.ble.FakeWatch

/** The motion test screen: the watch's sensor stream through BaseDataProvider and AGDataProvider. */
@RunWith(RobolectricTestRunner::class)
class MotionTestActivityTest {
    @Test
    fun theScreenShowsTheWatchsLastSample() {
        val watch = FakeWatch.install()
        BleCenter.connect(watch.productId)
        assertTrue(runUntil(5) { watch.isConnected() && watch.appInfo != null })
        val intent = Intent(RuntimeEnvironment.getApplication(), MotionTestActivity::class.java).putExtra("productId", watch.productId)
        val screen = Robolectric.buildActivity(MotionTestActivity::class.java, intent).setup().get()
        assertTrue(runUntil(3) { watch.streaming })
        watch.sample(floatArrayOf(0.5f, -1.25f, 9.8f), floatArrayOf(0.1f, 0.2f, -0.3f), 90)
        val text = screen.findViewById<TextView>(R.id.sensor_text)
        assertTrue(text.text.toString(), runUntil(3) { text.text.toString() == "ax: 0.50 ay:-1.25 az: 9.80 gx: 0.10 gy: 0.20 gz:-0.30" })
    }
}
