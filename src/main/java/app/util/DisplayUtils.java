/*
 * Reads the screen size and status bar height from the system, and formats timestamps as a time of
 * day.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.DateFormat;
import java.util.Date;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Metrics come from the default display, in pixels.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getStatusBarHeight(Context ctx) {
        int result = 0;
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which leaves the result at 0.
        if (resourceId > 0) {
            result = ctx.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String formatTime(long timeMillis) {
        Date date = new Date(timeMillis);
        // Medium style shows only the time, with no date, in the default locale and time zone.
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
    }
}
