package com.obralix.music.data.models;

import java.util.List;

/**
 * A titled group of items (songs or folders) shown above them in a list.
 */
public class Header<T> {

    public String name;
    public List<T> items;
    private boolean hideAddButton;

    /** True when the group holds songs, judged by its first item. */
    public boolean isSongList() {
        return items != null && !items.isEmpty() && items.get(0) instanceof Song;
    }

    public boolean isHideAddButton() {
        return hideAddButton;
    }

    public void setHideAddButton(boolean hideAddButton) {
        this.hideAddButton = hideAddButton;
    }
}
