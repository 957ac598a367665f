/*
 * Builds the classic 4x1 widget. Alongside titles and transport buttons, it shows shuffle and
 * repeat icons, then loads the song's cover through Glide in a second stage. updateWidget pushes
 * the text, buttons and mode icons first. It then posts a ClassicCoverLoader through the service.
 * That loader's target writes the rounded cover, or a fallback, into the same RemoteViews and
 * pushes it again. The static cover size and radius are filled by updateWidget before the post,
 * and the loader reads them. mTarget lets each new load cancel the one before it.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.obralix.music.core.player.state.SongProvider;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.appwidgets.base.BaseAppWidget;
import com.obralix.music.pservices.cover.CoverRequest;
import com.utility.DebugLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;

public class AppWidget_4x1_Classic extends BaseAppWidget {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AppWidget_4x1_Classic instance;

    /**
     * Target of the last cover request. The next load passes it to Glide.clear before starting a
     * new request, and then replaces it.
     */
    Target<Bitmap> mTarget;
    /**
     * Cover size and radius shared by every instance of this class, and loaded once on the first
     * update that has a song. The radius comes from the same app_widget_card_radius dimension the
     * card widget uses, but this class keeps its own static copy.
     */
    static int imageSize = 0;
    static float cornerRadius = 0;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized AppWidget_4x1_Classic getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Classic();
        }
        return instance;
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{300, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        int layoutId;
        // Note8, S8 and large devices all share one large layout. Every other device gets
        // app_widget_classic.
        if (isNote8(context) || isS8(context) || isLarge(context)) {
            layoutId = R.layout.app_widget_classic_large;
        } else {
            layoutId = R.layout.app_widget_classic;
        }
        return layoutId;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_classic");
        // With a null service nothing is built or pushed.
        if (service == null) return;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        bindCommonViews(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = SongProvider.getCurrentSong(service);

        // A cursorId of -1 shows the no-song message, hides the controls and skips both the mode
        // icons and the cover load.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set the titles
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                // R.id.text is made visible explicitly before it is filled, so the subtitle shows
                // even if the layout hides it by default.
                views.setViewVisibility(R.id.text, View.VISIBLE);
                views.setTextViewText(R.id.text, getSubtitle(song));
                // Shuffle mode
                if (service.getShuffleMode() == 1) {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget_active);
                } else {
                    views.setImageViewResource(R.id.ib_shuffle, R.drawable.ic_shuffle_widget);
                }
                // Repeat mode
                final int repeatMode = service.getRepeatMode();
                // Repeat mode 0 shows the plain icon, 1 the repeat-all icon and 2 the repeat-one
                // icon. Any other value sets nothing here, so the layout's icon stays in place.
                if (repeatMode == 0) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeat_widget);
                } else if (repeatMode == 1) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatall_widget_active);
                } else if (repeatMode == 2) {
                    views.setImageViewResource(R.id.ib_repeat, R.drawable.ic_repeatone_widget_active);
                }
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

            // This first push shows the text, buttons and mode icons at once. The cover target
            // later changes this same views object and pushes it again.
            pushUpdate(service, views, appWidgetIds);

            // The size is read only while it is still 0, so later updates reuse the cached pixel
            // value.
            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_classic_image_size);
            }

            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            Context context = service.getApplicationContext();
            // Posted after the size and radius are set, because the loader reads both statics when
            // it runs.
            service.post(new ClassicCoverLoader(context, song, views, service, appWidgetIds));

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            // Update the app-widget
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_classic";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    class ClassicCoverLoader implements Runnable {
        Song song;
        Context context;
        RemoteViews views;
        MusicService service;
        int[] appWidgetIds;

        ClassicCoverLoader(Context context, Song song, RemoteViews views, MusicService service, int[] appWidgetIds) {
            this.context = context;
            this.song = song;
            this.views = views;
            this.service = service;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            // Cancels the previous cover request, so a late result for an earlier song cannot
            // replace the current cover.
            if (mTarget != null) {
                Glide.clear(mTarget);
            }
            CoverRequest.Builder builder = CoverRequest.Builder.of(Glide.with(context), song);
            builder.setSkipCache(true);
            com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> req = builder.build().getRequest();
            req.f();
            // Asks Glide for a square bitmap with imageSize pixels on each side.
            ClassicCoverTarget target = new ClassicCoverTarget(imageSize, imageSize);
            req.into(target);
            mTarget = target;
        }

        class ClassicCoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

            ClassicCoverTarget(int width, int height) {
                super(width, height);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // On failure the widget falls back to the bundled ic_cover_widget image and still
                // pushes an update.
                showCover(null);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> p1) {
                showCover(bitmap);
            }

            private void showCover(Bitmap bitmap) {
                if (bitmap == null) {
                    Resources r = context.getResources();
                    Bitmap bmp = BitmapFactory.decodeResource(r, R.drawable.ic_cover_widget);
                    views.setImageViewBitmap(R.id.image, bmp);
                }else {
                    // cornerRadius is passed in the third and fifth radius arguments and 0 in the
                    // fourth and sixth, on an imageSize-square bitmap. For example, with imageSize
                    // 100 the image is 100x100.
                    Bitmap b = createRoundedBitmap(toDrawable(context.getResources(), bitmap), imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                    views.setImageViewBitmap(R.id.image, b);
                }
                // Pushes the whole views object again, with the text and mode icons from
                // updateWidget plus the new image.
                pushUpdate(service, views, appWidgetIds);
            }

        }
    }

}
