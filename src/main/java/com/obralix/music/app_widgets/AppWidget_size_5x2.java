/*
 * Drives a two-row music widget. On first use, updateWidgets reads the cover size and corner
 * radius from resources. It builds a RemoteViews template from the current song and playing state,
 * then copies it for each widget id to add the settings click, progress and background. Next it
 * queues an artwork load and starts a progress loop that repeats every 500 ms while playing.
 * ArtworkLoadTask cancels the previous Glide target and requests a center-cropped square of
 * widthPixels. ArtworkCallback passes the bitmap, or null on failure, to updateCover only while
 * the captured song is still current.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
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

public class AppWidget_size_5x2 extends BaseMusicWidget {
    /**
     * Created lazily by getInstance; it holds the handler and pending artwork target between
     * calls.
     */
    private static AppWidget_size_5x2 instance;
    /**
     * Kept so the next load can cancel this request before starting another.
     */
    private Target<Bitmap> artworkRequest;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance; the
     * refresh loop runs there.
     */
    private Handler handler = new Handler();

    /**
     * Static square cover size from app_widget_small_image_size; 0 means not read yet.
     */
    private static int widthPixels = 0;
    private static float cornerRadius = 0.0F;
    /**
     * Each updateWidgets call clears the handler queue and then replaces this with a new loop.
     */
    private Runnable refreshRunnable = null;

    private static class ArtworkLoadTask implements Runnable {
        /**
         * Captures the song that was current when the load was queued, so the callback can compare
         * it with the song playing when the result arrives.
         */
        final AppWidget_size_5x2 widget;
        final Context context;
        final Song song;
        final MusicService service;

        ArtworkLoadTask(AppWidget_size_5x2 widget, Context context, Song song, MusicService service) {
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

            // Uses the static widthPixels for both sides, and stores the target on the shared
            // widget so that the next task can clear it.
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
            // Drops results for a song that is no longer current, so a slow earlier load cannot
            // overwrite the new cover.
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
        // The song is read now, when the task is queued, and that fixes which song the result must
        // still match.
        musicService.postToUi(new ArtworkLoadTask(AppWidget_size_5x2.this, context, currentSong, musicService));
    }

    private void buildViews(MusicService service, int[] appWidgetIds) {
        // Null or empty id arrays return before any RemoteViews is built.
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }
        RemoteViews widgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, widgetView);

        for (int widgetId : appWidgetIds) {
            // Each id gets its own copy of the template, made by RemoteViewsCloner on API 28 and
            // above and by RemoteViews.clone() below that.
            RemoteViews df = Build.VERSION.SDK_INT > 27 ? RemoteViewsCloner.copy(widgetView) : widgetView.clone();
            bindSettingsClick(service, df, widgetId);
            Song currentSong = PreferenceHelper.getCurrentSong(service);
            // Progress is drawn only when the song has a title or an artist name; the background
            // is applied after it.
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName)) {
                updateProgress(service, df, currentSong, new int[]{widgetId}, false);
            }
            applyBackground(service, df, widgetId);
        }
    }

    public static synchronized AppWidget_size_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_5x2();
        }
        return instance;
    }

    @Override
    public void updateWidgets(MusicService musicService, final int[] appWidgetIds) {
        if (musicService == null) return;
        // A null service returns before widgetIds is touched; the id array is stored even when it
        // is null or empty.
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }
        DebugLog.loge("app_widget_5x2");
        if (handler == null) {
            handler = new Handler();
        }
        if (widthPixels == 0) {
            // getDimensionPixelSize converts the dimension to whole pixels, and it is read only
            // once.
            widthPixels = musicService.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        }
        if (cornerRadius == 0.0F) {
            cornerRadius = musicService.getResources().getDimension(R.dimen.app_widget_card_radius);
        }

        buildViews(musicService, appWidgetIds);
        loadArtwork(musicService);

        // Refresh the progress every 500 ms while the music is playing
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (musicService == null) return;
                updateProgress(musicService, null, null, appWidgetIds, true);
                // Reposts only while playing, so after a pause the loop ends until the next
                // updateWidgets call.
                if (musicService.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        };

        // Clears every pending callback and message on this handler, so repeated calls leave only
        // one refresh loop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500);
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews widgetView) {
        bindControls(service, widgetView);
        boolean playing = service.isPlaying();
        Song currentSong = PreferenceHelper.getCurrentSong(service);

        // A cursorId of -1 shows the no-song message, hides the control row, and sets no text or
        // icons.
        if (currentSong.cursorId != -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // When both title and artist are empty, the text block hides and the repeat/shuffle
            // icons are left unchanged.
            if (TextUtils.isEmpty(currentSong.title) && TextUtils.isEmpty(currentSong.artistName)) {
                widgetView.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
                widgetView.setTextViewText(R.id.title, currentSong.title);
                widgetView.setTextViewText(R.id.text, buildSubtitle(currentSong));
                updateRepeatShuffleIcons(service, widgetView, currentSong);
            }
            widgetView.setImageViewResource(R.id.button_toggle_play_pause, playing ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);
            widgetView.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            widgetView.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
        } else {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.GONE);
        }
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_5x2_DialogBlurActivity.class;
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
        return R.layout.app_widget_5x2;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x2";
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 200, 4};
    }
}
