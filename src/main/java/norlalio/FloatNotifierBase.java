package norlalio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.obralix.music.services.float_player.NorlaLioService;

import app.util.SongUtils;

/**
 * Base for the floating player's notification. Subclasses build it in show() and hand it to
 * postNotification, which keeps NorlaLioService in the foreground under id 3.
 */
public abstract class FloatNotifierBase {
    private static final int NOTIFICATION_ID = 3;
    private static final String CHANNEL_ID = "float_player_noti";

    protected NorlaLioService service;
    /**
     * Set by hide() and dismiss(); show() clears it. A build that finishes while it is set is
     * dropped, so the notification does not come back after it was taken away.
     */
    boolean cancelled;
    private NotificationManager notificationManager;

    public synchronized void init(NorlaLioService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Floating player", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public abstract void show();

    /** Shows the notification again, also after hide() or dismiss(); there is none without a song. */
    public void refresh() {
        if (service.getSong() != null) {
            show();
        }
    }

    /** Brings a shown notification up to date; a hidden one stays hidden. */
    public void update() {
        if (!cancelled && service.getSong() != null) {
            show();
        }
    }

    /** Leaves the foreground and takes the notification away. */
    public synchronized void hide() {
        cancelled = true;
        service.stopForeground(true);
    }

    /** Like hide(), and also cancels a notification that was posted outside the foreground. */
    public synchronized void dismiss() {
        hide();
        notificationManager.cancel(NOTIFICATION_ID);
    }

    void postNotification(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                service.startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private PendingIntent getServicePendingIntent(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(service, NorlaLioService.class));
        return PendingIntent.getService(service, requestCode, intent, SongUtils.getPendingIntentFlags());
    }

    PendingIntent getPlayPausePendingIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.togglepause", 1);
    }

    PendingIntent getPreviousPendingIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.pre10s", 2);
    }

    PendingIntent getClosePendingIntent() {
        return getServicePendingIntent("com.obralix.music.mp3.mp3player.quitorpause", 3);
    }
}
