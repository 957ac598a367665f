/*
 * Static helpers only: isGranted asks PowerManager whether this package is exempt. Both request
 * methods hand their settings intent to start, which opens it only if some activity can handle it.
 */
package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Battery optimisation exemption, which Xiaomi devices need for the lock screen player to keep
 * running.
 */
public final class BatteryPermission {

    private BatteryPermission() {
    }

    public static boolean isXiaomi() {
        // The manufacturer string matches regardless of case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isGranted(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No PowerManager counts as not granted.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestPermission(Context context) {
        start(context, new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /**
     * Opens the app's system settings page, where the device's own permissions are set.
     */
    public static void openSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    private static void start(Context context, Intent intent) {
        // Needed because the given context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a matching activity nothing happens, instead of startActivity throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
