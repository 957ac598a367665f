/*
 * Each constant carries the activity class it stands for, read back through getActivityClass;
 * main, tied to MainActivity, is the only constant.
 */
package navigation;

import android.app.Activity;

import com.obralix.music.ui.main.MainActivity;

/**
 * Screens that other screens open without naming them directly.
 */
public enum ActivityClasses {
    main(MainActivity.class);

    private final Class<? extends Activity> activityClass;

    ActivityClasses(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
