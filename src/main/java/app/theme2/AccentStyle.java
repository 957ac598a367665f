package app.theme2;

/**
 * An accent: a theme style resource that sets the accent and text colors of the screens.
 */
public class AccentStyle {

    public final int accentId;
    public final int styleResId;

    public AccentStyle(int accentId, int styleResId) {
        this.accentId = accentId;
        this.styleResId = styleResId;
    }
}
