// Stand-in for a patched fork of the uCrop library that no registry serves (see UCrop.java), written from its callers in this app.
package com.yalantis.ucrop.model;

/**
 * A named width-to-height ratio that the crop screen offers, e.g. "9:16" as 9 by 16.
 */
public class AspectRatio {

    private final String title;
    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }

    public String getTitle() {
        return title;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
