/*
 * Receives the Glide bitmap for FloatCompatNotifier and turns it into a media-style notification
 * with previous, play/pause and close actions. Both the success and the failure callbacks go to
 * showNotification, and the failure path uses the app icon in place of missing artwork. The
 * notifier supplies the service, the pending intents and the note text that show() stores before
 * the load is posted. The finished notification goes back to the notifier unless it was cancelled
 * while the image loaded.
 */
package norlalio;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

import settings.AppSettings;

class CompatImageTarget extends SimpleTarget<Bitmap> {
    final FloatCompatNotifier notifier;
    /**
     * Drawable resource for the play/pause action, which show() picks from the play state.
     */
    final int icon;
    final PendingIntent activity;
    final Song song;

    /**
     * artSize and artSize2 are the width and height Glide decodes to, and FloatCompatNotifier
     * passes the same dimension for both.
     */
    CompatImageTarget(FloatCompatNotifier notifier, int artSize, int artSize2, int playIcon, PendingIntent pending, Song song) {
        super(artSize, artSize2);
        this.notifier = notifier;
        this.icon = playIcon;
        this.activity = pending;
        this.song = song;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        showNotification(null, 0);
    }

    @Override
    public void onResourceReady(Bitmap b, GlideAnimation<? super Bitmap> transition) {
        showNotification(b, 0);
    }

    /**
     * lock reaches builder.setColor only on the colored API 26 and lower path. Both callers pass 0.
     */
    void showNotification(Bitmap b, int lock) {
        Bitmap icon;
        // With no loaded bitmap, the large icon falls back to the decoded app icon, so the
        // notification still shows an image.
        icon = b == null
                ? BitmapFactory.decodeResource(notifier.service.getResources(), R.drawable.icon_app_white) : b;
        NotificationCompat.Action action = new NotificationCompat.Action(this.icon,
                notifier.service.getString(R.string.str_action_play_pause),
                notifier.getPlayPausePendingIntent());

        NotificationCompat.Action reward = new NotificationCompat.Action(R.drawable._ic_rewind_30dp,
                notifier.service.getString(R.string.str_action_previous),
                notifier.getPreviousPendingIntent());
        NotificationCompat.Action close = new NotificationCompat.Action(R.drawable._ic_close_black_24dp,
                notifier.service.getString(R.string.str_text_close),
                notifier.getClosePendingIntent());

        NotificationCompat.Builder builder = new NotificationCompat.Builder
                (notifier.service, "float_player_noti")
                .setSmallIcon(R.drawable.icon_app_white)
                .setLargeIcon(icon)
                .setContentIntent(activity)
                .setContentTitle(song.title)
                .setContentText(FloatCompatNotifier.getNoteText(notifier))
                .setShowWhen(false)
                .addAction(reward)
                .addAction(action).addAction(close);
        try {
            // Compact view indices 0, 1 and 2 refer to the actions in the order they were added:
            // previous, play/pause, close. Any exception while getting the session token or
            // setting the style is caught, and the notification is then built without media style
            // or public visibility.
            builder.setStyle(new MediaStyle()
                    .setMediaSession(notifier
                            .service
                            .getMediaSession()
                            .getSessionToken())
                    .setShowActionsInCompactView(0,1,2)).setVisibility(Notification.VISIBILITY_PUBLIC);
        } catch (Exception exception) {
            // Empty catch block
        }
        // On API 26 and lower with colored notifications, the small icon is set again and setColor
        // is called with lock.
        if (Build.VERSION.SDK_INT <= 26 && AppSettings.getInstance(notifier.service).isColoredNotification()) {
            builder.setSmallIcon(R.drawable.icon_app_white);
            builder.setColor(lock);
        }
        Notification built = builder.build();
        if (Build.VERSION.SDK_INT >= 31) {
            // setForegroundServiceBehavior exists only on the platform builder from API 31, so the
            // built notification is recovered into one and rebuilt with that setting.
            built = Notification.Builder.recoverBuilder(notifier.service, built).setForegroundServiceBehavior(1).build();
        }
        if(!notifier.cancelled)
        notifier.postNotification(built);
    }
}
