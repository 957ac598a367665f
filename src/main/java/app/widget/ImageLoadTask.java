package app.widget;

import android.content.Context;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicService;

import artwork.ImageLoader;

/**
 * Posted to the UI thread by startImageLoad; it keeps the song that was current when the load was
 * requested.
 */
class ImageLoadTask implements Runnable {
    final BaseAppWidget widget;
    final Context context;
    final Song song;
    final MusicService service;

    ImageLoadTask(BaseAppWidget widget, Context context, Song song, MusicService service) {
        this.widget = widget;
        this.context = context;
        this.song = song;
        this.service = service;
    }

    @Override
    public void run() {
        if (widget.getImageRequest() != null) Glide.clear(widget.getImageRequest());
        // Read at run time, so the target is square with imageSize on each side.
        int size = BaseAppWidget.imageSize;
        widget.setImageRequest(ImageLoader.Builder.from(Glide.with(context), song)
                .ignoreMediaStore(true)
                .asBitmap()
                .build()
                .centerCrop()
                .into(new ImageTarget(this, size, size)));
    }
}
