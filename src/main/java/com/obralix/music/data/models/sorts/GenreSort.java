/*
 * Lists the genre sort orders with final string and int fields and converts either form back into
 * a constant, defaulting to NAME.
 */
package com.obralix.music.data.models.sorts;

import android.text.TextUtils;

public enum GenreSort {
    NAME("Name", 0),
    NO_OF_TRACKS("No_of_tracks", 1),
    NO_OF_ALBUM("No_of_album", 2);
    private final String value;
    private final int type;

    private GenreSort(String value, int type) {
        this.value = value;
        this.type = type;
    }


    /**
     * Codes 1 and 2 map to NO_OF_TRACKS and NO_OF_ALBUM; 0, 3 or any other code gives NAME.
     */
    public static GenreSort getGenreSort(int type) {
        if (type == NO_OF_TRACKS.type) {
            return NO_OF_TRACKS;
        } else if (type == NO_OF_ALBUM.type) {
            return NO_OF_ALBUM;
        }
        return NAME;
    }

    /**
     * TextUtils.equals handles null, so a null or unknown value, including "No_of_albums" with a
     * trailing s, returns NAME.
     */
    public static GenreSort getGenreSort(String value) {
        if (TextUtils.equals(value, NO_OF_TRACKS.value)) {
            return NO_OF_TRACKS;
        } else if (TextUtils.equals(value, NO_OF_ALBUM.value)) {
            return NO_OF_ALBUM;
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
