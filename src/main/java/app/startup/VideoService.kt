/*
 * Runs video playback as a media browser service that mirrors the shared video player into a media
 * session and a notification. onCreate ties everything to the service's own lifecycle registry: it
 * observes settings LiveData to prune or refresh queue entries, registers as a player listener,
 * builds the media session and starts watching favorite ids. Player callbacks, session callbacks,
 * start-command actions and local refresh broadcasts either drive the player or call refreshUi and
 * its parts. Those parts read the current video from the shared queue and push metadata, playback
 * state and notification updates. Companion flags record whether an instance exists or is bound,
 * and onDestroy releases the session on a background thread.
 */
package app.startup

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.BaseApplication
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.player.VideoPlayerListener
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoQueueController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import app.util.SongUtils
import mediabutton.HeadsetButtonReceiver
import app.ralnenor.RalneNorManager
import app.ralnenor.VideoNotifier
import app.ApplicationModule

class VideoService : MediaBrowserServiceCompat(), LifecycleOwner, VideoPlayerListener {
    companion object {
        /**
         * Set by the constructor and cleared in onCreate and onBind; together with isBound it
         * forms isActive.
         */
        private var isIdle = false
        private var isBound = false
        /**
         * Shared cache for the default video background, rebuilt on demand by getBackgroundBitmap.
         */
        private var defaultBackground: Bitmap? = null
        /**
         * Returns the cached background and decodes it again when it is missing or seen as
         * recycled. The result is null when the drawable cannot be loaded.
         */
        fun getBackgroundBitmap(): Bitmap? {
            if (defaultBackground != null) {
                if (defaultBackground!!.isRecycled) {
                    defaultBackground = toBitmap(
                        AppCompatResources.getDrawable(BaseApplication.appContext, R.drawable.bg_video_default)
                    )
                }
            } else {
                defaultBackground = toBitmap(
                    AppCompatResources.getDrawable(BaseApplication.appContext, R.drawable.bg_video_default)
                )
            }
            return defaultBackground
        }

        /**
         * Renders the drawable at its intrinsic size onto a new ARGB_8888 bitmap, and a null
         * drawable gives null. The drawable needs a positive intrinsic width and height, since
         * createBitmap rejects sizes of zero or less.
         */
        private fun toBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) {
                return null
            }
            val bitmap =
                Bitmap.createBitmap(
                    drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
                )
            val canvas = Canvas(bitmap)
            // The bounds match the canvas so the drawable fills the whole bitmap rather than
            // drawing at whatever bounds it had before.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        /**
         * Player and queue are fetched from the VideoPlayerManager singleton on first access, and
         * the same references are returned on every later access.
         */
        val player: VideoPlayerManager.PlayerHelper by lazy {
            VideoPlayerManager.getInstance().playerHelper
        }
        val queue: VideoQueueController by lazy {
            VideoPlayerManager.getInstance().controller
        }
        val isBoundFlag: Boolean
            get() = isBound

