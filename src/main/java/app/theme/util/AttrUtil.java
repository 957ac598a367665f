package app.theme.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Colors of the context's theme attributes.
 */
public final class AttrUtil {

    public static int getColor(Context context, int attr) {
        return getColorOrDefault(context, attr, 0);
    }

    /**
     * An attribute that the theme does not set gives defaultColor.
     */
    public static int getColorOrDefault(Context context, int attr, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }
}
