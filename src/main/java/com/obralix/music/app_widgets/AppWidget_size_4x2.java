/*
 * Renders the 4x2 music widget, refreshes its progress every 500 ms while playing, and loads the
 * cover asynchronously. updateWidgets reads the cover size and radius once and calls
 * updateSmallWidget, which builds one RemoteViews and gives each id a copy with a settings click,
 * a background and progress. It then posts a SmallArtLoader and restarts the progress loop on the
 * handler. The static accessors let SmallArtLoader replace the held Glide target, and
 * SmallArtTarget sends the loaded bitmap, or null on failure, back through updateCover.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.RemoteViewsCloner;
import app.widget2.BaseMusicWidget;

import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

public class AppWidget_size_4x2 extends BaseMusicWidget {
    private static AppWidget_size_4x2 instance = null;
    /**
     * Static cover edge in pixels, shared by every instance; 0 until the first updateWidgets reads
     * it.
     */
    private static int imageSize;
    private static float radius;
    private Target<Bitmap> target;
    /**
     * new Handler() binds to the Looper of the thread that builds the instance, which is the first
     * getInstance caller, so the refresh loop runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Replaced on each updateWidgets call; only the newest task survives the queue clear below.
     */
    private Runnable refreshTask = null;

    static Target getTarget(AppWidget_size_4x2 widget) {
        return widget.target;
    }

    static void setTarget(AppWidget_size_4x2 widget, Target target) {
        widget.target = target;
    }

    static int getImageSize() {
        return imageSize;
    }

    private void loadArt(final MusicService service) {
        Song song = PreferenceHelper.getCurrentSong(service);
        Context applicationContext = service.getApplicationContext();
        service.postToUi(new SmallArtLoader(this, applicationContext, song, service));
    }

    /**
     * The current song is read again for every id, and progress is pushed per id only when the
     * title or the artist is non-empty.
     */
    private void updateSmallWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");

        if (service == null)
            return;

        // Stored before the empty check, so a null or empty id array still replaces widgetIds.
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1)
            return;

        RemoteViews fullViews = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, fullViews);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews copiedViews = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1
                    ? RemoteViewsCloner.copy(fullViews)
                    : fullViews.clone();
            bindSettingsClick(service, copiedViews, appWidgetId);
            applyBackground(service, copiedViews, appWidgetId);

            Song song = PreferenceHelper.getCurrentSong(service);
            if (!TextUtils.isEmpty(song.title) || !TextUtils.isEmpty(song.artistName)) {
                updateProgress(service, copiedViews, song, new int[]{appWidgetId}, false);
            }
        }
    }

    public static synchronized AppWidget_size_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_4x2();
        }
        return instance;
    }

    @Override
    protected int[] getBlurParams() {
        return new int[]{250, 200, 4};
    }

    @Override
    public void updateWidgets(final MusicService musicService, final int[] appWidgetIds) {
        if (musicService == null) {
            return;
        }
        this.widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) {
            return;
        }
        if (handler == null)
            handler = new Handler();

        // Initialize the cover image size and the corner radius.
        if (imageSize == 0)
            imageSize = musicService.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
        // Both values use 0 to mean not read yet, so resources are queried only on the first
        // update.
        if (radius == 0)
            radius = musicService.getResources().getDimension(R.dimen.app_widget_card_radius);

        // Views and progress are built before the cover request starts, so the text shows while
        // the art is still loading.
        updateSmallWidget(musicService, appWidgetIds);
        loadArt(musicService);

        // Refresh the progress every 500 ms while playing
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (musicService != null) {
                    // Each tick passes null views and null song with the saved ids, unlike the
                    // per-id call in updateSmallWidget.
                    updateProgress(musicService, null, null, appWidgetIds, true);
                    // The task reposts itself only while playing; after a pause it runs one last
                    // update and stops until updateWidgets starts it again.
                    if (musicService.isPlaying()) {
                        handler.postDelayed(this, 500L);
                    }
                }
            }
        };
        // Clearing every pending message on this handler also drops the previous refresh task, so
        // repeated updates leave one loop; two calls 100 ms apart give a single tick, 500 ms after
        // the second call.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, 500L);
    }

    @Override
    protected void onBuildViews(MusicService service, RemoteViews widgetView) {
        bindControls(service, widgetView);
        Song song = PreferenceHelper.getCurrentSong(service);
        boolean isPlaying = service.isPlaying();

        // When no song is selected (cursorId -1), only the message and control visibility change,
        // and titles, icons and repeat/shuffle are left as built.
        if (song.cursorId != -1) {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                widgetView.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                widgetView.setViewVisibility(R.id.media_titles, View.VISIBLE);
                widgetView.setTextViewText(R.id.title, song.title);
                widgetView.setTextViewText(R.id.text, buildSubtitle(song));
                // Repeat and shuffle icons are refreshed only when there is a title or an artist
                // to show.
                updateRepeatShuffleIcons(service, widgetView, song);
            }

            widgetView.setImageViewResource(R.id.button_toggle_play_pause, isPlaying
                    ? R.drawable.ic_mini_player_pause
                    : R.drawable.ic_mini_player_play);
            widgetView.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            widgetView.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
        } else {
            widgetView.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_control_music, View.GONE);
        }
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_4x2_DialogBlurActivity.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Any one of the three height checks selects the large layout; only when all three are
        // false is the normal small layout used.
        if (isMaxHeightMedium(context)
                || isMaxHeightSmall(context)
                || isMaxHeightLarge(context)
        ) {
            return R.layout.app_widget_small_large;
        }
        return R.layout.app_widget_small;
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    /**
     * Width and height both return imageSize, which requests a square cover.
     */
    @Override
    protected int getCoverWidth() {
        return imageSize;
    }

    @Override
    protected int getCoverHeight() {
        return imageSize;
    }
}
