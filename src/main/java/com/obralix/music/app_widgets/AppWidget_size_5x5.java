/*
 * Drives the 5x5 home-screen music widget from the music service. updateWidgets builds one
 * RemoteViews template from the current song and play state, then gives each widget id its own
 * copy. It then hands artwork loading to a CoverLoadTask and starts a progress loop on a Handler.
 * The cover edge is measured once from the screen and shared with CoverLoadTask through static
 * accessors. Those accessors also hold the last Glide target, so the next load can clear it first.
 * getInstance lazily creates a shared instance.
 */
package com.obralix.music.app_widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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

import settings.BitmapUtils;

public class AppWidget_size_5x5 extends BaseMusicWidget {

    /**
     * Square cover edge in pixels; 0 means not yet measured. updateWidgets fills it with the
     * shorter screen side, e.g. 1080 on a 1080x2340 screen.
     */
    private int size = 0;
    /**
     * Last Glide target stored by CoverLoadTask, kept so that the following load can clear it.
     */
    private Target<Bitmap> target;
    /**
     * Posts the progress loop; it is recreated in updateWidgets if it is null.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = null;
    private static AppWidget_size_5x5 instance = null;

    // Accessors used by the cover loading task
    static Target<Bitmap> getTarget(AppWidget_size_5x5 widget) {
        return widget.target;
    }

    /**
     * CoverLoadTask passes the previous target to Glide.clear before storing the new one here.
     */
    static void setTarget(AppWidget_size_5x5 widget, Target<Bitmap> target) {
        widget.target = target;
    }

    static int getSize(AppWidget_size_5x5 widget) {
        return widget.size;
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized AppWidget_size_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_size_5x5();
        }
        return instance;
    }

    @Override
    public void updateWidgets(final MusicService service, final int[] appWidgetIds) {
        if (service == null) return;
        // The ids are recorded before the empty check, so a null or empty array is stored as well.
        widgetIds = appWidgetIds;
        if (appWidgetIds == null || appWidgetIds.length < 1) return;

        DebugLog.loge("app_widget_5x5");

        if (handler == null) {
            handler = new Handler();
        }

        // Measured only on the first call. Taking the smaller of the two sides gives the same edge
        // in portrait and landscape.
        if (size == 0) {
            Point s = BitmapUtils.getScreenSize(service);
            size = Math.min(s.x, s.y);
        }

        // Text and controls are pushed first; the cover arrives later through CoverLoadTask.
        updateWidgetViews(service, appWidgetIds);
        scheduleCoverLoad(service);

        // Refreshes progress, then re-posts itself every 500 ms only while the service is playing.
        // A paused or destroying service ends the loop until the next updateWidgets call.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                if (service.isDestroying()) return;
                updateProgress(service, null, null, appWidgetIds, true);
                if (service.isPlaying())
                    handler.postDelayed(this, 500L);
            }
        };
        // Dropping every pending callback before posting keeps a single loop alive. Without it,
        // each updateWidgets call would add another 500 ms chain.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(refreshTask, 500L);
    }

    /**
     * Builds the template once via onBuildViews. Each id then gets its own instance with its
     * background and, when the song has a title or artist, its progress.
     */
    private void updateWidgetViews(MusicService service, int[] appWidgetIds) {
        if (appWidgetIds == null) return;
        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        onBuildViews(service, views);
        for (int id : appWidgetIds) {
            // Above O_MR1 the per-id instance comes from RemoteViewsCloner.copy, otherwise from
            // RemoteViews.clone.
            RemoteViews newViews = Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 ? RemoteViewsCloner.copy(views) : views.clone();
            applyBackground(service, newViews, id);
            // The song is read again for each id and dereferenced directly, so getCurrentSong must
            // return a non-null Song. If both title and artist are empty, that id gets no progress
            // update.
            Song currentSong = PreferenceHelper.getCurrentSong(service);
            if (!TextUtils.isEmpty(currentSong.title) || !TextUtils.isEmpty(currentSong.artistName))
                updateProgress(service, newViews, currentSong, new int[]{id}, false);
        }
    }

    /**
     * The song is captured now, so the cover result can later be matched against whatever is
     * playing when it arrives.
     */
    private void scheduleCoverLoad(MusicService service) {
        final Song song = PreferenceHelper.getCurrentSong(service);
        final Context context = service.getApplicationContext();
        service.postToUi(new CoverLoadTask(this, context, song, service));
    }

    @Override
    protected int getCoverWidth() {
        return size;
    }

    @Override
    protected int getCoverHeight() {
        return size;
    }

    /**
     * Same triple as the preview dimensions of the 5x5 configure activity.
     */
    @Override
    protected int[] getBlurParams() {
        return new int[]{350, 550, 4};
    }

    @Override
    public String getWidgetName() {
        return "app_widget_5x5";
    }

    @Override
    public int getRowCount() {
        return 5;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    protected Class<?> getConfigActivity() {
        return Configure_5x5_DialogBlurActivity.class;
    }

    /**
     * With no selected song (cursorId -1), only the message shows and the control group is hidden.
     * Otherwise the title, subtitle and transport icons are set.
     */
    @Override
    protected void onBuildViews(MusicService service, RemoteViews view) {
        bindControls(service, view);
        final boolean playing = service.isPlaying();
        Song song = PreferenceHelper.getCurrentSong(service);
        if (song.cursorId == -1) {
            view.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            view.setViewVisibility(R.id.rl_control_music, View.GONE);
        } else {
            view.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            view.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Repeat and shuffle icons are updated only in the branch where a title or artist is
            // present.
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                view.setViewVisibility(butterknife.R.id.title, View.GONE);
                view.setViewVisibility(butterknife.R.id.text, View.GONE);
            } else {
                view.setViewVisibility(butterknife.R.id.title, View.VISIBLE);
                view.setViewVisibility(butterknife.R.id.text, View.VISIBLE);

                view.setTextViewText(butterknife.R.id.title, song.title);
                view.setTextViewText(butterknife.R.id.text, buildSubtitle(song));
                updateRepeatShuffleIcons(service, view, song);
            }
            // The icon follows isPlaying as read at the start of this method.
            view.setImageViewResource(R.id.button_toggle_play_pause,
                    playing ? R.drawable.ic_mini_player_pause : R.drawable.ic_mini_player_play);

            view.setImageViewResource(R.id.button_next, R.drawable._ic_player_next);
            view.setImageViewResource(R.id.button_prev, R.drawable._ic_player_prev);
        }
    }

}
