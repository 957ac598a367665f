package looper;

import android.app.Activity;
import android.app.Service;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * What a test method started, ended after it: the next method's start must not receive this one's
 * playback broadcasts (the broadcast manager outlives the method, with each receiver still registered).
 */
public final class Started {

    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    /** A started screen, to be ended after the method. */
    public <T extends Activity> ActivityController<T> screen(ActivityController<T> screen) {
        screens.add(screen);
        return screen;
    }

    /** A service, to be destroyed after the method (unless the method destroys it itself). */
    public <T extends Service> ServiceController<T> service(ServiceController<T> service) {
        services.add(service);
        return service;
    }

    /** Ends the screens, then the services. */
    public void close() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        for (ServiceController<?> service : services) service.destroy();
    }
}
