package constants;

/**
 * Extra keys that screens hand to each other.
 */
public final class AppConstants {
    /** Set on the intent that opens the main screen from the floating player. */
    public static final String EXTRA_FROM_FLOAT_PLAYER = "EXTRA_FROM_FLOAT_PLAYER";

    private AppConstants() {
    }
}
