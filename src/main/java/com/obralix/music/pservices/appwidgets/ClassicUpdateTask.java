/*
 * Starts the cover load for the classic widget. It clears the previous target, builds a bitmap
 * request for the song with checkIgnoreMediaStore set, and sends the result to a
 * ClassicCoverTarget sized by AppWidget_5x1.coverSizePx, which it then records on the widget.
 */
package com.obralix.music.pservices.appwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.obralix.music.data.models.Song;
import com.obralix.music.pservices.MusicService;
import com.obralix.music.pservices.glide.SongGlideRequest;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * Carries everything the cover target needs to finish the update after the asynchronous load;
 * AppWidget_5x1.updateWidget builds it with views it has already pushed.
 */
class ClassicUpdateTask implements Runnable {
    final AppWidget_5x1 widget;
    final Context context;
    final Song song;
    final RemoteViews views;
    final MusicService musicService;
    final int[] appWidgetIds;

    ClassicUpdateTask(AppWidget_5x1 widget, Context context, Song song, RemoteViews views,
                      MusicService musicService,
                      int[] appWidgetIds) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.views = views;
        this.musicService = musicService;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void run() {
        // Any earlier target goes to Glide.clear before a new one replaces it, so only the latest
        // request is tracked.
        if (widget.artworkTarget != null) {
            Glide.clear(widget.artworkTarget);
        }
        SongGlideRequest.Builder requestBuilder = SongGlideRequest.Builder.from(Glide.with(context), song);
        requestBuilder.checkIgnoreMediaStore(true);
        BitmapRequestBuilder<?, Bitmap> drawableRequest = requestBuilder.asBitmap().build();
        drawableRequest.f();

        // Both sides come from AppWidget_5x1.coverSizePx, which updateWidget sets before handing
        // this task off.
        ClassicCoverTarget coverTarget = new ClassicCoverTarget(ClassicUpdateTask.this, AppWidget_5x1.coverSizePx,
                AppWidget_5x1.coverSizePx);
        drawableRequest.into(coverTarget);
        widget.artworkTarget = coverTarget;
    }
}
