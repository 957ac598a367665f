/*
 * Stands for the whole song list as a shortcut, with a caller-chosen label but a fixed unique id,
 * the all-song type's string alone, so any two AllSong objects share one id.
 */
package com.obralix.music.data.models;

import com.obralix.music.shortcut.ShortcutHelper;

/**
 * The "all songs" list as a home-screen shortcut.
 */
public class AllSong implements Shortcutable {

    private final String label;

    public AllSong(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public ShortcutHelper.ShortcutType getType() {
        return ShortcutHelper.ShortcutType.E_ALL_SONG;
    }

    @Override
    public String getUniqueId() {
        return ShortcutHelper.ShortcutType.E_ALL_SONG.toString();
    }
}
