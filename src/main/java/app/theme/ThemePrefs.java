/*
 * Reads theme settings from one private SharedPreferences file. Each getter falls back to a theme
 * attribute or a fixed color when its key was never written.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.theme.util.AttrUtil;

/**
 * {@link SharedPreferences} for read only
 */
public final class ThemePrefs {

    /**
     * Key names shared across the package; ThemeChanges reads VALUES_CHANGED directly.
     */
    public static final String IS_CONFIGURED = "is_configured";
    public static final String ACCENT_COLOR = "accent_color";
    public static final String TEXT_COLOR_PRIMARY = "text_color_primary";
    public static final String TEXT_COLOR_SECONDARY = "text_color_secondary";
    public static final String VALUES_CHANGED = "values_changed";

    public static boolean isConfigured(Context context) {
        return getPrefs(context).getBoolean(IS_CONFIGURED, false);
    }

    public static int getAccentColor(Context context) {
        // The fallback is computed on every call, even when a stored value exists, because Java
        // evaluates the default argument before getInt runs.
        return getPrefs(context).getInt(ACCENT_COLOR, AttrUtil.getColorOrDefault(context, ResIdLayout.ID, Color.parseColor("#263238")));
    }

    public static int getTextColorPrimary(Context context) {
        return getPrefs(context).getInt(TEXT_COLOR_PRIMARY, AttrUtil.getColor(context, android.R.attr.textColorPrimary));
    }

    public static int getTextColorSecondary(Context context) {
        // The attribute lookup likewise runs on every call, whether or not a color is stored.
        return getPrefs(context).getInt(TEXT_COLOR_SECONDARY, AttrUtil.getColor(context, android.R.attr.textColorSecondary));
    }

    /**
     * Protected static, so package classes such as ThemeChanges read the same file. MODE_PRIVATE
     * limits it to this app.
     */
    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("[[jdoe_app-theme-helper]]", Context.MODE_PRIVATE);
    }
}
