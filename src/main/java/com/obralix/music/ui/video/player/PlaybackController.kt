/*
 * Pauses, resumes or fades a VideoPlayerManager.PlayerHelper set in controller, in response to
 * audio focus changes and headphone unplugging. The noisy receiver is registered on lifecycle
 * start or activate and unregistered on stop or deactivate, and unregistering also gives up audio
 * focus. AudioFocusHelper requests focus and maps each focus change, filtered by a user preference
 * level, to a pause, a resume or a fade. Fades are sent as messages to VolumeHandler on the main
 * looper, which steps the player volume every 10 ms.
 */
package com.obralix.music.ui.video.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import adsmanager.AdConfig
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper

/**
 * Handles [AudioFocus] and also pause when headphones disconnect.
 */
class PlaybackController : DefaultLifecycleObserver {

    /**
     * Target of every pause, resume and volume call; each call through it is skipped while it is
     * null.
     */
    var controller: VideoPlayerManager.PlayerHelper? = null

    /**
     * Throws if BaseApplication has no instance yet.
     */
    val appContext get() = BaseApplication.getInstance()!!

    override fun onStart(owner: LifecycleOwner) = registerNoisyReceiver()
    override fun onStop(owner: LifecycleOwner) = unregisterNoisyReceiver()

    /** Called by VideoPlayerManager when a screen starts using the player and when it is released. */
    fun activate() = registerNoisyReceiver()
    /**
     * Besides unregistering, this abandons audio focus, because unregisterNoisyReceiver does that
     * first.
     */
    fun deactivate() = unregisterNoisyReceiver()

    /** Managing [AudioFocus] */
    inner class AudioFocusHelper {
        private var focusRequested = false
        // Set when a transient loss pauses a playing player, so the next gain can resume it.
        private var resumeAfterTransient = false
        private var resumeAfterDuck = false

        private val audioManager by lazy { appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
        private var focusRequest: AudioFocusRequest? = null

        /** Managing [AudioFocus] */
        private val focusListener = AudioManager.OnAudioFocusChangeListener { i ->
            if (i == AudioManager.AUDIOFOCUS_LOSS && AdConfig.getInstance().isFocusLossIgnored()) {
                return@OnAudioFocusChangeListener
            }
            applyFocusChange(i)
        }

        private fun applyFocusChange(i: Int) {
            // Preference level that gates each reaction: permanent loss acts at 2 or more,
            // transient loss at 1 or more, and a duck fades at 3 and pauses at 4. At 0 every loss
            // is ignored; at 3, for example, a duck lowers volume while transient and permanent
            // losses pause.
            val r = PreferenceHelper.getAudioFocusLevels(appContext)
            when (i) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Focus regained
                    controller?.let {
                        // Still playing means the loss only faded the volume, so any pending
                        // fade-out is cancelled and volume ramps back up.
                        if (it.isPlayingNow()) {    // Stop lowering volume.
                            handler.removeMessages(FADE_OUT)
                            handler.sendEmptyMessage(FADE_IN)
                        } else if (resumeAfterTransient) {    // Resume playback
                            if (PreferenceHelper.isResumeWhenCallEnded(BaseApplication.instance)) {
                                it.resumeIfNeeded()
                            }
                        } else if (resumeAfterDuck) { // Resume playback paused on duck
                            it.resumeIfNeeded()
                        }
                        // Both flags are cleared on every gain that has a controller, so one gain
                        // resumes at most once.
                        resumeAfterTransient = false
                        resumeAfterDuck = false
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS -> if (r >= 2) {
                    // Lost focus for an unbounded amount of time: stop playback
                    // We don't have audio focus anymore
                    controller?.pauseDefault(true)
                    focusRequested = false
                    resumeAfterTransient = false
                    resumeAfterDuck = false
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (r >= 1) {
                    // Lost focus for a short time,
                    // but we have to stop playback
                    val playing = controller?.isPlayingNow() == true
                    controller?.pauseDefault()
                    resumeAfterTransient = playing
                }
                // Only levels 3 and 4 react to a duck; any other level leaves playback as it is.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> when (r) {
                    3 -> {
                        // Lower the volume while ducked
                        handler.removeMessages(FADE_IN)
                        handler.sendEmptyMessage(FADE_OUT)
                    }
                    4 -> {
                        val playing = controller?.isPlayingNow() == true
                        controller?.pauseDefault()
                        // only ask for resuming after ducking if it was playing before
                        resumeAfterDuck = playing
                    }
                }
            }
        }

        // Before API 26 focus is released by listener; later, only when a request object was
        // built. Exceptions are swallowed.
        fun abandonFocus() {
            try {
                if (Build.VERSION.SDK_INT < 26) {
                    audioManager.abandonAudioFocus(focusListener)
                } else if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest!!)
                }
            } catch (e: Exception) {
                // ignored
            }
        }

