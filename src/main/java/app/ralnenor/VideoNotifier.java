/*
 * Builds and shows the media-style notification for the video player. refresh reads the current
 * video, play state and formatted duration, and builds the tap intent for the main activity, then
 * posts loadArtwork. loadArtwork cancels the previous Glide load and loads the video's data as a
 * square bitmap into a new ArtworkTarget. On success or failure, the target builds the
 * notification on a new thread and posts the build-and-show step through postRunnable, unless the
 * notifier is cancelled by then. durationText is shared state: refresh writes it and the target
 * reads it while building.
 */
package app.ralnenor;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.main.MainActivity;
import com.obralix.music.ui.video.models.Video;

import app.feature.FeatureKey;
import app.navigation.MainActivityProvider;
import app.startup.MusicNotification;
import app.startup.VideoService;
import app.util.SongUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import settings.AppSettings;

public final class VideoNotifier extends MusicNotification {
    public static final Companion companion = new Companion();

    /**
     * Formatted duration of the current video, read by ArtworkTarget as the notification's content
     * text; it stays empty until a refresh finds a current video.
     */
    private String durationText = "";
    /**
     * Null until the first loadArtwork call.
     */
    private SimpleTarget<Bitmap> artworkTarget;

    @Override
    public synchronized void refresh() {
        // With no attached service or an empty queue, nothing is built and the cancelled flag is
        // left as it was.
        if (getService2() == null || getPlayer().getQueue().isEmpty()) {
            return;
        }
        // Cleared here so that an ArtworkTarget started by this refresh is allowed to post its
        // notification.
        setCancelled(false);
        try {
            Video video = getPlayer().getCurrentVideo();
            if (video == null) {
                return;
            }

            // The play state picks the button icon (pause while playing, play otherwise) and later
            // decides whether the notification is ongoing.
            boolean playing = getPlaybackSettings().isPlayingNow();
            String readableTime = SongUtils.formatDuration(video.getDuration());
            durationText = readableTime;
            int playButtonResId = playing ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play;

            Class<MainActivity> mainClass = MainActivityProvider.INSTANCE.getActivityClass();

            Intent intent = new Intent(getService2(), mainClass);
            // The extra holds the current time in milliseconds, so its value differs on every
            // refresh.
            intent.putExtra("EXTRA_OPEN_VIDEO_PLAYER", String.valueOf(System.currentTimeMillis()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("START_FROM", FeatureKey.VIDEO_NOTIFICATION.getKey());

            // With a fixed request code of 9322, FLAG_UPDATE_CURRENT keeps one PendingIntent and
            // replaces its extras on each refresh. API 31 and later require an explicit mutability
            // flag, so FLAG_IMMUTABLE is added there.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 31) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent clickIntent = PendingIntent.getActivity(getService2(), 9322, intent, flags);

            // Prepare PendingIntent for Service
            ComponentName serviceName = new ComponentName(getService2(), VideoService.class);

            String QUIT_ACTION = "com.obralix.music.mp3.mp3player.Video.quitservice";
            Intent quitIntent = new Intent(QUIT_ACTION);
            quitIntent.setComponent(serviceName);
            PendingIntent.getService(getService2(), 0, quitIntent, SongUtils.getPendingIntentFlags());

            // Pixel size used as both the width and the height of the Glide target.
            int artworkSize = getService2().getResources()
                    .getDimensionPixelSize(R.dimen.notification_big_image_size);

            // The lambda captures the values computed in this call, so the target builds from this
            // refresh's state even if a later refresh runs first.
            postRunnable(() -> loadArtwork(video, artworkSize, playButtonResId, R.drawable.ic_noti_close,
                    R.string.str_text_close, clickIntent, playing));
        } catch (Exception e) {
            // Exceptions are printed and reported to Crashlytics, not rethrown, so a failed
            // refresh builds no notification.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadArtwork(Video video, int size, int playButtonResId, int closeIconRes,
                             int closeTextRes, PendingIntent clickIntent, boolean playing) {
        if (artworkTarget != null) {
            com.bumptech.glide.Glide.clear(artworkTarget);
        }
        // artworkTarget always holds the newest target. Any earlier target is passed to Glide.clear
        // before it is replaced.
        artworkTarget = com.bumptech.glide.Glide.with(getService2()).load(video.getData()).asBitmap().into(
                new ArtworkTarget(size, this, playButtonResId, video, closeIconRes,
                        closeTextRes, clickIntent, playing));
    }

    /**
     * Holds the inputs of one refresh in final fields, so a later refresh cannot change a build
     * that is already in progress.
     */
    public static final class ArtworkTarget extends SimpleTarget<Bitmap> {
        final int iconRes;
        final Video video;
        final int closeIconRes;
        final int closeTextRes;
        final PendingIntent contentIntent;
        final boolean isPlaying;
        final VideoNotifier notifier;

        ArtworkTarget(
                int size,
                VideoNotifier notifier,
                int playButtonResId,
                Video video,
                int closeIconRes,
                int closeTextRes,
                PendingIntent clickIntent,
                boolean playing) {
            super(size, size);
            this.notifier = notifier;
            iconRes = playButtonResId;
            this.video = video;
            this.closeIconRes = closeIconRes;
            this.closeTextRes = closeTextRes;
            this.contentIntent = clickIntent;
            isPlaying = playing;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
            // If the service detached while the load ran, no notification is built.
            if (notifier.getService2() == null) {
                return;
            }
            updateArtwork(resource, 0);
        }

        @Override
        public void onLoadFailed(Exception errorDrawable, Drawable errorDrawableRT) {
            if (notifier.getService2() == null) {
                return;
            }
            // A failed load still produces a notification; the null artwork makes updateArtwork
            // use the service's background bitmap.
            updateArtwork(null, 0);
        }

        /**
         * Each call starts a new thread. generatedColor is only applied on API 26 and below when
         * colored notifications are enabled; both callers here pass 0.
         */
        public final void updateArtwork(Bitmap artwork, int generatedColor) {
            Thread thread = new Thread(() -> {
                // Checked again because the service may detach between the Glide callback and the
                // start of this thread.
                if (notifier.getService2() == null) {
                    return;
                }

                Bitmap artworkBitmap = artwork == null ? VideoService.Companion.getBackgroundBitmap() : artwork;

                // Build the notification
                String string = notifier.getService2().getString(R.string.str_action_play_pause);
                NotificationCompat.Action actionPlayPause = new NotificationCompat.Action(iconRes, string, notifier.getTogglePausePendingIntent());

                String store = notifier.getService2().getString(R.string.str_action_previous);
                NotificationCompat.Action notifPrevious = new NotificationCompat.Action(R.drawable.ic_noti_previous, store, notifier.getRewindPendingIntent());

                store = notifier.getService2().getString(R.string.str_action_next);
                NotificationCompat.Action notifNext = new NotificationCompat.Action(R.drawable.ic_noti_next, store, notifier.getSkipPendingIntent());

                int favoriteIconRes;
                // The icon shows the favorite state at build time, while the label is the same
                // either way.
                if (notifier.isFavorite(video)) {
                    favoriteIconRes = R.drawable.ic_noti_favorite;
                } else {
                    favoriteIconRes = R.drawable.ic_noti_favorite_default;
                }
                store = notifier.getService2().getString(R.string.str_add_to_favorite);
                NotificationCompat.Action actionFavorite = new NotificationCompat.Action(favoriteIconRes, store,
                        notifier.getAddRemoveFavPendingIntent());

                store = notifier.getService2().getString(closeTextRes);
                NotificationCompat.Action actionStop = new NotificationCompat.Action(closeIconRes, store,
                        notifier.getQuitPendingIntent());

                // The order in which actions are added sets their indexes: favorite 0, previous 1,
                // play/pause 2, next 3, close 4.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.getService2(), "video playing notification")
                        .setSmallIcon(R.drawable.ic_video_notification)
                        .setLargeIcon(artworkBitmap)
                        .setContentIntent(contentIntent)
                        .setContentTitle(video.getDisplayName())
                        .setContentText(notifier.durationText)
                        .setSubText(notifier.getContentText())
                        .setOngoing(isPlaying)
                        .setShowWhen(false)
                        .addAction(actionFavorite)
                        .addAction(notifPrevious)
                        .addAction(actionPlayPause)
                        .addAction(notifNext)
                        .addAction(actionStop);

                try {
                    MediaStyle mediaStyle = new MediaStyle();
                    MediaSessionCompat.Token token = null;
                    VideoService service = notifier.getService2();
                    MediaSessionCompat session;
                    // The token stays null when there is no service or media session, and the
                    // style is then built without a session link.
                    if (service != null && (session = service.getMediaSession()) != null) {
                        token = session.getSessionToken();
                    }
                    // Indexes 1, 2 and 3 put previous, play/pause and next in the compact view.
                    // Visibility 1 is public, so the full content shows on the lock screen. Any
                    // exception leaves the builder without this style.
                    builder.setStyle(mediaStyle.setMediaSession(token)
                            .setShowActionsInCompactView(1, 2, 3))
                            .setVisibility(1);
                } catch (Exception e) {
                    // Ignore
                }

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    if (AppSettings.getInstance(notifier.getService2()).isColoredNotification()) {
                        builder.setSmallIcon(R.drawable.ic_video_notification);
                        builder.setColor(generatedColor);
                    }
                }
                // A notifier cancelled during the background build never posts this notification.
                if (notifier.isCancelled()) {
                    return;
                }

                notifier.postRunnable(() -> {
                    Notification notification = builder.build();
                    // On API 31 and later, the rebuilt notification asks for
                    // FOREGROUND_SERVICE_IMMEDIATE, so the system shows it at once instead of
                    // being allowed to delay it.
                    if (Build.VERSION.SDK_INT >= 31) {
                        notification = Notification.Builder.recoverBuilder(notifier.getService2(), notification).setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();
                    }
                    notifier.showNotification(notification);
                });
            });
            thread.start();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
