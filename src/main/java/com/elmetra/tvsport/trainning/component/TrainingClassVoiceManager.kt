package com.elmetra.tvsport.trainning.component

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import app.common.DiskPaths
import app.util.CacheDirHash
import com.elmetra.base.room.entity.TrainingAudioClassData
import com.elmetra.tvsport.R
import java.io.File

/**
 * The step player's voice, in two channels: the voice (the app's cue sounds, a step's preparation prompts and
 * spoken numbers), one sound at a time, a new one in the place of the last; and the step's timed prompts (its
 * audio list, each at its second of the step). Prompt files come from the course package, unpacked under the
 * training dir in a folder named by the md5 of its address plus "_"; spoken numbers are its files named by the
 * number ("5.mp3"). A sound that can't be opened is skipped, and what waits on its end runs at once.
 */
class TrainingClassVoiceManager(private val context: Context, sourcePackage: String) {
    private val dir = DiskPaths.TRAINING_CLASS_RESOURCE_DIR + CacheDirHash.md5(sourcePackage) + "_" + File.separator
    private val handler = Handler(Looper.getMainLooper())
    private val cues = HashMap<Int, MediaPlayer>()
    private var voice: MediaPlayer? = null
    private var voiceDone: (() -> Unit)? = null
    private var prompt: MediaPlayer? = null
    private var audioList: List<TrainingAudioClassData> = emptyList()
    private val paused = mutableListOf<MediaPlayer>()

    /** Opens the cue sounds ahead, so that a cue starts at once. */
    fun prepare() {
        for (res in CUES) MediaPlayer.create(context, res)?.let { cues[res] = it }
    }

    fun setAudioList(list: List<TrainingAudioClassData>) {
        audioList = list
    }

    fun playRaw(res: Int, onCompletion: (() -> Unit)? = null) {
        playVoice(cues[res] ?: MediaPlayer.create(context, res)?.also { cues[res] = it }, onCompletion)
    }

    /** The step's preparation prompts one after another, then [onCompletion]. */
    fun playPrepare(files: List<String>?, onCompletion: () -> Unit) {
        if (files.isNullOrEmpty()) {
            playVoice(null, onCompletion)
        } else {
            playVoice(open(files[0])) { playPrepare(files.drop(1), onCompletion) }
        }
    }

    /** Says [number]: with [wait], after the voice that is playing; else in its place. */
    fun playNumber(number: Int, wait: Boolean) {
        val done = voiceDone
        if (wait && voice?.isPlaying == true) {
            voiceDone = { done?.invoke(); playNumber(number, false) }
        } else {
            playVoice(open("$number.mp3"), null)
        }
    }

    /** The step's prompt set for [second] of the step, if any. */
    fun playCount(second: Int) {
        val item = audioList.firstOrNull { it.time == second } ?: return
        val player = open(item.file_name) ?: return
        stop(prompt)
        prompt = player
        player.setOnCompletionListener {
            if (prompt === player) prompt = null
            player.release()
        }
        player.start()
    }

    /**
     * Stops the voice. A cue that something waits on (a step change on the arrows' cue) plays to its end, so
     * that the player's stop of each second doesn't drop it; else what waited on its end is dropped.
     */
    fun playStop() {
        if (voiceDone == null || voice?.isPlaying != true) stopVoice()
    }

    private fun stopVoice() {
        stop(voice)
        voice = null
        voiceDone = null
    }

    fun pause() {
        listOfNotNull(voice, prompt).filter { it.isPlaying }.forEach {
            it.pause()
            paused.add(it)
        }
    }

    fun resume() {
        paused.forEach { it.start() }
        paused.clear()
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        stopVoice()
        stop(prompt)
        prompt = null
        cues.values.forEach { it.release() }
        cues.clear()
    }

    private fun playVoice(player: MediaPlayer?, onCompletion: (() -> Unit)?) {
        stopVoice()
        voiceDone = onCompletion
        if (player == null) {
            // nothing to play: its end comes at once, unless another sound took its place first
            handler.post {
                if (voice == null && voiceDone === onCompletion) {
                    voiceDone = null
                    onCompletion?.invoke()
                }
            }
            return
        }
        voice = player
        player.setOnCompletionListener {
            if (voice === player) {
                voice = null
                if (player !in cues.values) player.release()
                val done = voiceDone
                voiceDone = null
                done?.invoke()
            }
        }
        player.seekTo(0)
        player.start()
    }

    private fun open(fileName: String): MediaPlayer? {
        val file = File(dir + fileName)
        if (!file.isFile) return null
        val player = MediaPlayer()
        return try {
            player.setDataSource(file.path)
            player.prepare()
            player
        } catch (e: Exception) {
            player.release()
            null
        }
    }

    /** A cue stays open for its next use; any other sound is released. */
    private fun stop(player: MediaPlayer?) {
        if (player == null) return
        paused.remove(player)
        if (player in cues.values) {
            if (player.isPlaying) player.pause()
        } else {
            player.release()
        }
    }

    companion object {
        private val CUES = intArrayOf(R.raw.rest, R.raw.hold, R.raw.didi, R.raw.rest_over, R.raw.complete)
    }
}
