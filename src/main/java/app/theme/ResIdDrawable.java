package app.theme;

/**
 * Raw resource id.
 */
public final class ResIdDrawable {

    /**
     * Hard-coded id; it no longer matches if the app's resource ids shift.
     */
    public static final int ID = 2131231230;
}
