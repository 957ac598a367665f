/*
 * Starts a Glide bitmap load of one song's artwork for a queue widget, skipping the MediaStore,
 * and records the new target on the widget. QueueWidgetProvider posts it through the service's UI
 * thread, and ArtworkTarget later hands the bitmap back to the widget.
 */
package app.widget3;

import android.content.Context;

import artwork.ImageLoader;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

class ArtworkLoadTask implements Runnable {
    final QueueWidgetProvider widget;
    final Context context;
    final Song song;
    final MusicService service;

    ArtworkLoadTask(QueueWidgetProvider widget, Context context, Song song, MusicService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.service = service;
    }

    @Override
    public void run() {
        // The previous target is handed to Glide.clear before a new one is stored, so only the
        // latest load is kept.
        if (widget.getArtworkTarget() != null) {
            Glide.clear(widget.getArtworkTarget());
        }

        // The widget's artwork size is passed as both width and height, so Glide is asked for a
        // square bitmap of the dimension read in updateWidgets.
        widget.setArtworkTarget(ImageLoader
            .Builder
            .from(Glide.with(context), song)
            .ignoreMediaStore(true)
            .asBitmap()
            .build()
            .into(new ArtworkTarget(this, widget.getArtworkSize(), widget.getArtworkSize())));
    }
}
