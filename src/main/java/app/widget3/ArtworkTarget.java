package app.widget3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c4.c_2;

import com.obralix.music.data.models.Song;
import com.obralix.music.services.music.MusicPlayer;

import d4.g_2;

class ArtworkTarget extends g_2<Bitmap> {
    final ArtworkLoadTask loadTask;

    ArtworkTarget(ArtworkLoadTask loadTask, int width, int height) {
        super(width, height);
        this.loadTask = loadTask;
    }

    @Override
    public void d(Exception e, Drawable errorDrawable) {
        super.d(e, errorDrawable);
        Song currentSong = MusicPlayer.getCurrentSong();
        // Results are applied only if the loaded song is still current. Loads for a song that has
        // since changed are dropped.
        if (currentSong != null && currentSong.equals(loadTask.song)) {
            // Pushing null on failure makes the widget fall back to the default cover.
            loadTask.widget.pushArtwork(loadTask.service, null);
        }
    }

    @Override
    public void h(Bitmap resource, c_2<? super Bitmap> transition) {
        Song currentSong = MusicPlayer.getCurrentSong();
        if (currentSong != null && currentSong.equals(loadTask.song)) {
            loadTask.widget.pushArtwork(loadTask.service, resource);
        }
    }
}
