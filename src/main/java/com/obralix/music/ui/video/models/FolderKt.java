/*
 * Public constants: the string ADS_PATH and the integers FOLDER_NAME 0 and FOLDER_COUNT 1.
 */
package com.obralix.music.ui.video.models;

public final class FolderKt {
    public static final String ADS_PATH = "ADS_PATH";
    public static final int FOLDER_COUNT = 1;
    public static final int FOLDER_NAME = 0;
}
