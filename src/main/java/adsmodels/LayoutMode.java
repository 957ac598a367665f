package adsmodels;

/**
 * How the video player lays out its controls, stored as an int in Remote Config
 * ("video_player_control_layout_mode") and in the test preferences.
 */
public enum LayoutMode {
    EDGE(0);

    private final int value;

    LayoutMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name();
    }

    /**
     * The mode stored as this int; an unknown int gives EDGE.
     */
    public static LayoutMode fromValue(int value) {
        for (LayoutMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return EDGE;
    }
}
