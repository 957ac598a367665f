/*
 * All four methods are static and share one private preferences file. Unwritten values read as
 * false and 0. Writes use apply, which returns before the value reaches disk.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the editor's guide stays hidden, and how many times it opened by itself.
 */
public class GuidePrefs {
    private static final String PREFS = "ringtone_editor_guide";
    private static final String KEY_HIDDEN = "guide_hidden";
    private static final String KEY_SHOW_COUNT = "guide_show_count";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isGuideHidden(Context context) {
        return prefs(context).getBoolean(KEY_HIDDEN, false);
    }

    public static void setGuideHidden(Context context, boolean hidden) {
        prefs(context).edit().putBoolean(KEY_HIDDEN, hidden).apply();
    }

    public static int getShowCount(Context context) {
        return prefs(context).getInt(KEY_SHOW_COUNT, 0);
    }

    public static void increaseShowCount(Context context) {
        // Reads, then writes: a stored 2 becomes 3, and with nothing stored the first call writes
        // 1.
        prefs(context).edit().putInt(KEY_SHOW_COUNT, getShowCount(context) + 1).apply();
    }
}
