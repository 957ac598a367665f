// Stand-in for a patched fork of the uCrop library that no registry serves, written from its callers in this app.
// Not the served com.yalantis:ucrop AAR: the app sets static fields that only the fork's UCropActivity has
// (app/ApplicationModule.java), and the AAR brings its own UCropActivity, so both can't be on the class path;
// the fork's classes that the app calls (UCrop, Options, AspectRatio, UCropActivity) are replaced together.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

/**
 * Builds the request for the crop screen (UCropActivity): the picture to crop, the file to write,
 * a fixed ratio or a choice of ratios, and the largest size of the result. The screen answers
 * RESULT_OK with the output Uri, read back by getOutput.
 */
public class UCrop {

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_RATIO_TITLES = "com.yalantis.ucrop.RatioTitles";
    static final String EXTRA_RATIO_XS = "com.yalantis.ucrop.RatioXs";
    static final String EXTRA_RATIO_YS = "com.yalantis.ucrop.RatioYs";
    static final String EXTRA_RATIO_SELECTED = "com.yalantis.ucrop.RatioSelected";

    public static final int REQUEST_CROP = 609;

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** A fixed ratio; the screen then offers no other. */
    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** A larger crop is scaled down to fit within width x height. */
    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.extras);
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, UCropActivity.class).putExtras(extras);
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    /** The file the crop was written to, or null when the result carries none. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        private final Bundle extras = new Bundle();

        /** The ratios the screen offers, the one at selectedByDefault chosen first. */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatios) {
            String[] titles = new String[aspectRatios.length];
            float[] xs = new float[aspectRatios.length];
            float[] ys = new float[aspectRatios.length];
            for (int i = 0; i < aspectRatios.length; i++) {
                titles[i] = aspectRatios[i].getTitle();
                xs[i] = aspectRatios[i].getX();
                ys[i] = aspectRatios[i].getY();
            }
            extras.putStringArray(EXTRA_RATIO_TITLES, titles);
            extras.putFloatArray(EXTRA_RATIO_XS, xs);
            extras.putFloatArray(EXTRA_RATIO_YS, ys);
            extras.putInt(EXTRA_RATIO_SELECTED, selectedByDefault);
        }
    }
}
