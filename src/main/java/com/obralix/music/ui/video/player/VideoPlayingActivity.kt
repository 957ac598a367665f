/*
 * Plays the video of the launching intent through the shared VideoPlayerManager. playVideoOf
 * points the controller's queue at that video and has the PlayerHelper load it, while the surface
 * callbacks hand the SurfaceView's surface to the same helper. Every control only calls into
 * playback, and the screen learns the results through the VideoPlayerListener callbacks, which
 * refresh the title, duration, seek bar, speed and play button. The listener and the service
 * binding are set up in onCreate and released in onDestroy, and the userSeeking flag is shared
 * between the seek bar listener and onTimeChanged.
 */
package com.obralix.music.ui.video.player

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.ApplicationModule
import app.ralnenor.VideoServiceHelper
import app.util.SongUtils
import app.video.repository.VideoRepository
import com.obralix.music.data.local.preference.PreferenceHelper
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.base.BaseActivity
import com.obralix.music.ui.video.models.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ui.video.playingqueue.PlayingQueueSheet

/**
 * The video playing screen. Playback itself runs in VideoPlayerManager, kept alive by VideoService
 * (bound while the screen lives); this screen shows the current video of the queue on its surface
 * and drives the player: play/pause, seek, next/previous, speed, subtitles, the queue sheet and
 * background play.
 */
class VideoPlayingActivity : BaseActivity(), VideoPlayerListener, SurfaceHolder.Callback {

    /**
     * Static entry points for Java callers; they reach the activity's private state and its
     * refresh without exposing the fields.
     */
    companion object {
        @JvmField
        val launcher = Launcher()

        @JvmStatic
        fun launch(context: Context, video: Video) = launcher.launch(context, video)

        @JvmStatic
        fun getPlaybackFromActivity(activity: VideoPlayingActivity): VideoPlayerManager.PlayerHelper =
            activity.playback

        /**
         * Set in onPause and in playInBackground, so it holds whether playback was running when
         * the screen last went away.
         */
        @JvmStatic
        fun wasPlayingBeforePause(activity: VideoPlayingActivity): Boolean = activity.wasPlaying

        @JvmStatic
        fun getCurrentVideo(activity: VideoPlayingActivity): Video? = activity.currentVideo

        @JvmStatic
        fun setCurrentVideo(activity: VideoPlayingActivity, video: Video?) {
            activity.currentVideo = video
        }

        @JvmStatic
        fun refreshVideoInfo(activity: VideoPlayingActivity) = activity.refreshVideoInfo()

        /**
         * The activity argument is not read; the repository always comes from ApplicationModule.
         */
        @JvmStatic
        fun getDataManagerFromActivity(activity: VideoPlayingActivity): VideoRepository =
            ApplicationModule.getInstance().settings
    }

    /** Opens the screen on a video; the caller has usually set the queue it belongs to. */
    class Launcher {
        fun launch(context: Context, video: Video) {
            val intent = Intent(context, VideoPlayingActivity::class.java)
            intent.putExtra("video", video)
            // Starting an activity from a context that is not an activity requires a new task,
            // otherwise the platform refuses the start.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun start(context: Context, video: Video) = launch(context, video)
    }

    /**
     * A getter, not a stored field: each use asks VideoPlayerManager for its instance, so the
     * screen keeps no reference of its own.
     */
    private val manager get() = VideoPlayerManager.getInstance()
    val playback: VideoPlayerManager.PlayerHelper get() = manager.playerHelper

    private var currentVideo: Video? = null
    private var wasPlaying = false
    /**
     * True between touch start and touch stop on the seek bar; onTimeChanged skips its updates
     * while it is set.
     */
    private var userSeeking = false
    private val connection = PlaybackConnection()

    private lateinit var surfaceView: SurfaceView
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var positionView: TextView
    private lateinit var durationView: TextView
    private lateinit var speedView: TextView
    private lateinit var playPauseButton: ImageView
    private lateinit var seekBar: SeekBar

