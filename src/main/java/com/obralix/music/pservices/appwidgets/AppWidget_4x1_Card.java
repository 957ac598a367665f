/*
 * Builds the 4x1 card widget's RemoteViews from the current song and play state, and pushes them
 * in two stages. updateWidget first pushes the titles and the control icons. It then hands a
 * CardCoverLoader to service.post, which starts a Glide request for the song's cover. The
 * request's target writes the rounded cover, or a fallback image, into the same RemoteViews object
 * and pushes it again. The cover size and corner radius are static fields that updateWidget reads
 * once from dimension resources and the loader reads later. mTarget is also shared, so each new
 * load cancels the previous one.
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

public class AppWidget_4x1_Card extends BaseAppWidget {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AppWidget_4x1_Card instance;

    /**
     * Target of the last cover request. The next load passes it to Glide.clear before starting a
     * new request, and then replaces it.
     */
    Target<Bitmap> mTarget;
    /**
     * Square cover size in pixels and corner radius, shared by every instance. Zero means the
     * value is not loaded yet, so updateWidget reads it from resources on its first update that
     * has a song. If the resource itself resolves to 0, it is read again on every update.
     */
    static int imageSize = 0;
    static float cornerRadius = 0;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized AppWidget_4x1_Card getInstance() {
        if (instance == null) {
            instance = new AppWidget_4x1_Card();
        }
        return instance;
    }

    @Override
    protected int[] getDefaultSize() {
        return new int[]{350, 80, 4};
    }

    @Override
    public int getLayoutId(Context context) {
        // Checks run in order and the first match wins. A device that passes both isNote8 and isS8
        // gets the note8 layout, and isLarge is only consulted when neither matches.
        int layoutId;
        if (isNote8(context)) {
            layoutId = R.layout.app_widget_card_note8;
        } else if (isS8(context)) {
            layoutId = R.layout.app_widget_card_s8;
        } else {
            if (isLarge(context)) {
                layoutId = R.layout.app_widget_card_lager;
            } else {
                layoutId = R.layout.app_widget_card;
            }
        }
        return layoutId;
    }

    @Override
    public void updateWidget(final MusicService service, final int[] appWidgetIds) {
        DebugLog.loge("app_widget_4x1_card");
        // With a null service nothing is built or pushed, so the widget keeps whatever it showed
        // before.
        if (service == null) return;

        final RemoteViews views = new RemoteViews(service.getPackageName(), getLayoutId(service));

        bindCommonViews(service, views);

        final boolean isPlaying = service.isPlaying();
        final Song song = SongProvider.getCurrentSong(service);

        // A cursorId of -1 takes the else branch, which shows the no-song message, hides the
        // controls and skips the cover load entirely.
        if (song.cursorId != -1) {
            views.setViewVisibility(R.id.msg_no_selected_song, View.GONE);
            views.setViewVisibility(R.id.rl_control_music, View.VISIBLE);

            // Set the titles
            if (TextUtils.isEmpty(song.title) && TextUtils.isEmpty(song.artistName)) {
                views.setViewVisibility(R.id.media_titles, View.GONE);
            } else {
                views.setViewVisibility(R.id.media_titles, View.VISIBLE);
                views.setTextViewText(R.id.title, song.title);
                views.setTextViewText(R.id.text, getSubtitle(song));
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

            // This push shows the text and buttons before the cover arrives. The cover target
            // later changes this same views object and pushes it again, so everything set here is
            // sent a second time.
            pushUpdate(service, views, appWidgetIds);

            if (imageSize == 0) {
                imageSize = service.getResources().getDimensionPixelSize(R.dimen.app_widget_card_image_size);
            }

            if (cornerRadius == 0) {
                cornerRadius = service.getResources().getDimension(R.dimen.app_widget_card_radius);
            }

            Context context = service.getApplicationContext();
            // The loader reads the static size and radius when it runs, so both must be set before
            // this post. It captures the same views and widget ids that were just pushed.
            service.post(new CardCoverLoader(context, song, views, service, appWidgetIds));

        } else {
            views.setViewVisibility(R.id.msg_no_selected_song, View.VISIBLE);
            views.setViewVisibility(R.id.rl_control_music, View.GONE);
            // Update the app-widget
            pushUpdate(service, views, appWidgetIds);
        }
    }

    @Override
    public String getWidgetName() {
        return "app_widget_4x1_card";
    }

    @Override
    public int getWidgetType() {
        return 1;
    }

    class CardCoverLoader implements Runnable {
        Song song;
        Context context;
        RemoteViews views;
        MusicService service;
        int[] appWidgetIds;

        CardCoverLoader(Context context, Song song, RemoteViews views, MusicService service, int[] appWidgetIds) {
            this.context = context;
            this.song = song;
            this.views = views;
            this.service = service;
            this.appWidgetIds = appWidgetIds;
        }

        @Override
        public void run() {
            // Clearing the previous target cancels its request. Without this, a slow load for an
            // earlier song could finish later and overwrite the current cover.
            if (mTarget != null) {
                Glide.clear(mTarget);
            }
            CoverRequest.Builder builder = CoverRequest.Builder.of(Glide.with(context), song);
            builder.setSkipCache(true);
            com.bumptech.glide.BitmapRequestBuilder<?, Bitmap> req = builder.build().getRequest();
            req.f();
            // The target asks Glide for an imageSize by imageSize bitmap. If imageSize were still
            // 0, the requested size would be zero.
            CardCoverTarget target = new CardCoverTarget(imageSize, imageSize);
            req.into(target);
            mTarget = target;
        }

        class CardCoverTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

            CardCoverTarget(int width, int height) {
                super(width, height);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed load falls through to showCover(null), so the widget gets the bundled
                // ic_cover_widget image instead of keeping an old cover.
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
                    // The rounded bitmap is imageSize pixels square. cornerRadius goes into the
                    // third and fifth radius arguments, and 0 into the fourth and sixth. For
                    // example, imageSize 120 gives a 120x120 image with two rounded corners.
                    Bitmap b = createRoundedBitmap(toDrawable(context.getResources(), bitmap), imageSize, imageSize, cornerRadius, 0, cornerRadius, 0);
                    views.setImageViewBitmap(R.id.image, b);
                }
                // Pushes the full views again, including the titles and buttons that updateWidget
                // set earlier, now with the image.
                pushUpdate(service, views, appWidgetIds);
            }

        }
    }

}
