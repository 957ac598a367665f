package com.obralix.music.utils.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Has the media scanner read a new or changed file, so the media store lists it.
 */
public final class MediaScannerHelper {

    private MediaScannerHelper() {
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
