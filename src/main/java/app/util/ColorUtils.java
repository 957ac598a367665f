/*
 * Converts colors for the UI by scaling HSV brightness, changing alpha, inverting RGB, or building
 * a three-stop gradient.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ColorUtils
{
    public static int darkenColor(int color, float fraction)
    {
        float hsv[] = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);
        // Example: fraction 0.25 with value 0.8 gives 0.6; fraction 1 gives black.
        hsv[2] *= 1f - fraction;
        return android.graphics.Color.HSVToColor(hsv);
    }

    public static GradientDrawable createGradientDrawable(int color, GradientDrawable.Orientation orientation, float alphaTop, float alphaCenter,
        float alphaBottom)
    {
        int rgbColor = color & 0x00FFFFFF;
        // Alphas are fractions from 0 to 1; 0.5 gives 127 after truncation, which is shifted into
        // the top byte.
        int alphaColorTop = ((int) (255 * alphaTop)) << 24 | rgbColor;
        int alphaColorCenter = ((int) (255 * alphaCenter)) << 24 | rgbColor;
        int alphaColorBottom = ((int) (255 * alphaBottom)) << 24 | rgbColor;
        int[] mColors = {alphaColorTop, alphaColorCenter, alphaColorBottom};
        return new GradientDrawable(orientation, mColors);
    }

    public static int contrastBrightness(int color)
    {
        float hsv[] = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);

        // Example: value 0.8 becomes 0.3, while exactly 0.5 is not above the threshold and becomes
        // 1.0.
        if (hsv[2] > 0.5F)
        {
            hsv[2] -= 0.5F;
        }
        else
        {
            hsv[2] += 0.5F;
        }
        return android.graphics.Color.HSVToColor(hsv);
    }

    public static int invertColor(final int color)
    {
        // Flips the RGB bits and keeps alpha: 0xFF102030 becomes 0xFFEFDFCF.
        return color ^ 0x00FFFFFF | (color & 0xFF000000);
    }

    public static int brightenColor(final int color, float adjustFactor)
    {
        float hsv[] = new float[3];
        android.graphics.Color.colorToHSV(color, hsv);

        hsv[2] *= adjustFactor + 1.00f;

        // Clamped because a factor above zero can push the value past 1; factor 0.5 on 0.8 gives
        // 1.2, which is stored as 1.
        if (hsv[2] > 1.00f)
        {
            hsv[2] = 1.00f;
        }
        return android.graphics.Color.HSVToColor(hsv);
    }

    public static int withAlpha(int color, float alpha) {
        int a = (int) (alpha * 255);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The original alpha is dropped and replaced; values above 255 are capped.
        int alphaColor = ( ((a > 255 ? 255 : a) << 24) | (r << 16) | (g << 8) | b);
        return alphaColor;
    }
}
