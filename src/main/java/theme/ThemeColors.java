package theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Text colors that stay readable on a given background, for views drawn outside the app's theme
 * such as notifications.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** True when the color is light enough to need dark text on it. */
    public static boolean isLightColor(int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /** Dark text on a light background, white text on a dark one. */
    public static int getPrimaryTextColor(Context context, boolean isLightBackground) {
        return isLightBackground ? Color.argb(222, 0, 0, 0) : Color.WHITE;
    }

    /** Like getPrimaryTextColor, a little fainter. */
    public static int getSecondaryTextColor(Context context, boolean isLightBackground) {
        return isLightBackground ? Color.argb(138, 0, 0, 0) : Color.argb(179, 255, 255, 255);
    }
}
