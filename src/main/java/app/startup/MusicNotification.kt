/*
 * Base class for the video playback notification. It keeps a weak reference to the attached
 * VideoService, builds broadcast PendingIntents for the media actions, and moves the service into
 * and out of the foreground. Subclasses implement refresh. showNotification stores a given
 * Notification and promotes the service while playback runs or notifications are enabled.
 * updateNotification keeps the service in the foreground on Android O and later, using a bare
 * placeholder when nothing has been stored. attachService has to come first, because the intents
 * and cancellation need its service and manager.
 */
package app.startup

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.ServiceCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obralix.music.mp3.mp3player.R
import com.obralix.music.ui.video.models.Video
import com.obralix.music.ui.video.player.VideoPlayerManager
import com.obralix.music.ui.video.player.VideoQueueController
import ads.ForwardingBroadcastReceiver
import app.feature.FeatureKey
import app.util.SongUtils
import java.lang.ref.WeakReference

abstract class MusicNotification {
    /**
     * Main-looper handler behind postRunnable, so posted work runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Held weakly so this helper does not keep the service alive; service2 reads it and yields
     * null once the service is collected.
     */
    private var serviceRef: WeakReference<VideoService>? = null
    private var notificationManager: NotificationManager? = null
    private var notification: Notification? = null

    /**
     * Cleared by setNotificationEnabled(false). While it is false and nothing is playing,
     * showNotification drops the foreground state instead of promoting.
     */
    private var notificationEnabled = true
    private var foregroundStarted = false
    /**
     * Set by cancelNotification; subclasses read it through isCancelled and can reset it with
     * setCancelled.
     */
    private var cancelled = false

