/*
 * Reports a media file's stream start time through a native library that is loaded once when the
 * class initialises. getStreamStartTime returns -2 when loading failed, -1 when the native call
 * threw, and otherwise the native result.
 */
package com.obralix.music.utils;

public class MediaFileUtil {
    private static boolean isSupport;

    static {
        try {
            System.loadLibrary("media_file_utils");
            isSupport = true;
        } catch (Throwable ignore) {
            isSupport = false;
        }
    }

    private static native long _getStreamStartTime(String filePath);

    public static long getStreamStartTime(String filePath) {
        long startTime = -1;
        if (isSupport) {
            try {
                startTime = _getStreamStartTime(filePath);
            } catch (Throwable ignore) {
            }
        } else {
            startTime = -2;
        }
        return startTime;
    }
}