        val isIdleFlag: Boolean
            get() = isIdle
        /**
         * True while an instance is bound or only constructed. Traced: the constructor sets idle
         * to true, onCreate sets bound to true and idle to false, and onDestroy clears bound.
         * After destroy both are false, so isActive is false.
         */
        val isActive: Boolean
            get() = isBoundFlag or isIdleFlag
    }

    /**
     * Main-thread handler used for the delayed playback state update posted by onPlay.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Lifecycle----------------------------------------------
    private val lifecycleHelperDelegate = lazy { LifecycleHelper(this) }

    private val lifeCycle: LifecycleHelper by lifecycleHelperDelegate

    private var mediaSession: MediaSessionCompat? = null
    /**
     * Chosen once by SDK level: VideoNotifier from API 24, RalneNorManager below.
     */
    private val notification: MusicNotification by lazy {
        if (Build.VERSION.SDK_INT >= 24) VideoNotifier() else RalneNorManager()
    }
    /**
     * Non-null only between registerRefreshReceiver and unregisterRefreshReceiver; the null check
     * there prevents a second registration.
     */
    private var refreshReceiver: RefreshReceiver? = null

    // Bit 1 and bit 2 mark that the first emission of the matching LiveData has been skipped
    var flags = 0

    // When set, a pending delayed playback state update is dropped before the next one
    var resumeRequested = false

    // Favorite -------------------
    private val favoritesObserver = Observer<Set<Long>> { onFavoritesChanged(it) }

    /**
     * Latest id set emitted by favoriteChanges; empty until the first emission.
     */
    private var favoriteIds: Set<Long> = HashSet()
    /**
     * Cached favorite state of the current video. It is compared against fresh lookups, so the UI
     * is refreshed only when that state changes.
     */
    private var isFavorite = false

    /**
     * Posted with a delay by onPlay. updatePlaybackState and onPlaybackStop remove it, so a stale
     * delayed update does not run.
     */
    val updateRunnable = Runnable { updatePlaybackState() }

    /**
     * A constructed but not yet created instance already counts as active through isIdle.
     */
    init {
        isIdle = true
    }

    override fun getLifecycle(): LifecycleHelper {
        return lifeCycle
    }

    override fun getLifeCycle(): Lifecycle {
        return getLifecycle()
    }

    /**
     * Moves the registry owned by the service between states. LiveData observed with the service
     * as owner is delivered only while the state is at least STARTED, and it is removed on
     * DESTROYED.
     */
    inner class LifecycleHelper(private val owner: LifecycleOwner) :
        LifecycleRegistry(owner) {
        fun createLifecycle() {
            currentState = Lifecycle.State.CREATED
        }

        fun resumeLifecycle() {
            currentState = Lifecycle.State.RESUMED
        }

        fun destroyLifecycle() {
            currentState = Lifecycle.State.DESTROYED
        }
    }

    /**
     * Holds the sender side of the local refresh broadcast. Its action string must match the
     * filter in registerRefreshReceiver and the check in RefreshReceiver.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class RefreshNotifier {
        companion object {
            /**
             * A null context sends nothing; otherwise the broadcast stays inside the app process
             * through LocalBroadcastManager.
             */
            fun sendRefresh(context: Context?) {
                if (context != null) {
                    val intent =
                        Intent("com.obralix.music.mp3.mp3player.Video.refresh_notification")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }
        }
    }

    inner class RefreshReceiver : BroadcastReceiver() {
        /**
         * A null intent or any other action is ignored. A matching action refreshes only the
         * notification, not the metadata or the playback state.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            if (intent.action == "com.obralix.music.mp3.mp3player.Video.refresh_notification") {
                updateNotification()
            }
        }
    }

    /**
     * Stores the new set, then recomputes the state of the current video. Example: with set {5},
     * current video id 5 and a cached false, the cache becomes true and refreshUi runs. A later
     * set {5, 7} keeps it true and triggers nothing.
     */
    private fun onFavoritesChanged(set: Set<Long>) {
        favoriteIds = set
        val current = isFavorite(queue.currentVideo)
        if (current != isFavorite) {
            isFavorite = current
            refreshUi()
        }
    }

    /**
     * A null video counts as not favorite; otherwise the result is whether its id is in the last
     * emitted set.
     */
    fun isFavorite(video: Video?): Boolean {
        return if (video != null) {
            favoriteIds.contains(video.id)
        } else false
    }

    /**
     * Adds the favorite and close custom actions to the state builder, and with no current video
     * neither action is added. The action strings are matched in the session callback's
     * onCustomAction.
     */
    private fun updateFavoriteIcon(builder: PlaybackStateCompat.Builder) {
        val currentVideo = queue.currentVideo ?: return
        val favoriteIcon: Int
        favoriteIcon = if (isFavorite(currentVideo)) {
            R.drawable.ic_noti_favorite
        } else {
            R.drawable.ic_noti_favorite_default
        }
        val favTitle = getString(R.string.str_tab_favorite_title)
        builder.addCustomAction("vv_action_favorit", favTitle, favoriteIcon)
        val closeTitle = getString(R.string.str_text_close)
        builder.addCustomAction("vv_action_close", closeTitle, R.drawable.ic_close)
    }

    override fun onCreate() {
        super.onCreate()
        isBound = true
        isIdle = false
        notification.attachService(this)
        notification.updateNotification()
        // Reaching RESUMED before the observe calls lets each LiveData deliver its current value
        // at once, if it has one; that is the first emission the flag bits skip.
        lifeCycle.createLifecycle()
        lifeCycle.resumeLifecycle()
        // Reset before observing, so a new instance skips the first emission of each source again.
        flags = 0
        /* --------------------Observe video ids-------------------*/
        ApplicationModule.getInstance().settings.observeVideoIds()
            .observe(this) { videoIds ->
                if ((flags and 1) != 1) {
                    // The first emission sets bit 1 and returns, and later emissions remove those
                    // ids from the queue. Example: flags 0 becomes 1, and the next emission passes
                    // the check.
                    flags = flags or 1
                    return@observe
                }
                // A fresh lookup of the controller, not the companion's cached queue.
                val queue: VideoQueueController =
                    VideoPlayerManager.getInstance().controller
                queue.removeVideosById(videoIds)
            }
        ApplicationModule.getInstance().settings.observeVideoCount()
            .observe(this) { videoId ->
                if ((flags and 2) != 2) {
                    // Bit 2 is independent of bit 1, so after both first emissions flags is 3.
                    flags = flags or 2
                    return@observe
                }
                // A negative id means no last video, so nothing is looked up or updated.
                if (videoId < 0) {
                    return@observe
                }
                // The lookup runs on IO; updateVideo is switched back to Main. A missing video is
                // silently ignored.
                lifecycleScope.launch(Dispatchers.IO) {
                    val video: Video? =
                        ApplicationModule.getInstance().settings.getVideoById(videoId)
                    video?.let {
                        withContext(Dispatchers.Main) {
                            VideoPlayerManager.getInstance()
                                .controller.updateVideo(it)
                        }
                    }
                }
            }
        // Registering as a listener lets player events reach the overrides below, which refresh
        // the UI or stop the service.
        VideoPlayerManager.getInstance().addListener(this)
        // The session must exist before refreshUi, because updateMetadata and updatePlaybackState
        // write to it.
        initMediaSession()
        refreshUi()
        registerRefreshReceiver()
        // Registered last. Its first emission fills favoriteIds and may call refreshUi again.
        ApplicationModule.getInstance().settings.extensionDao.favoriteChanges()
            .observe(this, favoritesObserver)
    }

    /**
     * One pass in this order: metadata, then playback state with the favorite actions, then the
     * notification.
     */
    fun refreshUi() {
        updateMetadata()
        updatePlaybackState()
        updateNotification()
    }

    private fun unregisterRefreshReceiver() {
        // When no receiver is registered, this only clears the field.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver!!)
        }
        refreshReceiver = null
    }

    /**
     * Builds the session with HeadsetButtonReceiver as the media button receiver, installs the
     * callbacks, activates the session and publishes its token to browser clients.
     */
    fun initMediaSession() {
        val shareButtonReceiver = ComponentName(
            applicationContext, HeadsetButtonReceiver::class.java
        )
        val shareButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        shareButtonIntent.component = shareButtonReceiver
        // Uses request code 0 and flags from SongUtils.getPendingIntentFlags. The same pending
        // intent goes to the constructor and to setMediaButtonReceiver.
        val shareButtonPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            0,
            shareButtonIntent,
            SongUtils.getPendingIntentFlags()
        )
        mediaSession = MediaSessionCompat(
            this,
            "TOH VideoPlayer",
            shareButtonReceiver,
            shareButtonPendingIntent
        )
        mediaSession!!
            .setCallback(object : MediaSessionCompat.Callback() {
                private val tag = "video_notification"
                override fun onSeekTo(position: Long) {
                    // The position is narrowed to Int for the player.
                    VideoService.player.seekTo(position.toInt(), true)
                }

                override fun onSetPlaybackSpeed(speed: Float) {
                    VideoService.player.setPlaybackSpeed(speed)
                }

                // Action strings match those added in updateFavoriteIcon, and unknown actions are
                // ignored.
                override fun onCustomAction(action: String, bundle: Bundle?) {
                    if ("vv_action_favorit" == action) {
                        val currentVideo: Video? = VideoService.queue.currentVideo
                        if (currentVideo != null) {
                            // The favorite write runs off the main thread. The icon updates later,
                            // when favoriteChanges emits the new set.
                            Thread { toggleFavorite(currentVideo) }.start()
                        }
                    } else if ("vv_action_close" == action) {
                        // Close pauses or refreshes through stopPlayback, then asks the service to
                        // stop.
                        stopPlayback()
                        stopSelf()
                    }
                }

                override fun onSkipToNext() {
                    VideoService.player.playNext()
                }

                override fun onSkipToPrevious() {
                    VideoService.player.playPrevious()
                }

                // Rewind is mapped to the previous item, the same as skip to previous.
                override fun onRewind() {
                    VideoService.player.playPrevious()
                }

                override fun onPause() {
                    VideoService.player.pauseDefault()
                }

                // Same rule as the service's toggleFavorite: a current favorite is removed from
                // the playlist with id -99999, and any other video is added by id. It reads
                // favoriteIds from the worker thread.
                private fun toggleFavorite(video: Video) {
                    if (this@VideoService.isFavorite(video)) {
                        ApplicationModule.getInstance().settings
                            .extensionDao.removeVideosFromPlaylist(
                                -99999L,
                                listOf(video)
                            )
                    } else {
                        ApplicationModule.getInstance().settings
                            .extensionDao.addFavorite(video.id)
                    }
                }

                // After starting, a state update is posted 200 ms later and resumeRequested is
                // set, so any later updatePlaybackState call first removes a pending copy.
                override fun onPlay() {
                    VideoService.player.startDefault(true)
                    resumeRequested = true
                    getHandler().postDelayed(updateRunnable, 200L)
                }
            })
        // A failure here is printed and reported to Crashlytics. The session stays assigned, but
        // later steps, including publishing the token, may be skipped.
        try {
            mediaSession!!.setFlags(3)
            mediaSession!!.setMediaButtonReceiver(shareButtonPendingIntent)
            mediaSession!!.setActive(true)
            mediaSession!!.setQueueTitle(applicationContext.getString(R.string.str_play_queue_t))
            // The token is published only when the session has a controller.
            mediaSession?.controller?.let {
                setSessionToken(mediaSession!!.sessionToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Builds the state from the shared player: its position cast to Long, a playing or paused
     * state code chosen by isPlayingNow, the player speed, and the current video id as the active
     * item, or 0 without a video. The action mask 823 is passed as is. Exceptions are swallowed,
     * leaving the previous state on the session.
     */
    fun updatePlaybackState() {
        if (resumeRequested) {
            handler.removeCallbacks(updateRunnable)
        }
        try {
            val position = player.getCurrentPosition().toLong()
            val activeQueueItemId = queue.currentVideo?.id
            val builder = PlaybackStateCompat.Builder()
                .setActions(823L)
                .setState(
                    if (player.isPlayingNow()) 3 else 2,
                    position,
                    player.getSpeed()
                )
                .setActiveQueueItemId(activeQueueItemId ?: 0L)
            updateFavoriteIcon(builder)
            mediaSession?.setPlaybackState(builder.build())
        } catch (e: Exception) {
        }
    }

    /**
     * Disables the notification first. When playing it pauses; otherwise it only refreshes the
     * notification.
     */
    fun stopPlayback() {
        notification.setNotificationEnabled(false)
        if (player.isPlayingNow()) {
            player.pauseDefault(true)
        } else {
            notification.refresh()
        }
    }

    /**
     * Each bind marks the instance bound and returns a new ServiceBinder, which adds no methods of
     * its own.
     */
    override fun onBind(intent: Intent?): IBinder? {
        isBound = true
        isIdle = false
        return ServiceBinder()
    }

    override fun onTimeChanged(time: Int) {
        VideoPlayerListener.DefaultImpls.onTimeChanged(this, time)
    }

    override fun onPlaybackResume() {
        isFavorite = isFavorite(queue.currentVideo)
        refreshUi()
    }

    override fun onPlaybackPause() {
        VideoPlayerListener.DefaultImpls.onPlaybackPause(this)
    }

    /**
     * Start is handled the same as stop: the pending delayed update is cancelled, then the
     * notification and state are refreshed.
     */
    override fun onPlaybackStart() {
        onPlaybackStop()
    }

    override fun onPlaybackStop() {
        handler.removeCallbacks(updateRunnable)
        updateNotification()
        updatePlaybackState()
    }

    /**
     * After the default handling, an empty controller queue stops the service.
     */
    override fun onPlaybackRelease() {
        VideoPlayerListener.DefaultImpls.onPlaybackRelease(this)
        if (VideoPlayerManager.getInstance().controller.queue.isEmpty()) {
            stopSelf()
        }
    }

    override fun onSubtitleChanged(text: String) {
        VideoPlayerListener.DefaultImpls.onSubtitleChanged(this, text)
    }

    inner class ServiceBinder : Binder()

    private fun registerRefreshReceiver() {
        if (refreshReceiver == null) {
            refreshReceiver = RefreshReceiver()
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                    refreshReceiver!!,
                    IntentFilter("com.obralix.music.mp3.mp3player.Video.refresh_notification")
                )
        }
    }

    /**
     * Without a current video the notification is left unchanged.
     */
    fun updateNotification() {
        if (queue.currentVideo != null) {
            notification.refresh()
        }
    }

    /**
     * Clears the metadata when there is no current video. The ARTIST key holds the formatted
     * duration and ALBUM_ART is null. Example: queue position 0 in a queue of 4 gives track 1 of
     * 4.
     */
    private fun updateMetadata() {
        val video: Video? = VideoPlayerManager.getInstance().controller.currentVideo
        if (mediaSession == null) return
        if (video == null) {
            mediaSession!!.setMetadata(null)
            return
        }
        val artistName = SongUtils.formatDuration(video.duration)
        val calendar: Calendar = Calendar.getInstance().apply {
            // dateAdded is treated as seconds and scaled to milliseconds before the year is read.
            timeInMillis = video.dateAdded * 1000L
        }
        mediaSession?.setMetadata(
            MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", artistName)
                .putString("android.media.metadata.ALBUM_ARTIST", video.artist)
                .putString("android.media.metadata.ALBUM", video.album)
                .putString("android.media.metadata.TITLE", video.displayName)
                .putLong("android.media.metadata.DURATION", video.duration)
                .putLong("android.media.metadata.TRACK_NUMBER", queue.position + 1.toLong())
                .putLong("android.media.metadata.YEAR", calendar.get(Calendar.YEAR).toLong())
                .putBitmap("android.media.metadata.ALBUM_ART", null)
                .putLong("android.media.metadata.NUM_TRACKS", queue.queue.size.toLong())
                .build()
        )
    }

    override fun onCompletion(mp: MediaPlayer) {
        VideoPlayerListener.DefaultImpls.onCompletion(this, mp)
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        return VideoPlayerListener.DefaultImpls.onError(this, mp, what, extra)
    }

    override fun onPrepared(mp: MediaPlayer) {
        VideoPlayerListener.DefaultImpls.onPrepared(this, mp)
    }

    override fun onSeekComplete(mp: MediaPlayer) {
        VideoPlayerListener.DefaultImpls.onSeekComplete(this, mp)
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        VideoPlayerListener.DefaultImpls.onVideoSizeChanged(this, mp, width, height)
    }

    fun getMediaSession(): MediaSessionCompat? {
        return mediaSession
    }

    fun getHandler(): Handler {
        return handler
    }

    /**
     * Maps start-command actions to player calls. Favorite actions toggle on a new thread and
     * BIND_VIDEO_SERVICE refreshes the UI. Shuffle, repeat, pre10s, quitorpause, widget clicks and
     * unknown actions do nothing here.
     */
    private fun handleAction(action: String?) {
        if (action == null) return
        when (action) {
            "com.obralix.music.mp3.mp3player.Video.togglepause" -> {
                if (player.isPlayingNow()) {
                    player.pauseDefault(true)
                } else {
                    player.startDefault(true)
                }
            }
            "com.obralix.music.mp3.mp3player.Video.pause" -> player.pauseDefault(true)
            "com.obralix.music.mp3.mp3player.Video.play" -> player.startDefault(true)
            "com.obralix.music.mp3.mp3player.Video.skip" -> player.playNext()
            "com.obralix.music.mp3.mp3player.Video.rewind",
            "com.obralix.music.mp3.mp3player.Video.rewindhandset" -> player.playPrevious()
            "com.obralix.music.mp3.mp3player.Video.quitservice" -> {
                stopPlayback()
                stopSelf()
            }
            "com.obralix.music.mp3.mp3player.Video.addremovefav",
            "com.obralix.music.mp3.mp3player.Video.favorites" -> {
                val video: Video? = queue.currentVideo
                if (video != null) {
                    Thread { toggleFavorite(video) }.start()
                }
            }

            "com.obralix.music.mp3.mp3player.Video.stop" -> player.pauseDefault(true)
            "com.obralix.music.mp3.mp3player.Video.shuffle" -> return
            "com.obralix.music.mp3.mp3player.Video.repeat" -> return
            "com.obralix.music.mp3.mp3player.Video.BIND_VIDEO_SERVICE" -> refreshUi()
            "com.obralix.music.mp3.mp3player.Video.pre10s" -> return
            "com.obralix.music.mp3.mp3player.Video.quitorpause" -> return
            "com.obralix.music.app_widget_queue.CLICK_SONG" -> return
        }
    }

    /**
     * Called on a new thread from handleAction; the icon changes only after favoriteChanges emits
     * the new set.
     */
    private fun toggleFavorite(video: Video) {
        if (isFavorite(video)) ApplicationModule.getInstance().settings.extensionDao.removeVideosFromPlaylist(
            -99999L,
            listOf(video)
        ) else ApplicationModule.getInstance().settings.extensionDao.addFavorite(video.id)
    }

    /**
     * Attaches the notification on every start. A null intent only updates the notification;
     * otherwise its action, if any, is dispatched. START_NOT_STICKY keeps the system from
     * recreating the service with a null intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notification.attachService(this)
        if (intent == null) notification.updateNotification()
        intent?.action?.let { handleAction(it) }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The session is captured before the field is cleared. Later updates then see null and
        // skip it while the captured session is released on a separate thread. Destroying the
        // lifecycle also removes the LiveData observers added in onCreate.
        val session = getMediaSession()
        lifeCycle.destroyLifecycle()
        mediaSession = null
        // Background play is switched off in the shared manager.
        VideoPlayerManager.getInstance().setBackgroundPlay(false)
        unregisterRefreshReceiver()
        isBound = false
        Thread { releaseSession(session) }.start()
        super.onDestroy()
    }

    /**
     * Releases the session and cancels the notification. Exceptions are swallowed, so if release
     * throws, the notification is not cancelled.
     */
    private fun releaseSession(compat: MediaSessionCompat?) {
        try {
            compat?.release()
            notification.cancelNotification()
        } catch (e: Exception) {
        }
    }

    /**
     * A null root refuses every browser connection.
     */
    override fun onGetRoot(
        clientPackageName: String, clientUid: Int, rootHints: Bundle?
    ): MediaBrowserServiceCompat.BrowserRoot? {
        return null
    }

    /**
     * Always answers with an empty list.
     */
    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        result.sendResult(ArrayList<MediaBrowserCompat.MediaItem>())
    }
}