    companion object {
        /**
         * Creates the low-importance channel once, because the lookup by id turns repeat calls
         * into no-ops; lights, vibration and badges are off.
         */
        fun createChannel(context: Context, notificationManager: NotificationManager) {
            if (notificationManager.getNotificationChannel("video playing notification") == null) {
                val channel = NotificationChannel(
                    "video playing notification",
                    "video playing notification",
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description =
                    context.getString(R.string.str_playing_notification_description)
                channel.enableLights(false)
                channel.enableVibration(false)
                channel.setShowBadge(false)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * ID 2 is also the one notifyUpdate posts and cancelNotification cancels, so all three act on
     * one notification; from Q on, the media playback service type is passed.
     */
    private fun startForeground(service: VideoService, notification: Notification?) {
        notification ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(
                2,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            service.startForeground(2, notification)
        }
    }

    /**
     * Posts the stored notification without foreground promotion; errors go to Crashlytics instead
     * of being thrown.
     */
    private fun notifyUpdate() {
        try {
            val notification = notification ?: return
            notificationManager?.notify(2, notification)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Each getter builds a fresh PendingIntent with its own request code from 1 to 7, and each
     * needs an attached service.
     */
    protected val addRemoveFavPendingIntent: PendingIntent
        get() = createPendingIntent(
            "com.obralix.music.mp3.mp3player.Video.addremovefav",
            4
        )

    protected val favoritesPendingIntent: PendingIntent
        get() = createPendingIntent("com.obralix.music.mp3.mp3player.Video.favorites", 7)

    protected val prev10sPendingIntent: PendingIntent
        get() = createPendingIntent("com.obralix.music.mp3.mp3player.Video.pre10s", 6)

    protected val quitPendingIntent: PendingIntent
        get() = createPendingIntent(
            "com.obralix.music.mp3.mp3player.Video.quitservice",
            5
        )

    protected val rewindPendingIntent: PendingIntent
        get() = createPendingIntent("com.obralix.music.mp3.mp3player.Video.rewind", 2)

    protected val skipPendingIntent: PendingIntent
        get() = createPendingIntent("com.obralix.music.mp3.mp3player.Video.skip", 3)

    protected val togglePausePendingIntent: PendingIntent
        get() = createPendingIntent("com.obralix.music.mp3.mp3player.Video.togglepause", 1)

    /**
     * Shows the 1-based queue position; e.g. position 0 in a queue of 5 gives a bullet followed by
     * 1/5.
     */
    protected open fun getContentText(): String {
        return "\u2022 " + (player.position + 1) + "/" + player.queue.size
    }

    protected val playbackSettings: VideoPlayerManager.PlayerHelper
        get() = VideoPlayerManager.instance.playerHelper

    protected val player: VideoQueueController
        get() = VideoPlayerManager.instance.controller

    protected val service2: VideoService?
        get() = serviceRef?.get()

    protected fun isCancelled(): Boolean {
        return cancelled
    }

    /**
     * Re-attaching the same service is a no-op; the channel is created only on O and later, where
     * channels exist.
     */
    fun attachService(service: VideoService) {
        if (service === service2) return
        serviceRef = WeakReference(service)
        notificationManager =
            service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(service, notificationManager!!)
        }
    }

    open fun isFavorite(video: Video?): Boolean {
        val service = service2 ?: return false
        return service.isFavorite(video)
    }

    /**
     * The intent targets ForwardingBroadcastReceiver and carries the VideoService component under
     * FORWARD_TO and the video notification feature key under START_FROM; a service must already
     * be attached.
     */
    protected open fun createPendingIntent(action: String?, requestCode: Int): PendingIntent {
        val forwardingReceiver =
            ComponentName(service2!!, ForwardingBroadcastReceiver::class.java)
        val intent = Intent(action)
        intent.component = forwardingReceiver

        val targetService = ComponentName(service2!!, VideoService::class.java)
        intent.putExtra("FORWARD_TO", targetService)
        intent.putExtra("START_FROM", FeatureKey.VIDEO_NOTIFICATION.key)

        return PendingIntent.getBroadcast(
            service2,
            requestCode,
            intent,
            SongUtils.getPendingIntentFlags()
        )
    }

    protected fun postRunnable(runnable: Runnable) {
        handler.post(runnable)
    }

    fun setNotificationEnabled(enabled: Boolean) {
        notificationEnabled = enabled
    }

    protected fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    /**
     * Runs only on O and later. With no stored notification, it creates the default channel if
     * missing and starts the foreground with a notification that holds just the small icon. With a
     * stored one, it promotes again and, if that fails, posts the stored one through notifyUpdate.
     */
    fun updateNotification() {
        val service = service2 ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification == null) {
                val notificationManager = this.notificationManager ?: run {
                    (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also {
                        this.notificationManager = it
                    }
                }
                val channelId = "default_music_notification"
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    val channel = NotificationChannel(
                        channelId,
                        "Default Music Player",
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    channel.setSound(null, null)
                    channel.enableVibration(false)
                    channel.enableLights(false)
                    channel.setShowBadge(false)
                    notificationManager.createNotificationChannel(channel)
                }
                val builder =
                    Notification.Builder(service, channelId)
                builder.setSmallIcon(R.drawable.ic_notification)
                // From S on, asks the system to show the foreground notification immediately
                // instead of deferring it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setForegroundServiceBehavior(
                        Notification.FOREGROUND_SERVICE_IMMEDIATE
                    )
                }
                try {
                    startForeground(service, builder.build())
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            } else {
                try {
                    startForeground(service, notification)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    notifyUpdate()
                    e.printStackTrace()
                }
                foregroundStarted = true
            }
        }
    }

    /**
     * Locks on the instance, marks the helper cancelled, leaves the foreground and removes
     * notification 2; notificationManager must already be set by attachService.
     */
    @Synchronized
    open fun cancelNotification() {
        cancelled = true
        val service = service2
        if (service != null) ServiceCompat.stopForeground(service, 1)
        notificationManager!!.cancel(2)
        foregroundStarted = false
    }

    abstract fun refresh()

    /**
     * Stores the notification for later updateNotification calls and promotes while playback runs
     * or notifications are enabled; otherwise it leaves the foreground and returns before the
     * flags below. With no service nothing is stored, but both flags are still set.
     */
    open fun showNotification(notification: Notification) {
        try {
            val service = service2
            if (service != null) {
                this.notification = notification
                if (playbackSettings.isPlayingNow() || notificationEnabled) {
                    startForeground(service, notification)
                } else {
                    ServiceCompat.stopForeground(service, 1)
                    foregroundStarted = false
                    return
                }
            }
        } catch (e: Exception) {
            // On failure the notification is posted through notifyUpdate and the flags below are
            // still set.
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            notifyUpdate()
        }
        foregroundStarted = true
        notificationEnabled = true
    }

}
