/*
 * Starts and binds the video playback service through one shared instance returned by
 * Companion.getInstance. bindVideoService starts the service and then binds to it.
 * startVideoService uses a foreground start on Android O and later, and falls back to sending a
 * PendingIntent if that start throws. On older versions it uses a plain startService. Failures in
 * the fallback are logged and reported, never rethrown.
 */
package app.ralnenor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.utility.DebugLog;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.startup.VideoService;

import app.util.SongUtils;

public final class VideoServiceHelper {

    public static final Companion companion = new Companion();
    /**
     * Kotlin's lazy uses its default synchronized mode, so InstanceInitializer runs only once, on
     * the first getValue, and every later call returns that same helper.
     */
    private static final Lazy<VideoServiceHelper> instance = LazyKt.lazy(InstanceInitializer.INSTANCE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    VideoServiceHelper() {
    }

    /**
     * Starts the {@link VideoService} and binds to it.
     *
     * @param context used to start the service.
     * @param conn    used to bind the service.
     */
    public final void bindVideoService(Context context, ServiceConnection conn) {
        // Passing null uses the bind action. A started service stays alive after an unbind until
        // it is stopped, which a bind-only connection would not do.
        startVideoService(context, null);

        // BIND_AUTO_CREATE creates the service if it is not already running.
        new ContextWrapper(context).bindService(new Intent(context, VideoService.class), conn, Context.BIND_AUTO_CREATE);
    }

    public final void startVideoService(Context context, String action) {
        // A null action falls back to the bind action
        if (action == null) {
            action = "com.obralix.music.mp3.mp3player.Video.BIND_VIDEO_SERVICE";
        }

        Intent playerIntent = new Intent(context, VideoService.class);
        playerIntent.setAction(action);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(playerIntent);
            } catch (Exception e) {
                // The fallback receives the same non-null action.
                sendServiceIntent(context, action);
            }
        } else {
            Intent playerIntent1 = new Intent(context, VideoService.class);
            playerIntent1.setAction(action);
            context.startService(playerIntent1);
        }
    }

    private void sendServiceIntent(Context context, String action) {
        try {
            Intent intent = new Intent(context, VideoService.class);
            // isEmpty treats null and "" alike. From startVideoService the action is never null,
            // so the intent always carries an action here.
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }

            PendingIntent pendingIntent;
            // On API 26 and later, getForegroundService makes the sent intent start the service in
            // the foreground.
            if (Build.VERSION.SDK_INT >= 26) {
                pendingIntent = PendingIntent.getForegroundService(
                        context, 0, intent, SongUtils.getPendingIntentFlags());
            } else {
                pendingIntent = PendingIntent.getService(
                        context, 0, intent, SongUtils.getPendingIntentFlags());
            }
            pendingIntent.send();
        } catch (Exception e) {
            DebugLog.loge(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The first call creates the helper; every call returns that single instance.
         */
        public final VideoServiceHelper getInstance() {
            return VideoServiceHelper.instance.getValue();
        }
    }

}
