package app.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.services.music.MusicPlayer;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Both callbacks act only while the requested song is still current, so a slow load never
 * overwrites a newer song's cover.
 */
class ImageTarget extends SimpleTarget<Bitmap> {
    final ImageLoadTask imageLoadTask;

    ImageTarget(ImageLoadTask imageLoadTask, int width, int height) {
        super(width, height);
        this.imageLoadTask = imageLoadTask;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (MusicPlayer.getCurrentSong().isEqualsSong(imageLoadTask.song)) {
            // On failure the cover is set with null.
            imageLoadTask.widget.updateCover(imageLoadTask.service, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        if (MusicPlayer.getCurrentSong().isEqualsSong(imageLoadTask.song)) {
            imageLoadTask.widget.updateCover(imageLoadTask.service, resource);
        }
    }
}
