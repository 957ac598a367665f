/*
 * Runs as a started foreground service whose life is the lock screen overlay's life. onCreate sets
 * isRunning, goes foreground with a quiet ongoing notification on the channel that createChannel
 * must already have made on Android 8 and later, and adds LockScreenView as a full-screen overlay
 * window; if adding fails, the service stops itself. The view reports unlocking through onUnlock,
 * which stops the service. onDestroy then detaches and removes the view, clears isRunning and
 * drops the notification.
 */
package com.obralix.music.ui.lockscreen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.lockscreen.LockScreenCallback;

import com.obralix.music.mp3.mp3player.R;
import com.utility.DebugLog;

/**
 * Foreground service that lays the music LockScreenView over the keyguard in an overlay window.
 * The view stays until the user unlocks through it or the service is stopped.
 */
public class LockScreenPlayerService extends Service implements LockScreenCallback {
    private static final String CHANNEL_ID = "lock_screen_player";
    private static final int NOTIFICATION_ID = 1989;

    /**
     * Set by ScreenStateReceiver before a start request as well as here, and cleared when the
     * service ends.
     */
    public static volatile boolean isRunning = false;

    private WindowManager windowManager;
    private LockScreenView lockScreenView;

    /**
     * On Android 8 and later a channel is made only when none with this id exists, so repeated
     * calls change nothing; below 8 nothing happens.
     */
    public static void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Lock screen player", NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // startForegroundService needs startForeground within a few seconds.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_app_white)
                .setContentTitle(getString(R.string.str_app_name))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build());
        showLockScreen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Further start requests only return here, so the overlay is shown once per creation;
        // NOT_STICKY keeps the system from recreating the service after killing it.
        return START_NOT_STICKY;
    }

    private void showLockScreen() {
        try {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Android 8 and later do not allow TYPE_PHONE windows for apps, so the overlay type is
            // used there.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            lockScreenView = new LockScreenView(this, this);
            windowManager.addView(lockScreenView, params);
        } catch (Exception e) {
            // Without the overlay permission there is nothing to show.
            DebugLog.loge(e);
            // Nulling the view tells onDestroy there is no window to remove.
            lockScreenView = null;
            stopSelf();
        }
    }

    @Override
    public void onUnlock() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (lockScreenView != null) {
            lockScreenView.detach();
            try {
                // Removal is guarded so that a failure is only logged and the flag and
                // notification are still cleared below.
                windowManager.removeView(lockScreenView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            lockScreenView = null;
        }
        isRunning = false;
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
