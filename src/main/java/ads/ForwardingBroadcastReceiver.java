/*
 * Forwards a broadcast to the component stored in its "FORWARD_TO" extra and starts it as a
 * foreground service or an activity, depending on the target's class. It then logs a click, taking
 * the screen from the "START_FROM" extra and the button from the intent action.
 */
package ads;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.feature.FeatureKey;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obralix.music.services.music.MusicPlayer;

public class ForwardingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The received intent itself is reused: its component becomes the target and the
            // forwarding extra is removed before it is started.
            ComponentName from = intent.getParcelableExtra("FORWARD_TO");

            intent.setComponent(from);
            intent.removeExtra("FORWARD_TO");

            // The class is loaded only to check its kind, and a class that is neither a Service
            // nor an Activity is not started. Any failure here, such as a missing extra, goes to
            // Crashlytics, and the click is still logged.
            Class<?> classToStart = Class.forName(from.getClassName());

            if (Service.class.isAssignableFrom(classToStart)) {
                ContextCompat.startForegroundService(context, intent);
            } else if (Activity.class.isAssignableFrom(classToStart)) {
                context.startActivity(intent);
            }
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }

        // Intents without "START_FROM" count as coming from the widget.
        FeatureKey from = FeatureKey.WIDGET;
        String startFromStr = intent.getStringExtra("START_FROM");
        if (startFromStr != null) {
            from = FeatureKey.fromKey(startFromStr);
        }

        String screenName = null;
        String buttonName = null;
        
        //Track screen name
        switch (from) {
            case NOTIFICATION:
                screenName = "app_notification";
                break;
            case WIDGET:
                screenName = "app_widget";
                break;
            case VIDEO_NOTIFICATION:
                screenName = "video_notification";
                break;
        }

        //Track button name
        String action = intent.getAction();
        // Only the "OPEN_WIDGET_STYLE" action sets a button name, and logButtonClick drops clicks
        // without one, so other actions log nothing.
        if (action != null) {
            switch (action) {
                case "com.obralix.music.mp3.mp3player.repeat":
                case "com.obralix.music.mp3.mp3player.Video.repeat":
                    MusicPlayer.getRepeatMode();
                    break;
                case "OPEN_WIDGET_STYLE":
                    buttonName = "widget_theme";
                    break;
            }
        }
        FirebaseEventTracker.logButtonClick(screenName, buttonName, "");
    }
}
