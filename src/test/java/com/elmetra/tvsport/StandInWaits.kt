package com.elmetra.tvsport

import android.os.Looper
import io.reactivex.Flowable
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets app time pass until [done] holds (at most [seconds] of it); the backend stand-in answers in real time. */
fun runUntil(seconds: Int, done: () -> Boolean): Boolean {
    repeat(seconds * 10) {
        if (done()) return true
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return done()
}

/** Runs the chain as the screens do (its answer comes on the main thread) and returns its value. */
fun <T : Any> await(flowable: Flowable<T>): T {
    val ts = flowable.test()
    assertTrue(runUntil(10) { ts.valueCount() > 0 })
    return ts.values()[0]
}
