/*
 * Supplies MainActivity as the activity class through one shared instance; the private constructor
 * keeps INSTANCE as the only object.
 */
package app.navigation;

import com.obralix.music.ui.main.MainActivity;

/** Provider that returns {@link MainActivity} as the activity class. */
public final class MainActivityProvider implements ActivityProvider {

    public static final MainActivityProvider INSTANCE = new MainActivityProvider();

    private MainActivityProvider() {
    }

    private static final Class<MainActivity> ACTIVITY = MainActivity.class;

    @Override
    public Class<MainActivity> getActivityClass() {
        return ACTIVITY;
    }
}
