/*
 * Drives a home-screen music widget from the playback service. performUpdate builds one
 * RemoteViews snapshot of the current song and pushes it, then starts a task on a Handler that
 * repeats the snapshot every second while the service reports it is playing. Each tick also hands
 * a cover loader to the service, which asks Glide for the song's artwork through CoverRequest and
 * pushes a second RemoteViews that carries only the rounded image. The single instance from
 * getInstance holds the handler, the scheduled task and the last Glide target. The image size and
 * corner radius are static and read from resources while they are still zero.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obralix.music.utils.ImageLoader;
import com.utility.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

public class AppWidget_5x2 extends BaseAppWidget {
    /**
     * Created lazily by getInstance; the synchronized getter keeps two first calls from building
     * two widgets, each with its own handler and cover target.
     */
    private static AppWidget_5x2 instance;

    /**
     * The refresh task is posted to and removed from this one handler, so removeCallbacks in
     * performUpdate can find the task posted earlier.
     */
    Handler handler = new Handler();

    public static synchronized AppWidget_5x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_5x2();
        }
        return instance;
    }

    @Override
    protected int[] getBackgroundSize() {
        // Three values in the same shape as getPreviewSize in DialogBlurActivity, where indexes 0
        // and 1 are a width and height and index 2 is a corner size in dp.
        return new int[]{350, 200, 4};
    }

    /**
     * The tick scheduled most recently; without it performUpdate could not cancel the old loop,
     * and each call would add another parallel one-second loop.
     */
    private Runnable updateTask = null;

    @Override
    public void performUpdate(final MusicService mService, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_5x2");
        // Every later step reads from the service, so a null service means nothing is pushed and
        // no loop starts.
        if (mService == null)
            return;

        if (handler == null)
            handler = new Handler();

        // Pushed at once so the widget shows the new state before the first tick, which comes one
        // second later.
        updateViews(mService, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        if (updateTask != null)
            handler.removeCallbacks(updateTask);
        updateTask = new UpdateTask(this, mService, appWidgetIds);
        handler.postDelayed(updateTask, 1000);
    }

    /**
     * One refresh tick bound to a service and a set of widget ids; it reposts itself, so a single
     * instance keeps looping until playback stops or performUpdate removes it.
     */
    class UpdateTask implements Runnable {
        final AppWidget_5x2 widget;
        final MusicService service;
        final int[] appWidgetIds;

        UpdateTask(AppWidget_5x2 widget, MusicService mService, int[] appWidgetIds) {
            this.widget = widget;
            this.service = mService;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            if (service == null)
                return;

            // While BaseApplication.updatesPaused is set, a tick skips both the text refresh and
            // the cover load but still reschedules below, so updates resume on the first tick
            // after the flag clears.
            if (!BaseApplication.updatesPaused) {
                updateViews(service, appWidgetIds);
                Song song = PlaybackStore.getCurrentSong(service);

                // Sizes need a Resources instance, which first becomes available here; the zero
                // checks mean they are read on the first tick and reused by later ticks and by
                // CoverTarget.
                if (imageSize == 0)
                    imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                if (cornerRadius == 0)
                    cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                // Glide.with on the application context binds the request to the application
                // lifecycle, not to a component's.
                final Context context = service.getApplicationContext();
                // The cover load is handed to the service's post method as a separate Runnable,
                // carrying the song read on this tick.
                service.post(new CoverLoader(this, context, song));
            }
            // The loop reschedules only while playing. Example: if playback pauses at 3.2 s, the
            // tick at 4 s sees isPlaying false and posts nothing, and the loop restarts only on
            // the next performUpdate.
            if (service.isPlaying()) {
                handler.postDelayed(UpdateTask.this, 1000);
            }
        }

        /**
         * Carries the song captured on the tick, so the artwork request matches the text pushed in
         * that same tick.
         */
        class CoverLoader implements Runnable {
            final UpdateTask task;

            final Context context;
            final Song song;

            CoverLoader(UpdateTask task, Context context, Song song) {
                this.task = task;
                this.context = context;
                this.song = song;
            }

            @Override
            public void run() {
                // The previous target is handed to Glide.clear before a new one is made, so only
                // the latest cover request is tracked per instance.
                if (widget.coverRequest != null) {
                    Glide.clear(widget.coverRequest);
                }

                // The request is built from the song with loading enabled, and its bitmap builder
                // is then loaded into a target of fixed size.
                CoverRequest.Builder builder = CoverRequest.Builder.from(Glide.with(context), song);
                builder.setEnabled(true);
                CoverRequest request = builder.build();
                com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> builderAfter = request.getRequestBuilder();
                builderAfter.f();

                // A square target of imageSize tells Glide to decode to the small widget image
                // size, not the bitmap's full size.
                CoverTarget target = new CoverTarget(this, imageSize, imageSize);

                builderAfter.into(target);
                // Kept so the next tick can pass this target to Glide.clear.
                widget.coverRequest = target;
            }

            /**
             * Both success and failure end in showCover, so each completed load pushes an image.
             */
            class CoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
                final CoverLoader loader;

                CoverTarget(CoverLoader loader, int width, int height) {
                    super(width, height);
                    this.loader = loader;
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // The failure path passes null, and showCover turns it into the bundled
                    // placeholder.
                    showCover((Bitmap) null);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    showCover(resource);
                }

                private void showCover(Bitmap resource) {
                    // A fresh RemoteViews on the same layout carries only the image change.
                    RemoteViews appWidgetView = new RemoteViews(loader.task.service.getPackageName(), getLayoutRes(loader.context));
                    if (resource == null) { // If not cover image, use the default bitmap, we don't send null bitmap to overlay make sure it's always a new valid bitmap
                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, BitmapFactory.decodeResource(loader.context.getResources(), R.drawable.ic_cover_widget));
                    } else {
                        // Non-null covers are drawn through createRoundedBitmap into an imageSize
                        // square with the cached cornerRadius; the placeholder branch above is not
                        // rounded.
                        appWidgetView.setImageViewBitmap(com.utility.R.id.image, BaseAppWidget.createRoundedBitmap(loader.task.widget.createBitmapDrawable(loader.task.service.getResources(), resource), imageSize, imageSize, cornerRadius, 0.0f, 0.0f, 0.0f));
                    }
                    loader.task.widget.pushUpdate(loader.task.service, appWidgetView, loader.task.appWidgetIds);
                }
            }
        }
    }

    /**
     * Shared by all ticks and targets; a value of zero means it has not yet been read from
     * resources.
     */
    static int imageSize;
    static float cornerRadius;

    /**
     * The Glide target handed out most recently by a CoverLoader; each load reads it and then
     * replaces it.
     */
    Target<Bitmap> coverRequest;

    /**
     * Builds a complete RemoteViews for the current playback state and pushes it; performUpdate
     * calls it directly, and so does every tick.
     */
    final void updateViews(final MusicService mService, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(mService.getPackageName(), getLayoutRes(mService));
        setUpViews(mService, views);

        final boolean playing = mService.isPlaying();
        final Song song = PlaybackStore.getCurrentSong(mService);

        // A cursorId of -1 is the no-song case: the message shows, the controls hide, and the
        // method pushes and returns before it reads title, modes or progress.
        if (song.cursorId == -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            pushUpdate(mService, views, appWidgetIds);
            return;
        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);
        }

        // Titles hide only when both title and artist are empty; if either is present, both text
        // views are set. Shuffle, repeat and progress are updated only in this branch.
        if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
            views.setViewVisibility(R.id.media_titles, View.GONE);
        } else {
            views.setViewVisibility(R.id.media_titles, View.VISIBLE);
            views.setTextViewText(butterknife.R.id.title, song.title);
            views.setTextViewText(butterknife.R.id.text, song.artistName);
            // Shuffle mode 1 shows the active icon; any other value shows the inactive one.
            if (mService.getShuffleMode() == 1){
                views.setImageViewResource(R.id.ib_shuffle,R.drawable.ic_shuffle_widget_active);
            }else {
                views.setImageViewResource(R.id.ib_shuffle,R.drawable.ic_shuffle_widget);
            }

            int mkMode = mService.getRepeatMode();
            // Repeat modes 0, 1 and 2 pick the off, repeat-all and repeat-one icons; any other
            // value leaves the icon unchanged.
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

            int pos = mService.getSongProgress();

            // The end-time text uses the stored song.duration, while the bar below divides by the
            // service's getSongDuration.
            views.setTextViewText(R.id.endTime, ImageLoader.formatDuration(song.duration));
            views.setTextViewText(R.id.startTime, ImageLoader.formatDuration(pos));
            // The bar's max is 100, so the value from getProgressPercent is shown as a percentage.
            views.setProgressBar(R.id.pb_playing_song, 100, ImageLoader.getProgressPercent(pos, mService.getSongDuration()), false);
        }
        // Play/pause, next and previous icons are set for every song that passes the no-song
        // return; the play/pause icon follows isPlaying read at the start.
        views.setImageViewResource(R.id.button_toggle_play_pause,
                playing ? R.drawable.ic_pause_widget : R.drawable.ic_play_widget_active);
        views.setImageViewResource(R.id.button_next,R.drawable.ic_next_widget);
        views.setImageViewResource(R.id.button_prev,R.drawable.ic_previous_widget);

        pushUpdate(mService, views, appWidgetIds);
    }

    @Override
    public int getLayoutRes(Context context) {
        return R.layout.app_widget_5x2;
    }

    @Override
    public String getName() {
        return "app_widget_5x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }
}
