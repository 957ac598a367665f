/*
 * Small helpers over the theme preferences and color utilities: one compares the stored change
 * time, the other colors a view.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import app.theme.util.ColorUtil;

public final class ThemeChanges {

    /**
     * Returns whether the theme is configured and its values
     * changed after oldLastValueChangedTime.
     */
    @SuppressLint("CommitPrefEdits")
    public static boolean isValuesChangedSince(Context context, long oldLastValueChangedTime) {
        // An unconfigured theme yields false before the time is read. A missing time reads as -1,
        // which is never greater than an old time of -1 or more.
        return ThemePrefs.isConfigured(context) && ThemePrefs.getPrefs(context).getLong(ThemePrefs.VALUES_CHANGED, -1) > oldLastValueChangedTime;
    }

    public static void setViewColor(View view, int color) {
        // Passes false as the third applyColor argument.
        ColorUtil.applyColor(view, color, false);
    }

}
