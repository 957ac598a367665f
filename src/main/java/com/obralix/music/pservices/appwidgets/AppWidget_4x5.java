/*
 * Drives a large home-screen music widget that shows the current song, its queue position, elapsed
 * and total time, a progress bar and the shuffle and repeat state, and refreshes once a second.
 * updateWidget renders at once through updateViews and then schedules an UpdateTask on the shared
 * handler. That task renders again, starts a cover load through CoverRequest and CoverTarget, and
 * reposts itself while music plays. The single instance from getInstance holds the handler, the
 * pending task and the latest cover target, so every refresh runs through one object.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.data.models.Song;
import com.obralix.music.helper.preferences.playing.SongProvider;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;

import com.bumptech.glide.request.target.Target;

public class AppWidget_4x5 extends BaseAppWidget {

    /**
     * Created lazily under the class lock in getInstance, so every caller shares the handler and
     * pending task below.
     */
    private static AppWidget_4x5 instance;
    /**
     * Shared with UpdateTask, which reposts itself here; a Handler built this way uses the looper
     * of whichever thread first constructs the instance.
     */
    Handler handler = new Handler();
    /**
     * The task currently scheduled. UpdateTask reposts this same object, so one removeCallbacks on
     * this reference stops the whole once-a-second chain.
     */
    private Runnable updateTask = null;
    /**
     * Latest cover target, read and replaced by CoverRequest so that an older load is cleared
     * before a new one starts.
     */
    Target<Bitmap> artworkTarget;

    public synchronized static AppWidget_4x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x5();
        }
        return instance;
    }

    @Override
    protected int[] getWidgetSize() {
        return new int[]{250, 350, 4};
    }

    /**
     * Builds one RemoteViews for the current song and passes it to pushUpdate with the given ids;
     * UpdateTask calls this on every tick. A cursorId of -1 shows only the no-song message. When
     * title and artist are both empty, the text rows are hidden and the position, times, progress
     * and shuffle/repeat icons keep their layout defaults, while play/pause and skip icons are
     * still set.
     */
    final void updateViews(MusicService service, int[] appWidgetIds) {
        if (service == null) return;

        RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
        linkButtons(service, views);

        final boolean isPlaying = service.isPlaying();

        final Song song = SongProvider.getCurrentSong(service);
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(butterknife.R.id.title, View.GONE);
                views.setViewVisibility(butterknife.R.id.text, View.GONE);
            } else {
                views.setViewVisibility(butterknife.R.id.title, View.VISIBLE);
                views.setViewVisibility(butterknife.R.id.text, View.VISIBLE);
                views.setTextViewText(butterknife.R.id.title, song.title);
                // getPosition is zero-based, so index 0 in a 12-song queue shows "1/12".
                views.setTextViewText(R.id.position, (service.getPosition() + 1) + "/" + service.getPlayingQueue().size());

                views.setTextViewText(butterknife.R.id.text, getSongInfo(song));
                // Read once so the start time and the progress bar show the same instant.
                int currentPosition = service.getSongProgressMillis();
                views.setTextViewText(R.id.endTime, ImageLoader.getReadableDuration(song.duration));
                views.setTextViewText(R.id.startTime, ImageLoader.getReadableDuration(currentPosition));
                // The bar's max is 100, so the helper's result is treated as a percentage of
                // song.duration.
                views.setProgressBar(R.id.pb_playing_song, 100, ImageLoader.getProgressPercentage(currentPosition, song.duration), false);

                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                // Mode 0 picks the plain repeat icon, 1 the repeat-all icon and 2 the repeat-one
                // icon; any other value leaves the icon unchanged.
                switch (service.getRepeatMode()) {
                    case 0:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                        break;
                    case 1:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                        break;
                    case 2:
                        views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                        break;
                    default:
                        break;
                }
            }
            views.setImageViewResource(R.id.button_toggle_play_pause,
                    isPlaying ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);
            pushUpdate(service, views, appWidgetIds);
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public void updateWidget(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_big_4x5");
        if (service == null) {
            return;
        }
        // Recreated if the field was cleared, so the removeCallbacks and postDelayed below never
        // run on null.
        if (handler == null) {
            handler = new Handler();
        }
        updateViews(service, appWidgetIds);
        // Cancel the previous periodic refresh before starting a new one
        if (updateTask != null) {
            handler.removeCallbacks(updateTask);
        }
        // The first timed refresh comes one second after this immediate render, and UpdateTask
        // keeps the chain going from there.
        updateTask = new UpdateTask(AppWidget_4x5.this, service, appWidgetIds);
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    public int getWidgetType() {
        return 5;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.app_widget_big;
    }

    @Override
    public String getWidgetKey() {
        return "app_widget_big_4x5";
    }
}
