/*
 * Drives a large music home-screen widget. updateWidgets builds one RemoteViews template from the
 * current song and playing state, then copies it for each widget id to add the settings click,
 * background and progress. It then queues an artwork load and starts a progress refresh loop on
 * the handler. ArtworkLoadTask cancels the previous Glide target and requests a square bitmap
 * sized to the shorter screen side. Its ArtworkCallback hands the bitmap, or null on failure, to
 * updateCover only if that song is still current. The single instance from getInstance keeps the
 * handler, the pending target and the cached size between calls.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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

import settings.BitmapUtils;

import app.widget2.BaseMusicWidget;

public class AppWidget_size_4x5 extends BaseMusicWidget {
    /**
     * Created lazily by getInstance, so the artwork target, handler and cached size carry over
     * from one widget update to the next.
     */
    private static AppWidget_size_4x5 instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance, so
     * the refresh loop runs on that thread; constructing on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * Side length in pixels of the square artwork request; 0 means not measured yet, and
     * updateWidgets fills it in once.
     */
    private int widgetSize = 0;
    /**
     * Each updateWidgets call clears the handler queue and then replaces this with a new loop.
     */
    private Runnable refreshRunnable = null;
    /**
     * Kept so the next ArtworkLoadTask can cancel this request before it starts another.
     */
    private Target<Bitmap> artworkRequest;

    /**
     * Captures the song that was current when the load was queued, so the callback can compare it
     * with the song playing when the result arrives.
     */
    private static class ArtworkLoadTask implements Runnable {
        final AppWidget_size_4x5 widget;
        final Context context;
        final Song song;
        final MusicService service;

        ArtworkLoadTask(AppWidget_size_4x5 widget, Context context, Song song, MusicService service) {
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

            // Reads widget.widgetSize when the task runs, and stores the new target on the shared
            // widget so that a later task can clear it.
            widget.artworkRequest = ImageLoader.Builder.from(com.bumptech.glide.Glide.with(context), song)
                    .ignoreMediaStore(true)
                    .asBitmap()
                    .build()
                    .into(new ArtworkCallback(ArtworkLoadTask.this, widget.widgetSize, widget.widgetSize));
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
            // Drops a result that arrives after the track changed, so a slow load for an earlier
            // song cannot overwrite the new cover; on failure, null is passed instead of a bitmap.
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
        // The song is read from preferences now, not when the task runs; this fixes which song a
        // later result must still match.
        musicService.postToUi(new ArtworkLoadTask(this, context, currentSong, musicService));
    }

    private void buildViews(MusicService service, int[] appWidgetIds) {
        // Null or empty id arrays return before any RemoteViews is built.
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }

        // Built once as a shared template; each widget id below gets its own copy, so per-id
        // changes do not carry over to the other ids.
        RemoteViews widgetView = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, widgetView);

        for (int widgetId : appWidgetIds) {
            // On API 28 and above RemoteViewsCloner makes the copy; older releases use
            // RemoteViews.clone().
            RemoteViews df = Build.VERSION.SDK_INT > 27 ? RemoteViewsCloner.copy(widgetView) : widgetView.clone();
            bindSettingsClick(service, df, widgetId);
            applyBackground(service, df, widgetId);
            Song currentSong = PreferenceHelper.getCurrentSong(service);
            // Progress is drawn only when the song has a title or an artist name.
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName)) {
                updateProgress(service, df, currentSong, new int[]{widgetId}, false);
            }
        }
    }

    public static synchronized AppWidget_size_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_4x5();
        }
        return instance;
    }

    @Override
    public void updateWidgets(MusicService service, final int[] appWidgetIds) {
        // A null service returns before widgetIds is touched; the id array is stored even when it
        // is null or empty.
        if (service == null) return;
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }

        DebugLog.loge("app_widget_big_4x5");
        // Measured only once per instance. Example: a 1080 by 2340 screen gives widgetSize 1080.
        if (widgetSize == 0) {
            Point screenSize = BitmapUtils.getScreenSize(service);
            widgetSize = Math.min(screenSize.x, screenSize.y);
        }

        buildViews(service, appWidgetIds);
        loadArtwork(service);

        // Refresh the progress every 500 ms while the music is playing
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Ends the loop once the service reports that it is being destroyed.
                if (service.isDestroying()) return;
                updateProgress(service, null, null, appWidgetIds, true);
                // Reposts only while playing, so after a pause the loop stops until the next
                // updateWidgets call.
                if (service.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        // Removes every pending callback and message on this handler, so repeated updateWidgets
        // calls leave only one refresh loop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshRunnable, 500);
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews widgetView) {
        bindControls(service, widgetView);
        boolean playing = service.isPlaying();
        Song currentSong = PreferenceHelper.getCurrentSong(service);
        // A cursorId of -1 marks that no song is selected: the message shows, the control row
        // hides, and no text or button icons are set.
        if (currentSong.cursorId != -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // With both title and artist empty, the position label and repeat/shuffle icons are
            // left as they are.
            if (TextUtils.isEmpty(currentSong.title) && TextUtils.isEmpty(currentSong.artistName)) {
                widgetView.setViewVisibility(R.id.title, View.GONE);
                widgetView.setViewVisibility(R.id.text, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.title, View.VISIBLE);
                widgetView.setViewVisibility(R.id.text, View.VISIBLE);
                widgetView.setTextViewText(R.id.title, currentSong.title);
                widgetView.setViewVisibility(R.id.position, View.VISIBLE);
                // Example: getPosition() returns 2 and the queue holds 10 songs, so the label
                // shows "#3/10".
                widgetView.setTextViewText(R.id.position, "#" + (service.getPosition() + 1) + "/" + (service.getPlayingQueue().size()));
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
        return Act_4x5_DialogBlurActivity.class;
    }

    @Override
    protected int getCoverWidth() {
        // Returns 0 until updateWidgets has measured the screen.
        return widgetSize;
    }

    @Override
    protected int getCoverHeight() {
        return widgetSize;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_big;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_big_4x5";
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{250, 350, 4};
    }
}
