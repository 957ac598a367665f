/*
 * Drives one shared MediaPlayer for the video playlist and fans its events out to registered UI
 * listeners. PlayerHelper holds the player and its state flags. Most of its controls first call
 * sendMessage, which queues the request to playerHandler when the caller is not on the player
 * HandlerThread, so MediaPlayer work happens on that thread. ListenerDispatcher receives
 * MediaPlayer callbacks and playlist events and posts listener notifications to the main thread,
 * while PositionUpdater posts position ticks. The first addListener cancels a pending release and
 * activates the overlay controller; removing the last listener schedules releasePlayer a second
 * later. ForegroundListener pauses when an ad is shown, unless background play is on, and resumes
 * when it closes.
 */
package com.obralix.music.ui.video.player

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.PowerManager
import android.view.Surface

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import adsmanager.AdManager
import app.ApplicationModule
import ads3.AdLifecycle

import com.blankj.utilcode.util.ToastUtils
import com.obralix.music.BaseApplication
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.video.models.Video
import com.utility.DebugLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.io.InputStream
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean

class VideoPlayerManager private constructor() : DefaultLifecycleObserver, OnPlayerChangeListener {

    companion object {

        /**
         * Lazily creates the one manager; the JvmName gives Java callers an instance() getter, and
         * getInstance below returns the same object.
         */
        @get:JvmName("instance") val instance: VideoPlayerManager by lazy { VideoPlayerManager() }
        fun getInstance(): VideoPlayerManager = instance

        /**
         * Process-wide speed: setPlaybackSpeed writes it, while createMediaPlayer,
         * applyPlaybackSpeed and PositionUpdater read it through getSpeed. Only 1.0f leaves a
         * newly created player without a pending speed to apply.
         */
        var playbackSpeed = 1.0f
    }

    /**
     * Registered listeners; the player is released when the last one is removed.
     */
    private val listeners by lazy { WeakHashMap<VideoPlayerListener, Unit>() }
    /**
     * All listener fan-out is posted here. removeListener also schedules the delayed release on
     * this handler, so addListener can cancel it with removeCallbacks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Created on first use. Its init registers the helper with the playlist and subtitle helpers
     * and with the application's ad callbacks, so reading listenerDispatcher or overlayController
     * also triggers those registrations.
     */
    val playerHelper: PlayerHelper by lazy { PlayerHelper() }
    val controller: VideoQueueController by lazy { VideoQueueControllerImpl() }
    /**
     * The manager's record of the video loaded into the player. startDefault reloads when it no
     * longer equals the playlist's current video, and onChange refreshes it.
     */
    private var currentVideo: Video? = null
    /**
     * Whether playback should be running. startDefault sets it even while in the background; a
     * user pause, releasePlayer and reaching the playlist end clear it. resumeIfNeeded and onError
     * recovery read it.
     */
    private var playRequested = false
    /**
     * Passed by releaseRunnable to releasePlayer, and carried as the message argument when that
     * call is moved to the player thread.
     */
    private val releaseToken = ReleaseToken()

    /**
     * Given the helper as its controller. It is activated when the first listener arrives and
     * deactivated when the player is released, and startPlayback requests audio focus through its
     * audioFocusHelper.
     */
    private val overlayController by lazy {
        val instance = PlaybackController()
        instance.controller = playerHelper

        return@lazy instance
    }

    /**
     * Exposed as LiveData for observers. onAdShown reads it to decide whether to pause, and
     * startPlayback reads it to skip videos that have no audio.
     */
    private val backgroundPlayState = MutableLiveData(false)
    val isBackgroundPlay get() = backgroundPlayState.value == true

    /**
     * Started on first use; its looper hosts playerHandler, the target of every request that
     * sendMessage forwards.
     */
    private val playerThread by lazy {
            val playerThread = HandlerThread("Video player thread")
            playerThread.start()
            playerThread
    }

    /**
     * sendMessage compares this handler's looper with Looper.myLooper() to tell whether the caller
     * is already on the player thread.
     */
    private val playerHandler by lazy { PlayerMessageHandler(playerHelper, playerThread.looper) }

    init {
        // Subscribes to the playlist events that arrive in onChange.
        VideoPlaylistManager.INSTANCE.addListener(this)
    }

    /**
     * SupervisorJob keeps one failed IO coroutine, such as the settings update or a player
     * release, from cancelling the others.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Held as a single instance so removeCallbacks in addListener can find and cancel the post
     * that removeListener delayed.
     */
    private val releaseRunnable = Runnable { playerHelper.releasePlayer(releaseToken) }

    private val listenerDispatcher: PlayerHelper.ListenerDispatcher
        get() = playerHelper.getDispatcher()

    /**
     * Only the first listener after an empty set cancels the pending release, reactivates the
     * overlay controller and clears the media cache. The listener's lifecycle is observed so
     * onDestroy can drop it when its owner is destroyed.
     */
    fun addListener(listener: VideoPlayerListener) {
        if (listeners.isEmpty()) {
            // release activity must be canceled.
            mainHandler.removeCallbacks(releaseRunnable)
            overlayController.activate()
            playerHelper.clearMediaCache()
        }
        listeners[listener] = Unit
        listener.getLifeCycle()?.addObserver(this)
    }

