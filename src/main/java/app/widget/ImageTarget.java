package app.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c4.c_2;

import com.obralix.music.services.music.MusicPlayer;

import d4.g_2;

/**
 * Both callbacks act only while the requested song is still current, so a slow load never
 * overwrites a newer song's cover.
 */
class ImageTarget extends g_2<Bitmap> {
    final ImageLoadTask imageLoadTask;

    ImageTarget(ImageLoadTask imageLoadTask, int width, int height) {
        super(width, height);
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void d(Exception e, Drawable errorDrawable) {
        super.d(e, errorDrawable);
        if (MusicPlayer.getCurrentSong().equals(imageLoadTask.song)) {
            // On failure the cover is set with null.
            imageLoadTask.widget.updateCover(imageLoadTask.service, null);
        }
    }

    @Override
    public void h(Bitmap resource, c_2<? super Bitmap> transition) {
        if (MusicPlayer.getCurrentSong().equals(imageLoadTask.song)) {
            imageLoadTask.widget.updateCover(imageLoadTask.service, resource);
        }
    }
}
