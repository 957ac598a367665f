/*
 * Posts notifications on a fixed "test_notify" channel and uses them to report an ad caching pass.
 * checkAndLoadAds decides from the ad config and network state whether to load, reports that
 * decision as a notification, then queues every ad that has not loaded yet. Each notification goes
 * through showNotification, which does nothing when notifications are disabled. showNotification
 * also creates the channel on first use, before posting.
 */
package adsmanager;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.NetworkUtils;

import ads3.AdItem;
import ads3.NativeAdCenterLoader;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationHelper {
    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {
    }

    /**
     * Loading needs all three conditions: ads enabled, loading enabled and a live network. The
     * notification is posted whether or not loading happens.
     */
    public static final void checkAndLoadAds(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean shouldLoad = false;
        if (AdConfig.getInstance().isAdsEnabled() && AdConfig.getInstance().isLoadEnabled() && NetworkUtils.isConnected()) {
            shouldLoad = true;
        }
        // The mask 8 discards the passed 0, so this report always uses id 1002 and replaces the
        // previous report instead of stacking.
        showNotificationWithDefaults$default(context, "Music1 - Cache Ads", "Start check & load Ad = " + shouldLoad, 0, 8, null);
        if (shouldLoad) {
            for (AdItem adItem : AdManager.getInstance().getAds(context)) {
                // Null entries and already-loaded ads are skipped, so only missing ads reach the
                // loader queue.
                if (adItem != null && !adItem.isLoaded()) {
                    NativeAdCenterLoader.INSTANCE.enqueue(adItem);
                }
            }
        }
    }

    // When bit 8 of the mask is set, the notification id falls back to 1002.
    public static void showNotificationWithDefaults$default(Context context, String str, String str2, int i, int i2, Object obj) {
        if ((i2 & 8) != 0) {
            i = 1002;
        }
        showNotification(context, str, str2, i);
    }

    private final void createTestChannel(Context context) {
        // The channel exists only from API 26, and it is created once. Later calls find it by id
        // and skip creation.
        if (Build.VERSION.SDK_INT >= 26 && androidx.core.app.NotificationManagerCompat.from(context).getNotificationChannel("test_notify") == null) {
            // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT. Sound, vibration, lights and
            // badge are then switched off so the notices stay silent.
            NotificationChannel channel = new NotificationChannel("test_notify", "App test", 3);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            androidx.core.app.NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
    }

    @SuppressLint({"MissingPermission"})
    public static final void showNotification(Context context, String title, String content, int notificationId) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        // A null context or disabled notifications ends the call quietly, after title and content
        // have passed the non-null checks.
        if (context == null || !AdConfig.getInstance().isNotificationEnabled()) {
            return;
        }
        android.app.Notification notification = new androidx.core.app.NotificationCompat.Builder(context, "test_notify").setContentTitle(title).setContentText(content).setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(content)).setSmallIcon(NotificationIcons.smallIcon).setShowWhen(true).setAutoCancel(true).setCategory("test_notify").build();
        // The channel must exist before notify on API 26 and above, or the notification is not
        // shown.
        INSTANCE.createTestChannel(context);
        androidx.core.app.NotificationManagerCompat.from(context).notify(notificationId, notification);
    }
}
