/*
 * Tints an ImageView's drawable with one solid color for every view state.
 */
package app.util;

import android.content.res.ColorStateList;
import android.widget.ImageView;

public class TintUtils {

    public static void setTintColor(ImageView imageView, int color) {
        imageView.setImageTintList(ColorStateList.valueOf(color));
    }
}
