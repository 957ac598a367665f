/*
 * Receives the artwork bitmap for one ArtworkLoadTask and passes it to the widget only if the song
 * now playing is the one the load started for. A slow load for an earlier track therefore cannot
 * overwrite newer artwork.
 */
package app.widget3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import com.bumptech.glide.request.target.SimpleTarget;

class ArtworkTarget extends SimpleTarget<Bitmap> {
    final ArtworkLoadTask loadTask;

    ArtworkTarget(ArtworkLoadTask loadTask, int width, int height) {
        super(width, height);
        this.loadTask = loadTask;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // On failure a null bitmap is pushed, which applyArtwork turns into the default cover. A
        // null current song leaves the widget untouched.
        super.onLoadFailed(e, errorDrawable);
        Song currentSong = MusicPlayer.getCurrentSong();
        if (currentSong != null && currentSong.isEqualsSong(loadTask.song)) {
            loadTask.widget.pushArtwork(loadTask.service, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        Song currentSong = MusicPlayer.getCurrentSong();
        if (currentSong != null && currentSong.isEqualsSong(loadTask.song)) {
            loadTask.widget.pushArtwork(loadTask.service, resource);
        }
    }
}
