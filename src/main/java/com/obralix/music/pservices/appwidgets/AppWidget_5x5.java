/*
 * Drives the larger music widget in the same way as the 5x2 one. performUpdate pushes a full
 * RemoteViews snapshot and starts a one-second Handler loop that repeats it while the service is
 * playing. Each tick hands a loader to the service that fetches the song's cover through Glide and
 * pushes it, unrounded, in a separate RemoteViews. This layout sizes the cover to the shorter side
 * of the screen. Its text shows the queue position as "n/total" and a song-info line, with no
 * start or end time. The singleton holds the handler, the scheduled task and the last Glide
 * target.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.BaseApplication;
import com.obralix.music.core.storage.playback.PlaybackStore;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.cover.CoverRequest;
import com.obralix.music.pservices.util.ScreenUtils;
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

public class AppWidget_5x5 extends BaseAppWidget {
    private static AppWidget_5x5 instance;

    Handler handler = new Handler();

    /**
     * Lazy singleton; being synchronized keeps concurrent first calls from creating two instances,
     * each with its own handler and target.
     */
    public static synchronized AppWidget_5x5 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x5();
        }
        return instance;
    }

    @Override
    protected int[] getBackgroundSize() {
        // Same three-value shape as the 5x2 widget (width, height, corner dp), but with a taller
        // second value for this layout.
        return new int[]{350, 550, 4};
    }

    /**
     * Kept so performUpdate can remove the pending tick before it posts a new one; otherwise
     * repeated calls would stack one-second loops.
     */
    private Runnable updateTask = null;

    @Override
    public void performUpdate(final MusicService mService, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x5");
        // With no service there is nothing to read, so nothing is pushed and no loop starts.
        if (mService == null)
            return;

        if (handler == null)
            handler = new Handler();

        // Pushed immediately, because the first scheduled tick comes only after one second.
        updateViews(mService, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        if (updateTask != null)
            handler.removeCallbacks(updateTask);
        updateTask = new UpdateTask(this, mService, appWidgetIds);
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * A self-reposting refresh tick; it ends when the service stops playing or when performUpdate
     * removes it from the handler.
     */
    class UpdateTask implements Runnable {
        final AppWidget_5x5 widget;
        final MusicService service;
        final int[] appWidgetIds;

        UpdateTask(AppWidget_5x5 widget, MusicService mService, int[] appWidgetIds) {
            this.widget = widget;
            this.service = mService;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            if (service == null)
                return;

            // A paused flag skips the view refresh and the cover fetch but not the reschedule
            // below, so the loop survives the pause.
            if (!BaseApplication.updatesPaused) {
                updateViews(service, appWidgetIds);
                Song song = PlaybackStore.getCurrentSong(service);

                // The target is a square of the shorter screen side. Example: a 1080 by 2340
                // screen gives minSize 1080, so Glide is asked for 1080 by 1080.
                Point screenSize = ScreenUtils.getScreenSize(service);
                int minSize = Math.min(screenSize.x, screenSize.y);

                Context context = service.getApplicationContext();
                // The loader carries this tick's song and size into the service's post method.
                service.post(new CoverLoader(this, context, song, minSize));
            }
            // Reposting depends on isPlaying at the end of the tick, so a paused player lets the
            // loop lapse until performUpdate runs again.
            if (service.isPlaying()) {
                handler.postDelayed(UpdateTask.this, 1000);
            }
        }

        /**
         * Captures song and minSize when the tick runs, so the later load uses the values from
         * that moment.
         */
        class CoverLoader implements Runnable {

            final UpdateTask task;

            final Context context;
            final Song song;
            final int minSize;

            CoverLoader(UpdateTask task, Context context, Song song, int minSize) {
                this.task = task;
                this.context = context;
                this.song = song;
                this.minSize = minSize;
            }

            @Override
            public void run() {
                // The previous target goes to Glide.clear before a new one is stored, so only the
                // latest request is tracked.
                if (widget.coverRequest != null) {
                    Glide.clear(widget.coverRequest);
                }

                CoverRequest.Builder builder = CoverRequest.Builder.from(Glide.with(context), song);
                builder.setEnabled(true);
                CoverRequest request = builder.build();

                GenericRequestBuilder builderAfter = request.getRequestBuilder();

                // Width and height both equal minSize, which sets the size Glide decodes to.
                CoverTarget target = new CoverTarget(this, minSize, minSize);

                builderAfter.into(target);
                widget.coverRequest = target;
            }

            /**
             * Glide callback target; success and failure both push an image through showCover.
             */
            class CoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
                final CoverLoader loader;

                CoverTarget(CoverLoader loader, int width, int height) {
                    super(width, height);
                    this.loader = loader;
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    showCover(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // Null here leads showCover to the bundled placeholder, so a failed load still
                    // replaces the image.
                    showCover((Bitmap) null);
                }

                private void showCover(Bitmap resource) {
                    RemoteViews appWidgetView = new RemoteViews(loader.task.service.getPackageName(), getLayoutRes(loader.context));
                    if (resource == null) { // If not cover image, use the default bitmap, we don't send null bitmap to overlay make sure it's always a new valid bitmap
                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_cover_widget));
                    } else {
                        // The bitmap is set as delivered, with no corner rounding.
                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, resource);
                    }
                    loader.task.widget.pushUpdate(loader.task.service, appWidgetView, loader.task.appWidgetIds);
                }
            }
        }
    }

    /**
     * The target from the latest CoverLoader; the next loader clears it through Glide before it
     * stores its own.
     */
    Target<Bitmap> coverRequest;

    /**
     * Builds and pushes the full snapshot for the current song; called from performUpdate and from
     * each tick.
     */
    final void updateViews(final MusicService mService, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(mService.getPackageName(), getLayoutRes(mService));
        setUpViews(mService, views);

        final boolean playing = mService.isPlaying();
        final Song song = PlaybackStore.getCurrentSong(mService);

        // cursorId -1 means no song: only the message is visible, and the method pushes and
        // returns before it touches text, modes or progress.
        if (song.cursorId == -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(mService, views, appWidgetIds);
            return;
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        }

        // Both text views hide only when title and artist are both empty; otherwise both show, and
        // position, info, progress, shuffle and repeat are set.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(butterknife.R.id.title, View.GONE);
            views.setViewVisibility(butterknife.R.id.text, View.GONE);
        } else {
            views.setViewVisibility(butterknife.R.id.title, View.VISIBLE);
            views.setViewVisibility(butterknife.R.id.text, View.VISIBLE);
            views.setTextViewText(butterknife.R.id.title, song.title);
            // Java evaluates left to right, so getPosition() + 1 is integer addition before the
            // string join. Example: position 0 in a 12-song queue shows "1/12".
            views.setTextViewText(R.id.position, mService.getPosition() + 1 + "/" + mService.getPlayingQueue().size());
            views.setTextViewText(butterknife.R.id.text, getSongInfo(song));
            // The bar's max is 100; progress here divides by song.duration, not by the service's
            // getSongDuration as in the 5x2 widget.
            views.setProgressBar(R.id.pb_playing_song, 100, ImageLoader.getProgressPercent(mService.getSongProgress(), song.duration), false);

            // Only shuffle mode 1 shows the active icon.
            if (mService.getShuffleMode() == 1){
                views.setImageViewResource(R.id.ib_shuffle,R.drawable.ic_shuffle_widget_active);
            }else {
                views.setImageViewResource(R.id.ib_shuffle,R.drawable.ic_shuffle_widget);
            }

            int mkMode = mService.getRepeatMode();
            // Modes 0, 1 and 2 pick the off, all and one icons; other values leave the icon as it
            // was.
            switch (mkMode) {
                case 0:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                    break;
                case 1:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                    break;
                case 2:
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                    break;
            }
        }
        // Set whenever a song exists, even when the titles are hidden; the play/pause icon
        // reflects isPlaying read before the branches.
        views.setImageViewResource(R.id.button_toggle_play_pause,
                playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
        views.setImageViewResource(R.id.button_next,R.drawable.ic_next_widget);
        views.setImageViewResource(R.id.button_prev,R.drawable.ic_previous_widget);
        pushUpdate(mService, views, appWidgetIds);
    }

    @Override
    public int getLayoutRes(Context context) {
        return R.layout.app_widget_5x5;
    }

    @Override
    public String getName() {
        return "app_widget_5x5";
    }

    @Override
    public int getWidgetType() {
        return 5;
    }
}
