/*
 * Starts the compat-style float player notification. show() gathers the current song, play state,
 * note text and activity intent, then posts an art load to the main thread, and its
 * CompatImageTarget builds and posts the notification. noteText is shared state that the target
 * reads back through getNoteText.
 */
package norlalio;

import android.app.PendingIntent;
import android.content.Intent;

import com.bumptech.glide.Glide;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.ui.FloatingPlayer_Activity;

import app.util.SongUtils;

import artwork.ImageLoader;

public class FloatCompatNotifier extends FloatNotifierBase {
    private String noteText = "";

    private void loadArtAndNotify(Song song, int artSize, int playIcon, PendingIntent pending) {
        ImageLoader.Builder.from(Glide.with(service), song)
                .ignoreMediaStore(true).asBitmap().build().into(new CompatImageTarget(this, artSize, artSize, playIcon, pending, song));
    }

    @Override
    public synchronized void show() {
        cancelled = false;
        Song song = service.getSong();
        boolean playing = service.isPlaying2();
        this.noteText = service.getString(R.string.str_float_note_play_outside);
        int playIcon = playing ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play;
        Intent intent = new Intent(service, FloatingPlayer_Activity.class);
        // Clear-top with single-top brings an existing FloatingPlayer_Activity to the top instead
        // of creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("FLOAT_PLAYER_ACTION_SHOW_ACTIVITY");
        PendingIntent pending = PendingIntent.getActivity(service, 0, intent, SongUtils.getPendingIntentFlags());
        int artSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);
        // Glide requests must start on the main thread, so the load runs through postToMain with
        // the values captured here.
        service.postToMain(() -> loadArtAndNotify(song, artSize, playIcon, pending));
    }

    static String getNoteText(FloatCompatNotifier notifier) {
        return notifier.noteText;
    }
}
