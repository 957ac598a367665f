/*
 * Receives the Glide bitmap load for a song's artwork and turns it into the playback notification.
 * A loaded bitmap and a failed load both go to showNotification, which posts buildNotification to
 * the service; that method builds the actions and the media style, then hands the result to the
 * owning PlaybackNotification unless it was cancelled in the meantime. The song, play/pause icon,
 * click intent and playing state are captured at construction, so each target shows the state from
 * when its load began.
 */
package app.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import settings.AppSettings;

class ArtworkTarget extends SimpleTarget<Bitmap> {

    /**
     * Owner whose service, intents, favorite state and cancelled flag are read when the
     * notification is built.
     */
    final PlaybackNotification notification;
    final int iconRes;
    final Song song;
    final PendingIntent intent;
    final boolean ongoing;

    ArtworkTarget(PlaybackNotification notification, int width, int height,
                  int iconRes, Song song, PendingIntent intent, boolean ongoing) {
        super(width, height);
        this.notification = notification;
        this.iconRes = iconRes;
        this.song = song;
        this.intent = intent;
        this.ongoing = ongoing;
    }

    @Override
    public void onLoadFailed(@Nullable Exception e, @Nullable Drawable errorDrawable) {
        // A failed load still shows the notification, with no art, so the default cover is used;
        // nothing is shown once the service is gone.
        if (notification.service != null) {
            showNotification(null, 0);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
        if (notification.service != null) {
            final Bitmap art = resource;
            int backgroundColor = 0;
            showNotification(art, backgroundColor);
        }
    }

    private void buildNotification(final Bitmap art, final int iconRes, final Song song,
                                   final PendingIntent clickIntent, final boolean isPlaying,
                                   final int backgroundColor) {
        final MusicService service = notification.service;
        // Checked again because this runs later, after the post, and the service may have been
        // cleared by then.
        if (service == null) {
            return;
        }

        Bitmap notificationArt = art;
        if (notificationArt == null) {
            // No image available, so just use default image
            notificationArt = service.getDefaultCover();
        }

        final NotificationCompat.Action playPauseAction = new NotificationCompat.Action(iconRes,
                service.getString(R.string.str_action_play_pause), notification.getTogglePauseIntent());
        NotificationCompat.Action actionPrev = new NotificationCompat.Action(R.drawable.ic_noti_previous,
                service.getString(R.string.str_action_previous), notification.getRewindIntent());
        NotificationCompat.Action actionNext = new NotificationCompat.Action(R.drawable.ic_noti_next,
                service.getString(R.string.str_action_next), notification.getSkipIntent());

        // The icon shows whether the song is a favorite at build time, while the label stays the
        // same.
        final NotificationCompat.Action actionFavorite = new NotificationCompat.Action((notification.isFavorite(song)
                ? R.drawable.ic_noti_favorite
                : R.drawable.ic_noti_favorite_default),
                service.getString(R.string.str_add_to_favorite), notification.getFavoritesIntent());

        final NotificationCompat.Action actionClose = new NotificationCompat.Action(R.drawable.ic_noti_close,
                service.getString(R.string.str_text_close), notification.getQuitServiceIntent());

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(service,
                "playing_notification")
                .setSmallIcon(R.drawable.icon_app_white)
                .setLargeIcon(notificationArt)
                .setContentIntent(clickIntent)
                .setContentTitle(song.title)
                .setContentText(notification.getSubText())
                .setSubText(notification.getSubtitle())
                .setOngoing(isPlaying)
                .setShowWhen(false)
                .addAction(actionFavorite)
                .addAction(actionPrev)
                .addAction(playPauseAction)
                .addAction(actionNext)
                .addAction(actionClose);

        // Set the Notification style
        try {
            // Compact view indices follow the addAction order: favorite 0, previous 1, play/pause
            // 2, next 3, close 4, so 1, 2, 3 shows previous, play/pause and next. A failure here
            // only leaves the notification without the media style.
            builder.setStyle(new MediaStyle().setMediaSession(
                                    service.getMediaSession().getSessionToken()).setShowActionsInCompactView(1, 2, 3))
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        } catch (Exception e) {
            // ignored
        }

        // Set the small icon and color
        if (Build.VERSION.SDK_INT <= 26) {
            // Only for lower version
            boolean isColoredNotification = AppSettings.getInstance(service).isColoredNotification();
            // On API 26 and below, the color is applied only when the colored-notification setting
            // is on.
            if (isColoredNotification) {
                builder.setSmallIcon(R.drawable.icon_app_white);
                builder.setColor(backgroundColor);
            }
        }
        android.app.Notification built = builder.build();
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 the notification is rebuilt with the flag that makes a foreground
            // service show it immediately instead of possibly deferring it.
            built = android.app.Notification.Builder.recoverBuilder(service, built).setForegroundServiceBehavior(android.app.Notification.FOREGROUND_SERVICE_IMMEDIATE).build();
        }
        // A cancel that arrives while this build was queued stops it from being shown.
        if (notification.cancelled) {
            return;
        }
        // Update the notification
        notification.applyNotification(built);

    }

    void showNotification(@Nullable Bitmap art, int backgroundColor) {
        // Building and applying always happen through the service's post, whichever thread Glide
        // delivered the result on.
        notification.service.postToService(() -> buildNotification(art, iconRes,
                song, intent, ongoing, backgroundColor));
    }
}