    /**
     * Registered as a property so it exists before the activity starts, as the activity result API
     * requires. A cancelled pick gives null and changes nothing.
     */
    private val subtitlePicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
            if (uri != null) {
                // Subtitles are switched on both in the player and in the saved preference before
                // the chosen file is read off the main thread.
                playback.setSubtitlesOn(true)
                PreferenceHelper.setSubtitleOn(this, true)
                lifecycleScope.launch(Dispatchers.IO) { browseFileLoader(this@VideoPlayingActivity, uri) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_playing)
        surfaceView = findViewById<SurfaceView>(R.id.sv_video)!!
        titleView = findViewById<TextView>(R.id.tv_video_title)!!
        subtitleView = findViewById<TextView>(R.id.tv_subtitle)!!
        positionView = findViewById<TextView>(R.id.tv_position)!!
        durationView = findViewById<TextView>(R.id.tv_duration)!!
        speedView = findViewById<TextView>(R.id.tv_speed)!!
        playPauseButton = findViewById<ImageView>(R.id.iv_play_pause)!!
        seekBar = findViewById<SeekBar>(R.id.sb_progress)!!

        // Registering here makes surfaceCreated and surfaceDestroyed attach and detach the
        // player's surface as the SurfaceView comes and goes.
        surfaceView.holder.addCallback(this)
        playPauseButton.setOnClickListener { togglePlayPause() }
        findViewById<ImageView>(R.id.iv_next)!!.setOnClickListener { playback.playNext() }
        findViewById<ImageView>(R.id.iv_prev)!!.setOnClickListener { playback.playPrevious() }
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener { finish() }
        speedView.setOnClickListener { PlaybackSpeedView.showSpeedDialog(this, playback) }
        findViewById<TextView>(R.id.tv_load_subtitle)!!.setOnClickListener { subtitlePicker.launch("*/*") }
        findViewById<TextView>(R.id.tv_queue)!!.setOnClickListener { PlayingQueueSheet.show(this) }
        findViewById<TextView>(R.id.tv_background_play)!!.setOnClickListener { playInBackground() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's dragging updates the label here; player progress reaches it
                // through onTimeChanged.
                if (fromUser) positionView.text = SongUtils.formatDuration(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                userSeeking = false
                // The player seeks once, on release, to the final thumb position, not on each
                // move.
                playback.seekTo(bar.progress, true)
            }
        })

        // The service keeps playback going when this screen is left for the background.
        VideoServiceHelper.companion.getInstance().bindVideoService(this, connection)
        // Opening the screen leaves background mode, which playInBackground turns on.
        manager.setBackgroundPlay(false)
        manager.addListener(this)
        // The listener is added before the first load, so callbacks caused by that load can reach
        // this screen.
        playVideoOf(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent while the screen exists goes through the same path as the first one.
        playVideoOf(intent)
    }

    /**
     * Makes the video of the intent the current one (its place in the queue, or a queue of its
     * own) and loads it; without a video the player goes on with what it holds.
     */
    private fun playVideoOf(intent: Intent?) {
        // The safe cast gives null both when the extra is missing and when it holds another type.
        val video = intent?.getSerializableExtra("video") as? Video
        if (video != null) {
            val controller = manager.controller
            // Example: with queue [A, B, C] and B in the intent, the queue stays and index 1
            // becomes current; with D, which is not in it, the queue becomes [D]. A video that is
            // already current leaves the queue alone but is still loaded again below.
            if (controller.currentVideo?.id != video.id) {
                val index = controller.queue.indexOfFirst { it.id == video.id }
                if (index >= 0) {
                    controller.setQueueAt(controller.queue, index)
                } else {
                    controller.setQueueAt(listOf(video), 0)
                }
            }
            manager.setPlayRequested(true)
            playback.loadVideo(true)
        } else {
            playback.startDefault()
        }
        refreshVideoInfo()
    }

    override fun onResume() {
        super.onResume()
        playback.resumeIfNeeded()
    }

    override fun onPause() {
        // Records the state at the moment the screen leaves the foreground, for
        // wasPlayingBeforePause.
        wasPlaying = playback.isPlayingNow()
        super.onPause()
    }

