/*
 * Lists the folder sort orders with a string value and an int code, and converts strings or codes
 * back into constants, each lookup with its own fallback.
 */
package com.obralix.music.data.models.sorts;

public enum FolderSort {
    MANUAL("Manual", 0), NAME("Name", 1), NUMBER("NUMBER", 2);
    protected String value;
    protected int type;

    private FolderSort(String value, int type) {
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
     * Only "Name" and "NUMBER" are matched, case-sensitively; "Manual", "Number", null and
     * anything else return NAME, so this lookup never yields MANUAL.
     */
    public static FolderSort getFolderSortFromValue(String value) {
        if (value != null) {
            if (value.equals(NAME.value)) {
                return NAME;
            }
            if (value.equals(NUMBER.value)) {
                return NUMBER;
            }
        }

        return NAME;
    }

    /**
     * The default label shares the case 0 branch, so codes outside 0 to 2, such as 7, return
     * MANUAL rather than NAME.
     */
    public static FolderSort getSongSort(int type) {
        switch (type) {
            case 0:
            default:
                return MANUAL;
            case 1:
                return NAME;
            case 2:
                return NUMBER;
        }
    }
}