    /**
     * The map holds keys weakly, so collected listeners disappear silently; a release is only
     * scheduled when removeListener finds the map empty, even if the removed listener was not
     * registered.
     */
    fun removeListener(listener: VideoPlayerListener) {
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            // Release the player a second later unless a listener is added meanwhile.
            mainHandler.postDelayed(releaseRunnable, 1000)
            playerHelper.releaseCaches()
        }
    }

    fun setPlayRequested(request: Boolean) {
        playRequested = request
    }

    /**
     * LiveData.setValue may only run on the main thread, so other threads use postValue, which
     * applies the value later on the main thread.
     */
    fun setBackgroundPlay(backgroundPlay: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            backgroundPlayState.value = backgroundPlay
        } else {
            backgroundPlayState.postValue(backgroundPlay)
        }
    }

    fun isPlayRequested() = playRequested

    // Set once a video starts; the error handler only recovers playback that was active.
    private var videoPlaybackActive = false

    fun setVideoPlaybackActive(active: Boolean) {
        videoPlaybackActive = active
    }

    fun isVideoPlaybackActive() = videoPlaybackActive

    fun getBackgroundPlayState(): MutableLiveData<Boolean> = backgroundPlayState

    /**
     * Only owners that are themselves listeners are removed, and removing the last one starts the
     * delayed release.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (owner is VideoPlayerListener) {
            removeListener(owner)
        }
    }

    // Event codes are sent by VideoPlaylistManager.
    override fun onChange(event: Int, data: Any?) {
        // Event 16 carries a playlist position. With the playlist at position 5, data 5 or 6 gives
        // offset 0 or 1 and refreshes the current video; 4 or 7 is ignored, and so is a null
        // position.
        when (event) {
            1 -> {
                currentVideo = VideoPlaylistManager.INSTANCE.getCurrentVideo()
                listenerDispatcher.onVideoChanged()
            }
            2, 4, 32 -> listenerDispatcher.onPlaylistChanged()
            16 -> {
                val position = data as Int?
                if (position != null) {
                    val offset = position - VideoPlaylistManager.INSTANCE.getPosition()
                    if (offset == 0 || offset == 1) {
                        currentVideo = VideoPlaylistManager.INSTANCE.getCurrentVideo()
                        listenerDispatcher.onVideoChanged()
                    }
                }
            }
        }
    }

    /**
     * Owns the MediaPlayer and its state flags. Each public control that begins with sendMessage
     * returns early when the call was forwarded, so the code after that check runs on the player
     * thread. loadVideo resets prepared, started and completed; the dispatcher callbacks and
     * startPlayback set them again.
     */
    inner class PlayerHelper {
        private var index: Int = 0
        private val foregroundListener = ForegroundListener()
        /**
         * Last position in milliseconds recorded by PositionUpdater; onError recovery seeks back
         * to it.
         */
        private var savedPosition: Int = 0
        private val positionUpdater = PositionUpdater(this@VideoPlayerManager, this)

        /**
         * Volatile so threads reading through isPlayingNow or getPlayer see the instance swapped
         * by createMediaPlayer, releasePlayer and onError.
         */
        @Volatile
        private var player: MediaPlayer? = null

        /**
         * Read from preferences once when the helper is created, then changed only through
         * setSubtitlesOn. It gates every subtitle sync start and stop.
         */
        private var subtitlesOn: Boolean = PreferenceHelper.isSubtitleOn(BaseApplication.getInstance())

        /**
         * Chosen for each loadVideo call. onPrepared starts playback only when it is true, and
         * startPlayback clears it.
         */
        @Volatile
        private var playWhenReady: Boolean = true
        @Volatile
        private var muted: Boolean = false
        @Volatile
        private var prepared: Boolean = false
        /**
         * Set when the playlist ends in onCompletion. While set, getCurrentPosition reports the
         * duration and startDefault reloads the video.
         */
        @Volatile
        private var completed: Boolean = false
        /**
         * False after each load. The first startPlayback after a load runs the one-time work and
         * then sets it.
         */
        @Volatile
        private var started: Boolean = false

        private val dispatcher = ListenerDispatcher()
        /**
         * Marks a speed that still has to be applied. It is set when a player is created at a
         * speed other than 1.0 or when the speed changes while not playing; startPlayback consumes
         * it.
         */
        private val loadingFlag = AtomicBoolean(false)

        /**
         * Keeps deferSeek to one two-step seek at a time. pendingSeek holds the second step until
         * onSeekComplete runs it.
         */
        private var seeking: Boolean = false
        private var pendingSeek: Runnable? = null

        private val lock = Any()

        /**
         * Allows one recreate-and-retry when prepare fails in loadVideo; a successful prepare
         * clears it.
         */
        private var retried = false
        /**
         * Counts silent videos skipped in a row during background play. A normal start or
         * resetRetries sets it back to 0.
         */
        private var retryCount = 0
        /**
         * True when the load came from playNext, playPrevious or startDefault(true). onPrepared
         * passes it on, and startPlayback then pauses on a silent background video instead of
         * skipping further.
         */
        private var seekHandled = false

        /**
         * Hooks foregroundListener into the application's ad callbacks only when the application
         * instance is non-null.
         */
        init {
            VideoPlaylistManager.INSTANCE.setPlaybackControls(this)
            SubtitleHelper.getInstance().setPlayer(this)
            val application = BaseApplication.getInstance()
            application?.registerAdListener(foregroundListener)
        }

        fun getPlaylistItems(): List<Video> {
            return VideoPlaylistManager.INSTANCE.getQueue()
        }

        fun getCurrentVideo(): Video? {
            return VideoPlaylistManager.INSTANCE.getCurrentVideo()
        }

        /**
         * Reads the player's current params and sets the stored speed. If the player rejects it
         * with IllegalArgumentException, one retry uses 0.05 less, so 2.0 becomes 1.95. Any other
         * failure, including a failed retry, is swallowed and the speed is left as it was.
         */
        private fun applyPlaybackSpeed() {
            // Playback speed can be set from API v23 onwards
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val mediaPlayer = player
                    if (mediaPlayer != null) {
                        val playbackParams = mediaPlayer.playbackParams
                        playbackParams.setSpeed(getSpeed())
                        try {
                            mediaPlayer.playbackParams = playbackParams
                        } catch (e: IllegalArgumentException) {
                            // Retry slightly slower if the speed is rejected
                            playbackParams.setSpeed(getSpeed() - 0.05f)
                            mediaPlayer.playbackParams = playbackParams
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Synchronized so two threads cannot both see null and build two players. A new
         * MediaPlayer plays at normal speed, so a stored speed other than 1.0 is marked pending
         * for startPlayback. Every MediaPlayer callback goes to dispatcher.
         */
        @Synchronized
        private fun createMediaPlayer() {
            if (player != null) {
                return
            }

            player = MediaPlayer()

            if (VideoPlayerManager.playbackSpeed != 1.0f) {
                loadingFlag.set(true)
            }

            val mediaPlayer = player!!
            BaseApplication.getInstance()?.let {
                mediaPlayer.setWakeMode(it, PowerManager.PARTIAL_WAKE_LOCK)
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build()
            )
            mediaPlayer.setOnCompletionListener(dispatcher)
            mediaPlayer.setOnPreparedListener(dispatcher)
            mediaPlayer.setOnVideoSizeChangedListener(dispatcher)
            mediaPlayer.setOnErrorListener(dispatcher)
            mediaPlayer.setOnSeekCompleteListener(dispatcher)
        }

        /**
         * Reached from the player-thread part of startDefault. In background play, a video without
         * an audio track is not started: a user-driven load pauses, and otherwise the next video
         * is tried. For a video with audio, it starts the player and sets up position ticks,
         * subtitles, speed, audio focus and the state notification.
         */
        private fun startPlayback() {
            if (player == null) {
                return
            }

            setVideoPlaybackActive(true)

            // In background mode a video without audio is skipped.
            if (isBackgroundPlay && !hasAudioTrack()) {
                mainHandler.post {
                    ToastUtils.showShort(R.string.msg_err_video_not_has_audio)
                }

                // Navigation by the user does not chain further skips; the flag is cleared so the
                // next load starts fresh.
                if (seekHandled) {
                    playerHelper.pauseDefault(true)
                    seekHandled = false
                    return
                }

                // With 3 videos queued, the third silent video in a row makes retryCount 3, which
                // is no longer below the size, so playback pauses instead of skipping again.
                retryCount++
                if (getPlaylistItems().size <= retryCount) {
                    playerHelper.pauseDefault(true)
                    return
                }

                val repeatMode = PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance())
                val video = VideoPlaylistManager.INSTANCE.nextVideo(repeatMode != 0)
                var switched = false
                if (video != null) {
                    val current = currentVideo
                    // A null result, or the same id coming back (as with a one-video queue), ends
                    // the skipping with a pause.
                    if (current == null || current.id != video.id) {
                        currentVideo = video
                        listenerDispatcher.onVideoChanged()
                        loadVideo()
                        switched = true
                    }
                }
                if (!switched) {
                    playerHelper.pauseDefault(true)
                }
                return
            }

            // A video with audio ends any skip chain and user-navigation marker.
            retryCount = 0
            seekHandled = false
            player?.start()

            // getAndSet consumes the pending flag, so each pending change is applied once.
            if (loadingFlag.getAndSet(false)) {
                applyPlaybackSpeed()
            }

            // Starts the tick loop. PositionUpdater removes its own earlier posts, so repeated
            // starts do not stack loops.
            playerHandler.post(positionUpdater)
            if (subtitlesOn) {
                SubtitleHelper.getInstance().startSync()
            }
            playWhenReady = false

            // First start after a load: the video id is passed to settings.removeVideo on the IO
            // scope, and the stored speed is applied.
            if (!started) {
                scope.launch(Dispatchers.IO) {
                    val video = getCurrentVideo()
                    if (video != null) {
                        ApplicationModule.getInstance().settings.removeVideo(video.id)
                    }
                }
                applyPlaybackSpeed()
            }
            started = true
            overlayController.audioFocusHelper.requestFocus()
            dispatcher.onPlaybackStateChanged()
        }

        /**
         * Lets setSurface2 attach a surface before any video has been loaded.
         */
        private fun getOrCreatePlayer(): MediaPlayer {
            if (player == null) {
                createMediaPlayer()
            }
            return player!!
        }

        fun getPlayer(): MediaPlayer? {
            return player
        }

        fun getDispatcher(): ListenerDispatcher {
            return dispatcher
        }

        fun getSpeed(): Float {
            return VideoPlayerManager.playbackSpeed
        }

        fun isPrepared(): Boolean {
            return prepared
        }

        fun getIndex(): Int {
            return index
        }

        /**
         * Track info is only queried once prepared. Before that, or if the query throws, the video
         * counts as having no audio.
         */
        fun hasAudioTrack(): Boolean {
            if (!prepared) {
                return false
            }
            try {
                val trackInfo = player!!.trackInfo
                if (trackInfo != null) {
                    for (info in trackInfo) {
                        if (info.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            return true
                        }
                    }
                }
            } catch (e: Exception) {
            }
            return false
        }

        fun isSeekHandled(): Boolean {
            return seekHandled
        }

        fun isMuted(): Boolean {
            return muted
        }

        /**
         * Both flags must be set, so right after loadVideo resets them this is false without
         * querying the player.
         */
        fun isPlayingNow(): Boolean {
            if (player != null && started && prepared) {
                if (player!!.isPlaying) {
                    return true
                }
            }
            return false
        }

        fun isSubtitlesOn(): Boolean {
            return subtitlesOn
        }

        /**
         * Marks the change as user navigation. isAuto or a non-zero repeat mode sets nextVideo's
         * flag. A null result leaves the current video as it is and shows the last-video toast. No
         * thread hop happens here; loadVideo forwards itself.
         */
        fun playNext(isAuto: Boolean = false) {
            seekHandled = true
            val repeatMode = PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance())
            val video = VideoPlaylistManager.INSTANCE.nextVideo(isAuto || repeatMode != 0)
            if (video != null) {
                currentVideo = video
                listenerDispatcher.onVideoChanged()
                loadVideo()
            } else {
                ToastUtils.showShort(R.string.msg_last_video)
            }
        }

        /**
         * Acts only while playing. A user pause also clears playRequested, so resumeIfNeeded will
         * not restart playback; non-user pauses such as onAdShown keep the request for a later
         * resume.
         */
        fun pauseDefault(isUser: Boolean = false) {
            if (sendMessage(2, isUser)) {
                return
            }
            if (isPlayingNow()) {
                if (isUser) {
                    setPlayRequested(false)
                }
                player?.pause()
                if (subtitlesOn) {
                    SubtitleHelper.getInstance().stopSync()
                }
                listenerDispatcher.onPlaybackStateChanged()
                playerHandler.removeCallbacks(positionUpdater)
            }
        }

        /**
         * Playback is marked active before the thread hop, and the request is recorded before the
         * background check, so a start asked for in the background is carried out later by
         * resumeIfNeeded. After a completed playlist, or when currentVideo differs from the
         * playlist's, the video is loaded; a prepared player starts; anything else is loaded. A
         * load comes back here through onPrepared when playWhenReady is set.
         */
        fun startDefault(seekHandled: Boolean = false) {
            setVideoPlaybackActive(true)
            if (sendMessage(1, seekHandled)) {
                return
            }
            setPlayRequested(true)
            if (isInBackground()) {
                return
            }
            this.seekHandled = seekHandled
            if (completed) {
                completed = false
                loadVideo()
                return
            }
            if (currentVideo != getCurrentVideo()) {
                loadVideo()
                return
            }
            if (prepared) {
                startPlayback()
            } else {
                loadVideo()
            }
        }

        /**
         * Resets the flags, then synchronously resets the player and prepares it with the
         * playlist's current video. Listeners first receive a 1x1 size. An IllegalStateException
         * from prepare gets one retry on a fresh player, using the default playWhenReady. Any
         * other error ends in the unplayable-file toast and a state notification on the main
         * thread. With no current video, nothing loads but the flags stay reset.
         */
        fun loadVideo(playWhenReady: Boolean = true) {
            if (sendMessage(0, playWhenReady)) {
                return
            }
            completed = false
            prepared = false
            started = false

            if (player == null) {
                createMediaPlayer()
            }
            if (subtitlesOn) {
                SubtitleHelper.getInstance().clearSubtitles()
            }

            val video = getCurrentVideo()
            if (video != null) {
                currentVideo = video
                try {
                    this.playWhenReady = playWhenReady
                    val mediaPlayer = player
                    if (mediaPlayer != null) {
                        dispatcher.onVideoSizeChanged(mediaPlayer, 1, 1)
                        mediaPlayer.reset()
                        mediaPlayer.setDataSource(video.data)
                        try {
                            mediaPlayer.prepare()
                            retried = false
                        } catch (e: IllegalStateException) {
                            mediaPlayer.release()
                            player = null
                            createMediaPlayer()
                            // retried is already true only during the retry itself, so a second
                            // failure propagates to the outer catch.
                            if (retried) {
                                throw e
                            }
                            retried = true
                            loadVideo()
                        }
                    }
                } catch (e: Throwable) {
                    mainHandler.post {
                        ToastUtils.showShort(R.string.str_unplayable_video_file)
                        dispatcher.onPlaybackStateChanged()
                    }
                }
            }
        }

        /**
         * Mirrors playNext. previousVideo's flag comes only from the repeat mode, and a null
         * result shows the first-video toast.
         */
        fun playPrevious() {
            seekHandled = true
            val repeatMode = PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance())
            val video = VideoPlaylistManager.INSTANCE.previousVideo(repeatMode != 0)
            if (video != null) {
                currentVideo = video
                listenerDispatcher.onVideoChanged()
                loadVideo()
            } else {
                ToastUtils.showShort(R.string.msg_first_video)
            }
        }

        /**
         * Stops the foreground listener's background cache, which also marks the app as
         * foreground, then releases and resumes AdManager. addListener calls this; removeListener
         * calls the identical releaseCaches.
         */
        fun clearMediaCache() {
            foregroundListener.stopBackgroundCache()
            AdManager.getInstance().release()
            AdManager.getInstance().resume()
        }

        /**
         * Nothing happens without a player. An IllegalStateException from stop is ignored. The
         * fields are cleared before release, which runs on the IO scope with the local reference,
         * so new calls see no player at once and createMediaPlayer can build a fresh one.
         */
        fun releasePlayer(token: ReleaseToken) {
            if (sendMessage(3, token)) {
                return
            }

            val mediaPlayer = player
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop()
                } catch (e: IllegalStateException) {
                }
                setPlayRequested(false)
                player = null
                prepared = false
                started = false
                muted = false
                scope.launch(Dispatchers.IO) {
                    try {
                        mediaPlayer.release()
                    } catch (e: Exception) {
                    }
                }
                overlayController.deactivate()
            }
        }

        fun resetRetries() {
            retryCount = 0
        }

        /**
         * Runs when an ad closes. It restarts only if not already playing, a play was requested
         * and the app is no longer in the background.
         */
        fun resumeIfNeeded() {
            if (sendMessage(10)) {
                return
            }
            if (!isPlayingNow() && isPlayRequested() && !isInBackground()) {
                startDefault()
            }
        }

        /**
         * A user seek clears completed, so a later startDefault plays from the new position
         * instead of reloading. Seeks before prepare are dropped. From API 26, SEEK_CLOSEST
         * targets the exact position; older versions use the plain seekTo.
         */
        fun seekTo(newPosition: Int, isUser: Boolean = false) {
            if (sendMessage(4, Pair(newPosition, isUser))) {
                return
            }
            if (isUser) {
                completed = false
            }

            // Don't seek if not prepared
            if (!prepared) {
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                player?.seekTo(newPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                player?.seekTo(newPosition)
            }
        }

        /**
         * Two-step seek. Say the position is 12345 ms and the nearest sync frame is at 12000: the
         * SEEK_CLOSEST_SYNC seek lands on 12000. The pending step sees 12000 ≠ 12345 and issues an
         * exact seekTo(12345). Its completion finds no pending step and notifies the listeners.
         * Before API 26, the plain seekTo is used for the first step.
         */
        fun deferSeek() {
            if (sendMessage(9)) {
                return
            }
            if (prepared && !seeking) {
                seeking = true

                val position = getCurrentPosition()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    player?.seekTo(position.toLong(), MediaPlayer.SEEK_CLOSEST_SYNC)
                } else {
                    player?.seekTo(position)
                }
                // Cleared before it acts, so the seekTo or onSeekComplete call inside goes
                // straight to the listeners instead of looping.
                pendingSeek = Runnable {
                    pendingSeek = null
                    if (getCurrentPosition() != position) {
                        seekTo(position)
                    } else {
                        dispatcher.onSeekComplete(player)
                    }
                    seeking = false
                }
            }
        }

        fun setSeekHandled(newValue: Boolean) {
            seekHandled = newValue
        }

        fun setSavedPosition(savedPosition: Int) {
            this.savedPosition = savedPosition
        }

        /**
         * Runs on the caller's thread. A repeated speed is ignored. While playing, the new speed
         * is applied at once with the same 0.05 fallback and subtitle sync restarts; otherwise
         * loadingFlag defers it to the next startPlayback. The stored value keeps the requested
         * speed even when the fallback is used.
         */
        fun setPlaybackSpeed(speed: Float) {
            // Playback speed can be set from API v23 onwards
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }

            if (speed != VideoPlayerManager.playbackSpeed) {
                VideoPlayerManager.playbackSpeed = speed
                // Playback speed can only be applied to an already playing track
                if (isPlayingNow()) {
                    try {
                        val mediaPlayer = player
                        if (mediaPlayer != null) {
                            val playbackParams = mediaPlayer.playbackParams
                            playbackParams.setSpeed(speed)
                            try {
                                mediaPlayer.playbackParams = playbackParams
                            } catch (e: IllegalArgumentException) {
                                // Retry slightly slower if the speed is rejected
                                playbackParams.setSpeed(speed - 0.05f)
                                mediaPlayer.playbackParams = playbackParams
                            }
                        }
                    } catch (e: Exception) {
                    }
                    if (subtitlesOn) {
                        SubtitleHelper.getInstance().startSync()
                    }
                } else {
                    loadingFlag.set(true)
                }
            }
        }

        /**
         * Loads a subtitle file.
         */
        fun loadSubtitle(pathOrUri: String, isUser: Boolean = false, stream: InputStream? = null) {
            // The current video is captured now so the callback can drop a result for a video that
            // is no longer current. Loading runs on a new thread and uses the stream when one is
            // given, the path otherwise.
            val video = VideoPlaylistManager.INSTANCE.getCurrentVideo()
            val application = BaseApplication.getInstance()
            val callback = SubtitleLoadCallback(isUser, video, this@VideoPlayerManager, stream, application, pathOrUri)
            Thread {
                if (stream != null) {
                    SubtitleHelper.getInstance().loadStream(stream, pathOrUri, callback)
                } else {
                    SubtitleHelper.getInstance().loadFile(pathOrUri, callback)
                }
            }.start()
        }

        fun setIndex(index: Int) {
            this.index = index
        }

        fun setSubtitlesOn(newValue: Boolean) {
            subtitlesOn = newValue
        }

        /**
         * Uses message 8 when a callback is attached and 5 otherwise, so sendMessage can let a
         * change that carries a callback replace plain ones. The player is created if needed, and
         * the callback runs on the main thread after the surface is set.
         */
        fun setSurface2(surface: Surface?, action: (() -> Unit)? = null) {
            if (sendMessage(if (action != null) 8 else 5, Pair(surface, action))) {
                return
            }
            getOrCreatePlayer().setSurface(surface)
            if (action != null) {
                mainHandler.post {
                    action.invoke()
                }
            }
        }

        /**
         * The change check runs before the thread hop on the caller's thread. A repeated value or
         * a missing player does nothing; otherwise the volume is 0 or full on both channels.
         */
        fun setMuted(forceMuted: Boolean) {
            if (muted != forceMuted && player != null) {
                if (sendMessage(7, forceMuted)) {
                    return
                }

                muted = forceMuted

                val volume = if (forceMuted) 0.0f else 1.0f

                player?.setVolume(volume, volume)
                listenerDispatcher.onMuteChanged()
            }
        }

        /**
         * Forwards the call to the player thread when called from another thread.
         * Returns true if the call was forwarded.
         */
        fun sendMessage(what: Int, obj: Any? = null): Boolean {
            // Codes used by this helper: 0 load, 1 start, 2 pause, 3 release, 4 seek, 5 plain
            // surface, 6 detach, 7 mute, 8 surface with callback, 9 deferred seek, 10 resume.
            if (Looper.myLooper() != playerHandler.looper) {
                if (what == 5) {
                    // A pending surface change with a callback wins over a plain one
                    if (playerHandler.hasMessages(8)) {
                        return true
                    }
                    val message = playerHandler.obtainMessage(what, obj)
                    // Surface changes jump to the front of the queue, so they take effect before
                    // queued loads or starts.
                    playerHandler.sendMessageAtFrontOfQueue(message)
                } else if (what == 8) {
                    playerHandler.removeMessages(what)
                    playerHandler.removeMessages(5)
                    val message = playerHandler.obtainMessage(what, obj)
                    playerHandler.sendMessageAtFrontOfQueue(message)
                } else {
                    // Any queued request with the same code is dropped whatever its argument, so
                    // only the latest runs; two seekTo calls in a row leave just the second
                    // position.
                    playerHandler.removeMessages(what)
                    playerHandler.obtainMessage(what, obj).sendToTarget()
                }
                return true
            }
            return false
        }

        /**
         * Clears the player's surface on the player thread; with no player it does nothing.
         */
        fun detachSurface(surface: Surface?) {
            if (sendMessage(6, surface)) {
                return
            }

            player?.setSurface(null)
        }

        fun releaseCaches() {
            foregroundListener.stopBackgroundCache()
            AdManager.getInstance().release()
            AdManager.getInstance().resume()
        }

        /**
         * After the playlist ends it reports the full duration, for example 90000 for a 90-second
         * clip. Before prepare, or with no player, it reports 0.
         */
        fun getCurrentPosition(): Int {
            if (player == null) {
                return 0
            }
            var position = 0
            if (completed) {
                position = player!!.duration
            } else if (prepared) {
                position = player!!.currentPosition
            }
            return position
        }

        fun isInBackground(): Boolean {
            return foregroundListener.isInBackgroundState
        }

        fun isPlayWhenReady(): Boolean {
            return playWhenReady
        }

        fun getSavedPosition(): Int {
            return savedPosition
        }

        /**
         * Before prepare it falls back to the playlist video's duration, converted to Int. It
         * returns null with no current video, or when prepared but the player is gone.
         */
        fun getDuration(): Int? {
            var duration: Int? = null
            if (prepared) {
                val mediaPlayer = player
                if (mediaPlayer != null) {
                    duration = mediaPlayer.duration
                }
            } else {
                val video = currentVideo
                if (video != null) {
                    duration = video.duration.toInt()
                }
            }
            return duration
        }

        fun isCompleted(): Boolean {
            return completed
        }

        /**
         * Follows foreground and background through the application's ad callbacks. inBackground
         * is volatile so reads on other threads see the latest value.
         */
        private inner class ForegroundListener : AdLifecycle(), BaseApplication.AdStateListener {
            @Volatile
            private var inBackground = false

            val isInBackgroundState get() = inBackground

            /**
             * onAdClosed marks the app as foreground and resumes if a play was requested; onAdShown
             * marks it as background.
             */
            override fun onAdClosed() {
                inBackground = false
                if (getPlayer() != null) {
                    resumeIfNeeded()
                }
            }

            override fun onAdShown() {
                inBackground = true
                // While isBackgroundPlay is true, going to the background does not pause playback.
                if (!isBackgroundPlay) {
                    pauseDefault()
                }
            }

            /**
             * Releases AdManager and forces the foreground state; isInBackground then returns
             * false until the next onAdShown.
             */
            fun stopBackgroundCache() {
                AdManager.getInstance().release()
                inBackground = false
            }
        }

        /**
         * Receives every MediaPlayer callback registered in createMediaPlayer plus the helper's
         * own notifications, and fans each one out to the listeners on the main thread.
         * onPlaybackStateChanged is sent after starts, pauses and failed loads, so receivers must
         * ask the helper for the actual state.
         */
        inner class ListenerDispatcher : MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
                MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

            /**
             * Last size reported through onVideoSizeChanged, including the 1x1 placeholder that
             * loadVideo sends before each load.
             */
            private var videoWidth: Int = 0
            private var videoHeight: Int = 0

            fun onVideoCompleted() {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPlaybackStop()
                    }
                }
            }

            fun onPlaybackStateChanged() {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPlaybackStart()
                    }
                }
            }

            fun onMuteChanged() {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPlaybackPause()
                    }
                }
            }

            fun onVideoChanged() {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPlaybackResume()
                    }
                }
            }

            fun onPlaylistChanged() {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPlaybackRelease()
                    }
                }
            }

            /**
             * Repeat mode 2 replays through startDefault. Otherwise nextVideo is called with a
             * flag that is true only for mode 1. A null result ends the playlist: the play request
             * is dropped, completed is set so the position reads as the duration and the next
             * start reloads, and currentVideo is realigned with the playlist.
             */
            override fun onCompletion(mp: MediaPlayer?) {
                val repeatMode = PreferenceHelper.getVideoRepeatMode(BaseApplication.getInstance())
                if (repeatMode == 2) {
                    startDefault()
                    return
                }

                currentVideo = VideoPlaylistManager.INSTANCE.nextVideo(repeatMode == 1)
                if (currentVideo != null) {
                    onVideoChanged()
                    loadVideo()
                } else {
                    setPlayRequested(false)
                    completed = true
                    currentVideo = VideoPlaylistManager.INSTANCE.getCurrentVideo()
                    onVideoCompleted()
                }
            }

            /**
             * @param mp     the MediaPlayer the error pertains to
             * @param what   the type of error that has occurred:
             *
             *  * [MediaPlayer.MEDIA_ERROR_UNKNOWN]
             *  * [MediaPlayer.MEDIA_ERROR_SERVER_DIED]
             *
             * @param extra  an extra code, specific to the error. Typically
             * implementation dependent.
             *
             *  * [MediaPlayer.MEDIA_ERROR_IO]
             *  * [MediaPlayer.MEDIA_ERROR_MALFORMED]
             *  * [MediaPlayer.MEDIA_ERROR_UNSUPPORTED]
             *  * [MediaPlayer.MEDIA_ERROR_TIMED_OUT]
             *  * [MediaPlayer.MEDIA_ERROR_SYSTEM]
             *
             * @return True if the method handled the error, false if it didn't.
             * Returning false, or not having an OnErrorListener at all, will
             * cause the OnCompletionListener to be called.
             */
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                // Position ticks stop first. Errors whose extra is neither UNSUPPORTED nor IO get
                // a fresh player; if playback was active and requested, the video reloads and then
                // seeks back to the last ticked position, such as 42000 ms. Unsupported or
                // unreadable media instead shows the toast, sends listeners a 1x1 size directly
                // and reports a video change.
                DebugLog.loge(RuntimeException("Media error what:$what, extra $extra"))
                playerHandler.removeCallbacks(positionUpdater)

                if (extra != MediaPlayer.MEDIA_ERROR_UNSUPPORTED &&
                        extra != MediaPlayer.MEDIA_ERROR_IO) {
                    player?.release()
                    player = null
                    createMediaPlayer()
                    prepared = false
                    started = false

                    // recover to playing the current video
                    if (isVideoPlaybackActive() && isPlayRequested()) {
                        val oldPosition = getSavedPosition()
                        loadVideo(true)
                        // The seek is posted to the player thread 100 ms after the reload call
                        // returns.
                        playerHandler.postDelayed({
                            seekTo(oldPosition)
                        }, 100)
                    }
                } else {
                    ToastUtils.showShort(R.string.str_unplayable_video_file)
                    mainHandler.post {
                        for (listener in listeners.keys) {
                            listener.onVideoSizeChanged(mp, 1, 1)
                        }
                    }
                    started = false
                    prepared = false
                    if (currentVideo != null) {
                        onVideoChanged()
                    }
                }

                return true
            }

            /**
             * Callbacks from a player that onError, loadVideo's retry or releasePlayer has already
             * replaced fail the identity check and are ignored. With playWhenReady set,
             * startDefault receives the current seekHandled so user navigation keeps its meaning;
             * otherwise the player seeks to 0 and waits.
             */
            override fun onPrepared(mp: MediaPlayer?) {
                if (mp !== getPlayer()) {
                    return
                }
                prepared = true
                if (isPlayWhenReady()) {
                    startDefault(isSeekHandled())
                } else {
                    seekTo(0)
                }

                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onPrepared(mp)
                    }
                }
            }

            /**
             * During deferSeek the pending step runs instead of notifying. Either branch of that
             * step ends in exactly one listener notification.
             */
            override fun onSeekComplete(mp: MediaPlayer?) {
                val runnable = pendingSeek
                if (runnable != null) {
                    runnable.run()
                } else {
                    mainHandler.post {
                        for (listener in listeners.keys) {
                            listener.onSeekComplete(mp)
                        }
                    }
                }
            }

            override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
                videoWidth = width
                videoHeight = height
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onVideoSizeChanged(mp, width, height)
                    }
                }
            }

            fun postSubtitleText(text: String) {
                mainHandler.post {
                    for (listener in listeners.keys) {
                        listener.onSubtitleChanged(text)
                    }
                }
            }
        }
    }

    /**
     * Runs on the player thread through playerHandler: it records the position, posts it to the
     * listeners and reschedules itself while playing.
     */
    class PositionUpdater(val manager: VideoPlayerManager,
                          val helper: PlayerHelper) : Runnable {

        override fun run() {
            // Drops any other queued copy of this runnable, so each startPlayback post does not
            // add a second loop.
            manager.playerHandler.removeCallbacks(this)
            helper.setSavedPosition(helper.getCurrentPosition())

            manager.mainHandler.post(
                    Runnable {
                        for (c in manager.listeners.keys) {
                            // savedPosition is read when the main-thread post runs, which can
                            // already reflect a later tick.
                            c.onTimeChanged(helper.getSavedPosition())
                        }
                    }
            )

            // Keep updating while playing, more often at higher speeds
            if (helper.isPlayingNow())
                // At speed 2.0 the delay is 500 ms, and at 0.5 it is 2000 ms.
                manager.playerHandler.postDelayed(this, (1000L / helper.getSpeed()).toLong())
        }
    }

    /**
     * Marker type carried with releasePlayer's message; releaseRunnable uses the manager's
     * releaseToken field.
     */
    inner class ReleaseToken

    /**
     * Receives the subtitle count from SubtitleHelper's load. For a user load that found entries
     * it persists the choice for the captured video on a new thread, and it always posts the UI
     * part to the main thread.
     */
    private class SubtitleLoadCallback(
        private val isUser: Boolean,
        private val video: Video?,
        private val manager: VideoPlayerManager,
        private val stream: InputStream?,
        private val application: BaseApplication?,
        private val pathOrUri: String
    ) : Function1<Int, Unit> {

        override fun invoke(count: Int) {
            if (isUser && count > 0 && video != null) {
                Thread {
                    saveSubtitle(stream, application, pathOrUri, video)
                }.start()
            }
            manager.mainHandler.post {
                notifySubtitleLoaded(video, isUser, count)
            }
        }

        /**
         * For stream loads, the content is read again by opening pathOrUri through the content
         * resolver instead of using the stream handed to loadStream; failures are only logged. For
         * path loads, the path is saved and deleteSubtitle is called for the video id.
         */
        private fun saveSubtitle(stream: InputStream?, application: BaseApplication?, pathOrUri: String, video: Video) {
            if (stream != null) {
                if (application != null) {
                    try {
                        val resolver = application.contentResolver
                        if (resolver != null) {
                            val inputStream = resolver.openInputStream(Uri.parse(pathOrUri))
                            if (inputStream != null) {
                                SubtitleHelper.getInstance().saveSubtitle(video.id, inputStream)
                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.loge(e)
                    }
                }
            } else {
                SubtitleHelper.getInstance().savePath(video.id, pathOrUri)
                SubtitleHelper.getInstance().deleteSubtitle(video.id)
            }
        }

        /**
         * A result for a video that is no longer current is dropped; the comparison is by id, so
         * two null ids also match. Only user loads show a toast, and sync starts whenever
         * subtitles exist.
         */
        private fun notifySubtitleLoaded(video: Video?, isUser: Boolean, count: Int) {
            if (video?.id != VideoPlaylistManager.INSTANCE.getCurrentVideo()?.id) return

            if (isUser) {
                ToastUtils.showShort(if (count > 0) R.string.msg_subtitle_added else R.string.msg_err_subtitle)
            }
            if (SubtitleHelper.getInstance().hasSubtitles()) {
                SubtitleHelper.getInstance().startSync()
            }
        }
    }
}
