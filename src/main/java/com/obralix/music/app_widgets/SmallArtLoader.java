/*
 * Runnable that restarts the 4x2 widget's cover request for one song, posted by the widget's
 * loadArt. Its song, service and widget fields are read back by SmallArtTarget to check that the
 * song is still current before calling updateCover.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

import artwork.ImageLoader;

/**
 * Replaces the widget's cover request. The previous target goes to Glide.clear first, then the new
 * request is stored.
 */
class SmallArtLoader implements Runnable {
    /**
     * Application context from loadArt, so Glide.with ties the request to the application rather
     * than to a screen.
     */
    final Context context;
    final Song song;
    final MusicService service;
    final AppWidget_size_4x2 widget;

    SmallArtLoader(AppWidget_size_4x2 widget, Context context, Song song, MusicService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.service = service;
    }

    @Override
    public void run() {
        // Clearing cancels the earlier request, so a slower result for the earlier song cannot
        // reach this target.
        if (AppWidget_size_4x2.getTarget(widget) != null) {
            Glide.clear(AppWidget_size_4x2.getTarget(widget));
        }
        // The bitmap is center-cropped to the widget's square imageSize; if imageSize is still 0
        // here, the target is built with a 0 size.
        AppWidget_size_4x2.setTarget(widget, ImageLoader.Builder.from(Glide.with(context), song)
                .ignoreMediaStore(true)
                .asBitmap()
                .build()
                .centerCrop()
                .into(new SmallArtTarget(this, AppWidget_size_4x2.getImageSize(), AppWidget_size_4x2.getImageSize())));
    }
}
