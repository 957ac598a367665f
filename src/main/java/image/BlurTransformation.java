/*
 * Builder is the only way to construct one, and it always uses radius 8 and sampling 4. transform
 * shrinks the source by the sampling factor and runs boxBlur over rows, then over columns, on the
 * small pixel array. It then scales the result to the requested size. getId reports both values so
 * Glide keys the blurred output by them.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs a cover: it shrinks the bitmap, box-blurs it and scales it back
 * up to the requested size.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    private BlurTransformation(Context context, int radius, int sampling) {
        super(Glide.get(context).getBitmapPool());
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 400x300 cover with sampling 4 becomes 100x75, and the floor of 1 keeps a 3x3
        // source from giving a zero size.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        // The copy is a mutable ARGB_8888 bitmap, which setPixels below needs.
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(small, outWidth, outHeight, true);
    }

    /** One pass of a box blur along rows (horizontal) or columns, in place. */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first because results go back into pixels in place; reading
                // from the copy keeps every average based on the values from before this pass.
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is cut off at the edges, so with radius 8 the first pixel averages 9
                // values and a middle one averages 17.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[horizontal ? l * width + i : i * width + l] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BlurTransformation build() {
            return new BlurTransformation(context, 8, 4);
        }
    }
}
