/*
 * Concrete music notification drawn with custom compact and expanded layouts. updateNotification
 * takes a snapshot of the current song, the playing flag and a tap intent, then posts an
 * UpdateRunnable to the UI thread. That runnable loads the cover and rebuilds the views, calling
 * back into bindActionIntents and bitmapFromDrawable as it goes. The coverRequest field keeps the
 * latest Glide target so that the next update can clear it first.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicService;
import com.obralix.music.ui.main.MainActivityBase;

import app.navigation.MainActivityProvider;
import app.util.SongUtils;

import com.bumptech.glide.request.target.Target;

public class CustomNotification extends app.notification.MusicNotification {
    /**
     * Last Glide target started by UpdateRunnable.run. It is read and replaced there, so an older
     * cover load is cleared before a new one starts.
     */
    private Target<Bitmap> coverRequest;

    Target getCoverRequest() {
        return coverRequest;
    }

    void setCoverRequest(Target coverRequest) {
        this.coverRequest = coverRequest;
    }

    private PendingIntent getServiceIntent(Context context, String action, ComponentName serviceName) {
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);

        return PendingIntent.getService(context, 0, intent, SongUtils.getPendingIntentFlags());
    }

    /**
     * Draws the drawable into a new bitmap, scaled by the given factor.
     */
    static Bitmap bitmapFromDrawable(Drawable drawable, float scale) {
        // A null drawable gives a null bitmap instead of throwing.
        if (drawable == null) {
            return null;
        }
        // The size is the intrinsic size times scale, truncated: a 24x24 drawable at 1.5f gives
        // 36x36. createBitmap rejects a width or height of zero or less, so a drawable with no
        // intrinsic size needs one set first, as UpdateRunnable does for its gradient.
        Bitmap bitmap = Bitmap.createBitmap((int) (drawable.getIntrinsicWidth() * scale),
                (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Both layouts get previous, play/pause, next and close. Only the expanded layout gets the
     * 10-second-back and favorite buttons, which matches the views UpdateRunnable draws icons
     * into.
     */
    void bindActionIntents(RemoteViews notificationView, RemoteViews bigNotificationView) {
        ComponentName serviceName = new ComponentName(service, MusicService.class);

        PendingIntent prevIntent = getRewindIntent();
        notificationView.setOnClickPendingIntent(R.id.action_prev, prevIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.action_prev, prevIntent);

        PendingIntent playPauseIntent = getTogglePauseIntent();
        notificationView.setOnClickPendingIntent(R.id.action_play_pause, playPauseIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.action_play_pause, playPauseIntent);

        PendingIntent nextIntent = getSkipIntent();
        notificationView.setOnClickPendingIntent(R.id.action_next, nextIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.action_next, nextIntent);

        PendingIntent quitOrPauseIntent = getQuitOrPauseIntent();
        notificationView.setOnClickPendingIntent(R.id.action_close, quitOrPauseIntent);
        bigNotificationView.setOnClickPendingIntent(R.id.action_close, quitOrPauseIntent);

        bigNotificationView.setOnClickPendingIntent(R.id.action_pre_10s, getPrev10sIntent());

        bigNotificationView.setOnClickPendingIntent(R.id.action_favorite, getAddRemoveFavIntent());
    }

    @Override
    public synchronized void updateNotification() {
        // With no service or an empty queue, any existing notification is left as it is.
        if (service == null) {
            return;
        }

        int queueSize = service.getQueueSize();
        if (queueSize <= 0) {
            return;
        }

        // Cleared here and set by stop(). The async build checks it last, so a stop that arrives
        // before the palette callback keeps this update from being posted.
        cancelled = false;

        Song song = service.getCurrentSong();
        boolean isPlaying = service.isPlaying();

        // Tapping opens the main activity and clears any activities above it. The extra asks the
        // activity to show the now-playing player.
        Intent openIntent = new Intent(service, MainActivityProvider.INSTANCE.getActivityClass());
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openIntent.putExtra(MainActivityBase.openPlayingPlayerKey, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 111, openIntent, SongUtils.getPendingIntentFlags());

        PendingIntent quitServiceIntent = getServiceIntent(service, "com.obralix.music.mp3.mp3player.quitservice", null);

        int imageSize = service.getResources().getDimensionPixelSize(R.dimen.notification_big_image_size);

        // These values are captured now because cover loading and view building run later on other
        // threads.
        Runnable updateTask = new UpdateRunnable(this, song, imageSize, isPlaying, pendingIntent);
        service.postToUi(updateTask);
    }
}
