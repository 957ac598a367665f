/*
 * Two integer type codes: VIDEO_TRASH 0 and FOLDER_TRASH 1.
 */
package com.obralix.music.ui.video.models;

public final class VideoHiddenEntityKt {
    public static final int FOLDER_TRASH = 1;
    public static final int VIDEO_TRASH = 0;
}
