/*
 * Runs the 4x2 widget, which shows titles, shuffle and repeat icons, elapsed and total time, a
 * progress bar and the cover. updateWidget renders the views at once, then restarts a
 * SmallRefreshTask loop on a Handler, with ticks one second apart. Each tick re-renders through
 * updateViews and, while the app is not in the background, starts a new cover load. The loop
 * schedules itself again only while the service is playing. The cover target pushes a fresh
 * RemoteViews that holds only the image. The static cover size and radius are filled inside the
 * refresh task, so the first cover load happens on the first tick, not in updateWidget.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.BaseApplication;
import com.obralix.music.core.player.state.SongProvider;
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

public class AppWidget_4x2 extends BaseAppWidget {

    private static AppWidget_4x2 instance;

    /**
     * Target of the last cover request. Each load passes it to Glide.clear, then replaces it.
     */
    Target<Bitmap> mTarget;
    /**
     * Cover size and radius shared by every instance. They are set lazily by SmallRefreshTask
     * rather than by updateWidget.
     */
    static int imageSize = 0;
    static float cornerRadius = 0;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized AppWidget_4x2 getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x2();
        }
        return instance;
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{250, 200, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        int layoutId;
        // Note8, S8 and large devices share app_widget_small_large. All other devices get
        // app_widget_small.
        if (isNote8(context) || isS8(context) || isLarge(context)) {
            layoutId = R.layout.app_widget_small_large;
        } else {
            layoutId = R.layout.app_widget_small;
        }
        return layoutId;
    }

    /**
     * A no-argument Handler is bound to the Looper of the thread that constructs this widget, so
     * refresh ticks run on that thread.
     */
    Handler handler = new Handler();
    /**
     * The currently scheduled refresh loop. It is kept so that the next updateWidget can remove it
     * before starting a new one.
     */
    private Runnable refreshTask = null;

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        if (service == null) return;

        // Recreates the handler if it is null, so the removeCallbacks and postDelayed calls below
        // always have one.
        if (handler == null) {
            handler = new Handler();
        }

        updateViews(service, appWidgetIds);

        // Stop the previous refresh loop before starting a new one
        handler.removeCallbacks(refreshTask);
        // Replacing the task after removing the old callbacks keeps only one loop alive. Each call
        // restarts the one-second countdown.
        refreshTask = new SmallRefreshTask(this, service, appWidgetIds);
        handler.postDelayed(refreshTask, 1000L);
    }

    /**
     * Update the widget.
     */
    final void updateViews(MusicService service, int[] appWidgetIds) {
        DebugLog.loge("app_widget_small_4x2");
        // Renders text, icons and progress only. The cover is loaded separately by the refresh
        // task.
        if (service == null) return;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        bindCommonViews(service, views);

        final Song song = SongProvider.getCurrentSong(service);
        final boolean isPlaying = service.isPlaying();

        // A cursorId of -1 shows the no-song message and hides the controls, and the times and
        // progress bar are not touched.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set the titles
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // The subtitle here is the raw artistName. The 4x1 widgets use getSubtitle
                // instead.
                views.setTextViewText(R.id.text, song.artistName);
                // Shuffle mode
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                // Repeat mode
                final int repeatMode = service.getRepeatMode();
                // Repeat modes 0, 1 and 2 map to the plain, repeat-all and repeat-one icons. Other
                // values leave the icon unchanged.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
                int currPosition = service.getCurrentPosition();
                // The end time comes from the song's own duration, while the progress below
                // divides by service.getDuration(). The two can differ if those sources disagree.
                views.setTextViewText(R.id.endTime, ImageLoader.formatTime(song.duration));
                views.setTextViewText(R.id.startTime,ImageLoader.formatTime(currPosition));

                int p = ImageLoader.getProgress(currPosition, service.getDuration());
                // The bar's maximum is fixed at 100, so getProgress must return a value on that
                // scale. The final false makes the bar determinate.
                views.setProgressBar(R.id.pb_playing_song, 100, p, false);
            }


            // Set correct drawable for pause state
            final int playButtonResId = isPlaying
                    ? R.drawable.ic_pause_widget
                    : R.drawable.ic_play_widget_active;
            views.setImageViewResource(R.id.button_toggle_play_pause, playButtonResId);

            // Set correct drawable for next state
            views.setImageViewResource(R.id.button_next, R.drawable.ic_next_widget);

            // Set correct drawable for prev state
            views.setImageViewResource(R.id.button_prev, R.drawable.ic_previous_widget);

            pushUpdate(service, views, appWidgetIds);

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            // Update the app-widget
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_small_4x2";
    }

    @Override
    public int getWidgetType() {
        return 2;
    }

    class SmallRefreshTask implements Runnable {
        MusicService service;
        int[] appWidgetIds;
        AppWidget_4x2 widget;

        SmallRefreshTask(AppWidget_4x2 widget, MusicService service, int[] appWidgetIds) {
            this.widget = widget;
            this.service = service;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            // The service reference is fixed when the task is built, so this check only guards a
            // task created with null.
            if (service == null) return;

            // While the app is in the background, the tick skips both the view refresh and the
            // cover load. If the service is playing, the loop still reschedules.
            if (!BaseApplication.isInBackground) {
                widget.updateViews(service, appWidgetIds);
                Song song = SongProvider.getCurrentSong(service);

                if (imageSize == 0) {
                    imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_small_image_size);
                }

                if (cornerRadius == 0) {
                    cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
                }

                Context context = service.getApplicationContext();
                // A new cover load is started on every foreground tick. While playing, that means
                // one load per second, and each load clears the previous target.
                service.post(new SmallCoverLoader(context, song));
            }

            // Rescheduling depends only on isPlaying. Once playback stops, the current tick is the
            // last, and the loop resumes only when updateWidget runs again.
            if (service.isPlaying()) {
                widget.handler.postDelayed(this, 1000L);
            }
        }

        class SmallCoverLoader implements Runnable {
            Song song;
            Context context;

            SmallCoverLoader(Context context, Song song) {
                this.context = context;
                this.song = song;
            }

            @Override
            public void run() {
                // Cancels the previous second's cover request before starting a new one, so only
                // the latest request can deliver.
                if (mTarget != null) {
                    Glide.clear(mTarget);
                }
                CoverRequest.Builder builder = CoverRequest.Builder.of(Glide.with(context), song);
                builder.setSkipCache(true);
                com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> req = builder.build().getRequest();
                req.f();
                SmallCoverTarget target = new SmallCoverTarget(imageSize, imageSize);
                req.into(target);
                mTarget = target;
            }

            class SmallCoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

                SmallCoverTarget(int width, int height) {
                    super(width, height);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure the widget shows the bundled ic_cover_widget image.
                    showCover(null);
                }

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> p1) {
                    showCover(bitmap);
                }

                private void showCover(Bitmap bitmap) {
                    // Builds a new RemoteViews from the current layout and sets only the image on
                    // it, not the text or controls that updateViews pushed.
                    RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));
                    if (bitmap == null) {
                        Resources r = context.getResources();
                        Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.ic_cover_widget);
                        views.setImageViewBitmap(R.id.image, bmp);
                    } else {
                        // Only the first radius argument gets cornerRadius, and the other three
                        // get 0. This differs from the 4x1 widgets, which round two corners.
                        Bitmap b = createRoundedBitmap(toDrawable(service.getResources(), bitmap), imageSize, imageSize,
                                cornerRadius, 0, 0, 0);
                        views.setImageViewBitmap(R.id.image, b);
                    }
                    pushUpdate(service, views, appWidgetIds);
                }

            }
        }
    }

}
