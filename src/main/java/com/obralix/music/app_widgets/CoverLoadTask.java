/*
 * Loads the cover of one song as a bitmap through ImageLoader and Glide into a CoverTarget sized
 * size by size. The returned target is stored on the widget so that the next run can clear it. The
 * song is fixed at construction, which lets CoverTarget compare it with the song playing when the
 * result arrives.
 */
package com.obralix.music.app_widgets;

import android.content.Context;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

import artwork.ImageLoader;

class CoverLoadTask implements Runnable {
    final Context context;
    final Song song;
    final MusicService service;
    final AppWidget_size_5x5 widget;

    CoverLoadTask(AppWidget_size_5x5 widget, Context context, Song song, MusicService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.service = service;
    }

    @Override
    public void run() {
        // Any earlier target is passed to Glide.clear before a new load replaces it.
        if (AppWidget_size_5x5.getTarget(widget) != null) {
            Glide.clear(AppWidget_size_5x5.getTarget(widget));
        }

        // Both requested sides come from the widget's size, e.g. 1080 by 1080. The target returned
        // by into replaces the one cleared above.
        AppWidget_size_5x5.setTarget(widget, ImageLoader.Builder
                .from(Glide.with(context), song)
                .ignoreMediaStore(true)
                .asBitmap().build()
                .into(new CoverTarget(this, AppWidget_size_5x5.getSize(widget), AppWidget_size_5x5.getSize(widget))));
    }
}