        /** Requests focus */
        fun requestFocus(): Boolean {
            focusRequested = true
            AdConfig.getInstance().setTimestamp(0)
            val result: Int
            if (Build.VERSION.SDK_INT < 26) {
                result = audioManager.requestAudioFocus(
                    focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
                )
            } else {
                // The request is built once and reused, so abandonFocus releases the same object
                // that requested focus.
                if (focusRequest == null) {
                    val playbackAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build()
                    // With pause-when-ducked set, the system does not lower volume itself and
                    // sends the duck event to focusListener instead.
                    focusRequest = AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playbackAttributes)
                        .setWillPauseWhenDucked(true)
                        .setOnAudioFocusChangeListener(focusListener)
                        .build()
                }
                result = audioManager.requestAudioFocus(focusRequest!!)
            }
            // Only an immediate grant counts as success.
            return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        }
    }

    /** [handler] to manage fade-in/out effects */
    inner class VolumeHandler internal constructor(looper: Looper) : Handler(looper) {
        private val lock = Any()

        @Volatile
        private var processing = false
        private var stopped = false
        private var volume = 1f
        /**
         * A fade-in adds 0.03 per 10 ms step, so from the 0.2 floor it needs about 27 steps,
         * roughly 270 ms, before clamping at 1. A fade-out subtracts 0.05 per step, so from 1 it
         * needs about 16 steps to reach the 0.2 floor.
         */
        override fun handleMessage(msg: Message) {
            synchronized(lock) { if (stopped) return else processing = true }
            when (msg.what) {
                FADE_IN -> {
                    volume += 0.03f
                    // Each step reschedules itself until the bound is reached; the last step
                    // clamps exactly to the bound.
                    if (volume < 1) {
                        sendEmptyMessageDelayed(FADE_IN, 10)
                    } else volume = 1f
                }
                FADE_OUT -> {
                    volume -= 0.05f
                    if (volume > 0.2f) {
                        sendEmptyMessageDelayed(FADE_OUT, 10)
                    } else volume = 0.2f
                }
            }
            try {
                // The same volume goes to both channels; errors from a player in the wrong state
                // are ignored.
                controller?.getPlayer()?.setVolume(volume, volume)
            } catch (e: Exception) {
                // on IllegalStateException
            }
            processing = false
        }
    }

    val audioFocusHelper = AudioFocusHelper()
    /**
     * On the main looper, fade steps run on the main thread.
     */
    val handler = VolumeHandler(Looper.getMainLooper())

    // ──────────────────────────────────────────────────────────
    // Noisy Receiver
    // ──────────────────────────────────────────────────────────

    /** Broadcast Receiver to handle unplugging headphones */
    private val noisyFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Headphone unplug pauses only when the headphone-detach preference is on.
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY && PreferenceHelper.isHeadphoneDetach(context)) {
                controller?.pauseDefault(true)
            }
        }
    }

    /** Register [noisyReceiver] */
    private fun registerNoisyReceiver() {
        // Registration errors are swallowed, so a failed registration leaves unplugging unhandled
        // without crashing.
        try {
            appContext.registerReceiver(noisyReceiver, noisyFilter)
        } catch (e: Exception) {
            // ignored
        }
    }

    /** Unregister [noisyReceiver] */
    private fun unregisterNoisyReceiver() {
        // Focus is dropped first, so every stop or deactivate also gives up audio focus.
        audioFocusHelper.abandonFocus()
        try {
            appContext.unregisterReceiver(noisyReceiver)
        } catch (e: Exception) {
            // ignored
        }
    }

    companion object {
        /**
         * Message codes for VolumeHandler; they only need to differ from each other.
         */
        private const val FADE_IN = 8
        private const val FADE_OUT = 7
    }
}
