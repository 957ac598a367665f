/*
 * Keeps at most one screen-state broadcast receiver and one lock-screen player service in place
 * for the app. Registering or starting first tears down the previous instance, so repeated calls
 * replace it instead of stacking. The static receiver field is the only shared state. Exceptions
 * in each step are caught and either printed, logged or ignored, so they do not reach callers.
 */
package app.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.obralix.music.ui.lockscreen.LockScreenPlayerService;
import com.obralix.music.ui.lockscreen.ScreenStateReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class LockScreenManager {

    // The receiver registered last, so that it can be unregistered again
    private static ScreenStateReceiver screenStateReceiver;

    public static void unregisterScreenReceiver(Context context) {
        try {
            ScreenStateReceiver receiver = screenStateReceiver;
            if (receiver != null) {
                // Cleared before unregistering, so if unregisterReceiver throws, a later call does
                // not try the same receiver again.
                screenStateReceiver = null;
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    public static void registerScreenReceiver(Context context) {
        // Remove old receiver
        unregisterScreenReceiver(context);

        // Create new receiver
        try {
            IntentFilter filter = new IntentFilter();
            // Listens for the screen turning on and for the user unlocking the device.
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.setPriority(989);
            ScreenStateReceiver receiver = new ScreenStateReceiver();
            context.registerReceiver(receiver, filter);
            // Stored only after registration succeeds, so a failed register leaves the field null
            // and unregister has nothing to remove.
            screenStateReceiver = receiver;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void startLockScreenService(Context context) {
        // Stop service if it's running
        stopLockScreenService(context);

        // Start new service
        try {
            // startForegroundService is used because the service is started while the app may be
            // in the background; an earlier instance was stopped just before.
            ContextCompat.startForegroundService(context, new Intent(context, LockScreenPlayerService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void stopLockScreenService(Context context) {
        // Stop service if it's running
        try {
            // Checked first so that stopService is only sent when the service is actually running.
            if (UtilsLib.isServiceRunning(context, LockScreenPlayerService.class)) {
                context.stopService(new Intent(context, LockScreenPlayerService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
