package settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.utility.UtilsLib;

/**
 * Draws a widget's background drawable (gradient, corners, opacity) into a bitmap of the widget's
 * size, for RemoteViews and for the widget settings preview.
 */
public final class BackgroundRenderer {

    private BackgroundRenderer() {
    }

    /** Width and height are in dp; the drawable fills the whole bitmap. */
    public static Bitmap toBitmap(Context context, int widthDp, int heightDp, Drawable drawable) {
        int width = Math.max(1, UtilsLib.convertDPtoPixel(context, widthDp));
        int height = Math.max(1, UtilsLib.convertDPtoPixel(context, heightDp));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
