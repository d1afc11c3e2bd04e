package com.elmetra.tvsport.receiver

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The home key ends the app (HomeWatcherReceiver ends its process), so the app runs in a process of its
 * own: the start command (AppStart) in a second JVM, keys on its standard input.
 */
class HomeKeyTest {
    @Test
    fun theHomeKeyEndsTheAppsProcess() {
        val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val app = ProcessBuilder(java, "-Drobolectric.usePreinstrumentedJars=false",
            "-Dmaven.repo.local=" + System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"),
            "-cp", classPath, "org.junit.runner.JUnitCore", "com.elmetra.tvsport.start.AppStart")
            .redirectErrorStream(true).start()
        app.outputStream.use { it.write("wait 3\nok\nwait 2\nhome\nwait 1\n".toByteArray()) }
        val transcript = app.inputStream.bufferedReader().readText()
        assertTrue(app.waitFor(120, TimeUnit.SECONDS))
        assertTrue(transcript, transcript.contains("== after: ok\nactivity: com.elmetra.tvsport.MainActivity"))
        // nothing printed after the home key: the process ended while it was handled
        assertTrue(transcript, transcript.trimEnd().endsWith("== the app's process has ended"))
        assertEquals(0, app.exitValue())
    }
}
