/*
 * Resolves the "Subtitle" folder under the application's no-backup files directory and creates it
 * and any missing parents when absent. The mkdirs result is not checked, so the File is returned
 * either way; as a lazy initializer this runs once per helper.
 */
package com.obralix.music.ui.video.player;

import android.content.Context;

import com.obralix.music.BaseApplication;

import java.io.File;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SubtitleDirFactory extends Lambda<File> implements Function0<File> {
    public static final SubtitleDirFactory INSTANCE = new SubtitleDirFactory();

    SubtitleDirFactory() {
        super(0);
    }

    @Override
    public final File invoke() {
        Context context = BaseApplication.getInstance();
        File noBackupFilesDir = context.getNoBackupFilesDir();
        File dir = new File(noBackupFilesDir, "Subtitle");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }
}
