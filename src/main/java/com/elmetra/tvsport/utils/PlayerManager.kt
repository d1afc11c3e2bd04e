package com.elmetra.tvsport.utils

import android.content.Context
import android.media.AudioManager
import app.context.AppContextHolder.appContext

/**
 * The course player's hold on the TV's sound: setup takes the music stream's audio focus (other apps' sound
 * stops while a course plays), release gives it back.
 */
class PlayerManager private constructor() {
    private val audioManager by lazy { appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private val focusListener = AudioManager.OnAudioFocusChangeListener { }

    fun setup() {
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun release() {
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(focusListener)
    }

    companion object {
        val instance by lazy { PlayerManager() }
    }
}
