package com.obralix.music.data.models;

import com.obralix.music.shortcut.ShortcutHelper;

/**
 * An item that can be pinned to the home screen as a shortcut.
 */
public interface Shortcutable {

    String getLabel();

    ShortcutHelper.ShortcutType getType();

    /** The type's name followed by the item's id or name. */
    String getUniqueId();
}
