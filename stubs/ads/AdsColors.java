package ads;

/**
 * Stand-in for the ad SDK's colour settings of native ad views (the SDK can't be had here).
 * It keeps the colours the app hands it; with no ads, nothing draws them.
 */
public final class AdsColors {
    private static final AdsColors INSTANCE = new AdsColors();

    private int textMainColor;
    private int textSecondColor;
    private int backgroundColor;
    private int accentColor;

    public static AdsColors getInstance() {
        return INSTANCE;
    }

    public void setTextMainColor(int color) {
        textMainColor = color;
    }

    public void setTextSecondColor(int color) {
        textSecondColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }
}
