/*
 * Builds and posts the custom notification for one snapshot taken by
 * CustomNotification.updateNotification. run() on the UI thread starts the cover load, and
 * BitmapTarget then calls buildRemoteViews on the service thread with the bitmap or null. That
 * step fills in the text, subtitle and button intents for both layouts and starts Palette
 * extraction. The Palette callback, buildNotification, colors the views, draws tinted icons and
 * hands the result to applyNotification. Each stage returns early once the service is gone.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import androidx.palette.graphics.Palette;

import app.util.ColorUtils;

import settings.BitmapUtils;

import com.bumptech.glide.Glide;

import artwork.ImageLoader;

class UpdateRunnable implements Runnable {
    final CustomNotification customNotification;
    /**
     * These final fields hold the snapshot, so a slow cover load still builds the notification for
     * the song that was current when the update started.
     */
    final Song song;
    final int size;
    final boolean playing;
    final PendingIntent activity;

    UpdateRunnable(CustomNotification customNotification, Song song, int size, boolean playing, PendingIntent activity) {
        this.customNotification = customNotification;
        this.song = song;
        this.size = size;
        this.playing = playing;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clearing the previous target cancels its pending load, so an older song's cover no
        // longer reaches buildRemoteViews.
        if (customNotification.getCoverRequest() != null) {
            Glide.clear(customNotification.getCoverRequest());
        }
        // Glide is asked for a size-by-size bitmap. The new target is stored so that the next run
        // can clear it.
        customNotification.setCoverRequest(ImageLoader.Builder.from(Glide.with(this.customNotification.service), song)
                .ignoreMediaStore(true)
                .asBitmap()
                .build()
                .into(new BitmapTarget(this, size, size)));
    }

    /**
     * Publish the notification
     *
     * @param bitmap The cover art of current song
     */
    void buildRemoteViews(Bitmap bitmap) {
        if (customNotification.service == null) {
            return;
        }

        RemoteViews notificationView = new RemoteViews(customNotification.service.getPackageName(), R.layout.custom_notification);
        RemoteViews bigNotificationView = new RemoteViews(customNotification.service.getPackageName(), R.layout.custom_notification_big);

        // Titles are hidden only when both title and artist are empty. If only one is present, the
        // other is still set as its possibly empty text.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            notificationView.setViewVisibility(R.id.media_titles, View.INVISIBLE);
            bigNotificationView.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            notificationView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            notificationView.setTextViewText(R.id.tv_music_name, song.title);
            notificationView.setTextViewText(R.id.tv_artist, song.artistName);

            bigNotificationView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            bigNotificationView.setTextViewText(R.id.tv_music_name, song.title);
            bigNotificationView.setTextViewText(R.id.tv_artist, song.artistName);
        }

        // For example, the app name followed by "• 3/10".
        String subTitle = String.format("%s %s", customNotification.service.getString(R.string.app_name), customNotification.getSubtitle());
        notificationView.setTextViewText(R.id.tv_title, subTitle);
        bigNotificationView.setTextViewText(R.id.tv_title, subTitle);

        customNotification.bindActionIntents(notificationView, bigNotificationView);

        Bitmap artwork;
        // A loaded cover is both the image and the Palette source. Without one, the layout shows
        // the default drawable while colors come from the service's default cover bitmap.
        if (bitmap != null) {
            artwork = bitmap;
            notificationView.setImageViewBitmap(com.utility.R.id.image, bitmap);
            bigNotificationView.setImageViewBitmap(com.utility.R.id.image, bitmap);
        } else {
            artwork = customNotification.service.getDefaultCover();
            notificationView.setImageViewResource(com.utility.R.id.image, R.drawable.ic_cover_song_default);
            bigNotificationView.setImageViewResource(com.utility.R.id.image, R.drawable.ic_cover_song_default);
        }

        // With no bitmap at all, nothing is posted and the previous notification stays. Palette
        // runs in the background and calls back later, so buildNotification happens after this
        // method returns.
        if (artwork != null) {
            Palette.Builder paletteBuilder = new Palette.Builder(artwork);
            paletteBuilder.generate(palette -> {
                buildNotification(notificationView, bigNotificationView, playing, song, activity, palette);
            });
        }
    }

    private void buildNotification(RemoteViews notificationView, RemoteViews bigNotificationView, boolean playing, Song song, PendingIntent activity, Palette palette) {
        if (customNotification.service == null) {
            return;
        }
        if (palette == null) {
            return;
        }
        // The dominant cover color, or black if there is none, fills both backgrounds and sets the
        // contrast color for text and icons.
        int overlay = palette.getDominantColor(ContextCompat.getColor(customNotification.service, R.color.black));
        notificationView.setInt(R.id.root, "setBackgroundColor", overlay);
        bigNotificationView.setInt(R.id.root, "setBackgroundColor", overlay);

        int titleColor = ColorUtils.contrastBrightness(overlay);
        int subtitleColor = ColorUtils.contrastBrightness(overlay);

        // Icons are rendered as bitmaps tinted with the text color: the app icon at its own size
        // and the buttons at 1.5 times. The favorite icon reads the cache, so it shows as not
        // favorite until loadFavoriteState has filled it.
        Bitmap appImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, R.drawable.icon_app_white, titleColor), 1);
        Bitmap previousImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, R.drawable.ic_noti_previous, titleColor), 1.5f);
        Bitmap nextImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, R.drawable.ic_noti_next, titleColor), 1.5f);
        Bitmap playImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, playing ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play, titleColor), 1.5f);
        Bitmap favoriteImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, customNotification.isFavorite(song) ? R.drawable.ic_noti_favorite : R.drawable.ic_noti_favorite_default, titleColor), 1.5f);
        Bitmap closeImage = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, R.drawable.ic_noti_close, titleColor), 1.5f);
        Bitmap iconArrowRight = CustomNotification.bitmapFromDrawable(BitmapUtils.getTintedDrawable(customNotification.service, R.drawable.ic_noti_arrow, titleColor), 1.5f);

        // setSize gives the gradient a 50 by 50 intrinsic size. Without it, bitmapFromDrawable
        // would get a non-positive size and createBitmap would throw.
        GradientDrawable mGradient = ColorUtils.createGradientDrawable(overlay, GradientDrawable.Orientation.LEFT_RIGHT, 1, 0.1f, 0);
        mGradient.setSize(50, 50);
        notificationView.setImageViewBitmap(R.id.image_overlap, CustomNotification.bitmapFromDrawable(mGradient, 1));
        bigNotificationView.setImageViewBitmap(R.id.image_overlap, CustomNotification.bitmapFromDrawable(mGradient, 1));

        notificationView.setTextColor(R.id.tv_title, titleColor);
        notificationView.setTextColor(R.id.tv_music_name, subtitleColor);
        notificationView.setImageViewBitmap(R.id.ic_notification, appImage);
        notificationView.setTextColor(R.id.tv_artist, subtitleColor);

        // The compact layout gets no favorite icon, just as bindActionIntents gives it no favorite
        // intent.
        notificationView.setImageViewBitmap(R.id.action_prev, previousImage);
        notificationView.setImageViewBitmap(R.id.action_next, nextImage);
        notificationView.setImageViewBitmap(R.id.action_play_pause, playImage);
        notificationView.setImageViewBitmap(R.id.action_close, closeImage);
        notificationView.setImageViewBitmap(R.id.iv_arrow, iconArrowRight);

        bigNotificationView.setTextColor(R.id.tv_title, titleColor);
        bigNotificationView.setImageViewBitmap(R.id.ic_notification, appImage);
        bigNotificationView.setTextColor(R.id.tv_music_name, subtitleColor);
        bigNotificationView.setTextColor(R.id.tv_artist, subtitleColor);

        bigNotificationView.setImageViewBitmap(R.id.action_prev, previousImage);
        bigNotificationView.setImageViewBitmap(R.id.action_next, nextImage);
        bigNotificationView.setImageViewBitmap(R.id.action_play_pause, playImage);
        bigNotificationView.setImageViewBitmap(R.id.action_favorite, favoriteImage);
        bigNotificationView.setImageViewBitmap(R.id.action_close, closeImage);
        bigNotificationView.setImageViewBitmap(R.id.iv_arrow, iconArrowRight);

        // Posted on the channel made by createPlayingChannel, and marked ongoing only while
        // playing.
        Notification notification = new NotificationCompat.Builder(customNotification.service, "playing_notification")
                .setSmallIcon(R.drawable.icon_app_white)
                .setContentIntent(activity)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCustomContentView(notificationView)
                .setCustomBigContentView(bigNotificationView)
                .setOngoing(playing)
                .build();

        // Checked after every async step, so a stop() that came in meanwhile wins and nothing is
        // re-posted.
        if (customNotification.cancelled) {
            return;
        }

        customNotification.applyNotification(notification);
    }
}
