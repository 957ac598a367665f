/*
 * Holds one public long constant, ADS_ID, set to -101.
 */
package com.obralix.music.ui.video.models;

public final class VideoKt {
    public static final long ADS_ID = -101L;
}
