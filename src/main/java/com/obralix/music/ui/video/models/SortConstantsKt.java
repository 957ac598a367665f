/*
 * Integer codes for sort fields (0 to 10) and sort direction (ASC 0, DESC 1). The two sets
 * overlap, so ID equals ASC and TITLE equals DESC; keep field and direction apart.
 */
package com.obralix.music.ui.video.models;

public final class SortConstantsKt {
    public static final int ASC = 0;
    public static final int COUNT = 7;
    public static final int DATE_ADDED = 3;
    public static final int DESC = 1;
    public static final int DURATION = 2;
    public static final int ID = 0;
    public static final int LOCATION = 5;
    public static final int MOST_PLAYED = 8;
    public static final int RECENT_PLAY = 9;
    public static final int RESOLUTION = 4;
    public static final int SIZE = 6;
    public static final int TIME_OF_DELETION = 10;
    public static final int TITLE = 1;
}
