/*
 * Builds the now-playing notification in two stages. updateNotification, which is synchronized,
 * reads the current song and playback state from the service, works out the subtitle, the
 * play/pause icon and the intent that opens the player, then posts loadArtwork to the UI thread.
 * loadArtwork starts a Glide bitmap load whose ArtworkTarget builds and applies the notification
 * when the image arrives or fails. subtitle is shared state: it is written here and read by the
 * target through getSubText.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivityBase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import artwork.ImageLoader;

import app.navigation.MainActivityProvider;
import app.util.DisplayUtils;
import app.util.SongUtils;

/**
 * Shows the "now playing" notification with the song artwork and the playback actions.
 */
public class PlaybackNotification extends MusicNotification {

    private String subtitle = "";
    private SimpleTarget<Bitmap> artworkTarget;

    String getSubText() {
        return subtitle;
    }

    /**
     * Releases the previous artwork target before starting a new load, so only the latest request
     * keeps a target. Artwork is read from the song file's own picture as a size-by-size bitmap.
     */
    private void loadArtwork(final Song song, final int size, final int iconRes,
                             final PendingIntent intent, final boolean ongoing) {
        if (artworkTarget != null) {
            Glide.clear(artworkTarget);
        }
        artworkTarget = ImageLoader.Builder.from(Glide.with(service), song)
                .ignoreMediaStore(true)
                .asBitmap()
                .build()
                .into(new ArtworkTarget(this, size, size, iconRes, song, intent, ongoing));
    }

    @Override
    public synchronized void updateNotification() {
        // With no service or an empty queue there is nothing to show, and cancelled keeps its
        // current value.
        if (service == null || service.getQueueSize() <= 0) {
            return;
        }

        // Cleared so that the build posted below gets applied, because ArtworkTarget skips
        // applying while this flag is set.
        cancelled = false;

        try {
            final Song song = service.getCurrentSong();
            if (song == null) {
                return;
            }

            final String albumName = song.albumName;
            final String artistName = song.artistName;
            final boolean isPlaying = service.isPlaying();

            // Example: artist Ann and album Blue give "Ann - Blue"; with no album the subtitle is
            // just "Ann".
            subtitle = !TextUtils.isEmpty(albumName) ? (artistName + " - " + albumName)
                    : artistName;
            // The timer text replaces the subtitle while playing with a timer target set, or once
            // the timer has fired, whether or not playback continues; the fired wording takes
            // priority.
            if ((service.isPlaying() && service.sleepTimerTarget > 0) || service.isSleepTimerFired()) {
                if (service.isSleepTimerFired()) {
                    subtitle = DisplayUtils.formatTime(service.sleepTimerTarget) + " " +
                            service.getString(R.string.str_stop_by_timer).toLowerCase();
                } else
                    subtitle = DisplayUtils.formatTime(service.sleepTimerTarget) + " " +
                            service.getString(R.string.str_will_stop).toLowerCase();
            }
            final int playButtonResId = isPlaying ? R.drawable.ic_noti_pause : R.drawable.ic_noti_play;

            // Tapping the notification opens the main activity with the extra that asks it to show
            // the player screen.
            final Intent intent = new Intent(service, MainActivityProvider.INSTANCE.getActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(MainActivityBase.openPlayingPlayerKey, true);

            final PendingIntent clickIntent = PendingIntent.getActivity(service,
                    111, intent, SongUtils.getPendingIntentFlags());

            final ComponentName serviceName = new ComponentName(service, MusicService.class);
            // Build the action Intent
            final Intent quitActionIntent = new Intent("com.obralix.music.mp3.mp3player.quitservice");
            quitActionIntent.setComponent(serviceName);

            PendingIntent.getService(service, 111,
                    quitActionIntent, SongUtils.getPendingIntentFlags());

            final int bigNotificationImageSize = service.getResources()
                    .getDimensionPixelSize(R.dimen.notification_big_image_size);

            // The image size comes from a dimension resource and is used for both width and
            // height; the Glide load itself is started on the UI thread.
            service.postToUi(() -> loadArtwork(song, bigNotificationImageSize, playButtonResId,
                    clickIntent, isPlaying));
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and reported to Crashlytics instead of being passed to the
            // caller.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
