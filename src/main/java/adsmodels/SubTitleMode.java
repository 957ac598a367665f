package adsmodels;

/**
 * How the video player shows subtitles, stored as an int in Remote Config
 * ("video_sub_title_mode") and in the test preferences.
 */
public enum SubTitleMode {
    FLEXIBLE(0);

    private final int value;

    SubTitleMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The mode stored as this int; an unknown int gives FLEXIBLE.
     */
    public static SubTitleMode fromValue(int value) {
        for (SubTitleMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return FLEXIBLE;
    }
}
