package app.navigation;

/** Names the activity class that a launch intent of the app opens. */
public interface ActivityProvider {

    Class<?> getActivityClass();
}
