/*
 * Lists the album sort orders, each pairing a string (returned by toString and getValue) with an
 * int code, and converts either form back into a constant.
 */
package com.obralix.music.data.models.sorts;

import android.text.TextUtils;

public enum AlbumSort {
    NAME("Name", 0),
    NO_OF_TRACKS("No_of_tracks", 1),
    ARTIST("Artist", 2);

    protected String value;
    protected int type;

    private AlbumSort(String value, int type) {
        this.value = value;
        this.type = type;
    }


    /**
     * Compares against each constant's code; any other number, such as 5 or -1, yields NAME.
     */
    public static AlbumSort getAlbumSort(int type) {
        if (type == NO_OF_TRACKS.type) {
            return NO_OF_TRACKS;
        } else if (type == ARTIST.type) {
            return ARTIST;
        }
        return NAME;
    }

    /**
     * Matching is exact and case-sensitive through TextUtils.equals, so null or "no_of_tracks" in
     * lower case falls back to NAME.
     */
    public static AlbumSort getAlbumSort(String value) {
        if (TextUtils.equals(value, NO_OF_TRACKS.value)) {
            return NO_OF_TRACKS;
        } else if (TextUtils.equals(value, ARTIST.value)) {
            return ARTIST;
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
