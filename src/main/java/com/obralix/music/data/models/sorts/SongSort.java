/*
 * Lists the song sort orders, each with a string value used by toString and an int code equal to
 * its declaration position, and converts strings or codes back into constants. The two lookups
 * fall back differently: an unknown string yields NAME, an unknown code yields MANUAL.
 */
package com.obralix.music.data.models.sorts;

public enum SongSort {
    MANUAL("Manual", 0),
    NAME("Name", 1),
    ALBUM("Album", 2),
    ARTIST("Artist", 3),
    DURATION("Duration", 4),
    DATE_MODIFIED("DateModified", 5),
    HIDE_DURATION("HideByDuration", 6),
    ORDER_IN_ALBUM("TrackNumberInAlbum", 7),
    TIME_GO_TRASH("TimeGoTrash", 8),
    DATE_MODIFIED_REAL("DateModifiedReal", 9),
    MOST_PLAYED("MostPlayed", 10);
    /**
     * The string form is what getSongSortFromValue matches against, so changing one of these
     * literals makes the old string fall back to NAME.
     */
    protected String value;
    protected int type;

    private SongSort(String value, int type) {
        this.value = value;
        this.type = type;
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

    /**
     * Compares the input against each constant's value in sequence with case-sensitive equals;
     * null, an empty string or "name" in lower case all return NAME. A constant added to the enum
     * also needs a check here, otherwise its value maps to NAME.
     */
    public static SongSort getSongSortFromValue(String value) {
        if (value != null) {
            if (value.equals(NAME.value)) {
                return NAME;
            }
            if (value.equals(ALBUM.value)) {
                return ALBUM;
            }
            if (value.equals(ARTIST.value)) {
                return ARTIST;
            }
            if (value.equals(DURATION.value)) {
                return DURATION;
            }
            if (value.equals(DATE_MODIFIED.value)) {
                return DATE_MODIFIED;
            }
            if (value.equals(HIDE_DURATION.value)) {
                return HIDE_DURATION;
            }
            if (value.equals(MANUAL.value)) {
                return MANUAL;
            }
            if (value.equals(ORDER_IN_ALBUM.value)) {
                return ORDER_IN_ALBUM;
            }
            if (value.equals(TIME_GO_TRASH.value)) {
                return TIME_GO_TRASH;
            }
            if (value.equals(DATE_MODIFIED_REAL.value)) {
                return DATE_MODIFIED_REAL;
            }
            if (value.equals(MOST_PLAYED.value)) {
                return MOST_PLAYED;
            }
        }
        return NAME;
    }


    /**
     * default is grouped with case 0, so 11 or -1 returns MANUAL; each case number equals the
     * constant's type, so getSongSort(s.getType()) gives back s for every constant.
     */
    public static SongSort getSongSort(int type) {
        switch (type) {
            case 0:
            default:
                return MANUAL;
            case 1:
                return NAME;
            case 2:
                return ALBUM;
            case 3:
                return ARTIST;
            case 4:
                return DURATION;
            case 5:
                return DATE_MODIFIED;
            case 6:
                return HIDE_DURATION;
            case 7:
                return ORDER_IN_ALBUM;
            case 8:
                return TIME_GO_TRASH;
            case 9:
                return DATE_MODIFIED_REAL;
            case 10:
                return MOST_PLAYED;
        }
    }


}