    override fun onDestroy() {
        // The listener is removed first so no callback touches this screen's views while it is
        // torn down.
        manager.removeListener(this)
        // Any exception from unbinding is swallowed so super.onDestroy still runs.
        try {
            unbindService(connection)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    private fun togglePlayPause() {
        if (playback.isPlayingNow()) {
            playback.pauseDefault(true)
        } else {
            playback.startDefault(true)
        }
    }

    /** Leaves the screen while the service goes on playing the sound of the queue. */
    private fun playInBackground() {
        // A requested play counts as well, so a video that is still loading is treated as playing.
        wasPlaying = playback.isPlayingNow() || manager.isPlayRequested()
        manager.setBackgroundPlay(true)
        minimizeFinishAction(this)
    }

    private fun refreshVideoInfo() {
        val video = manager.controller.currentVideo
        currentVideo = video
        titleView.text = video?.displayName ?: ""
        // An unknown duration gives 0, which leaves the seek bar with a range of zero.
        val duration = playback.getDuration() ?: 0
        seekBar.max = duration
        durationView.text = SongUtils.formatDuration(duration.toLong())
        speedView.text = SongUtils.formatFloat(playback.getSpeed()) + "x"
        // Cleared so a line from the previous video does not stay on screen.
        subtitleView.text = ""
        updatePlayPause()
        // A subtitle saved for this video is loaded again while subtitles are on.
        if (video != null && playback.isSubtitlesOn()) {
            // With a null path no subtitle is loaded.
            SubtitleHelper.getInstance().getSubtitlePath(video.id)?.let { playback.loadSubtitle(it) }
        }
    }

    private fun updatePlayPause() {
        playPauseButton.setImageResource(
            if (playback.isPlayingNow()) R.drawable._ic_player_pause else R.drawable._ic_player_play
        )
    }

    // SurfaceHolder.Callback
    override fun surfaceCreated(holder: SurfaceHolder) {
        // The player draws onto this surface; surfaceDestroyed detaches the same one.
        playback.setSurface2(holder.surface)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        playback.detachSurface(holder.surface)
    }

    // VideoPlayerListener: VideoPlayerManager's dispatcher calls these on the main thread.
    override fun onPlaybackStart() {
        updatePlayPause()
        speedView.text = SongUtils.formatFloat(playback.getSpeed()) + "x"
    }

    override fun onPlaybackStop() {
        updatePlayPause()
    }

    /**
     * Skipped while the user drags, so the thumb and label follow the finger instead of jumping
     * back.
     */
    override fun onTimeChanged(millis: Int) {
        if (!userSeeking) {
            seekBar.progress = millis
            positionView.text = SongUtils.formatDuration(millis.toLong())
        }
    }

    override fun onPlaybackPause() {
        VideoPlayerListener.DefaultImpls.onPlaybackPause(this)
    }

    override fun onPlaybackResume() {
        refreshVideoInfo()
    }

    override fun onSubtitleChanged(subtitle: String) {
        subtitleView.text = subtitle
    }

    override fun onPlaybackRelease() {
        // An empty queue leaves nothing to show, so the screen closes; otherwise it shows whatever
        // video is now current.
        if (manager.controller.queue.isEmpty()) {
            finish()
        } else {
            refreshVideoInfo()
        }
    }

    override fun getLifeCycle(): Lifecycle = lifecycle

    /**
     * Refreshing on prepare lets the duration read from playback fill the seek range.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        refreshVideoInfo()
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        VideoPlayerListener.DefaultImpls.onSeekComplete(this, mp)
    }

    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, width: Int, height: Int) {
        // The surface keeps the video's aspect ratio inside the screen.
        val parentWidth = (surfaceView.parent as android.view.View).width
        val parentHeight = (surfaceView.parent as android.view.View).height
        // Sizes of 0 or 1 and a parent not yet laid out are skipped, which also keeps the
        // divisions below from dividing by zero.
        if (width <= 1 || height <= 1 || parentWidth == 0 || parentHeight == 0) return
        // Example: a 1920x1080 video in a 1080x1920 parent gives scale min(0.5625, 1.78) = 0.5625,
        // so the surface becomes 1080x607.
        val scale = minOf(parentWidth.toFloat() / width, parentHeight.toFloat() / height)
        val params = surfaceView.layoutParams
        params.width = (width * scale).toInt()
        params.height = (height * scale).toInt()
        // Assigning the params back makes the view lay itself out again with the new size.
        surfaceView.layoutParams = params
    }

    override fun onCompletion(mp: MediaPlayer?) {
        VideoPlayerListener.DefaultImpls.onCompletion(this, mp)
    }

    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean =
        VideoPlayerListener.DefaultImpls.onError(this, mp, what, extra)
}
