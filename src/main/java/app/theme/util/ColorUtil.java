package app.theme.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ColorUtil {

    /**
     * Colors a text's text or an image's picture, or with background true (or any other view)
     * the view's background.
     */
    public static void applyColor(View view, int color, boolean background) {
        if (!background && view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (!background && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
