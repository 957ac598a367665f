/*
 * Drives a one-row music widget. On first use, updateWidgets reads the cover size and corner
 * radius from resources into static fields. It then builds a RemoteViews template from the current
 * song and playing state and copies it for each widget id to add the settings click and
 * background. Finally it queues one artwork load. ArtworkLoadTask cancels the previous Glide
 * target and requests a center-cropped square of widthPixels. ArtworkCallback passes the bitmap,
 * or null on failure, to updateCover only while the captured song is still current. No handler or
 * repeating refresh is set up here.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import artwork.ImageLoader;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import app.widget.RemoteViewsCloner;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import app.widget2.BaseMusicWidget;

public class AppWidget_size_5x1 extends BaseMusicWidget {
    /**
     * The single shared instance, created lazily by getInstance and kept between updates along
     * with artworkRequest.
     */
    private static AppWidget_size_5x1 instance;
    /**
     * Kept so the next ArtworkLoadTask can cancel this request before starting another.
     */
    private Target<Bitmap> artworkRequest;

    /**
     * Static and read from resources once; 0 means not read yet.
     */
    private static float cornerRadius = 0.0F;
    /**
     * Square cover size in pixels from app_widget_classic_image_size; used for the artwork request
     * and for getCoverWidth and getCoverHeight.
     */
    private static int widthPixels = 0;

    private static class ArtworkLoadTask implements Runnable {
        final AppWidget_size_5x1 widget;
        final Context context;
        final Song song;
        final MusicService service;

        ArtworkLoadTask(AppWidget_size_5x1 widget, Context context, Song song, MusicService service) {
            this.widget = widget;
            this.context = context;
            this.song = song;
            this.service = service;
        }

        @Override
        public void run() {
            // Cancel the previous artwork load before starting a new one
            if (widget.artworkRequest != null) {
                com.bumptech.glide.Glide.clear(widget.artworkRequest);
            }

            // centerCrop scales and crops the image so that it fills the full widthPixels square.
            widget.artworkRequest = ImageLoader.Builder.from(com.bumptech.glide.Glide.with(context), song)
                    .ignoreMediaStore(true)
                    .asBitmap()
                    .build()
                    .centerCrop()
                    .into(new ArtworkCallback(ArtworkLoadTask.this, widthPixels, widthPixels));
        }
    }

    private static class ArtworkCallback extends SimpleTarget<Bitmap> {

        final ArtworkLoadTask loadTask;

        public ArtworkCallback(ArtworkLoadTask artworkLoadTask, int width, int height) {
            super(width, height);
            loadTask = artworkLoadTask;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // Ignores results for a song that is no longer current, so a late load cannot replace
            // the new track's cover; on failure, null is passed instead of a bitmap.
            if (MusicPlayer.getCurrentSong().isEqualsSong(loadTask.song)) {
                loadTask.widget.updateCover(loadTask.service, null);
            }
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
            if (MusicPlayer.getCurrentSong().isEqualsSong(loadTask.song)) {
                loadTask.widget.updateCover(loadTask.service, bitmap);
            }
        }
    }

    private void loadArtwork(MusicService musicService) {
        Song currentSong = PreferenceHelper.getCurrentSong(musicService);
        Context context = musicService.getApplicationContext();
        // Reads the song now, not when the posted task runs, which fixes the song that the result
        // must still match.
        musicService.postToUi(new ArtworkLoadTask(AppWidget_size_5x1.this, context, currentSong, musicService));
    }

    public static synchronized AppWidget_size_5x1 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_5x1();
        }
        return instance;
    }

    @Override
    public void updateWidgets(MusicService musicService, final int[] appWidgetIds) {
        // A null service returns before widgetIds is touched; the id array is stored even when it
        // is null or empty.
        if (musicService == null) return;
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }
        DebugLog.loge("app_widget_5x1_classic");
        if (widthPixels == 0) {
            // getDimensionPixelSize converts the dimension to a whole number of pixels; the value
            // stays fixed for the life of the process.
            widthPixels = musicService.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
        }
        if (cornerRadius == 0.0F) {
            cornerRadius = musicService.getResources().getDimension(R.dimen.app_widget_card_radius);
        }
        // Built once as a template; each id gets its own copy, so per-id settings clicks and
        // backgrounds stay separate.
        RemoteViews widgetView = new RemoteViews(musicService.getPackageName(), getLayoutId(musicService));
        onBuildViews(musicService, widgetView);

        for (int widgetId : appWidgetIds) {
            // On API 28 and above RemoteViewsCloner makes the copy; older releases use
            // RemoteViews.clone().
            RemoteViews df = Build.VERSION.SDK_INT > 27 ? RemoteViewsCloner.copy(widgetView) : widgetView.clone();
            bindSettingsClick(musicService, df, widgetId);
            applyBackground(musicService, df, widgetId);
        }
        // Queued once per call, after all ids are handled, however many ids there are.
        loadArtwork(musicService);
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews widgetView) {
        bindControls(service, widgetView);
        boolean playing = service.isPlaying();
        Song currentSong = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 shows the no-song message and hides the control row.
        if (currentSong.cursorId != -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.GONE);
        }

        // Decided separately from cursorId, so the title block follows only whether title and
        // artist are empty.
        if (TextUtils.isEmpty(currentSong.title) && TextUtils.isEmpty(currentSong.artistName)) {
            widgetView.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            widgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
            widgetView.setTextViewText(R.id.title, currentSong.title);

            // The dot separator shows only when both fields are set. Example: title "A" with an
            // empty artist shows "A" with the dot hidden.
            if (!TextUtils.isEmpty(currentSong.artistName)
                    && !TextUtils.isEmpty(currentSong.title)) {
                widgetView.setViewVisibility(R.id.tvDot, View.VISIBLE);
            } else {
                widgetView.setViewVisibility(R.id.tvDot, View.GONE);
            }

            widgetView.setTextViewText(R.id.text, currentSong.artistName);
            updateRepeatShuffleIcons(service, widgetView, currentSong);
        }
        // Button icons are set in every case, including when no song is selected.
        widgetView.setImageViewResource(R.id.button_toggle_play_pause, playing ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
        widgetView.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
        widgetView.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_5x1_DialogBlurActivity.class;
    }

    @Override
    protected int getCoverWidth() {
        // Returns 0 until updateWidgets has read the dimension.
        return widthPixels;
    }

    @Override
    protected int getCoverHeight() {
        return widthPixels;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_classic_5x1;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x1_classic";
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 80, 4};
    }
}
