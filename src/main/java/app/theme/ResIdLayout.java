package app.theme;

/**
 * Resource id used for the default accent color.
 */
public final class ResIdLayout {

    /**
     * Hard-coded id for the accent lookup in ThemePrefs; breaks if resource ids shift.
     */
    public static final int ID = 2130968852;
}
