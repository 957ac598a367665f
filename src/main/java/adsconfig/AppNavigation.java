/*
 * Exposes static navigation constants, including the activity provider, through one shared
 * instance.
 */
package adsconfig;

public final class AppNavigation {

    public static final AppNavigation INSTANCE = new AppNavigation();

    private AppNavigation() {
    }

    public static final String INDEX_LIST = "[39,38,30,31,32,33,34,35,37,36]";

    public static final app.navigation.ActivityProvider ACTIVITY_PROVIDER = app.navigation.MainActivityProvider.INSTANCE;
}
