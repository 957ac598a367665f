/*
 * Lists the playlist sort orders with a string value and an int code that starts at 1, and maps
 * either form back into a constant with NAME as the fallback.
 */
package com.obralix.music.data.models.sorts;

import android.text.TextUtils;

public enum PlaylistSort {
    MANUAL("Manual", 1),
    NAME("Name", 2),
    DATE_ADDED("DateAdded", 3),
    DATE_MODIFIED("DateModified", 4);

    protected String value;
    protected int type;

    private PlaylistSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * There is no code 0: getPlaylistSort(0) falls through every check and returns NAME, as do 2
     * and any number above 4.
     */
    public static PlaylistSort getPlaylistSort(int type) {
        if (type == MANUAL.type) {
            return MANUAL;
        } else if (type == DATE_ADDED.type) {
            return DATE_ADDED;
        } else if (type == DATE_MODIFIED.type) {
            return DATE_MODIFIED;
        }
        return NAME;
    }

    /**
     * Checks "Manual", "DateAdded" and "DateModified" in turn with TextUtils.equals; "Name", null
     * and unknown strings reach the NAME fallback.
     */
    public static PlaylistSort getPlaylistSort(String value) {
        if (TextUtils.equals(value, MANUAL.value)) {
            return MANUAL;
        } else if (TextUtils.equals(value, DATE_ADDED.value)) {
            return DATE_ADDED;
        } else if (TextUtils.equals(value, DATE_MODIFIED.value)) {
            return DATE_MODIFIED;
        }
        return NAME;
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public String toString() {
        return this.value;
    }
}
