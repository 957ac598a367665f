/*
 * Builds the custom float player notification once the Glide art load for an ArtLoaderTask
 * finishes or fails. Both callbacks go to buildNotification. It fills a compact and an expanded
 * RemoteViews with titles, artwork, a background color, tinted action bitmaps and the click
 * intents from FloatSongNotifier, then posts the result through the notifier. The song, play state
 * and activity intent all come from the task captured when show() ran.
 */
package norlalio;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.obralix.music.mp3.mp3player.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

import theme.ThemeColors;

import settings.AppSettings;
import settings.BitmapUtils;

class RemoteViewsImageTarget extends SimpleTarget<Bitmap> {
    final ArtLoaderTask task;

    RemoteViewsImageTarget(ArtLoaderTask task, int width, int height) {
        super(width, height);
        this.task = task;
    }

    private void buildNotification(Bitmap bitmap, int backgroundColor) {
        RemoteViews rv = new RemoteViews(task.notifier.service.getPackageName(), R.layout.custom_float_notification);
        RemoteViews rvExtend = new RemoteViews(task.notifier.service.getPackageName(), R.layout.cuatom_float_notification_big);
        // The compact view hides its titles only when title and artist are both empty, while the
        // expanded check below also needs the album to be empty. The subtitle is the fixed note
        // string in both layouts, never the artist.
        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName)) {
            rv.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            rv.setViewVisibility(R.id.media_titles, View.VISIBLE);
            rv.setTextViewText(R.id.title, task.song.title);
            rv.setTextViewText(R.id.text, task.notifier.service.getString(R.string.str_float_note_play_outside));
        }
        if (TextUtils.isEmpty(task.song.title) && TextUtils.isEmpty(task.song.artistName) && TextUtils.isEmpty(task.song.albumName)) {
            rvExtend.setViewVisibility(R.id.media_titles, View.INVISIBLE);
        } else {
            rvExtend.setViewVisibility(R.id.media_titles, View.VISIBLE);
            rvExtend.setTextViewText(R.id.title, task.song.title);
            rvExtend.setTextViewText(R.id.text, task.notifier.service.getString(R.string.str_float_note_play_outside));
        }
        FloatSongNotifier.bindClickIntents(task.notifier, rv, rvExtend);
        // A null bitmap comes from the failure path, and each layout then gets its own default
        // cover resource.
        if (bitmap != null) {
            rv.setImageViewBitmap(R.id.image, bitmap);
            rvExtend.setImageViewBitmap(R.id.image, bitmap);
        } else {
            rv.setImageViewResource(R.id.image, R.drawable.ic_cover_song_default);
            rvExtend.setImageViewResource(R.id.image, R.drawable._ic_img_song_default_square);
        }

        // Both callers pass white, so the background is white either way; with colored
        // notifications off, any other value would be replaced as well.
        if (!AppSettings.getInstance(task.notifier.service).isColoredNotification()) {
            backgroundColor = Color.WHITE;
        }
        rv.setInt(R.id.root, "setBackgroundColor", backgroundColor);
        rvExtend.setInt(R.id.root, "setBackgroundColor", backgroundColor);
        // Text and icon colors follow the background's lightness as judged by ThemeColors.
        boolean isLightTheme = ThemeColors.isLightColor(backgroundColor);
        int titleColor = ThemeColors.getPrimaryTextColor(task.notifier.service, isLightTheme);
        int textColor = ThemeColors.getSecondaryTextColor(task.notifier.service, isLightTheme);

        int actionIcon = task.playing ? R.drawable._ic_pause_white_24dp : R.drawable._ic_play_arrow_white_24dp;
        // RemoteViews take images as bitmaps or resource ids, so each tinted drawable is
        // rasterized at 1.5 times its intrinsic size. Both layouts share the same bitmaps, and
        // only the expanded one gets the rewind icon.
        Bitmap play = FloatSongNotifier.toScaledBitmap(BitmapUtils.getTintedDrawable(task.notifier.service, actionIcon, titleColor), 1.5f);
        Bitmap reward = FloatSongNotifier.toScaledBitmap(BitmapUtils.getTintedDrawable(task.notifier.service, R.drawable._ic_rewind_24dp, titleColor), 1.5f);
        Bitmap close = FloatSongNotifier.toScaledBitmap(BitmapUtils.getTintedDrawable(task.notifier.service, R.drawable._ic_close_black_24dp, titleColor), 1.5f);
        rv.setTextColor(R.id.title, titleColor);
        rv.setTextColor(R.id.text, textColor);
        rv.setImageViewBitmap(R.id.action_play_pause, play);
        rv.setImageViewBitmap(R.id.action_close, close);
        rvExtend.setTextColor(R.id.title, titleColor);
        rvExtend.setTextColor(R.id.text, textColor);
        rvExtend.setImageViewBitmap(R.id.action_play_pause, play);
        rvExtend.setImageViewBitmap(R.id.action_pre_10s, reward);
        rvExtend.setImageViewBitmap(R.id.action_close, close);

        // Ongoing follows the play state, so the notification can be swiped away only while
        // paused.
        NotificationCompat.Builder builder = new NotificationCompat.Builder
                (task.notifier.service, "float_player_noti")
                .setSmallIcon(R.drawable.icon_app_white)
                .setContentIntent(task.activity)
                .setCategory("service")
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCustomContentView(rv).setCustomBigContentView(rvExtend).setOngoing(task.playing);
        Notification notification = builder.build();
        // The load is asynchronous, so the notifier may have been cancelled in the meantime, and
        // then nothing is posted.
        if (!task.notifier.cancelled) {
            task.notifier.postNotification(notification);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        buildNotification(null, Color.WHITE);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        buildNotification(resource, Color.WHITE);
    }

}
