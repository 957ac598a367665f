package com.obralix.music.ui.editor;

import java.util.Locale;

/**
 * Tells whether the audio cutter (RingtoneEditActivity) can open a file: its extension must be
 * one that SoundFile decodes.
 */
public final class AudioEditChecker {

    private AudioEditChecker() {
    }

    public static boolean isEditable(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : SoundFile.getSupportedExtensions()) {
            if (lower.endsWith("." + extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEditSupported(String path) {
        return isEditable(path);
    }
}
