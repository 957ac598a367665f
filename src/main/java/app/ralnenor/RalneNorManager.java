/*
 * Builds and posts the media notification for video playback, with a compact and an expanded
 * custom layout. refresh takes a snapshot of the current video, the play state and an activity
 * PendingIntent, then posts a NotificationUpdateTask. That task starts a Glide bitmap load, and
 * the load callbacks fill both layouts on a new thread and derive colours from a Palette of the
 * image. The notification is then built and shown unless the manager is marked cancelled. The
 * manager's own state is the pending Glide target, which each new task clears before replacing it.
 */
package app.ralnenor;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.feature.FeatureKey;
import app.navigation.MainActivityProvider;
import app.startup.MusicNotification;
import app.startup.VideoService;
import app.util.ColorUtils;
import app.util.SongUtils;

import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.video.models.Video;

import java.util.Arrays;

import androidx.palette.graphics.Palette;

import settings.BitmapUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class RalneNorManager extends MusicNotification {
    /**
     * Glide target of the latest artwork request. It is set when a load starts and reset to null
     * by either completion callback, so a later run clears only a request that is still in flight.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> imageTarget;

    /**
     * Wraps an explicit service Intent for the given action in a PendingIntent with request code
     * 0. The Kotlin null check throws NullPointerException if getService returns null.
     */
    private final PendingIntent createServiceIntent(Context context, String action, ComponentName name) {
        Intent intent = new Intent(action);
        intent.setComponent(name);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, SongUtils.getPendingIntentFlags());
        Intrinsics.checkNotNullExpressionValue(pendingIntent, "getService(...)");
        return pendingIntent;
    }

    /**
     * Rasterises a drawable at its intrinsic size times factor, truncated to int. A 24 by 24 icon
     * at 1.5 gives a 36 by 36 ARGB_8888 bitmap, and a width of 25 at 1.5 gives 37. A null drawable
     * yields null.
     */
    private final Bitmap scaleDrawableToBitmap(Drawable drawable, float factor) {
        if (drawable == null) {
            return null;
        }
        Bitmap mResult = Bitmap.createBitmap((int) (factor * ((float) drawable.getIntrinsicWidth())), (int) (factor * ((float) drawable.getIntrinsicHeight())), Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(mResult, "createBitmap(...)");
        Canvas canvas = new Canvas(mResult);
        // Stretching the bounds to the canvas makes the drawable fill the whole scaled bitmap
        // instead of drawing at its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mResult;
    }

    /**
     * Wires the button PendingIntents supplied by the parent class into the layouts. Previous,
     * play/pause, next and close go on both layouts, while the 10-second rewind and favourite
     * actions exist only on the expanded one. Throws NullPointerException when no service is
     * attached.
     */
    private final void setClickIntents(RemoteViews remoteViews, RemoteViews remoteViewsBig) {
        VideoService videoService = getService2();
        Intrinsics.checkNotNull(videoService);
        Context context = videoService.getApplicationContext();
        ComponentName componentName = new ComponentName(context, VideoService.class);
        PendingIntent rewindPendingIntent = getRewindPendingIntent();
        remoteViews.setOnClickPendingIntent(R.id.action_prev, rewindPendingIntent);
        remoteViewsBig.setOnClickPendingIntent(R.id.action_prev, rewindPendingIntent);
        PendingIntent togglePausePendingIntent = getTogglePausePendingIntent();
        remoteViews.setOnClickPendingIntent(R.id.action_play_pause, togglePausePendingIntent);
        remoteViewsBig.setOnClickPendingIntent(R.id.action_play_pause, togglePausePendingIntent);
        PendingIntent skipPendingIntent = getSkipPendingIntent();
        remoteViews.setOnClickPendingIntent(R.id.action_next, skipPendingIntent);
        remoteViewsBig.setOnClickPendingIntent(R.id.action_next, skipPendingIntent);
        PendingIntent quitPendingIntent = getQuitPendingIntent();
        remoteViews.setOnClickPendingIntent(R.id.action_close, quitPendingIntent);
        remoteViewsBig.setOnClickPendingIntent(R.id.action_close, quitPendingIntent);
        remoteViewsBig.setOnClickPendingIntent(R.id.action_pre_10s, getPrev10sPendingIntent());
        remoteViewsBig.setOnClickPendingIntent(R.id.action_favorite, getAddRemoveFavPendingIntent());
    }

    /**
     * Synchronized so that overlapping refresh calls do not interleave. Returns early when there
     * is no service or the queue is empty. Clearing the cancelled flag here lets the posted task
     * show its notification, unless a cancel arrives before that task finishes.
     */
    @Override // app.startup.MusicNotification
    public synchronized void refresh() {
        if (getService2() == null) {
            return;
        }
        if (getPlayer().getQueue().isEmpty()) {
            return;
        }
        setCancelled(false);
        Video item = getPlayer().getCurrentVideo();
        boolean playing = getPlaybackSettings().isPlayingNow();
        // Tapping the notification opens the main activity with extras that mark the launch source
        // and carry the current time in milliseconds as a string.
        Intent intent = new Intent(getService2(), MainActivityProvider.INSTANCE.getActivityClass());
        intent.putExtra("EXTRA_OPEN_VIDEO_PLAYER", String.valueOf(System.currentTimeMillis()));
        intent.addFlags(335544320);
        intent.putExtra("START_FROM", FeatureKey.VIDEO_NOTIFICATION.getKey());
        if (item != null) {
            // On API level 31 and above, one more flag bit is combined into the PendingIntent
            // flags; below that, only the single flag is passed.
            PendingIntent contentIntent = PendingIntent.getActivity(getService2(), 9322, intent, Build.VERSION.SDK_INT >= 31 ? 67108864 | 134217728 : 134217728);
            VideoService service2 = getService2();
            Intrinsics.checkNotNull(service2);
            createServiceIntent(service2, "com.obralix.music.mp3.mp3player.Video.quitservice", null);
            VideoService service22 = getService2();
            Intrinsics.checkNotNull(service22);
            int imageSize = service22.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
            // The current item is passed twice: one copy supplies the duration and artwork, the
            // other the display name.
            postRunnable(new NotificationUpdateTask(this, item, imageSize, item, playing, contentIntent));
        }
    }

    /**
     * Carries the values read in one refresh (video, image size, play state, content intent)
     * through the asynchronous artwork load and palette generation. The values captured at refresh
     * time are therefore the ones rendered.
     */
    public static final class NotificationUpdateTask implements Runnable {
        final RalneNorManager manager;
        final Video video;
        /**
         * Square pixel size handed to the Glide target.
         */
        final int imageSize;
        final Video titleVideo;
        /**
         * Play state at refresh time. It picks the play or pause icon and decides whether the
         * notification is ongoing.
         */
        final boolean playing;
        /**
         * Activity PendingIntent built by refresh, used as the notification's content intent.
         */
        final PendingIntent intent;

        NotificationUpdateTask(RalneNorManager manager, Video video, int imageSize, Video titleVideo, boolean playing, PendingIntent intent) {
            this.manager = manager;
            this.video = video;
            this.imageSize = imageSize;
            this.titleVideo = titleVideo;
            this.playing = playing;
            this.intent = intent;
        }

        @Override // java.lang.Runnable
        public void run() {
            // Only one image target is held at a time. The previous target is handed to Glide.clear
            // before a new request replaces it.
            if (getImageTarget(manager) != null) {
                com.bumptech.glide.Glide.clear(getImageTarget(manager));
            }
            // Glide loads the video's data as a bitmap. The returned target is stored so that the
            // next run can clear it if it is still pending.
            setImageTarget(manager, com.bumptech.glide.Glide.with(getContext(manager))
                    .load(video.getData())
                    .asBitmap()
                    .into(new NotificationImageTarget(imageSize, this.manager, this)));
        }

        /**
         * Runs on a worker thread after the artwork load finishes or fails, and returns early if
         * the service is gone. It fills the titles, duration and click intents on both layouts,
         * then sets the artwork. A loaded bitmap is shown directly. Otherwise the default drawable
         * is shown, and the service's background bitmap is used only to compute the palette. If
         * that fallback is also null, no palette is generated and no notification is built.
         */
        private final void buildViews(Bitmap bitmap) {
            if (getContext(manager) == null) {
                return;
            }
            Context context = getContext(manager);
            Intrinsics.checkNotNull(context);
            RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
            Context context2 = getContext(manager);
            Intrinsics.checkNotNull(context2);
            RemoteViews notificationLayoutBig = new RemoteViews(context2.getPackageName(), R.layout.custom_notification_big);
            String durationString = SongUtils.formatDuration(video.getDuration());
            notificationLayout.setViewVisibility(R.id.media_titles, 0);
            notificationLayout.setTextViewText(R.id.tv_music_name, titleVideo.getDisplayName());
            notificationLayout.setTextViewText(R.id.tv_artist, durationString);
            notificationLayoutBig.setViewVisibility(R.id.media_titles, 0);
            notificationLayoutBig.setTextViewText(R.id.tv_music_name, titleVideo.getDisplayName());
            notificationLayoutBig.setTextViewText(R.id.tv_artist, durationString);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            Context context3 = getContext(manager);
            Intrinsics.checkNotNull(context3);
            // The header text is the app name and the manager's content text joined by one space,
            // so a name "Player" and a text "Video" give "Player Video".
            String format = String.format("%s %s", Arrays.copyOf(new Object[]{context3.getString(R.string.str_app_name), getTitleText(manager)}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            notificationLayout.setTextViewText(R.id.tv_title, format);
            Context context4 = getContext(manager);
            Intrinsics.checkNotNull(context4);
            String format2 = String.format("%s %s", Arrays.copyOf(new Object[]{context4.getString(R.string.str_app_name), getTitleText(manager)}, 2));
            Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
            notificationLayoutBig.setTextViewText(R.id.tv_title, format2);
            updateViews(manager, notificationLayout, notificationLayoutBig);
            if (bitmap != null) {
                notificationLayout.setImageViewBitmap(com.utility.R.id.image, bitmap);
                notificationLayoutBig.setImageViewBitmap(com.utility.R.id.image, bitmap);
            } else {
                bitmap = VideoService.Companion.getBackgroundBitmap();
                notificationLayout.setImageViewResource(com.utility.R.id.image, R.drawable.bg_video_default);
                notificationLayoutBig.setImageViewResource(com.utility.R.id.image, R.drawable.bg_video_default);
            }
            if (bitmap != null) {
                // Palette.Builder.generate with a listener computes the palette asynchronously and
                // hands it to the lambda, which finishes the notification.
                new Palette.Builder(bitmap).generate((palette) -> {
                    buildNotification(manager, notificationLayout, notificationLayoutBig, playing, titleVideo, intent, palette);
                });
            }
        }

        /**
         * Completes the notification from the palette: the dominant colour paints both roots, and
         * a contrasting colour tints the text and icons. The notification is shown only when a
         * palette arrived, the service is still attached and the manager is not cancelled. The
         * parameter checks throw NullPointerException on a null manager, layout or video.
         */
        private static final void buildNotification(
            RalneNorManager manager,
            RemoteViews remoteViews,
            RemoteViews remoteViewsBig,
            boolean playing,
            Video video1,
            PendingIntent intent,
            Palette palette
        ) {
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(remoteViews, "$notificationLayout");
            Intrinsics.checkNotNullParameter(remoteViewsBig, "$notificationLayoutBig");
            Intrinsics.checkNotNullParameter(video1, "$video1");
            // The service may have been detached while the palette was generated; nothing is shown
            // then.
            if (getContext(manager) == null) return;
            if (palette != null) {
                VideoService service2 = getContext(manager);
                Intrinsics.checkNotNull(service2);
                // palette.getDominantColor is given black as its default argument. The result
                // colours the root of both layouts.
                int mainBgColor = palette.getDominantColor(ContextCompat.getColor(service2, R.color.black));
                remoteViews.setInt(R.id.root, "setBackgroundColor", mainBgColor);
                remoteViewsBig.setInt(R.id.root, "setBackgroundColor", mainBgColor);
                int titleColor = ColorUtils.contrastBrightness(mainBgColor);
                int subTitleColor = ColorUtils.contrastBrightness(mainBgColor);
                VideoService service22 = getContext(manager);
                Intrinsics.checkNotNull(service22);
                // The small header icon keeps its intrinsic size while the action icons are
                // enlarged by 1.5. The play/pause icon follows the saved play state, and the
                // favourite icon follows the video's current favourite status.
                Bitmap icon = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service22, R.drawable.ic_video_notification, titleColor), 1.0f);
                VideoService service23 = getContext(manager);
                Intrinsics.checkNotNull(service23);
                Bitmap iconPrevious = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service23, R.drawable.ic_noti_previous, titleColor), 1.5f);
                VideoService service24 = getContext(manager);
                Intrinsics.checkNotNull(service24);
                Bitmap iconNext = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service24, R.drawable.ic_noti_next, titleColor), 1.5f);
                VideoService service25 = getContext(manager);
                Intrinsics.checkNotNull(service25);
                Bitmap iconPlayPause = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service25, playing ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play, titleColor), 1.5f);
                VideoService service26 = getContext(manager);
                Intrinsics.checkNotNull(service26);
                Bitmap iconFavorite = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service26, manager.isFavorite(video1) ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default, titleColor), 1.5f);
                VideoService service27 = getContext(manager);
                Intrinsics.checkNotNull(service27);
                Bitmap iconClose = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service27, R.drawable.ic_noti_close, titleColor), 1.5f);
                VideoService service28 = getContext(manager);
                Intrinsics.checkNotNull(service28);
                Bitmap iconArrow = scaleDrawable(manager, BitmapUtils.getTintedDrawable(service28, R.drawable.ic_noti_arrow, titleColor), 1.5f);
                // The overlay gradient is built from the background colour with left-to-right
                // orientation and laid over the artwork in both layouts. setSize gives it a 50 by
                // 50 intrinsic size, which scaleDrawable uses as the bitmap size, since
                // Bitmap.createBitmap rejects sizes of zero or less.
                GradientDrawable drawableGradient = ColorUtils.createGradientDrawable(mainBgColor, GradientDrawable.Orientation.LEFT_RIGHT, 1.0f, 0.1f, 0.0f);
                drawableGradient.setSize(50, 50);
                RemoteViews remoteViews2 = remoteViews;
                remoteViews2.setImageViewBitmap(R.id.image_overlap, scaleDrawable(manager, drawableGradient, 1.0f));
                remoteViewsBig.setImageViewBitmap(R.id.image_overlap, scaleDrawable(manager, drawableGradient, 1.0f));
                remoteViews2.setTextColor(R.id.tv_title, titleColor);
                remoteViews2.setTextColor(R.id.tv_music_name, subTitleColor);
                remoteViews2.setImageViewBitmap(R.id.ic_notification, icon);
                remoteViews2.setTextColor(R.id.tv_artist, subTitleColor);
                remoteViews2.setImageViewBitmap(R.id.action_prev, iconPrevious);
                remoteViews2.setImageViewBitmap(R.id.action_next, iconNext);
                remoteViews2.setImageViewBitmap(R.id.action_play_pause, iconPlayPause);
                remoteViews2.setImageViewBitmap(R.id.action_close, iconClose);
                remoteViews2.setImageViewBitmap(R.id.iv_arrow, iconArrow);
                RemoteViews remoteViews3 = remoteViewsBig;
                remoteViews3.setTextColor(R.id.tv_title, titleColor);
                remoteViews3.setImageViewBitmap(R.id.ic_notification, icon);
                remoteViews3.setTextColor(R.id.tv_music_name, subTitleColor);
                remoteViews3.setTextColor(R.id.tv_artist, subTitleColor);
                remoteViews3.setImageViewBitmap(R.id.action_prev, iconPrevious);
                remoteViews3.setImageViewBitmap(R.id.action_next, iconNext);
                remoteViews3.setImageViewBitmap(R.id.action_play_pause, iconPlayPause);
                remoteViews3.setImageViewBitmap(R.id.action_favorite, iconFavorite);
                remoteViews3.setImageViewBitmap(R.id.action_close, iconClose);
                remoteViews3.setImageViewBitmap(R.id.iv_arrow, iconArrow);
                VideoService service29 = getContext(manager);
                Intrinsics.checkNotNull(service29);
                // The notification is ongoing only while playing, so a paused notification can be
                // dismissed by the user. Both custom layouts replace the default content.
                androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(service29, "video playing notification").setSmallIcon(R.drawable.ic_video_notification).setContentIntent(intent).setCategory("service").setPriority(2).setVisibility(1).setCustomContentView(remoteViews2).setCustomBigContentView(remoteViewsBig).setOngoing(playing);
                Notification notification = builder.build();
                Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                // The cancelled flag is read only after all the work is done, so a cancel issued
                // while the image or palette was loading still suppresses this notification.
                if (isRunning(manager)) {
                    return;
                }
                manager.showNotification(notification);
            }
        }

        /**
         * Receives the Glide result at the requested square size and hands it to the owning task
         * on a new thread. Both callbacks first drop the manager's reference to this target, since
         * the request has ended.
         */
        public static final class NotificationImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
            final RalneNorManager manager;
            final NotificationUpdateTask task;

            NotificationImageTarget(int imageSize, RalneNorManager manager, NotificationUpdateTask task) {
                // Equal width and height make Glide deliver the artwork at imageSize by imageSize
                // pixels.
                super(imageSize, imageSize);
                this.manager = manager;
                this.task = task;
            }

            /**
             * A failed load still produces a notification, with the default artwork, unless the
             * service has been detached.
             */
            @Override
            public void onLoadFailed(Exception exception, Drawable drawable) {
                super.onLoadFailed(exception, drawable);
                setImageTarget(this.manager, null);
                if (getContext(this.manager) != null) {
                    new Thread(() -> {
                        resetBitmap(this.task);
                    }).start();
                }
            }

            /**
             * Called on the new thread; the null argument makes buildViews fall back to the
             * default artwork.
             */
            private static final void resetBitmap(NotificationUpdateTask task) {
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.buildViews(null);
            }

            /**
             * The rendering and palette work is moved off Glide's callback thread onto a new
             * thread.
             */
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                setImageTarget(this.manager, null);
                if (getContext(manager) != null) {
                    new Thread(() -> {
                        setBitmap(this.task, bitmap);
                    }).start();
                }
            }

            private static final void setBitmap(NotificationUpdateTask task, Bitmap bitmap) {
                Intrinsics.checkNotNullParameter(task, "this$0");
                task.buildViews(bitmap);
            }
        }
    }

    /**
     * These static accessors let the nested static classes reach the manager's service, cancelled
     * flag, helpers and image target. getContext returns null once the service is gone, which the
     * callers check before using it.
     */
    public static final VideoService getContext(RalneNorManager ralneNorManager) {
        return ralneNorManager.getService2();
    }

    public static final boolean isRunning(RalneNorManager ralneNorManager) {
        return ralneNorManager.isCancelled();
    }

    public static final Bitmap scaleDrawable(RalneNorManager ralneNorManager, Drawable drawable, float factor) {
        return ralneNorManager.scaleDrawableToBitmap(drawable, factor);
    }

    public static final String getTitleText(RalneNorManager ralneNorManager) {
        return ralneNorManager.getContentText();
    }

    public static final void updateViews(RalneNorManager ralneNorManager, RemoteViews remoteViews, RemoteViews remoteViewsBig) {
        ralneNorManager.setClickIntents(remoteViews, remoteViewsBig);
    }

    public static final com.bumptech.glide.request.target.SimpleTarget getImageTarget(RalneNorManager ralneNorManager) {
        return ralneNorManager.imageTarget;
    }

    public static final void setImageTarget(RalneNorManager ralneNorManager, com.bumptech.glide.request.target.SimpleTarget imageTarget) {
        ralneNorManager.imageTarget = imageTarget;
    }
}
