package norlalio;

import android.app.PendingIntent;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;

import artwork.ImageLoader;

/**
 * Any earlier target stored on the notifier is first passed to Glide.clear. The new request then
 * takes its place, so the notifier holds at most one.
 */
class ArtLoaderTask implements Runnable {
    final FloatSongNotifier notifier;
    final Song song;
    final int imageSize;
    final boolean playing;
    final PendingIntent activity;

    ArtLoaderTask(FloatSongNotifier notifier, Song song, int imageSize, boolean playing, PendingIntent activity) {
        this.notifier = notifier;
        this.song = song;
        this.imageSize = imageSize;
        this.playing = playing;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (FloatSongNotifier.getPendingTarget(notifier) != null) {
            Glide.clear(FloatSongNotifier.getPendingTarget(notifier));
        }
        // The target is square, imageSize on both sides.
        FloatSongNotifier.setPendingTarget(notifier, ImageLoader.Builder.from(Glide.with(notifier.service), song)
                .ignoreMediaStore(true).asBitmap().build().into(new RemoteViewsImageTarget(this, this.imageSize, this.imageSize)));
    }
}
