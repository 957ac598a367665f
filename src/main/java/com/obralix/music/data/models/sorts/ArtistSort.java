/*
 * Lists the artist sort orders with a string value and an int code, and maps either form back to a
 * constant, falling back to NAME for anything unrecognised.
 */
package com.obralix.music.data.models.sorts;

import android.text.TextUtils;

public enum ArtistSort {
    NAME("Name", 0), NO_OF_ALBUMS("No_of_albums", 1), NO_OF_TRACKS("No_of_tracks", 2);
    protected String value;
    protected int type;

    private ArtistSort(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Codes 1 and 2 select NO_OF_ALBUMS and NO_OF_TRACKS; 0 and every other number, including
     * negatives, give NAME.
     */
    public static ArtistSort getArtistSort(int type) {
        if (type == NO_OF_ALBUMS.type) {
            return NO_OF_ALBUMS;
        } else if (type == NO_OF_TRACKS.type) {
            return NO_OF_TRACKS;
        }
        return NAME;
    }

    /**
     * Exact match on the stored strings; null or a differently cased string such as "no_of_albums"
     * gives NAME.
     */
    public static ArtistSort getArtistSort(String value) {
        if (TextUtils.equals(value, NO_OF_ALBUMS.value)) {
            return NO_OF_ALBUMS;
        } else if (TextUtils.equals(value, NO_OF_TRACKS.value)) {
            return NO_OF_TRACKS;
        }
        return NAME;
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
