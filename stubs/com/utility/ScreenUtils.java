// Stand-in for the vendor's utility library com.utility, written from its callers in this app.
package com.utility;

import android.content.Context;

public class ScreenUtils {

    /**
     * The height of the screen area that the app can use, in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
