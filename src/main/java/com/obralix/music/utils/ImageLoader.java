package com.obralix.music.utils;

import android.content.Context;

import app.util.SongUtils;

/**
 * The editor's short messages: a toast of a string resource.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void showToast(Context context, int resId) {
        SongUtils.showToast(context, resId, "editor");
    }
}
