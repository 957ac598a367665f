/*
 * Lists the sort orders for trashed songs, each with a string value and an int code, and converts
 * either form back into a constant with TIME_DELETION as the fallback for both lookups.
 */
package com.obralix.music.data.models.sorts;

public enum TrashSort {
    TIME_DELETION("TimeDeletion", 0),
    NAME("Name", 1),
    ALBUM("Album", 2),
    ARTIST("Artist", 3),
    DURATION("Duration", 4);

    protected String value;
    protected int type;

    private TrashSort(String value, int type) {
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
     * Case-sensitive match against each constant's value; null or an unmatched string such as
     * "timedeletion" returns TIME_DELETION, not NAME.
     */
    public static TrashSort getSongSortFromValue(String value) {
        if (value != null) {
            if (value.equals(TIME_DELETION.value)) {
                return TIME_DELETION;
            }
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
        }
        return TIME_DELETION;
    }

    /**
     * default shares the case 0 branch, so codes outside 0 to 4 also return TIME_DELETION; each
     * case number equals the matching constant's type, so a code round-trips through getType().
     */
    public static TrashSort getSongSort(int type) {
        switch (type) {
            case 0:
            default:
                return TIME_DELETION;
            case 1:
                return NAME;
            case 2:
                return ALBUM;
            case 3:
                return ARTIST;
            case 4:
                return DURATION;
        }
    }
}
